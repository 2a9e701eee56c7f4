/*
 * Shows one company's invoice and payment amounts for a year as a grouped bar chart and as a
 * month-by-month pie chart, each with its own year spinner. onCreate reads the selected company id
 * from SharedPreferences, builds the year list and binds both spinners; their selection callbacks
 * draw the charts, the bar spinner through showBarChart and the pie spinner through loadPieData. A
 * radio group switches the pie between invoice and received amounts through the shared chartMode
 * field, which later pie year changes reuse. loadPieData fills the monthlyCounts array that
 * drawPieChart then reads. Tapping a bar attaches or clears a popup marker.
 */
package com.talvaza.invoice.graph.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.talvaza.invoice.other.BarcharPopup;
import chart.PieValueFormatter;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import util.ActivityTitleHelper;
import util.AppUtils;

import database.DatabaseHelper;

/**
 * Acts as its own chart selection listener; drawBarChart registers it on the bar chart only.
 */
public class Graph extends AppCompatActivity implements OnChartValueSelectedListener {

    /**
     * Both years start at the current year and are tracked separately, so the bar and pie charts
     * can show different years; loadYears makes sure the current year is in years so indexOf finds
     * it.
     */
    String selectedYear = AppUtils.getCurrentYear();
    String selectedPieYear = AppUtils.getCurrentYear();
    Spinner yearSpinner, pieYearSpinner;
    ArrayList<String> years;
    DatabaseHelper database;
    /**
     * Stays empty when no company has been chosen; drawBarChart then adds no bar entries.
     */
    String companyId = "";
    PieChart pieChart;
    RadioGroup chartTypeGroup;
    /**
     * Twelve per-month amounts truncated to int, index 0 for January, written by loadPieData and
     * read by drawPieChart; allocated in onCreate.
     */
    private int[] monthlyCounts;


    private BarChart barChart;
    /**
     * With two data sets per group, the group width is (0.3 + 0.05) * 2 + 0.3 = 1.0, so twelve
     * groups span exactly x 0 to 12 and each month takes one x unit.
     */
    float barWidth = 0.3f;
    float barSpace = 0.05f;
    float groupSpace = 0.3f;
    /**
     * Slice labels, indexed in step with monthlyCounts.
     */
    private String[] monthNames = {
            "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"
    };

