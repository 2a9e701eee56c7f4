/*
 * Shows a fixed notice screen with an image loaded by Glide from a bundled drawable and a message
 * taken from string resources; no other action is offered.
 */
package com.talvaza.invoice.extra.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvaza.invoice.R;
import com.talvaza.invoice.activity.ExitActivity;

import android.support.v7.app.AppCompatActivity;

/**
 * Dead-end notice screen: back calls ExitActivity.exitApplication rather than returning to an earlier
 * screen.
 */
public class ExpireApp extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        ExitActivity.exitApplication(ExpireApp.this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_expire_app);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // Glide loads the bundled drawable into the image view instead of the drawable being set
        // on the view directly.
        Glide.with(this)
                .load(R.drawable.connection_lost)
                .into(imageView);
        TextView textView = (TextView)findViewById(R.id.content);
        textView.setText(getString(R.string.pro_expire_app));
    }
}
