package ma.amar.delivery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

import stubs.AmarServer;

/** Starts the server stand-in and MainActivity as the host does, in French. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public abstract class Harness {
    AmarServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new AmarServer(0);
        System.setProperty("amar.server", "http://127.0.0.1:" + server.port() + "/");
        registerSounds();
    }

    /** Robolectric's media player knows no media until it is told of them. */
    static void registerSounds() {
        for (int sound : new int[]{R.raw.intro, R.raw.pong}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ma.amar.delivery/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    MainActivity start() {
        return start(new Intent());
    }

    MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs what is due on the main looper, the animations included. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Lets the main looper take the server's replies until the condition holds. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        settle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    int height(int id) {
        return activity.findViewById(id).getLayoutParams().height;
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
