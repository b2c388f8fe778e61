/*
 * Main screen with a toolbar and a side drawer whose entries open the home activity, a motor
 * activity or the settings screens. The drawer has slots for ten motors. Each motor entry is shown
 * only when the matching "M<n>_SysConf" preferences file has MotorEn set, and it takes its title
 * from MotorName. The menu is rebuilt in onCreate and again in every onResume, so edits made in
 * the settings screen appear when the user comes back. Tapping a motor entry passes the names of
 * that motor's system and user preference files to MotorClass as extras.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

public class NavDraw extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer =  findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the drawer to the toolbar's navigation button, so tapping the button
        // opens the drawer.
        drawer.addDrawerListener(toggle);

        // syncState sets the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView =  findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // set item as selected to persist highlight
                menuItem.setChecked(true);
                // close drawer when item is tapped
                drawer.closeDrawers();

                // Every item other than home is handled as a motor entry.
                if( menuItem.getItemId() == R.id.home ) {
                    Intent homeactivity = new Intent(NavDraw.this, MainActivity.class );
                    homeactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeactivity);
                }
                else
                {
                    Intent MotorActivity = new Intent(NavDraw.this, MotorClass.class);
                    Bundle extras = new Bundle();
                    // A motor's index is its item id minus R.id.motor1, so the motor ids must
                    // follow motor1 in order. For example, an id of R.id.motor1 + 2 gives itemnum
                    // 2 and the extras M2_SysConf and M2_UserConf.
                    int itemnum = menuItem.getItemId() - R.id.motor1;
                    extras.putString("M_SysConf", String.format(Locale.US,"M%d_SysConf", itemnum) );
                    extras.putString("M_UserConf",String.format(Locale.US,"M%d_UserConf", itemnum) );
                    MotorActivity.putExtras(extras);
                    // If MotorClass is already in the task, CLEAR_TOP closes the activities above
                    // it instead of stacking another copy on each tap.
                    MotorActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(MotorActivity);
                }

                return true;
            }
        });

        // Create Dynamic Side Navigation Menu
        CreateDrawerMenu();

    }

    /**
     * Shows or hides the ten motor slots from their preference files. Motor cnt maps to menu index
     * cnt + 1, so the first menu item is never touched here.
     */
    private void CreateDrawerMenu()
    {
        NavigationView navigationView = findViewById(R.id.nav_view);

        SharedPreferences sharedPrefSys;
        int motorserial=1;
        for(int cnt=0; cnt<10;cnt++ ) {
            Menu menu = navigationView.getMenu();
            // The menu must hold at least eleven items, or getItem fails for the last motor.
            MenuItem menuItem = menu.getItem(cnt + 1);
            sharedPrefSys = getSharedPreferences(String.format(Locale.US,"M%d_SysConf",cnt), Context.MODE_PRIVATE);
            if (sharedPrefSys.getBoolean("MotorEn", false)) {
                menuItem.setVisible(true);
                menuItem.setTitle(sharedPrefSys.getString("MotorName", String.format(Locale.US,"Motor %d",cnt)));
                // motorserial counts only enabled motors, so icons are numbered in order of the
                // visible entries. For example, if only motors 0 and 3 are enabled, motor 0 gets
                // icon_1 and motor 3 gets icon_2.
                menuItem.setIcon(getResources().getIdentifier(String.format(Locale.US, "icon_%d", motorserial), "drawable", this.getPackageName()));
                motorserial = motorserial+1;
            } else {
                menuItem.setVisible(false);
            }
        }
    }
    /**
     * Runs after onCreate too, so the menu is built twice at start. This call is what refreshes
     * the drawer after returning from settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        CreateDrawerMenu();
    }

    /**
     * The first back press only closes an open drawer. Leaving the activity takes a second press.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer =  findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case R.id.about:
            {
                Intent aboutIntent = new Intent(this, About.class);
                aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(aboutIntent);
                break;
            }
            case R.id.sysSettings:
            {
                Intent settingsIntent = new Intent(this, SettingsActivitySystem.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingsIntent);
                break;
            }
            case R.id.usrSettings:
            {
                Intent usersettingsIntent = new Intent(this, UserSettings.class);
                usersettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(usersettingsIntent);
                break;
            }
        }

        // The case blocks above start an activity but don't return early, so every item still
        // reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens MotorClass without extras, unlike the drawer path, so no preference file names are
     * passed to it.
     */
    public void onNavOptionSelected() {
        {
            Intent MotorActivity = new Intent(this, MotorClass.class);
            startActivity(MotorActivity);
        }
    }

}
