/*
 * Tests the new invoice and quotation entry points: the menu item and the radio buttons in the
 * help popup. With no company selected, the menu shows a refusal message and nothing starts. With
 * a company selected, each entry clears its draft's client selection and document number, keeps
 * the GST name, and opens the matching form.
 */
package com.talvaza.invoice.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.NewInvoice;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.NewQuotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainNewDocumentTest {
    /**
     * The text must match exactly; shows compares it character by character.
     */
    private static final String REFUSED = "Before create new invoice, Please add company & Select Company";

    @Test
    public void refusedWithItsMessageWhenNoCompanyIsSelected() {
        MainScreens.seed();
        MainActivity main = MainScreens.start();

        shadowOf(main).clickMenuItem(R.id.menu_invoice);
        MainScreens.idle(50);
        // Searches the whole decor view tree, so the message may sit in any TextView of the
        // window.
        assertTrue(shows(main.getWindow().getDecorView(), REFUSED));
        // Null means that no activity was started.
        assertNull(MainScreens.next(main));

        MainScreens.drawer(main, R.id.nav_help);
        popup().findViewById(R.id.est_quo_radio).performClick();
        popup().findViewById(R.id.inv_radio).performClick();
        assertNull(MainScreens.next(main));
    }

    @Test
    public void clearsTheDraftAndOpensTheForm() {
        MainScreens.seed();
        MainScreens.selectCompany();
        prefs("SelectedClient").edit().putString("clientId", "5").commit();
        // The form must remove invNo but keep invGstName, so this file is edited key by key, not
        // cleared.
        prefs("InvGstDetails").edit().putString("invNo", "INV-9").putString("invGstName", "GST").commit();
        prefs("QuoSelectedClient").edit().putString("clientId", "6").commit();
        prefs("QuoGstDetails").edit().putString("quoSrNum", "Q-3").commit();
        MainActivity main = MainScreens.start();

        shadowOf(main).clickMenuItem(R.id.menu_invoice);
        assertEquals(NewInvoice.class.getName(), MainScreens.next(main).getComponent().getClassName());
        assertTrue(prefs("SelectedClient").getAll().isEmpty());
        assertFalse(prefs("InvGstDetails").contains("invNo"));
        assertEquals("GST", prefs("InvGstDetails").getString("invGstName", ""));

        MainScreens.drawer(main, R.id.nav_help);
        popup().findViewById(R.id.est_quo_radio).performClick();
        assertEquals(NewQuotation.class.getName(), MainScreens.next(main).getComponent().getClassName());
        assertTrue(prefs("QuoSelectedClient").getAll().isEmpty());
        assertFalse(prefs("QuoGstDetails").contains("quoSrNum"));

        // popup() asserts again that the popup is still showing after the quotation click.
        popup().findViewById(R.id.inv_radio).performClick();
        assertEquals(NewInvoice.class.getName(), MainScreens.next(main).getComponent().getClassName());
    }

    private static SharedPreferences prefs(String name) {
        return MainScreens.context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * A depth-first search that returns true at the first TextView whose text equals the given
     * text. contentEquals accepts any CharSequence, so styled text also matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
