package ma.amar.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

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
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AmarService.class.getName(), service.getComponent().getClassName());
        assertEquals(guest.getEmail(), service.getStringExtra("email"));
        assertEquals(guest.getPassword(), service.getStringExtra("password"));
    }
}
