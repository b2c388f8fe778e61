/*
 * Checks with Robolectric that the main screen's navigation drawer shows only motors whose
 * "M<n>_SysConf" file has MotorEn set, titles them with the stored MotorName, and starts
 * MotorClass or MainActivity from its items, and that back closes an open drawer before anything
 * else. The preferences are written through enable before the activity is built, so the screen
 * reads them during setup.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Commits to the application's own "M<motor>_SysConf" file, the one the activities read, so
     * the values are stored before any activity is created; MotorScreenTest and OptionsMenuTest
     * reuse this helper.
     */
    static void enable(int motor, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("M" + motor + "_SysConf", Context.MODE_PRIVATE)
                .edit().putBoolean("MotorEn", true).putString("MotorName", name).commit();
    }

    @Test
    public void drawerListsEnabledMotorsAndOpensThem() {
        enable(1, "Borewell");
        enable(4, "Canal");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        // The motor items come after item 0, so motor n sits at index n+1; with motors 1 and 4
        // enabled, only items 2 and 5 are visible.
        for (int n = 0; n < 10; n++)
            assertEquals(n == 1 || n == 4, menu.getItem(n + 1).isVisible());
        assertEquals("Borewell", menu.getItem(2).getTitle());
        assertEquals("Canal", menu.getItem(5).getTitle());
        assertEquals(R.drawable.icon_1, shadowOf(menu.getItem(2).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.icon_2, shadowOf(menu.getItem(5).getIcon()).getCreatedFromResId());

        // The item motor5 belongs to motor 4, so the started intent carries the names of motor 4's
        // two preference files as the M_SysConf and M_UserConf extras.
        menu.performIdentifierAction(R.id.motor5, 0);
        Intent motor = shadowOf(main).getNextStartedActivity();
        assertEquals(MotorClass.class.getName(), motor.getComponent().getClassName());
        assertEquals("M4_SysConf", motor.getStringExtra("M_SysConf"));
        assertEquals("M4_UserConf", motor.getStringExtra("M_UserConf"));

        menu.performIdentifierAction(R.id.home, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        main.onBackPressed();
        // Advancing the main looper by a second runs what the back press posted; the last idle
        // after the manual scroll step flushes the callbacks that step posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // nothing draws here, so the closing slide is stepped by hand
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The activity not finishing shows that the back press went to the drawer rather than
        // closing the screen.
        assertFalse(main.isFinishing());
    }
}
