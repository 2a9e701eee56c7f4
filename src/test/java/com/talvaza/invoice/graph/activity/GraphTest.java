/*
 * Seeds invoices and payments for company 1 across months of 2020, plus rows for another year and
 * another company, then opens the graph screen from the dashboard. It checks the monthly bar data
 * sets for payments and invoices, then the pie slices for invoices and for payments. It also taps
 * along the bar chart, reading the marker popup to confirm each nonzero bar shows its value.
 * Private helpers turn chart data into plain lists and insert the raw rows.
 */
package com.talvaza.invoice.graph.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.talvaza.invoice.R;
import com.talvaza.invoice.dashboard.activity.Dashboard;
import com.talvaza.invoice.other.BarcharPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import database.DatabaseHelper;
import testing.Screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GraphTest {

    @Test
    public void yearShowsMonthlyBarsAndPieAndTappedBarShowsItsValue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The selected company is "1" in the SelectedCompany preferences; every expected value
        // below leaves out the company 2 rows.
        context.getSharedPreferences("SelectedCompany", Context.MODE_PRIVATE).edit().putString("companyId", "1").commit();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        invoice(db, 1, "1", "2020-01-10", "1000");
        invoice(db, 2, "1", "2020-03-02", "1500");
        invoice(db, 3, "1", "2020-03-20", "500");
        invoice(db, 4, "1", "2020-06-15", "750");
        invoice(db, 5, "1", "2019-03-01", "9000"); // other year
        invoice(db, 6, "2", "2020-03-01", "8000"); // other company
        // All payments link to invoice 1; only their company, date and amount tell them apart
        // here.
        payment(db, 1, "1", "2020-01-20", "400");
        payment(db, 2, "1", "2020-03-25", "1200");
        payment(db, 3, "2", "2020-03-25", "7000");

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.dash_graph);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Graph.class.getName(), started.getComponent().getClassName());
        Graph graph = Robolectric.buildActivity(Graph.class, started).setup().get();

        ((Spinner) graph.findViewById(R.id.graph_year_spinner)).setSelection(2); // 2020
        ((Spinner) graph.findViewById(R.id.pchart_year_spinner)).setSelection(2);
        // Idling lets the spinner selection listeners run and rebuild both charts before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        BarChart bars = graph.findViewById(R.id.inv_graph);
        // Data set 0 holds payments per month: January 400, March 1200; company 2's March 7000
        // adds nothing.
        assertEquals(List.of(400f, 0f, 1200f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f), values(bars.getBarData().getDataSets().get(0)));
        // Data set 1 holds invoices: January 1000, March 1500 + 500 = 2000, June 750; the 2019 and
        // company 2 invoices add nothing.
        assertEquals(List.of(1000f, 0f, 2000f, 0f, 0f, 750f, 0f, 0f, 0f, 0f, 0f, 0f), values(bars.getBarData().getDataSets().get(1)));

        PieChart pie = graph.findViewById(R.id.pie_chart);
        // The pie has slices only for months with a nonzero total, labelled by month name, in
        // month order.
        assertEquals(List.of("January=1000.0", "March=2000.0", "June=750.0"), slices(pie));
        Screenshots.capture(graph, "graph-2020-invoices");

        ((RadioButton) graph.findViewById(R.id.rb_payment)).setChecked(true);
        // Checking the payment radio button switches the same pie to the payment totals.
        assertEquals(List.of("January=400.0", "March=1200.0"), slices(pie));

        // tap along the bar chart: each bar with a value shows it in the marker
        Set<String> shown = new TreeSet<>();
        // The chart's private mMarker field gives access to the popup instance, so its bar_value
        // text can be read after each tap.
        Field marker = Chart.class.getDeclaredField("mMarker");
        marker.setAccessible(true);
        // One bitmap is reused for every draw; drawing after a tap is what runs the chart's marker
        // drawing for the highlighted bar.
        Bitmap bitmap = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        // Steps across the chart every 4 pixels at half its height, so each month's bars receive
        // taps.
        for (int x = 0; x < bars.getWidth(); x += 4) {
            long now = SystemClock.uptimeMillis();
            bars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bars.getHeight() / 2f, 0));
            bars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bars.getHeight() / 2f, 0));
            bars.draw(new Canvas(bitmap));
            Object popup = marker.get(bars);
            // A TreeSet keeps distinct texts, so a value shown for many tap positions counts once.
            if (popup != null) {
                shown.add(((TextView) ((BarcharPopup) popup).findViewById(R.id.bar_value)).getText().toString());
            }
        }
        // Exactly the five nonzero values from both data sets; any other text, such as "0.0",
        // fails the check.
        assertEquals(Set.of("400.0", "1200.0", "1000.0", "2000.0", "750.0"), shown);
        Screenshots.capture(graph, "graph-2020-tapped");
    }

    /**
     * The Y value of each entry in index order, one entry per month in this chart.
     */
    private static List<Float> values(BarDataSet set) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) values.add(set.getEntryForIndex(i).getY());
        return values;
    }

    /**
     * Joins each slice's label and value as "label=value", so month and amount compare together in
     * one list.
     */
    private static List<String> slices(PieChart pie) {
        PieDataSet set = pie.getData().getDataSet();
        List<String> slices = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) slices.add(set.getEntryForIndex(i).getLabel() + "=" + set.getEntryForIndex(i).getY());
        return slices;
    }

    /**
     * inv_num is derived as 100 + id, e.g. id 3 gives "103", keeping numbers distinct across the
     * seeded rows.
     */
    private static void invoice(SQLiteDatabase db, int id, String companyId, String date, String amount) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("com_id", companyId);
        v.put("inv_num", String.valueOf(100 + id));
        v.put("inv_date", date);
        v.put("inv_t_amount", amount);
        db.insert("manage_invoice", null, v);
    }

    /**
     * Every payment points at inv_id "1"; the test expects charts to follow the payment's own
     * com_id and inv_p_date.
     */
    private static void payment(SQLiteDatabase db, int id, String companyId, String date, String amount) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("com_id", companyId);
        v.put("inv_id", "1");
        v.put("inv_p_date", date);
        v.put("inv_p_amount", amount);
        db.insert("inv_payment", null, v);
    }
}
