/*
 * Robolectric tests of MainActivity's main menu: the first screen and the service start, the
 * logo's tap and drag gestures, the back key's three roles, saved preferences and language, and
 * the log upload. Gestures are replayed as raw MotionEvents on the logo view, and each step is
 * followed by settle() so the menu's animations finish before views are measured. The exit check
 * installs a SecurityManager that turns System.exit into an exception, so the test can read the
 * exit status and carry on.
 */
package ma.amar.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends Harness {
    @Test
    public void startsOnTheMenuAndStartsTheServiceWithTheStoredGuest() {
        start();
        assertEquals(SCREEN.MENU, activity.mUI.current);
        assertTrue(visible(R.id.imageButton));
        for (int id : new int[]{R.id.mailBtn, R.id.medecinBtn, R.id.mealBtn, R.id.preferencesBtn, R.id.ordersBtn, R.id.accountBtn}) {
            assertTrue(visible(id));
        }
        AmarUser guest = activity.mSession.UserStorage.getUser();
        assertEquals(1, guest.getIsguest());
        // The first started service carries the stored guest's email and password as extras.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AmarService.class.getName(), service.getComponent().getClassName());
        assertEquals(guest.getEmail(), service.getStringExtra("email"));
        assertEquals(guest.getPassword(), service.getStringExtra("password"));
    }

    void touchLogo(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.imageButton).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        settle();
    }

    /** A tap on the logo: a press and a release in its middle. */
    void tapLogo() {
        View logo = activity.findViewById(R.id.imageButton);
        // A press and a release at the logo's centre make a tap; the width and height are read
        // after layout, so start() must have run.
        touchLogo(MotionEvent.ACTION_DOWN, logo.getWidth() / 2f, logo.getHeight() / 2f);
        touchLogo(MotionEvent.ACTION_UP, logo.getWidth() / 2f, logo.getHeight() / 2f);
    }

    @Test
    public void theLogoOpensAndClosesTheMenuAndADragClicksTheButtonThatWay() throws Exception {
        start();
        View logo = activity.findViewById(R.id.imageButton);
        View mail = activity.findViewById(R.id.mailBtn);
        tapLogo();
        assertTrue(activity.mUI.isOpen);
        // The open menu moves the mail button up and to the left (negative translations), and
        // closing the menu returns it to 0.
        assertTrue(mail.getTranslationX() < 0 && mail.getTranslationY() < 0);
        tapLogo();
        assertFalse(activity.mUI.isOpen);
        assertEquals(0f, mail.getTranslationX(), 0.01f);

        // Each row gives a direction in logo widths and heights and the screen a release there
        // opens: -1 is left or up, 0 centred, 1 right or down. The release lands 1.2 sizes away,
        // past the logo's edge, and the lower left opens LOGIN because the user is a guest.
        Object[][] drags = {{-1, -1, SCREEN.MAIL}, {0, -1, SCREEN.MEDECIN}, {1, -1, SCREEN.MEAL},
                {-1, 1, SCREEN.LOGIN}, {0, 1, SCREEN.ORDERS}, {1, 1, SCREEN.PREFERENCES}};
        float w = logo.getWidth(), h = logo.getHeight();
        for (Object[] drag : drags) {
            touchLogo(MotionEvent.ACTION_DOWN, w / 2, h / 2);
            Thread.sleep(350); // a press that opened the menu must be held past 300 ms
            touchLogo(MotionEvent.ACTION_UP, w / 2 + (Integer) drag[0] * w * 1.2f, h / 2 + (Integer) drag[1] * h * 1.2f);
            assertEquals(drag[2], activity.mUI.current);
            // The opened screen's view ends taller than the menu's view once the switch has
            // resized them.
            assertTrue(height(R.id.menuView) < height(activity.mUI.views.get(drag[2]).getId()));
            tapLogo();
            assertEquals(SCREEN.MENU, activity.mUI.current);
        }

        // From the details screen the logo goes back to the orders list, not to the menu.
        activity.mUI.show(SCREEN.DETAILS);
        tapLogo();
        assertEquals(SCREEN.ORDERS, activity.mUI.current);
    }

    void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backReturnsToTheMenuClosesItAndEndsTheAppOnASecondPress() {
        start();
        activity.mUI.show(SCREEN.MAIL);
        // Back from a form returns to the menu, and back with the menu open closes it.
        back();
        assertEquals(SCREEN.MENU, activity.mUI.current);
        tapLogo();
        back();
        assertFalse(activity.mUI.isOpen);
        // Each settle moves the main looper on by a second, so three of them put the next press
        // outside the two-second window.
        settle();
        settle();
        settle();
        back();
        assertEquals(activity.getString(R.string.exitApp), ShadowToast.getTextOfLatestToast());
        settle();
        settle();
        settle();
        back(); // more than 2 s later: asks again
        assertFalse(activity.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // checkExit throws so that System.exit surfaces as an exception carrying its status, and
        // checkPermission allows everything else so the test keeps running; the previous manager
        // is put back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // A second press inside the window exits with status 0, and the activity is also
            // finishing.
            back();
            fail("the app did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preferencesAreSavedAsTheyChangeAndShownAtTheNextStart() {
        start();
        click(R.id.preferencesBtn);
        // The radio buttons save at once: the first notifications option is stored as 0, and the
        // second sound option as false.
        click(R.id.notificationsButton1);
        click(R.id.soundButton2);
        assertEquals(0, activity.getPreferences(0).getInt("notificationsOption", -1));
        assertFalse(activity.getPreferences(0).getBoolean("soundOption", true));

        // Tears the activity down and starts a new one, which must read the same preferences back
        // into the buttons and into soundOption.
        controller.pause().stop().destroy();
        start();
        assertTrue(((RadioButton) activity.findViewById(R.id.notificationsButton1)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.soundButton2)).isChecked());
        assertFalse(activity.soundOption);
    }

    @Test
    public void savingThePreferencesAppliesTheLanguageAndRestartsTheService() {
        start();
        click(R.id.preferencesBtn);
        click(R.id.notificationsButton3);
        ((Spinner) activity.findViewById(R.id.languageOptions)).setSelection(2);
        while (shadowOf(activity).getNextStartedService() != null) ;
        click(R.id.saveOptionBtn);
        assertEquals(SCREEN.MENU, activity.mUI.current);
        assertEquals(2, activity.getPreferences(0).getInt("languageOption", -1));
        // Language index 2 gives English here; the activity finishes and starts a new MainActivity
        // so the language takes effect.
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(activity).getNextStartedService();
        // The restarted service gets reset 1, and the third notifications option is sent as 2.
        assertEquals(1, service.getIntExtra("reset", 0));
        assertEquals(2, service.getIntExtra("notifications", 0));
    }

    @Test
    public void theLogButtonSendsTheDeviceLog() throws Exception {
        start();
        activity.findViewById(R.id.logBtn).performClick();
        Thread.sleep(1000); // the log program writes its file meanwhile
        settle();
        waitFor(() -> !visible(R.id.overlayView));
        // The server holds exactly one upload, whose contents include "logcat", and a toast
        // reports that the log was received.
        assertEquals(1, server.uploads.size());
        assertTrue(new String(server.uploads.values().iterator().next()).contains("logcat"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Journal reçu"));
    }
}
