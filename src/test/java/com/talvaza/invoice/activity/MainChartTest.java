/*
 * These Robolectric tests run with native graphics on a fixed 360x640dp xhdpi screen. They check
 * the home screen's bar chart of received and invoiced amounts per month for the selected company.
 * Invoices and payments are seeded through MainScreens, and one payment is entered through the
 * RecordPayment screen against a local back end. MainActivity is then started and the chart's data
 * sets are read. The test taps across the chart until the marker draws a value, then captures a
 * screenshot.
 */
package com.talvaza.invoice.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvaza.invoice.R;
import com.talvaza.invoice.database.InvoiceDb;
import com.talvaza.invoice.invoicemgmt.invoicepaymentrecord.activity.RecordPayment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.InvApiServer;
import testing.BackEnd;
import testing.Screenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainChartTest {

    /**
     * This is the current year, so the seeded dates fall in the year the chart shows. YEAR + 1
     * seeds an invoice the chart must leave out.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void barsOfInvoicedAndReceivedPerMonthForSelectedCompany() throws Exception {
        InvoiceDb db = MainScreens.seed();
        MainScreens.selectCompany();
        MainScreens.invoice(db, 11, "1", "5", "10/01/" + YEAR, "1500");
        MainScreens.invoice(db, 12, "1", "6", "20/01/" + YEAR, "500");
        MainScreens.invoice(db, 13, "1", "5", "05/03/" + YEAR, "3000");
        MainScreens.invoice(db, 14, "1", "5", "10/11/" + YEAR, "9000"); // November: not January
        MainScreens.invoice(db, 15, "1", "5", "10/01/" + (YEAR + 1), "4000"); // another year
        MainScreens.invoice(db, 16, "2", "5", "10/01/" + YEAR, "7000"); // another company
        recordPayment(13, "3000", 20, "400"); // March, its date picked in RecordPayment: "20/3/<this year>"
        MainScreens.payment(db, 2, 11, "1", "12/01/" + YEAR, "1500");
        MainScreens.payment(db, 3, 13, "1", "15/02/" + YEAR, "2500");
        MainScreens.payment(db, 4, 14, "1", "05/12/" + YEAR, "8000"); // December: not February
        MainScreens.payment(db, 5, 16, "2", "12/01/" + YEAR, "7000");
        MainActivity main = MainScreens.start();

        BarChart chart = main.findViewById(R.id.inv_at_dueamt);
        List<BarDataSet> sets = chart.getBarData().getDataSets();
        assertEquals("Receive Amount", sets.get(0).getLabel());
        // The expected values are in thousands. January's 1500 gives 1.5, February's 2500 gives
        // 2.5, and the 400 recorded through RecordPayment in March gives 0.4. December's 8000 and
        // company 2's 7000 appear nowhere in the six entries.
        assertEquals("[1.5, 2.5, 0.4, 0.0, 0.0, 0.0]", values(sets.get(0)));
        assertEquals("Invoice Amount", sets.get(1).getLabel());
        // January has 1500 + 500 = 2000, which shows as 2.0; clients 5 and 6 both count. March's
        // 3000 shows as 3.0. November's 9000, next year's 4000 and company 2's 7000 are left out.
        assertEquals("[2.0, 0.0, 3.0, 0.0, 0.0, 0.0]", values(sets.get(1)));

        // a tap on March's invoice bar shows its value in the marker
        boolean shown = false;
        // The loop taps at half height, stepping 4 pixels across the chart's width. It stops at
        // the first tap after which the drawn texts include "3.0", March's invoice value.
        for (int x = 0; x < chart.getWidth() && !shown; x += 4) {
            tap(chart, x, chart.getHeight() / 2f);
            shown = drawnTexts(chart).contains("3.0");
        }
        assertTrue(shown);
        File png = Screenshots.capture(main, "main_chart");
        // More than 3 distinct colours shows that the capture holds rendered bars and text, not a
        // blank image.
        assertTrue(Screenshots.distinctColors(png) > 3);
    }

    /** A payment on invoice id of March this year recorded in RecordPayment, its date picked in the date dialog. */
    private static void recordPayment(int id, String total, int day, String amount) throws Exception {
        // RecordPayment submits through the back end. The server is stopped in finally even when
        // an assertion fails.
        InvApiServer server = BackEnd.start();
        try {
            RecordPayment payment = Robolectric.buildActivity(RecordPayment.class, new Intent()
                    .putExtra("invoiceId", String.valueOf(id)).putExtra("invoiceComId", "1")
                    .putExtra("invoiceTAmt", total).putExtra("invoiceCurrency", MainScreens.CURRENCY)).setup().get();
            payment.findViewById(R.id.pay_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 2 is March, because DatePicker months count from 0. Day 20 thus gives 20 March
            // of YEAR.
            picker.updateDate(YEAR, 2, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ((EditText) payment.findViewById(R.id.pay_amount)).setText(amount);
            ((Spinner) payment.findViewById(R.id.pay_method)).setSelection(1);
            // Runs the main looper's posted work for 50 ms of clock time before the submit.
            MainScreens.idle(50);
            payment.findViewById(R.id.submit).performClick();
            // RecordPayment starting another activity marks the submit as done. waitFor polls
            // until that happens.
            assertTrue(BackEnd.waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null));
        } finally {
            server.stop();
        }
    }

    /**
     * Collects each entry's y value in index order and returns the list's text, such as "[1.5,
     * 2.5, 0.4, 0.0, 0.0, 0.0]".
     */
    private static String values(BarDataSet set) {
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            ys.add(set.getEntryForIndex(i).getY());
        }
        return ys.toString();
    }

    private static void tap(BarChart chart, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point, with meta state 0, make a single tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        chart.dispatchTouchEvent(down);
        chart.dispatchTouchEvent(up);
    }

    private static List<String> drawnTexts(BarChart chart) {
        final List<String> drawn = new ArrayList<>();
        // This canvas records the text of every drawText and drawTextRun overload instead of
        // drawing it. Whichever overload the chart or its marker uses is therefore caught.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                    float x, float y, boolean isRtl, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
            }

            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                    float x, float y, boolean isRtl, Paint paint) {
                drawn.add(new String(text, index, count));
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                drawn.add(new String(text, index, count));
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
            }
        };
        // Drawing again after the tap renders any highlighted marker, so drawn holds the texts
        // visible after the last tap.
        chart.draw(canvas);
        return drawn;
    }
}
