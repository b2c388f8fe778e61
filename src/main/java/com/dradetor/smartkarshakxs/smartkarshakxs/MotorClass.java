/*
 * Control screen for one motor, chosen by two SharedPreferences file names passed in the intent
 * extras. The drawer lists each enabled motor slot from the files M0 to M9, and each entry reopens
 * this activity for that motor. When the domains are configured, onResume calls appInit. appInit
 * builds the host, the port and three JSON requests, then starts a timer that sends a status
 * request every 10 seconds. The refresh button and the switch send the same requests on demand.
 * Every reply comes back through OnStatusUpdate, which updates the switch, the phase LEDs and the
 * status banner; onPause, onStop and onDestroy stop the timer.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MotorClass extends AppCompatActivity implements TaskDelegate {
    Integer ColorStart = 3388901;
    Integer ColorConnect = 10079232;
    Integer ColorNoConnect = 13369344;
    public ProgressDialog dialog = null;
    /**
     * Inside the anonymous TimerTask, this refers to the task, so this field gives the task the
     * activity to use as the delegate.
     */
    TaskDelegate taskDelegate = this;
    /**
     * A cancelled Timer can't schedule new tasks, so appInit replaces this instance each time it
     * runs.
     */
    Timer activityTimer = new Timer();
    TimerTask activityTimerTask;

    String M_SysConf, M_UserConf;
    ImageView imgview_A,imgview_B,imgview_C;
    Button btnRefresh;
    Switch swMotor;
    TextView txtVMotName;
    TextView txtVStatus;

    CheckBox chkBox_AutoEn;
    /**
     * The port, the host and the three request strings are set only in appInit; until then they
     * are null.
     */
    Integer portnum;
    SharedPreferences sharedPrefSys;
    SharedPreferences sharedPrefUser;

    String statusReq, MotorOn, MotorOff;
    String MotUrl, MotorNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor);
        InitActivity();
    }

    private void InitActivity() {


        btnRefresh = findViewById(R.id.btnRefresh);
        imgview_A = findViewById(R.id.imgview_PhA);
        imgview_B = findViewById(R.id.imgview_PhB);
        imgview_C = findViewById(R.id.imgview_PhC);

        swMotor = findViewById(R.id.swMotor);
        txtVMotName = findViewById(R.id.txtVMotName);
        txtVStatus = findViewById(R.id.txtVStatus) ;

        chkBox_AutoEn = findViewById(R.id.chkBox_AutoEn);


        Intent thisactivity = getIntent();
        Bundle bundle = thisactivity.getExtras();
        // The intent must carry extras. These two strings name this motor's system and user
        // preference files, for example "M0_SysConf" and "M0_UserConf".
        M_SysConf = bundle.getString("M_SysConf");
        M_UserConf = bundle.getString("M_UserConf");


        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);


        sharedPrefSys = getSharedPreferences(M_SysConf, MODE_PRIVATE);
        sharedPrefUser = getSharedPreferences(M_UserConf,MODE_PRIVATE);

        // This only warns; setup continues, and onResume decides whether to connect.
        if(sharedPrefSys.getString("PrimDomain","").equals("") || sharedPrefSys.getString("SecDomain","").equals("")) {
            Toast.makeText(getApplicationContext(), "Please Configure the app...", Toast.LENGTH_LONG).show();
        }

        txtVMotName.setText(sharedPrefSys.getString("MotorName","Motot Name"));

        CreateDrawerMenu();

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        drawer.closeDrawers();
                        if (menuItem.getItemId() == R.id.home) {
                            Intent homeactivity = new Intent(MotorClass.this,MainActivity.class);
                            homeactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MotorClass.this.startActivity(homeactivity);
                        } else {
                            Intent MotorActivity = new Intent(MotorClass.this,MotorClass.class);

                            Bundle extras = new Bundle();
                            // The motor index is the item id minus R.id.motor1, so it is right
                            // only when the motor ids are consecutive. For example, the item
                            // motor1 gives 0, which opens "M0_SysConf".
                            int itemnum = menuItem.getItemId()- R.id.motor1;

                            extras.putString("M_SysConf",String.format(Locale.US,"M%d_SysConf",itemnum));
                            extras.putString("M_UserConf",String.format(Locale.US,"M%d_UserConf",itemnum));
                            MotorActivity.putExtras(extras);
                            // CLEAR_TOP reuses an instance of this activity already on the stack
                            // instead of stacking another one.
                            MotorActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MotorClass.this.startActivity(MotorActivity);
                        }
                        return true;
                    }
                });

        // Looks up a color resource named after the preference file, such as "M0_SysConf_Color".
        // getIdentifier returns 0 when no such resource exists, and getColor then throws.
        int colorID = getResources().getIdentifier(String.format("%s_Color",M_SysConf), "color", getPackageName());

        toolbar.setBackgroundColor(getResources().getColor(colorID));

    }

    /**
     * Fills menu positions 1 to 10 from motor slots 0 to 9 and skips position 0. Icons are
     * numbered by visible order: if only slots 0 and 3 are enabled, they get icon_1 and icon_2.
     */
    private void CreateDrawerMenu() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        // This local shadows the field of the same name, so building the menu leaves the current
        // motor's preferences untouched.
        SharedPreferences sharedPrefSys;
        int motorserial = 1;
        for(int cnt = 0;cnt < 10; cnt++) {
            Menu menu = navigationView.getMenu();
            MenuItem menuItem = menu.getItem(cnt+1);
            sharedPrefSys = getSharedPreferences(String.format(Locale.US,"M%d_SysConf",cnt), MODE_PRIVATE);

            if(sharedPrefSys.getBoolean("MotorEn",false)) {
                menuItem.setVisible(true);
                // The fallback title uses the zero-based slot number, so slot 0 shows "Motor 0".
                menuItem.setTitle(sharedPrefSys.getString("MotorName",String.format(Locale.US,"Motor %d",cnt)));
                menuItem.setIcon(getResources().getIdentifier(String.format(Locale.US,"icon_%d",motorserial), "drawable", getPackageName()));
                motorserial++;
            }
            else {
                menuItem.setVisible(false);
            }

        }


    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are re-read on each resume, so settings changed on another screen apply when
        // the user returns.
        sharedPrefSys = getSharedPreferences(M_SysConf, MODE_PRIVATE);
        // Restart The Services
        if(sharedPrefSys.getString("PrimDomain","").equals("") || sharedPrefSys.getString("SecDomain","").equals("")) {
            Toast.makeText(getApplicationContext(),"Please configure the system settings..",Toast.LENGTH_LONG).show();
        } else {
            appInit();
        }

    }

    @Override
    protected void onPause() {
        // Before appInit runs, activityTimerTask is null; the exception this causes is swallowed.
        // Cancelling again in onStop or onDestroy after onPause has no further effect.
        try {
            activityTimerTask.cancel();
            activityTimer.purge();
            activityTimer.cancel();
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        try {
            activityTimerTask.cancel();
            activityTimer.purge();
            activityTimer.cancel();
        } catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            activityTimerTask.cancel();
            activityTimer.purge();
            activityTimer.cancel();
        } catch (Exception e) {

        }
        super.onDestroy();
    }


    /**
     * Also called from OnStatusUpdate with a null view, which this method never uses.
     */
    public void btnRefresh(View v) {
        // dialog is created only in appInit, so a non-null dialog means the host, the port and the
        // requests are set.
        if (dialog == null) {
            Toast.makeText(getApplicationContext(),"Please configure the system settings..",Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog stays up until the reply reaches OnStatusUpdate, which cancels it.
        Client myClient = new Client(MotUrl, portnum,statusReq,this);
        myClient.execute();
        dialog.show();
    }

    public void swOnClick(View v) {
        if (dialog == null) {
            Toast.makeText(getApplicationContext(),"Please configure the system settings..",Toast.LENGTH_LONG).show();
            return;
        }
        // The switch has already toggled when this runs, so its new state chooses the request:
        // checked sends MotorOn and unchecked sends MotorOff.
        if(swMotor.isChecked()) {
            dialog.show();
            Client myClient = new Client(MotUrl, portnum, MotorOn, this);
            myClient.execute();
        } else if(!swMotor.isChecked()) {
            dialog.show();
            Client myClient = new Client(MotUrl, portnum, MotorOff, this);
            myClient.execute();
        }
    }

    public void chkBox_AutoEn_OnClick(View v) {
        // commit writes synchronously, so the new AutoEn value is stored before the toast shows.
        SharedPreferences.Editor  UserSettingsEditor = sharedPrefUser.edit();
        if(chkBox_AutoEn.isChecked()) {
            UserSettingsEditor.putBoolean("AutoEn",true);
            UserSettingsEditor.commit();
            Toast.makeText(getApplicationContext(),"Auto Start Enabled",Toast.LENGTH_LONG).show();

        }
        else {
            UserSettingsEditor.putBoolean("AutoEn",false);
            UserSettingsEditor.commit();
            Toast.makeText(getApplicationContext(),"Auto Start Disabled",Toast.LENGTH_LONG).show();
        }
    }
    private void appInit() {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Please Wait while connecting....");
        dialog.setIndeterminate(true);

        dialog.setCanceledOnTouchOutside(false);

        // The host is SecDomain, a dot, then PrimDomain; for example, "pump" and "example.org"
        // give "pump.example.org". The four-argument Client constructor is used, so connections
        // take the IPv6 lookup path.
        MotUrl = sharedPrefSys.getString("SecDomain", "");
        MotUrl = MotUrl + ".";
        MotUrl = MotUrl + sharedPrefSys.getString("PrimDomain", "");

        // The port is stored as text and must parse as an integer; when the key is absent it
        // defaults to 8080.
        portnum = Integer.valueOf(sharedPrefSys.getString("TCPPortNum", "8080"));
        try {
            // If building any request throws, the exception is swallowed and that request string
            // stays at its earlier value, which is null on the first run.
            JSONObject jsonrefresh = new JSONObject();
            jsonrefresh.put("ReqType", "Status");
            jsonrefresh.put("StatPass", sharedPrefSys.getString("StatPass", "1234"));
            statusReq = jsonrefresh.toString();
        } catch (Exception ex) {
        }

        try {
            JSONObject jsonMotOn = new JSONObject();
            jsonMotOn.put("ReqType", "Control");
            jsonMotOn.put("ConPass", sharedPrefSys.getString("ConPass", "12345"));
            jsonMotOn.put("OnOff", "On");
            MotorOn = jsonMotOn.toString();
        } catch (Exception ex) {

        }
        try {
            JSONObject jsonMotOff = new JSONObject();
            jsonMotOff.put("ReqType", "Control");
            jsonMotOff.put("ConPass", sharedPrefSys.getString("ConPass", "12345"));
            jsonMotOff.put("OnOff", "Off");
            MotorOff = jsonMotOff.toString();
        } catch (Exception ex) {

        }



        try {

            /* Start Periodic Update */
            activityTimer = new Timer();
            activityTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Client myClient = new Client(MotUrl, portnum,statusReq, taskDelegate);
                    myClient.execute();
                }
            };
            // The first status request goes out after 100 ms, then one every 10000 ms at a fixed
            // rate, each with a new Client. Replies arrive through OnStatusUpdate, the same as
            // manual requests.
            activityTimer.scheduleAtFixedRate(activityTimerTask, 100, 10000);
        } catch (Exception ex) {
        }


        txtVStatus.setBackgroundColor(Color.GRAY);

        // setChecked doesn't fire the onClick handler, so restoring the saved state here doesn't
        // write AutoEn back or show a toast.
        chkBox_AutoEn.setEnabled(false);
        if(sharedPrefUser.getBoolean("AutoEn",false))
            chkBox_AutoEn.setChecked(true);
        else
            chkBox_AutoEn.setChecked(false);

        chkBox_AutoEn.setEnabled(true);

    }

    @Override
    public void OnStatusUpdate(String StatusString) {
        // Cancels the dialog for every reply, including timer replies that arrive when no dialog
        // is showing; the timer starts only after appInit has created the dialog.
        dialog.cancel();
        try {
            JSONObject SysStatus = new JSONObject(StatusString);
            // A reply that isn't JSON, such as "Network Error", or one that lacks a key read here,
            // throws and turns the banner red. A ReqResp other than Status or Control leaves the
            // screen unchanged.
            if(SysStatus.get("ReqResp").equals("Status") || SysStatus.get("ReqResp").equals("Control")){
                if(SysStatus.get("MotStatus").equals("On"))
                    swMotor.setChecked(true);
                else if(SysStatus.get("MotStatus").equals("Updating"))
                    btnRefresh(null);
                else
                    swMotor.setChecked(false);
                // Any phase value other than "On", including an unexpected one, shows the off LED.
                if(SysStatus.get("PhA").equals("On"))
                    imgview_A.setImageResource(R.drawable.ledon);
                else
                    imgview_A.setImageResource(R.drawable.ledoff);

                if(SysStatus.get("PhB").equals("On"))
                    imgview_B.setImageResource(R.drawable.ledon);
                else
                    imgview_B.setImageResource(R.drawable.ledoff);

                if(SysStatus.get("PhC").equals("On"))
                    imgview_C.setImageResource(R.drawable.ledon);
                else
                    imgview_C.setImageResource(R.drawable.ledoff);

                txtVStatus.setBackgroundColor(Color.GREEN);
                txtVStatus.setText("Network Connected..");

            }

        } catch(Exception ex) {
            txtVStatus.setBackgroundColor(Color.RED);
            txtVStatus.setText("Network/Password Error...");
        }

    }
}
