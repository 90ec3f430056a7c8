/*
 * Drives the mail, medecin and meal order forms from filling to sending, against the in-memory
 * AmarServer held by Harness. Each test fills a screen through Harness helpers, submits it, and
 * then checks three things: the JSON of the order the server stored, any photo in the server's
 * uploads, and what the app's screens and storage show afterwards. sentOrder reads the newest
 * order stored under the session user's email. The failure tests check that nothing reached that
 * map.
 */
package ma.amar.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import stubs.AmarServer;

public class OrderFormsTest extends Harness {
    /**
     * Returns the last element of the account's orders array, which is the most recent order,
     * because AmarServer's order action appends each new order to the end of that array.
     */
    JsonObject sentOrder() {
        // The account is looked up by the session user's email. AmarServer creates an account on
        // the first order from an unknown email, so a missing account means no order request
        // reached it.
        AmarServer.Account account = server.accounts.get(activity.mSession.UserStorage.getUser().getEmail());
        assertNotNull("nothing was sent", account);
        return account.data.getAsJsonArray("orders").get(account.data.getAsJsonArray("orders").size() - 1).getAsJsonObject();
    }

    /** The mail form with a picked origin and destination and the contact filled. */
    void mailForm() {
        activity.mUI.show(SCREEN.MAIL);
        // The origin picked here is stored as a saved mail address. The last test finds it again
        // in the mail screen's list as "Poste, 12 rue de Fès".
        pick(R.id.fromMailBtn, "Poste");
        pick(R.id.toMailBtn, "Maison");
        contact("Mail");
    }

    @Test
    public void aMailOrderGoesWithItsAddressesAndCameraPhotoAndTheOrdersListShowsIt() throws Exception {
        start();
        mailForm();

        click(R.id.photoMailBtn);
        choose(0);
        // Choosing the camera asks for storage permission first. The activity started meanwhile
        // uses request code 123, the same code later passed to onRequestPermissionsResult.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(123, shadowOf(activity).getNextStartedActivityForResult().requestCode); // no camera yet
        // Robolectric's grant only changes what the shadow reports and does not call back into the
        // activity, so the result callback is invoked by hand. The camera intent is started only
        // after that call.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivImageMail)).getDrawable()).getBitmap();
        // The 600×400 bitmap returned under "data" is shown 300 pixels wide, so the preview is a
        // scaled copy rather than the image as taken.
        assertEquals(300, preview.getWidth());

        submit(R.id.submitMailBtn);
        JsonObject order = sentOrder();
        assertEquals("mail", order.get("type").getAsString());
        assertEquals("Deux paquets", order.get("command").getAsString());
        // Both ids are positive because both picked addresses went as new ones, and AmarServer's
        // keep numbers those from 1. An edited address goes with id 0 instead, as the last test
        // shows.
        assertTrue(order.get("toaddress_id").getAsInt() > 0);
        assertTrue(order.get("fromaddress_id").getAsInt() > 0);
        // AmarServer names an upload photo_<orderid>.jpg and keeps its bytes under that name, so
        // the order's "photo" field must be a key of uploads.
        assertTrue(server.uploads.containsKey(order.get("photo").getAsString()));

        // After a successful send the command field is emptied. The contact fields keep their
        // values, as the next two assertions show.
        assertEquals("", text(R.id.commandMail));
        ListView list = (ListView) activity.findViewById(R.id.listOrdersLst);
        // The orders list holds exactly the one order just sent.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Deux paquets", ((AmarOrder) list.getAdapter().getItem(0)).getCommand());
        // The guest's phone and name wait in the forms for the next order.
        assertEquals("0612345678", text(R.id.phoneMedecin));
        assertEquals("Karima", text(R.id.nameMeal));

        // The next order, with no photo chosen, goes without the last one's.
        mailForm();
        submit(R.id.submitMailBtn);
        // AmarServer stores an upload only when the "photo" field arrives as a file part (byte[]).
        // One entry after the second send therefore means the second request carried no photo.
        assertEquals(1, server.uploads.size());
    }

