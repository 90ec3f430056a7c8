/*
 * Runs each place-picker button listed in PICKERS through the place picker flow against the
 * PlacePicker stub. A button must start the pick-place intent with its own request code and map
 * bounds while the overlay shows. A returned place must fill the matching field, give the screen's
 * address object its type, and hide the overlay. A cancelled pick changes no field.
 */
package ma.amar.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PlacePickerTest extends Harness {
    /** Picker button, the request code it asks with, the field the pick fills, and its type. */
    static final Object[][] PICKERS = {
            {R.id.toMailBtn, 2400, R.id.toMail, "user"},
            {R.id.fromMailBtn, 2300, R.id.fromMail, "mail"},
            {R.id.toMedecinBtn, 2401, R.id.toMedecin, "user"},
            {R.id.toMealBtn, 2402, R.id.toMeal, "user"},
            {R.id.fromMealBtn, 2302, R.id.fromMeal, "meal"},
            {R.id.toInfoBtn, 2403, R.id.addressInfoTxt, "user"},
            {R.id.addressInfoTxt, 2403, R.id.addressInfoTxt, "user"},
    };

    @Test
    public void eachPickerButtonAsksForAPlaceWithItsScreensCode() {
        start();
        for (Object[] picker : PICKERS) {
            // The overlay is reset before each click so that the visibility check below concerns
            // this click alone.
            activity.Overlay(false);
            click((Integer) picker[0]);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Origin fields ask with codes in the 2300s (2300 mail, 2302 meal) and destination
            // fields in the 2400s (2400 to 2403). The info screen's button and text field share
            // 2403.
            assertEquals(picker[1], started.requestCode);
            assertEquals(PlacePicker.ACTION_PICK_PLACE, started.intent.getAction());
            // The PlacePicker stub adds EXTRA_BOUNDS only when bounds were set, so this shows that
            // the screen gave the builder its bounds.
            assertTrue(started.intent.hasExtra(PlacePicker.EXTRA_BOUNDS));
            assertTrue(visible(R.id.overlayView));
        }
    }

    @Test
    public void aPickedPlaceFillsTheFieldOfTheScreenThatAsked() {
        start();
        for (Object[] picker : PICKERS) {
            click((Integer) picker[0]);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked("Pharmacie " + picker[1]));
            // The field shows the picked name followed by ", 12 rue de Fès". For the first row
            // that reads "Pharmacie 2400, 12 rue de Fès".
            assertEquals("Pharmacie " + picker[1] + ", 12 rue de Fès", text((Integer) picker[2]));
            assertFalse(visible(R.id.overlayView));
        }
        // Serialising each screen's kept address with Gson reveals its type: the mail origin is
        // "mail", the meal origin is "meal" and the meal destination is "user".
        assertTrue(new Gson().toJson(activity.mUI.mMailScreen.fromAddress).contains("\"type\":\"mail\""));
        assertTrue(new Gson().toJson(activity.mUI.mMealScreen.fromAddress).contains("\"type\":\"meal\""));
        assertTrue(new Gson().toJson(activity.mUI.mMealScreen.toAddress).contains("\"type\":\"user\""));

        click(R.id.toMealBtn);
        // For the picked name "N° 5", the field shows "Place" instead of the name.
        activity.onActivityResult(2402, Activity.RESULT_OK, picked("N° 5"));
        assertEquals("Place, 12 rue de Fès", text(R.id.toMeal));
    }

    @Test
    public void aCancelledPickChangesNoField() {
        start();
        click(R.id.toMailBtn);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result carries no data intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", text(R.id.toMail));
        assertFalse(visible(R.id.overlayView));
    }
}
