/*
 * Runs MotorClass end to end against a MotorController that serves real sockets on ::1. Each test
 * points motor n's system config at the controller's port, opens that motor's screen through the
 * main screen's drawer, and polls the main looper until the status text, switch, phase LEDs or
 * dialog show the expected state. The controller and screen are kept in fields so that stop can
 * tear both down after every test. answerOnce stages replies that come in pieces or not at all.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.MotorController;

@RunWith(RobolectricTestRunner.class)
public class MotorScreenTest {

    /**
     * Runs on its own thread; tests set its volatile motor field to stage the state it reports and
     * read it back to see what a Control request did.
     */
    MotorController controller;
    ActivityController<MotorClass> screen;

    @After
    public void stop() throws Exception {
        // The screen goes first; closing the server then makes accept throw, which ends
        // MotorController.run's loop.
        if (screen != null) screen.pause().stop().destroy();
        if (controller != null) controller.server.close();
    }

    /** Starts the stand-in and points motor n's system config at it. */
    void startController(int n, String statPass, String... phases) throws Exception {
        // Port 0 lets the system pick a free port. The controller checks "1234" as the status
        // password and "12345" as the control password, while statPass goes only into the app's
        // config, so passing another value stages a password mismatch.
        controller = new MotorController(0, "1234", "12345", phases);
        new Thread(controller).start();
        configure(n, statPass, controller.server.getLocalPort());
    }

    static void configure(int n, String statPass, int port) {
        MainScreenTest.enable(n, "Pump " + n);
        // The port is stored as text under TCPPortNum, next to the two domain fields and the
        // status password.
        OptionsMenuTest.prefs("M" + n + "_SysConf").edit().putString("PrimDomain", "motorcontrol.example")
                .putString("SecDomain", "pump1").putString("StatPass", statPass)
                .putString("TCPPortNum", String.valueOf(port)).commit();
    }

    /** A controller that answers one connection with the given pieces, a write each, then closes. */
    static int answerOnce(String... pieces) throws Exception {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("::1"));
        new Thread(() -> {
            // Try-with-resources closes the accepted peer and the listening socket after this one
            // exchange, so a later connection finds nothing listening.
            try (ServerSocket s = server; Socket peer = s.accept()) {
                // One read consumes the request without parsing it; the reply is the same whatever
                // was asked.
                peer.getInputStream().read(new byte[1024]);
                for (String piece : pieces) {
                    peer.getOutputStream().write(piece.getBytes());
                    peer.getOutputStream().flush();
                    // The pause between writes makes each piece likely to arrive in its own read,
                    // so the reply is only whole if the client keeps reading until the stream
                    // ends.
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                // the test fails on what the screen shows
            }
        }).start();
        // The socket is bound before this returns, so a connection made before accept runs waits
        // in the backlog.
        return server.getLocalPort();
    }

    /** Opens motor n's screen from the main screen's drawer, as a user does. */
    MotorClass open(int n) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.motor1 + n, 0);
        // The screen is built from the intent the drawer started, so it gets the extras exactly as
        // the app sets them.
        screen = Robolectric.buildActivity(MotorClass.class, shadowOf(main).getNextStartedActivity()).setup();
        return screen.get();
    }

    /** Lets the Client's thread and the main looper run until the screen shows what is awaited. */
    static void await(BooleanSupplier shown) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so that
        // results posted from the client's thread reach the views, and the final assert fails the
        // test on timeout.
        for (int i = 0; i < 500 && !shown.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    static void assertLed(int drawable, ImageView led) {
        // Compares the resource id the LED's drawable was created from, not the image itself.
        assertEquals(drawable, shadowOf(led.getDrawable()).getCreatedFromResId());
    }

    static void assertStatus(int color, String text, MotorClass motor) {
        assertEquals(text, motor.txtVStatus.getText().toString());
        assertEquals(color, ((ColorDrawable) motor.txtVStatus.getBackground()).getColor());
    }

    static boolean connected(MotorClass motor) {
        return motor.txtVStatus.getText().toString().equals("Network Connected..");
    }

    @Test
    public void resumeShowsTheControllersState() throws Exception {
        // Phases On, Off, On are expected below as LEDs on, off, on for A, B and C.
        startController(3, "1234", "On", "Off", "On");
        // Set before the screen opens so that the first status reply already reports On.
        controller.motor = "On";
        MotorClass motor = open(3);
        assertEquals("Pump 3", ((TextView) motor.findViewById(R.id.txtVMotName)).getText().toString());
        assertEquals(motor.getResources().getColor(R.color.M3_SysConf_Color),
                ((ColorDrawable) ((Toolbar) motor.findViewById(R.id.toolbar)).getBackground()).getColor());

        await(() -> connected(motor));
        assertStatus(Color.GREEN, "Network Connected..", motor);
        assertTrue(((Switch) motor.findViewById(R.id.swMotor)).isChecked());
        assertLed(R.drawable.ledon, motor.findViewById(R.id.imgview_PhA));
        assertLed(R.drawable.ledoff, motor.findViewById(R.id.imgview_PhB));
        assertLed(R.drawable.ledon, motor.findViewById(R.id.imgview_PhC));
    }

    @Test
    public void refreshAsksAgainAtOnce() throws Exception {
        startController(0, "1234", "On", "On", "On");
        MotorClass motor = open(0);
        Switch sw = motor.findViewById(R.id.swMotor);
        await(() -> connected(motor));
        // The controller's motor starts as "Off", so the switch starts unchecked.
        assertFalse(sw.isChecked());

        controller.motor = "On";
        motor.findViewById(R.id.btnRefresh).performClick();
        // Refresh shows the dialog at once; once it hides, the next status reply has been applied
        // to the switch.
        assertTrue(motor.dialog.isShowing());
        await(() -> !motor.dialog.isShowing());
        assertTrue(sw.isChecked());
    }

    @Test
    public void motorSwitchTurnsTheMotorOnAndOff() throws Exception {
        startController(2, "1234", "On", "On", "On");
        MotorClass motor = open(2);
        Switch sw = motor.findViewById(R.id.swMotor);
        await(() -> connected(motor));

        // Each tap sends a Control request; the controller records On, then Off, and the switch
        // follows.
        sw.performClick();
        await(() -> !motor.dialog.isShowing());
        assertEquals("On", controller.motor);
        assertTrue(sw.isChecked());

        sw.performClick();
        await(() -> !motor.dialog.isShowing());
        assertEquals("Off", controller.motor);
        assertFalse(sw.isChecked());
    }

    @Test
    public void autoStartIsStoredAndShownAgain() throws Exception {
        startController(5, "1234", "On", "On", "On");
        CheckBox auto = open(5).findViewById(R.id.chkBox_AutoEn);
        assertFalse(auto.isChecked());
        auto.performClick();
        assertTrue(OptionsMenuTest.prefs("M5_UserConf").getBoolean("AutoEn", false));
        assertEquals("Auto Start Enabled", ShadowToast.getTextOfLatestToast());
        // The neighbouring motor's file gets no key, so only motor 5's file was written.
        assertFalse(OptionsMenuTest.prefs("M4_UserConf").contains("AutoEn"));

        // Destroying and reopening the screen shows that the checkbox is filled from the stored
        // flag.
        screen.pause().stop().destroy();
        assertTrue(((CheckBox) open(5).findViewById(R.id.chkBox_AutoEn)).isChecked());
    }

    @Test
    public void ownDrawerOpensAnotherMotorOrHome() {
        MainScreenTest.enable(6, "Pump 6");
        MotorClass motor = open(6);
        Menu menu = ((NavigationView) motor.findViewById(R.id.nav_view)).getMenu();
        // Motor 6 sits at item 7 in this screen's drawer as well, one past its index.
        assertEquals("Pump 6", menu.getItem(7).getTitle());

        menu.performIdentifierAction(R.id.motor7, 0);
        assertEquals("M6_SysConf", shadowOf(motor).getNextStartedActivity().getStringExtra("M_SysConf"));
        menu.performIdentifierAction(R.id.home, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(motor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrNoControllerShowsTheError() throws Exception {
        // The app sends 9999 but the controller wants 1234, so the reply lacks the status fields
        // and the screen shows the red error.
        startController(1, "9999", "On", "On", "On");
        MotorClass motor = open(1);
        await(() -> motor.txtVStatus.getText().length() > 0);
        assertStatus(Color.RED, "Network/Password Error...", motor);
        screen.pause().stop().destroy();

        int closed;
        // Binding port 0 and closing it at once yields a port where nothing listens, so the
        // connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        configure(7, "1234", closed);
        MotorClass unreachable = open(7);
        await(() -> unreachable.txtVStatus.getText().length() > 0);
        assertStatus(Color.RED, "Network/Password Error...", unreachable);
    }

    @Test
    public void replyIsReadToItsEndInPiecesOrNone() throws Exception {
        // The first piece stops mid-object and PhB Off comes only in the second, so an off PhB LED
        // proves the second piece was read.
        configure(4, "1234", answerOnce("{\"ReqResp\":\"Status\",\"MotStatus\":\"On\",",
                "\"PhA\":\"On\",\"PhB\":\"Off\",\"PhC\":\"On\"}"));
        MotorClass motor = open(4);
        await(() -> connected(motor));
        assertLed(R.drawable.ledoff, motor.findViewById(R.id.imgview_PhB));
        screen.pause().stop().destroy();

        // With no pieces the server reads the request and closes without writing, so the reply is
        // empty.
        configure(9, "1234", answerOnce());
        MotorClass silent = open(9);
        await(() -> silent.txtVStatus.getText().length() > 0);
        assertStatus(Color.RED, "Network/Password Error...", silent);
    }

    @Test
    public void unconfiguredDomainsAskForConfiguration() {
        // enable stores only MotorEn and MotorName; with no domains set, opening the screen shows
        // the two configuration toasts.
        MainScreenTest.enable(8, "Pump 8");
        MotorClass motor = open(8);
        assertTrue(ShadowToast.showedToast("Please Configure the app..."));
        assertTrue(ShadowToast.showedToast("Please configure the system settings.."));

        // Resetting here makes the count cover only the two taps below, one toast each.
        ShadowToast.reset();
        motor.findViewById(R.id.btnRefresh).performClick();
        motor.findViewById(R.id.swMotor).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please configure the system settings..", ShadowToast.getTextOfLatestToast());
    }
}