    @Test
    public void aMedecinOrderGoesWithItsGalleryPhoto() throws Exception {
        start();
        // The permission is granted up front, so choosing the gallery starts the chooser directly,
        // without the permission round trip of the first test.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.mUI.show(SCREEN.MEDECIN);
        type(R.id.toMedecin, "Hôpital Mohammed V");
        contact("Medecin");
        click(R.id.photoMedecinBtn);
        choose(1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/photo/1");
        // Without data registered for this content URI, Robolectric's resolver has nothing to open
        // when the activity reads the picked photo.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[10]));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertNotNull(((ImageView) activity.findViewById(R.id.ivImageMedecin)).getDrawable());

        submit(R.id.submitMedecinBtn);
        JsonObject order = sentOrder();
        assertEquals("medecin", order.get("type").getAsString());
        // A medecin order sends its destination as typed text. AmarServer records an origin only
        // for meal and mail orders.
        assertEquals("Hôpital Mohammed V", order.get("toaddress_txt").getAsString());
        assertTrue(order.has("photo") && server.uploads.containsKey(order.get("photo").getAsString()));
    }

    @Test
    public void aMealOrderGoesFromTheRestaurant() throws Exception {
        start();
        orderMeal();
        JsonObject order = sentOrder();
        assertEquals("meal", order.get("type").getAsString());
        assertEquals("Restaurant Hafa, 12 rue de Fès", order.get("fromaddress_txt").getAsString());
        // AmarServer's order action sets last_address_meal to the id it gives the meal origin.
        // Equality here shows the reply was written back into the session user.
        assertEquals(order.get("fromaddress_id").getAsInt(), activity.mSession.UserStorage.getUser().getLast_address_meal());
        // The saved restaurant came back in the reply's data and now sits in the session's
        // addresses_meal list.
        assertEquals(1, activity.mSession.UserStorage.getData().getAddresses_meal().size());
    }

    @Test
    public void anOrderTheServerRefusesLeavesTheFormAndStartsTheServiceAgain() throws Exception {
        start();
        orderMeal();
        // The account now exists from the first order, so a changed password makes AmarServer's
        // find return null and the order fails with an error.
        activity.mSession.UserStorage.getUser().setPassword("autre");
        activity.mUI.show(SCREEN.MEAL);
        type(R.id.fromMeal, "Restaurant Hafa");
        type(R.id.toMeal, "Avenue Pasteur");
        contact("Meal");
        while (shadowOf(activity).getNextStartedService() != null) ;
        // The loop above drained every service the activity had already started, so the service
        // asserted below must have been started by this failed submit.
        click(R.id.submitMealBtn);
        // The overlay hides once the request has finished, so its disappearing marks the point at
        // which the result can be checked.
        waitFor(() -> !visible(R.id.overlayView));
        assertEquals(SCREEN.MEAL, activity.mUI.current);
        assertEquals(AmarService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aFieldThatFailsItsCheckIsMarkedAndNothingIsSent() throws Exception {
        start();
        activity.mUI.show(SCREEN.MEAL);
        type(R.id.fromMeal, "Restaurant Hafa");
        type(R.id.toMeal, "Avenue Pasteur");
        contact("Meal");
        // A five-digit phone and an empty command are the two fields expected to fail their
        // checks. The name filled by contact is expected to pass.
        type(R.id.phoneMeal, "06123");
        type(R.id.commandMeal, "");
        click(R.id.submitMealBtn);
        // Sleeping and settling give any request that did start time to reach the server before
        // the empty-map check, since there is no change to wait for.
        Thread.sleep(300);
        settle();
        assertNotNull(((EditText) activity.findViewById(R.id.phoneMeal)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.commandMeal)).getError());
        assertNull(((EditText) activity.findViewById(R.id.nameMeal)).getError());
        // AmarServer creates an account on any first order, so an empty accounts map proves that
        // no order request arrived.
        assertTrue(server.accounts.isEmpty());
        assertEquals(SCREEN.MEAL, activity.mUI.current);
    }

    @Test
    public void anEditedAddressGoesAsTextAndASavedOneCanBeChosenFromTheList() throws Exception {
        start();
        mailForm();
        // Typing over the picked destination makes it an edited address.
        type(R.id.toMail, "Maison, 14 rue de Fès");
        submit(R.id.submitMailBtn);
        JsonObject order = sentOrder();
        // An edited address goes with id 0 and its text. The untouched origin still goes by its
        // saved id.
        assertEquals(0, order.get("toaddress_id").getAsInt());
        assertEquals("Maison, 14 rue de Fès", order.get("toaddress_txt").getAsString());
        assertTrue(order.get("fromaddress_id").getAsInt() > 0);

        // The saved origin is offered by the mail screen's list and fills the field that asked.
        activity.mUI.show(SCREEN.MAIL);
        // With the field cleared, the list button offers the saved mail origins, and choosing the
        // first one fills this field.
        type(R.id.fromMail, "");
        click(R.id.fromMailList);
        choose(0);
        assertEquals("Poste, 12 rue de Fès", text(R.id.fromMail));
        // The meal origin field is left alone, because the list fills only the field that asked.
        assertFalse(text(R.id.fromMeal).startsWith("Poste"));
    }
}
