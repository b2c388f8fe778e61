/*
 * Screen for editing the system settings of ten motors, each shown as a block of fields in one
 * layout. A block's views are found by adding a multiple of 12 to the first block's ids.
 * UpdateScreen fills every block from that block's own "M<n>_SysConf" preferences file when the
 * screen is created, using defaults where a key is missing. Each block's save button writes that
 * block back to the same file. NavDraw reads the MotorEn and MotorName values written here to show
 * and label its drawer entries.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

public class SettingsActivitySystem extends AppCompatActivity {

    /**
     * These fields are scratch references reused for each block. After UpdateScreen they point at
     * the last block, and btnSave_OnClick reassigns them before use.
     */
    SharedPreferences sharedPref;

    EditText etxtMotName;
    EditText etxtStatPass;
    EditText etxtConPass;
    EditText etxtPrimDomain;
    EditText etxtSecDomain;
    CheckBox chkbox_en;
    String ddnsuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_system);
        UpdateScreen();
        setTitle("System Settings");

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setLogo(R.mipmap.ic_launcher_foreground);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        } catch (Exception e ) {}
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        finish();
        return true;
    }

    /**
     * The annotation silences the lint check that suggests apply instead of commit.
     */
    @SuppressLint("ApplySharedPref")
    public void btnSave_OnClick(View v) {
        // write All Setting
        // Each motor block in the layout spans 12 consecutive view ids
        int cnt = (v.getId()-R.id.btnSave1)/12;


        // For example, the second block's save button has id btnSave1 + 12, which gives cnt 1, so
        // its values are written to M1_SysConf.
        sharedPref = getSharedPreferences(String.format(Locale.US,"M%d_SysConf",cnt), Context.MODE_PRIVATE);
        etxtMotName = findViewById(R.id.etxt_motor_name1+cnt*12);
        etxtStatPass = findViewById(R.id.etxt_status_pass1+cnt*12);
        etxtConPass = findViewById(R.id.et_config_pass1+cnt*12);
        etxtPrimDomain = findViewById(R.id.etxt_driver_domain1+cnt*12);
        etxtSecDomain = findViewById(R.id.etxt_driver_domain_sec1+cnt*12);
        chkbox_en = findViewById(R.id.chk_motor_en1+cnt*12);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("MotorName",etxtMotName.getText().toString() );
        editor.putString("StatPass",etxtStatPass.getText().toString() );
        editor.putString("ConPass",etxtConPass.getText().toString() );
        editor.putString("SecDomain",etxtSecDomain.getText().toString());
        editor.putString("PrimDomain",etxtPrimDomain.getText().toString());
        editor.putBoolean("MotorEn", chkbox_en.isChecked());
        // commit writes synchronously and finishes before the toast is shown.
        editor.commit();

        Toast.makeText(getApplicationContext(), "Settings successfully Saved", Toast.LENGTH_LONG).show();
    }

    /**
     * Loads all ten blocks at once, since every block is on screen together.
     */
    private void UpdateScreen() {

        for(int cnt=0; cnt<10; cnt++ ) {
            sharedPref = getSharedPreferences(String.format(Locale.US,"M%d_SysConf",cnt), Context.MODE_PRIVATE);
            etxtMotName = findViewById(R.id.etxt_motor_name1 + cnt * 12);
            etxtStatPass = findViewById(R.id.etxt_status_pass1 + cnt * 12);
            etxtConPass = findViewById(R.id.et_config_pass1 + cnt * 12);
            etxtPrimDomain = findViewById(R.id.etxt_driver_domain1 + cnt * 12);
            etxtSecDomain = findViewById(R.id.etxt_driver_domain_sec1 + cnt * 12);
            chkbox_en = findViewById(R.id.chk_motor_en1 + cnt * 12);

            // Missing keys fall back to defaults. A motor that was never saved shows "Motor n" and
            // stays unchecked, which keeps it out of the drawer.
            etxtMotName.setText(sharedPref.getString("MotorName", String.format(Locale.US,"Motor %d", cnt)));
            etxtConPass.setText(sharedPref.getString("ConPass", "12345"));
            etxtStatPass.setText(sharedPref.getString("StatPass", "1234"));
            etxtPrimDomain.setText(sharedPref.getString("PrimDomain", "motorcontrol.example"));
            etxtSecDomain.setText(sharedPref.getString("SecDomain", ""));
            chkbox_en.setChecked(sharedPref.getBoolean("MotorEn", false));
        }
    }
}