    /**
     * Binds the bar-chart spinner to years and preselects selectedYear. A Spinner reports its
     * initial selection through onItemSelected once it is laid out, so this listener is also what
     * first draws the bar chart.
     */
    private void initYearSpinner() {
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, R.layout.d_spinner_item_1, years);
        yearAdapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setSelection(years.indexOf(selectedYear));
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedYear = years.get(position);
                showBarChart(selectedYear);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }


    /**
     * Same as initYearSpinner for the pie chart; each change reloads the pie with the current
     * chartMode, so the invoice or payment choice is kept across year changes.
     */
    private void initPieYearSpinner() {
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, R.layout.d_spinner_item_1, years);
        yearAdapter.setDropDownViewResource(R.layout.s_spinner_item_1);
        pieYearSpinner.setAdapter(yearAdapter);
        pieYearSpinner.setSelection(years.indexOf(selectedPieYear));
        pieYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPieYear = years.get(position);
                loadPieData(selectedPieYear, chartMode);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Builds one slice per month with a non-zero count, in calendar order, labelled with the month
     * name; if every month is zero the data set is empty. loadPieData calls this last, after it
     * has filled monthlyCounts.
     */
    private void drawPieChart(String chartName) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        for (int position = 0; position < monthlyCounts.length; position++) {
            if (monthlyCounts[position] != 0) {
                entries.add(new PieEntry(
                        monthlyCounts[position],    // Actual value
                        monthNames[position]        // Label
                ));
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, chartName);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();
        // Colours are appended in the same January-to-December order, and each is skipped when
        // that month has no slice.
        if (monthlyCounts[0] != 0) colors.add(Color.rgb(255, 70, 51));
        if (monthlyCounts[1] != 0) colors.add(Color.rgb(255, 153, 51));
        if (monthlyCounts[2] != 0) colors.add(Color.rgb(255, 236, 51));
        if (monthlyCounts[3] != 0) colors.add(Color.rgb(193, 255, 51));
        if (monthlyCounts[4] != 0) colors.add(Color.rgb(51, 255, 218));
        if (monthlyCounts[5] != 0) colors.add(Color.rgb(85, 255, 51));
        if (monthlyCounts[6] != 0) colors.add(Color.rgb(51, 141, 255));
        if (monthlyCounts[7] != 0) colors.add(Color.rgb(107, 51, 255));
        if (monthlyCounts[8] != 0) colors.add(Color.rgb(196, 51, 255));
        if (monthlyCounts[9] != 0) colors.add(Color.rgb(255, 51, 162));
        if (monthlyCounts[10] != 0) colors.add(Color.rgb(178, 186, 187));
        if (monthlyCounts[11] != 0) colors.add(Color.rgb(113, 109, 168));
        // Colours are matched to slices by position, so the month test here must stay identical to
        // the one used for the entries, or colours shift onto the wrong months.
        dataSet.setColors(colors);

        dataSet.setValueLinePart1OffsetPercentage(80f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        // Values are drawn outside the slices on leader lines whose shape the offset and two
        // lengths above set.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PieValueFormatter());
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.BLACK);

        pieChart.setData(pieData);
        // Clears any slice highlight left over from the previous data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }


    /**
     * Rebuilds the bar chart for one year: a light-blue received series and a red invoiced series,
     * one pair of bars per month.
     */
    private void drawBarChart(String year) {
        // Selection callbacks arrive in onValueSelected and onNothingSelected below.
        barChart.setOnChartValueSelectedListener(this);
        barChart.setDescription(null);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        barChart.setFitBars(true);

        barChart.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Twelve short names used by the x-axis index formatter.
        final ArrayList<String> months = new ArrayList<>();
        months.add("Jan");
        months.add("Feb");
        months.add("Mar");
        months.add("Apr");
        months.add("May");
        months.add("Jun");
        months.add("Jul");
        months.add("Aug");
        months.add("Sep");
        months.add("Oct");
        months.add("Nov");
        months.add("Dec");


        // Holds a single blank label; IndexAxisValueFormatter returns an empty string for indices
        // outside its list, so every left-axis value is drawn without text.
        final ArrayList<String> xAxisValues = new ArrayList<>();
        xAxisValues.add(""); // Blank labels for the left axis

        ArrayList<BarEntry> yValues = new ArrayList<>();
        ArrayList<BarEntry> yValues1 = new ArrayList<>();

        // With no selected company both series stay empty and the chart has no bars.
        if (!companyId.isEmpty()) {
            for (int i = 1; i <= 12; i++) {
                // Months are queried zero-padded, so i = 3 asks for "03" and i = 11 for "11".
                String month = (i < 10) ? "0" + i : "" + i;
                // Each database amount goes through AppUtils.formatAmount and is parsed back into
                // a float, so the bar height is the formatted value rather than the raw one.
                yValues.add(new BarEntry(i, Float.parseFloat(AppUtils.formatAmount(Double.valueOf(database.getReceiveAmount(companyId, month, year))))));
                yValues1.add(new BarEntry(i, Float.parseFloat(AppUtils.formatAmount(Double.valueOf(database.getInvoiceAmount(companyId, month, year))))));
            }
        }

        BarDataSet set1 = new BarDataSet(yValues, "Receive Amount");
        set1.setColor(Color.rgb(128, 202, 237));

        BarDataSet set2 = new BarDataSet(yValues1, "Invoice Amount");
        set2.setColor(Color.RED);

        BarData data = new BarData(set1, set2);
        data.setDrawValues(false);
        barChart.setData(data);
        barChart.getBarData().setBarWidth(barWidth);
        barChart.getXAxis().setAxisMinimum(0f);
        // The maximum is the group width times 12, which is 1.0 * 12 = 12 with the fields above.
        barChart.getXAxis().setAxisMaximum(barChart.getBarData().getGroupWidth(groupSpace, barSpace) * 12 + 0);
        // groupBars moves each pair of bars so that group k starts at x = k, replacing the x
        // values 1 to 12 given to the entries; it relies on the bar width set just before.
        barChart.groupBars(0, groupSpace, barSpace);
        barChart.invalidate();
        Legend l = barChart.getLegend();
        l.setTextSize(10f);
        l.setFormSize(5f);
        l.setTextColor(Color.BLACK);
        l.setYOffset(12f);
        l.setXOffset(0);
        l.setYEntrySpace(15f);
        XAxis xAxis = barChart.getXAxis();
        // Labels are centred within each one-unit group, and a granularity of 1 keeps one label
        // per month.
        xAxis.setLabelCount(12, false);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMaximum(12f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(months));
        barChart.getAxisRight().setEnabled(false);
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(12, false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setCenterAxisLabels(true);
        leftAxis.setGranularity(20f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setSpaceTop(10f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(true);
        leftAxis.setValueFormatter(new IndexAxisValueFormatter(xAxisValues));  // Set custom axis labels
    }

    /**
     * Month amounts as text, made by concatenating the database result onto an empty string;
     * loadPieData resets and refills them on every call.
     */
    String janValue = "0";
    String febValue = "0";
    String marValue = "0";
    String aprValue = "0";
    String mayValue = "0";
    String junValue = "0";
    String julValue = "0";
    String augValue = "0";
    String sepValue = "0";
    String octValue = "0";
    String novValue = "0";
    String decValue = "0";
    /**
     * Whole-year amount, fetched with an empty month argument and shown in the pie centre.
     */
    String totalValue = "0";
    /**
     * Pie mode: "inv" for invoice amounts or "pay" for received amounts; set by the radio group
     * and reused by the pie year spinner.
     */
    String chartMode = "inv";

    /**
     * Fetches the twelve monthly amounts and the year total for toDate in the mode given by val,
     * stores the truncated amounts in monthlyCounts, styles the pie and leaves the data to
     * drawPieChart. With any val other than "inv" or "pay", the month values stay "0", the label
     * is empty and totalValue keeps its earlier value.
     */
    private void loadPieData(String toDate, String val) {
        janValue = "0";
        febValue = "0";
        marValue = "0";
        aprValue = "0";
        mayValue = "0";
        junValue = "0";
        julValue = "0";
        augValue = "0";
        sepValue = "0";
        octValue = "0";
        novValue = "0";
        decValue = "0";
        String pieLabel = "";
        if(val.equals("inv")){
            janValue = ""+database.getInvoiceAmount(companyId, "01", toDate);
            febValue = ""+database.getInvoiceAmount(companyId, "02", toDate);
            marValue = ""+database.getInvoiceAmount(companyId, "03", toDate);
            aprValue = ""+database.getInvoiceAmount(companyId, "04", toDate);
            mayValue = ""+database.getInvoiceAmount(companyId, "05", toDate);
            junValue = ""+database.getInvoiceAmount(companyId, "06", toDate);
            julValue = ""+database.getInvoiceAmount(companyId, "07", toDate);
            augValue = ""+database.getInvoiceAmount(companyId, "08", toDate);
            sepValue = ""+database.getInvoiceAmount(companyId, "09", toDate);
            octValue = ""+database.getInvoiceAmount(companyId, "10", toDate);
            novValue = ""+database.getInvoiceAmount(companyId, "11", toDate);
            decValue = ""+database.getInvoiceAmount(companyId, "12", toDate);
            // An empty month string asks for the whole year's total, used for the centre text.
            totalValue = ""+database.getInvoiceAmount(companyId, "", toDate);
            pieLabel = "Invoice Total";
        }else if(val.equals("pay")){

            janValue = ""+database.getReceiveAmount(companyId, "01", toDate);
            febValue = ""+database.getReceiveAmount(companyId, "02", toDate);
            marValue = ""+database.getReceiveAmount(companyId, "03", toDate);
            aprValue = ""+database.getReceiveAmount(companyId, "04", toDate);
            mayValue = ""+database.getReceiveAmount(companyId, "05", toDate);
            junValue = ""+database.getReceiveAmount(companyId, "06", toDate);
            julValue = ""+database.getReceiveAmount(companyId, "07", toDate);
            augValue = ""+database.getReceiveAmount(companyId, "08", toDate);
            sepValue = ""+database.getReceiveAmount(companyId, "09", toDate);
            octValue = ""+database.getReceiveAmount(companyId, "10", toDate);
            novValue = ""+database.getReceiveAmount(companyId, "11", toDate);
            decValue = ""+database.getReceiveAmount(companyId, "12", toDate);
            totalValue = ""+database.getReceiveAmount(companyId, "", toDate);
            pieLabel = "Invoice Payment";
        }
        float fromValue1 = Float.parseFloat(janValue);
        float fromValue2 = Float.parseFloat(febValue);
        float fromValue3 = Float.parseFloat(marValue);
        float fromValue4 = Float.parseFloat(aprValue);
        float fromValue5 = Float.parseFloat(mayValue);
        float fromValue6 = Float.parseFloat(junValue);
        float fromValue7 = Float.parseFloat(julValue);
        float fromValue8 = Float.parseFloat(augValue);
        float fromValue9 = Float.parseFloat(sepValue);
        float fromValue10 = Float.parseFloat(octValue);
        float fromValue11 = Float.parseFloat(novValue);
        float fromValue12 = Float.parseFloat(decValue);
        float Total = Float.parseFloat(totalValue);

        // The cast truncates toward zero, so 1250.75 becomes 1250 and any amount below 1 becomes
        // 0, which drawPieChart then leaves out as a slice.
        monthlyCounts[0] = (int) Double.parseDouble(janValue);
        monthlyCounts[1] = (int) Double.parseDouble(febValue);
        monthlyCounts[2] = (int) Double.parseDouble(marValue);
        monthlyCounts[3] = (int) Double.parseDouble(aprValue);
        monthlyCounts[4] = (int) Double.parseDouble(mayValue);
        monthlyCounts[5] = (int) Double.parseDouble(junValue);
        monthlyCounts[6] = (int) Double.parseDouble(julValue);
        monthlyCounts[7] = (int) Double.parseDouble(augValue);
        monthlyCounts[8] = (int) Double.parseDouble(sepValue);
        monthlyCounts[9] = (int) Double.parseDouble(octValue);
        monthlyCounts[10] = (int) Double.parseDouble(novValue);
        monthlyCounts[11] = (int) Double.parseDouble(decValue);

        // Slices show their share of the sum of all slices, while the centre text shows the
        // absolute year total.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setExtraOffsets(20, 0, 20, 0);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        // The centre text is the mode label on one line and the formatted year total on the next.
        pieChart.setCenterText(pieLabel+"\n"+AppUtils.formatAmount(Double.valueOf(""+Total)));
        pieChart.setCenterTextColor(Color.parseColor("#4d8189"));
        pieChart.setCenterTextSize(14f);
        pieChart.setDrawEntryLabels(true);
        pieChart.animateY(1400, Easing.EaseInOutQuad);
        // Runs after the chart styling and reads the monthlyCounts just set; the legend is
        // configured afterwards and then disabled.
        drawPieChart(pieLabel);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setEnabled(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_graph);
        getSupportActionBar().setTitle(getString(R.string.pro_graph));
        ActivityTitleHelper.applyTitleFont(this, getString(R.string.pro_graph), new ActivityTitleHelper.FontCallback() {
            @Override public void applyFont(TextView tv) {
                tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.otf"));
            }
        });

        // The database helper and company id are set before loadYears, because the spinner
        // callbacks it installs query them.
        database = new DatabaseHelper(this);
        SharedPreferences pref = getSharedPreferences("SelectedCompany", MODE_PRIVATE);
        companyId = pref.getString("companyId", "");
        barChart = findViewById(R.id.inv_graph);
        chartTypeGroup = findViewById(R.id.rg_pchart);
        pieChart = findViewById(R.id.pie_chart);
        monthlyCounts = new int[12]; // Essential: must not be null
        yearSpinner = findViewById(R.id.graph_year_spinner);
        pieYearSpinner = findViewById(R.id.pchart_year_spinner);
        years=new ArrayList<>();
        // Follows the view lookups and the monthlyCounts allocation, since loadYears binds both
        // spinners whose initial selection callbacks draw the charts.
        loadYears();

        // A radio change records the mode and redraws the pie for the current pie year; the bar
        // chart is left as it is.
        chartTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_invoice:
                        chartMode = "inv";
                        loadPieData(selectedPieYear, chartMode);
                        break;
                    case R.id.rb_payment:
                        chartMode = "pay";
                        loadPieData(selectedPieYear, chartMode);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation starts a new Dashboard with a reverse slide animation, then still returns
        // the superclass result.
        if(item.getItemId()==android.R.id.home){
            this.startActivity(new Intent(this.getBaseContext(), Dashboard.class));
            Graph.this.overridePendingTransition(R.anim.right_out, R.anim.right_in);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(Graph.this.getBaseContext(), Dashboard.class));
        overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }

    private void showBarChart(String year){
        drawBarChart(year);
    }

    /**
     * The year list is fixed, plus the current year when it is not already in it. The initial
     * selection looks up the current year in it.
     */
    private void loadYears(){
        years.clear();
        years.add("2018");
        years.add("2019");
        years.add("2020");
        years.add("2021");
        // Without this, indexOf in the spinner setup would return -1 for a current year outside
        // the fixed list.
        if (!years.contains(selectedYear)) years.add(selectedYear);
        // Both spinners share the same years list and item layouts.
        initYearSpinner();
        initPieYearSpinner();
    }


    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // A marker is attached only when e.getY() does not print as "0.0". Otherwise it is cleared,
        // so selecting such an entry removes an earlier marker.
        if(!(""+e.getY()).equals("0.0")) {
            // A new marker view is built from barchart_menu on each such selection.
            BarcharPopup mv = new BarcharPopup(getBaseContext(), R.layout.barchart_menu);
            barChart.setMarker(mv);
        }else{
            barChart.setMarker(null);
        }
    }
}
