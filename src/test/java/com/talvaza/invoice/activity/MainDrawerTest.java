package com.talvaza.invoice.activity;

import android.content.Intent;

import com.talvaza.invoice.R;
import com.talvaza.invoice.clientmgmt.activity.ManageClient;
import com.talvaza.invoice.companymgmt.activity.ManageCompany;
import com.talvaza.invoice.invoicemgmt.invoicehistory.activity.ManageInvoice;
import com.talvaza.invoice.pdfmgmt.activity.ManagePdf;
import com.talvaza.invoice.productmgmt.activity.ManageProduct;
import com.talvaza.invoice.quotationmgmt.quotationhistory.activity.ManageQuotation;
import com.talvaza.invoice.subscription.activity.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    @Test
    public void drawerItemsOpenTheirScreensShareAndRateStartTheirIntents() {
        MainScreens.seed();
        MainScreens.selectCompany();
        MainActivity main = MainScreens.start();
        int[] items = {R.id.nav_manage_client, R.id.nav_manage_company, R.id.nav_manage_product, R.id.nav_manage_invoice,
                R.id.nav_manage_quotation, R.id.nav_old_pdf, R.id.nav_about_us, R.id.nav_invoice_pro};
        Class<?>[] screens = {ManageClient.class, ManageCompany.class, ManageProduct.class, ManageInvoice.class,
                ManageQuotation.class, ManagePdf.class, AboutUs.class, Subscription.class};
        for (int i = 0; i < items.length; i++) {
            MainScreens.drawer(main, items[i]);
            assertEquals(screens[i].getName(), MainScreens.next(main).getComponent().getClassName());
        }

        MainScreens.drawer(main, R.id.nav_share);
        Intent chooser = MainScreens.next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.talvaza.invoice"));

        MainScreens.drawer(main, R.id.nav_rate);
        Intent rate = MainScreens.next(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.talvaza.invoice", rate.getDataString());
    }
}
