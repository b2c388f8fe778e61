package com.dradetor.smartkarshakxs.smartkarshakxs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import java.util.Locale;

/**
 * Edits the user config of ten motors on one screen: the Auto Start flag "AutoEn" of motor n,
 * stored in "M<n>_UserConf", the same file MotorClass reads and writes.
 */
public class UserSettings extends AppCompatActivity {

    SharedPreferences sharedPref;

    CheckBox chkAutoEn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        UpdateScreen();
        setTitle("User Settings");

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e ) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        finish();
        return true;
    }

    /**
     * Writes the flag of the tapped checkbox alone. Each motor's checkbox is one id past the
     * previous motor's.
     */
    @SuppressLint("ApplySharedPref")
    public void chkAutoEn_OnClick(View v) {
        int cnt = v.getId() - R.id.chk_auto_en1;

        sharedPref = getSharedPreferences(String.format(Locale.US,"M%d_UserConf",cnt), Context.MODE_PRIVATE);
        chkAutoEn = (CheckBox) v;
        sharedPref.edit().putBoolean("AutoEn", chkAutoEn.isChecked()).commit();
    }

    private void UpdateScreen() {

        for(int cnt=0; cnt<10; cnt++ ) {
            SharedPreferences sharedPrefSys = getSharedPreferences(String.format(Locale.US,"M%d_SysConf",cnt), Context.MODE_PRIVATE);
            sharedPref = getSharedPreferences(String.format(Locale.US,"M%d_UserConf",cnt), Context.MODE_PRIVATE);
            chkAutoEn = findViewById(R.id.chk_auto_en1 + cnt);

            chkAutoEn.setText(sharedPrefSys.getString("MotorName", String.format(Locale.US,"Motor %d", cnt)));
            chkAutoEn.setChecked(sharedPref.getBoolean("AutoEn", false));
        }
    }
}
