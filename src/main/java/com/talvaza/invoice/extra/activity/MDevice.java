/*
 * Shows an animated notice with two ways to reach support. onCreate types out the message one
 * character every 50 ms and attaches two click handlers. The WhatsApp handler calls openWhatsApp,
 * which checks that the WhatsApp package is installed and otherwise sends the user to its store
 * listing. The email handler opens an email chooser. Back exits the application instead of
 * returning to an earlier screen.
 */
package com.talvaza.invoice.extra.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvaza.invoice.R;
import com.talvaza.invoice.activity.ExitActivity;
import com.talvaza.invoice.helper.Typewriter;

import android.support.v7.app.AppCompatActivity;

public class MDevice extends AppCompatActivity {
    LinearLayout whatsappSupportTeam, emailSupportTeam;

    /**
     * The phone number comes from a string resource and is appended to the api.whatsapp.com send
     * URL. The intent is pinned to the WhatsApp package, so the link opens in that app.
     */
    private void openWhatsApp() {
        if (isWhatsAppInstalled()) {
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setAction(Intent.ACTION_VIEW);
            String mobileNumberWithCountryCode = getString(R.string.pro_w_support);
            String url = "https://api.whatsapp.com/send?phone=" + mobileNumberWithCountryCode;
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));
            startActivity(sendIntent);
        } else {
            Toast.makeText(MDevice.this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }
    /**
     * WhatsApp counts as installed when the package manager returns info for its package; a
     * NameNotFoundException is the only thing that sets the result to false.
     */
    private boolean isWhatsAppInstalled() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        boolean whatsappInstalled = true;
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            whatsappInstalled = false;
        }
        return whatsappInstalled;
    }
    @Override
    public void onBackPressed() {
        ExitActivity.exitApplication(MDevice.this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_multiple_device);
        Typewriter multipleDevice = (Typewriter)findViewById(R.id.content);
        multipleDevice.setCharacterDelay(50L);
        multipleDevice.animateText(getResources().getText(R.string.pro_m_device));
        whatsappSupportTeam = (LinearLayout)findViewById(R.id.whatsapp_support_team);
        emailSupportTeam = (LinearLayout)findViewById(R.id.email_support_team);
        whatsappSupportTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsApp();
            } });
        emailSupportTeam.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the
                // message is addressed to the support address from resources.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(

                        "mailto",getString(R.string.pro_s_email_id), null));
                startActivity(Intent.createChooser(email, "Email via..."));
            }
        });
    }
}
