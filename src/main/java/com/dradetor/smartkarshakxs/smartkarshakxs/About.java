/*
 * Shows an about screen with the action bar hidden and a label with the installed package's
 * version name, or fixed fallback text if the version can't be read.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class About extends AppCompatActivity {

    TextView txtVver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        txtVver = findViewById(R.id.txtVver);
        try {
            // getSupportActionBar returns null when the theme has no action bar; the exception
            // this causes is ignored so the screen still opens.
            getSupportActionBar().hide();
        } catch (Exception e) {
            // Do Nothing
        }

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            txtVver.setText("Ver : " + versionName);
        } catch (Exception e) {
            txtVver.setText("Unknown Version Number");
        }
    }
}
