/*
 * Taps the main screen's options menu and checks the About, SettingsActivitySystem and
 * UserSettings screens against the "M<n>_SysConf" and "M<n>_UserConf" files. The main activity is
 * built for each test, and open starts the chosen screen from the intent that the tap produced.
 * prefs opens the same files through the application context, so tests can fill them before a
 * screen is built and read them after it saves.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    /**
     * JUnit makes a new instance for every test, so each test starts with a fresh main activity.
     */
    final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

    /** Taps an item of the main screen's options menu and starts the screen that it asks for. */
    <T extends Activity> T open(Class<T> screen, int item) {
        shadowOf(main.get()).clickMenuItem(item);
        // The screen is built from the started intent so that it receives whatever the menu tap
        // put in it.
        return Robolectric.buildActivity(screen, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void aboutShowsTheVersion() {
        About about = open(About.class, R.id.about);
        assertEquals("Ver : 1.0", ((TextView) about.findViewById(R.id.txtVver)).getText().toString());
    }

    @Test
    public void systemSettingsSaveWritesItsOwnBlockAlone() {
        MainScreenTest.enable(0, "Borewell");
        SettingsActivitySystem settings = open(SettingsActivitySystem.class, R.id.sysSettings);
        assertEquals("Borewell", ((EditText) settings.findViewById(R.id.etxt_motor_name1)).getText().toString());
        // Nothing is stored for motor 2, so its status password field shows "1234", the value the
        // screen uses when none is stored.
        assertEquals("1234", ((EditText) settings.findViewById(R.id.etxt_status_pass3)).getText().toString());

        ((EditText) settings.findViewById(R.id.etxt_motor_name3)).setText("Canal");
        ((EditText) settings.findViewById(R.id.etxt_status_pass3)).setText("111");
        ((EditText) settings.findViewById(R.id.et_config_pass3)).setText("222");
        ((EditText) settings.findViewById(R.id.etxt_driver_domain3)).setText("motorcontrol.example");
        ((EditText) settings.findViewById(R.id.etxt_driver_domain_sec3)).setText("pump1");
        ((CheckBox) settings.findViewById(R.id.chk_motor_en3)).setChecked(true);
        ((EditText) settings.findViewById(R.id.etxt_motor_name1)).setText("not saved");
        // Save of block 3 writes only M2_SysConf; the edited name in block 1 stays unsaved, as the
        // check on M0_SysConf below shows.
        settings.findViewById(R.id.btnSave3).performClick();

        SharedPreferences m2 = prefs("M2_SysConf");
        assertEquals("Canal", m2.getString("MotorName", null));
        assertEquals("111", m2.getString("StatPass", null));
        assertEquals("222", m2.getString("ConPass", null));
        assertEquals("motorcontrol.example", m2.getString("PrimDomain", null));
        assertEquals("pump1", m2.getString("SecDomain", null));
        assertTrue(m2.getBoolean("MotorEn", false));
        assertEquals("Settings successfully Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Borewell", prefs("M0_SysConf").getString("MotorName", null));
        // An empty getAll shows that no key at all was written to the neighbouring files.
        assertTrue(prefs("M1_SysConf").getAll().isEmpty());
        assertTrue(prefs("M3_SysConf").getAll().isEmpty());

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // Pausing and resuming the main screen makes it read the files again; drawer item 3 is
        // motor 2, now enabled as "Canal".
        main.pause().resume();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().getItem(3).isVisible());
        assertEquals("Canal", nav.getMenu().getItem(3).getTitle());
    }

    @Test
    public void userSettingsStoresAutoStartForThatMotorAlone() {
        MainScreenTest.enable(1, "Borewell");
        UserSettings settings = open(UserSettings.class, R.id.usrSettings);
        // Each motor's checkbox id is one past the previous one, so chk_auto_en2 belongs to motor
        // 1.
        CheckBox motor1 = settings.findViewById(R.id.chk_auto_en2);
        // Motor 0 has no stored name, so its label falls back to "Motor 0".
        assertEquals("Motor 0", ((CheckBox) settings.findViewById(R.id.chk_auto_en1)).getText().toString());
        assertEquals("Borewell", motor1.getText().toString());

        motor1.performClick();
        assertTrue(prefs("M1_UserConf").getBoolean("AutoEn", false));
        assertFalse(prefs("M0_UserConf").contains("AutoEn"));
        assertFalse(prefs("M2_UserConf").contains("AutoEn"));
        motor1.performClick();
        // The default of true makes this fail if the key were removed rather than set to false.
        assertFalse(prefs("M1_UserConf").getBoolean("AutoEn", true));
    }
}
