/*
 * Logs out from the drawer and confirms. The SelectedCompany, InvGstDetails and App_Session
 * preference files must then be empty, and ExitActivity must be started. The setup fills each file
 * first, so an empty file shows that the logout cleared it.
 */
package com.talvaza.invoice.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.talvaza.invoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainLogoutTest {

    @Test
    public void confirmedLogoutClearsTheSessionAndExits() {
        MainScreens.seed();
        MainScreens.selectCompany();
        Context context = MainScreens.context();
        context.getSharedPreferences("App_Session", Context.MODE_PRIVATE).edit()
                .putString("user_Id", "7").putString("user_Name", "Asha").commit();
        context.getSharedPreferences("InvGstDetails", Context.MODE_PRIVATE).edit().putString("invGstName", "GST").commit();
        MainActivity main = MainScreens.start();

        MainScreens.drawer(main, R.id.nav_logout);
        // The confirm dialog is the latest dialog shown. Its positive button confirms the logout.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after the confirm for 50 ms before the checks.
        MainScreens.idle(50);

        for (String prefs : new String[]{"SelectedCompany", "InvGstDetails", "App_Session"}) {
            // The preference file's name is the assertion message, so a failure names the file
            // that was not cleared.
            assertTrue(prefs, context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getAll().isEmpty());
        }
        assertEquals(ExitActivity.class.getName(), MainScreens.next(main).getComponent().getClassName());
    }
}
