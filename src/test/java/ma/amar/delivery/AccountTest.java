/*
 * Robolectric tests of the account flow, driven through MainActivity's views against the local
 * server: how the account button routes by the guest flag, login, registration, saving the
 * account's fields and logout. Each test seeds the server through registered() before start(), so
 * the account already exists when the activity first talks to the server. login() and register()
 * click, then wait until the overlay view is hidden again while the main looper handles the reply.
 * stored() reads the user storage that the activity saved to its preferences, so the tests can
 * check what is kept on the device.
 */
package ma.amar.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class AccountTest extends Harness {
    /** Registers Nadia on the server, with a saved address as her last one. */
    void registered() {
        // Posts register and then save straight to the server's api handler with one reused form,
        // so the account exists before the activity starts; the storage JSON carries a guest email
        // and empty lists.
        Map<String, Object> form = new HashMap<>();
        form.put("action", "register");
        form.put("storage", "{\"user\":{\"email\":\"g1@guest.example\"},\"data\":{\"addresses\":[],\"addresses_meal\":[],\"addresses_mail\":[],\"addresses_medecin\":[],\"orders\":[]}}");
        form.put("user", "{\"isguest\":1,\"email\":\"nadia@example.ma\",\"password\":\"secret1\",\"phone\":\"0611111111\",\"name\":\"Nadia\"}");
        server.api(form);
        form.put("action", "save");
        // The save call sends the same user JSON both as user and as user_old, and the address
        // added here is the one the login test later sees as the last address.
        form.put("user_old", form.get("user"));
        form.put("address", "{\"name\":\"Bureau\",\"address\":\"3 place de France\"}");
        server.api(form);
    }

    String stored() {
        return activity.getPreferences(0).getString("UserStorage", "");
    }

    Intent lastStartedService() {
        Intent last = null;
        // Drains the shadow's queue of started services and keeps the last one, so a test sees the
        // most recent start rather than the one made at launch.
        for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null; ) last = next;
        return last;
    }

    void login(String email, String password) throws InterruptedException {
        click(R.id.accountBtn);
        assertEquals(SCREEN.LOGIN, activity.mUI.current);
        type(R.id.emailLoginTxt, email);
        type(R.id.passLoginTxt, password);
        click(R.id.goLoginBtn);
        // Pumps the main looper until the overlay view is hidden, so the login reply has been
        // handled before any assertion.
        waitFor(() -> !visible(R.id.overlayView));
    }

    @Test
    public void theAccountButtonTakesAGuestToLoginAndAUserToTheAccount() {
        start();
        click(R.id.accountBtn);
        assertEquals(SCREEN.LOGIN, activity.mUI.current);
        // Goes back to the menu and marks the session user as non-guest in memory only, so the
        // second click opens the account screen without any server call.
        activity.mUI.show(SCREEN.MENU);
        activity.mSession.UserStorage.getUser().setIsguest(0);
        click(R.id.accountBtn);
        assertEquals(SCREEN.ACCOUNT, activity.mUI.current);
    }

    @Test
    public void loginOpensTheAccountStoresTheUserAndRestartsTheService() throws Exception {
        registered();
        start();
        login("nadia@example.ma", "secret1");
        assertEquals(SCREEN.ACCOUNT, activity.mUI.current);
        assertEquals("nadia@example.ma", text(R.id.emailInfoTxt));
        assertEquals("0611111111", text(R.id.phoneInfoTxt));
        assertEquals("Nadia", text(R.id.nomInfoTxt));
        // The account screen joins the last address's name and address with a comma and a space.
        assertEquals("Bureau, 3 place de France", text(R.id.addressInfoTxt));
        assertTrue(stored().contains("nadia@example.ma"));
        Intent service = lastStartedService();
        assertEquals("nadia@example.ma", service.getStringExtra("email"));
        assertEquals("secret1", service.getStringExtra("password"));
    }

    @Test
    public void aWrongOrBadlyFormedLoginIsRefused() throws Exception {
        registered();
        start();
        // A wrong password of valid form is refused: the login screen stays and nothing about the
        // user is written to storage.
        login("nadia@example.ma", "wrong12");
        assertEquals(SCREEN.LOGIN, activity.mUI.current);
        assertFalse(stored().contains("nadia@example.ma"));

        // An email without an at sign and a three-letter password fail the local checks: both
        // fields get an error and the overlay is not shown.
        type(R.id.emailLoginTxt, "nadia-at-example");
        type(R.id.passLoginTxt, "abc");
        click(R.id.goLoginBtn);
        assertNotNull(((EditText) activity.findViewById(R.id.emailLoginTxt)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.passLoginTxt)).getError());
        assertFalse(visible(R.id.overlayView));
    }

    void register(String email) throws InterruptedException {
        type(R.id.emailRegisterTxt, email);
        type(R.id.passRegisterTxt, "secret2");
        type(R.id.phoneRegisterTxt, "0622222222");
        type(R.id.nameRegisterTxt, "Yassine");
        click(R.id.goRegisterBtn);
        waitFor(() -> !visible(R.id.overlayView));
    }

    @Test
    public void registerMakesTheGuestAUserUnlessTheEmailIsTaken() throws Exception {
        registered();
        start();
        click(R.id.accountBtn);
        click(R.id.RegisterLoginBtn);
        assertEquals(SCREEN.REGISTER, activity.mUI.current);
        // The first attempt reuses the registered email, so the activity stays on the register
        // screen and the session user is still a guest.
        register("nadia@example.ma");
        assertEquals(SCREEN.REGISTER, activity.mUI.current);
        assertEquals(1, activity.mSession.UserStorage.getUser().getIsguest());

        register("yassine@example.ma");
        assertEquals(SCREEN.ACCOUNT, activity.mUI.current);
        assertEquals(0, activity.mSession.UserStorage.getUser().getIsguest());
        assertEquals("yassine@example.ma", text(R.id.emailInfoTxt));
        // A successful registration also clears the register form.
        assertEquals("", text(R.id.emailRegisterTxt));
        // The server's copy of the new account has isguest 0 as well.
        assertEquals(0, server.accounts.get("yassine@example.ma").user.get("isguest").getAsInt());
    }

    @Test
    public void savingTheAccountSendsItsFieldsAndKeepsTheNewAddress() throws Exception {
        registered();
        start();
        login("nadia@example.ma", "secret1");
        // The password is retyped before saving, and the new phone number and a newly picked place
        // named Maison are sent with it.
        type(R.id.passInfoTxt, "secret1");
        type(R.id.phoneInfoTxt, "0633333333");
        pick(R.id.toInfoBtn, "Maison");
        click(R.id.goInfoBtn);
        waitFor(() -> activity.mUI.current == SCREEN.MENU);
        JsonObject user = server.accounts.get("nadia@example.ma").user;
        assertEquals("0633333333", user.get("phone").getAsString());
        int last = activity.mSession.UserStorage.getUser().getLast_address();
        // The session's last_address must match the id the server stored, and the picked place is
        // kept next to the registered one, giving two addresses.
        assertEquals(user.get("last_address").getAsInt(), last);
        assertEquals(2, activity.mSession.UserStorage.getData().getAddresses().size());

        // A listed address becomes the last one too.
        activity.mUI.show(SCREEN.ACCOUNT);
        click(R.id.toInfoList);
        // Choosing the first listed address and saving must move last_address away from the id the
        // previous save set.
        choose(0);
        type(R.id.passInfoTxt, "secret1");
        click(R.id.goInfoBtn);
        waitFor(() -> activity.mUI.current == SCREEN.MENU);
        assertNotEquals(last, activity.mSession.UserStorage.getUser().getLast_address());
    }

    @Test
    public void logoutForgetsTheUserAndClearsTheForms() throws Exception {
        registered();
        start();
        login("nadia@example.ma", "secret1");
        type(R.id.commandMedecin, "Doliprane");
        pick(R.id.toMedecinBtn, "Maison");
        while (shadowOf(activity).getNextStoppedService() != null) ;
        click(R.id.logoutInfoBtn);
        assertEquals(SCREEN.LOGIN, activity.mUI.current);
        assertEquals(1, activity.mSession.UserStorage.getUser().getIsguest());
        assertNotEquals("nadia@example.ma", activity.mSession.UserStorage.getUser().getEmail());
        assertFalse(stored().contains("nadia@example.ma"));
        assertEquals(AmarService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Logout clears the medication form's command text, its destination field and its
        // destination address object, as well as the account screen's email.
        assertEquals("", text(R.id.commandMedecin));
        assertEquals("", text(R.id.toMedecin));
        assertNull(activity.mUI.mMedecinScreen.toAddress);
        assertEquals("", text(R.id.emailInfoTxt));
    }
}
