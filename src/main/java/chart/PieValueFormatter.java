package chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * The graph screen's pie slice text: the chart draws percentages of the year (setUsePercentValues),
 * so a slice shows its share with one decimal and a percent sign.
 */
public class PieValueFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
