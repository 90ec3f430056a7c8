package ma.amar.delivery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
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

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The result the place picker hands back for a picked place. */
    static Intent picked(String name) {
        return new Intent().putExtra(PlacePicker.EXTRA_ID, "p1").putExtra(PlacePicker.EXTRA_NAME, name)
                .putExtra(PlacePicker.EXTRA_ADDRESS, "12 rue de Fès").putExtra(PlacePicker.EXTRA_LATLNG, new LatLng(35.76, -5.8));
    }

    /** Clicks a picker button and picks a place in the picker it starts. */
    void pick(int button, String name) {
        click(button);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, picked(name));
    }

    /** Chooses an item of the list dialog that is showing. */
    void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    void contact(String form) {
        int phone = activity.getResources().getIdentifier("phone" + form, "id", activity.getPackageName());
        type(phone, "0612345678");
        type(activity.getResources().getIdentifier("name" + form, "id", activity.getPackageName()), "Karima");
        type(activity.getResources().getIdentifier("command" + form, "id", activity.getPackageName()), "Deux paquets");
    }

    void submit(int id) throws InterruptedException {
        click(id);
        waitFor(() -> activity.mUI.current == SCREEN.ORDERS);
    }

    /** Orders a meal from a picked restaurant to a typed address, through the meal form. */
    void orderMeal() throws InterruptedException {
        activity.mUI.show(SCREEN.MEAL);
        pick(R.id.fromMealBtn, "Restaurant Hafa");
        type(R.id.toMeal, "Avenue Pasteur");
        contact("Meal");
        submit(R.id.submitMealBtn);
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
