/*
 * Drives the meal-order form: it binds the form's text fields and buttons from the activity
 * layout, and fills the origin and destination from either a place picker or the user's saved
 * address lists. The submit handler validates all fields and builds an AmarOrder of type "meal".
 * It then hands the order to the session together with any address object still matching its
 * field. toAddress and fromAddress are shared between the handlers, setToAddress/setFromAddress,
 * refresh and clear. refresh preloads the user's data and clear resets everything.
 */
package ma.amar.delivery;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class MealScreen {
  private MainActivity context;
  /**
   * Added to the activity's place-picker request constants and passed to selectList, so requests
   * from this screen carry their own code; MedecinScreen uses 1.
   */
  public int code = 2;
  public EditText from;
  public EditText to;
  public EditText phone;
  public EditText name;
  public EditText command;
  /**
   * Set by setToAddress, setFromAddress or refresh; null means the order relies on the typed text
   * alone, and submit also resets it to null when the text no longer matches.
   */
  public AmarAddress fromAddress = null;
  public AmarAddress toAddress = null;
  public ImageButton submitBtn;
  public ImageButton toAddressBtn;
  public ImageButton fromAddressBtn;
  public ImageButton toMealList;
  public ImageButton fromMealList;
  private long mLastClickTime = 0;

  public MealScreen(MainActivity cc) {
    context = cc;
    from = (EditText) context.findViewById(R.id.fromMeal);
    to = (EditText) context.findViewById(R.id.toMeal);
    phone = (EditText) context.findViewById(R.id.phoneMeal);
    name = (EditText) context.findViewById(R.id.nameMeal);
    command = (EditText) context.findViewById(R.id.commandMeal);
    toAddressBtn = (ImageButton) context.findViewById(R.id.toMealBtn);
    toAddressBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        context.mUI.hideKeyboard();
        context.mUI.playSound();
        try {

          PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
          // Limits the picker's starting view to a fixed rectangle given by its south-west and
          // north-east corners; every picker button on this screen uses the same bounds.
          intentBuilder.setLatLngBounds(new LatLngBounds(new LatLng(35.752842, -5.851751), new LatLng(35.784363, -5.773254)));
          Intent intent = intentBuilder.build(context.getActivity());
          // The request code is the "to" constant plus code, which keeps this result apart from
          // the "from" picker below and from MedecinScreen's picker.
          context.startActivityForResult(intent, (context.REQUEST_PLACE_PICKER_TO + code));
          context.Overlay(true);
        } catch (GooglePlayServicesRepairableException e) {
          GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), context.getActivity(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
          Toast.makeText(context.getActivity(), "Google Play Services is not available.", Toast.LENGTH_LONG).show();
        }

      }
    });
    fromAddressBtn = (ImageButton) context.findViewById(R.id.fromMealBtn);
    fromAddressBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        context.mUI.hideKeyboard();
        context.mUI.playSound();
        try {

          PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
          intentBuilder.setLatLngBounds(new LatLngBounds(new LatLng(35.752842, -5.851751), new LatLng(35.784363, -5.773254)));
          Intent intent = intentBuilder.build(context.getActivity());
          // Same as the destination picker, but offset from the "from" constant.
          context.startActivityForResult(intent, (context.REQUEST_PLACE_PICKER_FROM + code));
          context.Overlay(true);
        } catch (GooglePlayServicesRepairableException e) {
          GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), context.getActivity(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
          Toast.makeText(context.getActivity(), "Google Play Services is not available.", Toast.LENGTH_LONG).show();
        }

      }
    });
    toMealList = (ImageButton) context.findViewById(R.id.toMealList);
    toMealList.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        context.mUI.hideKeyboard();
        context.mUI.playSound();
        // The destination list offers the user's general addresses, while the origin list below
        // offers the meal address list; the boolean passed to selectList also differs between the
        // two buttons.
        ArrayList<AmarAddress> addresses = context.mSession.UserStorage.data.getAddresses();
        context.selectList(code, addresses.toArray(new AmarAddress[addresses.size()]), false);
      }
    });

    fromMealList = (ImageButton) context.findViewById(R.id.fromMealList);
    fromMealList.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        context.mUI.hideKeyboard();
        context.mUI.playSound();
        ArrayList<AmarAddress> addresses = context.mSession.UserStorage.data.getAddresses_meal();
        context.selectList(code, addresses.toArray(new AmarAddress[addresses.size()]), true);
      }
    });

    submitBtn = (ImageButton) context.findViewById(R.id.submitMealBtn);
    submitBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
          return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Nothing is built or sent unless every field passes.
        if (validate()) {
          AmarOrder orderTemp = new AmarOrder();
          orderTemp.setPhone(phone.getText().toString());
          orderTemp.setName(name.getText().toString());
          orderTemp.setCommand(command.getText().toString());
          orderTemp.setToaddress_txt(to.getText().toString());
          orderTemp.setFromaddress_txt(from.getText().toString());
          orderTemp.setType("meal");
          // A picked address is kept only if the field still shows exactly the "name, address"
          // text the setter wrote. For example, an address named "Home" at "12 Main St" shows
          // "Home, 12 Main St", and editing any character drops the object. The order then carries
          // only the typed text set above.
          if (toAddress != null) {
            if (!to.getText().toString().equals(toAddress.getName() + ", " + toAddress.getAddress())) {
              toAddress = null;
            }
          }
          if (fromAddress != null) {
            if (!from.getText().toString().equals(fromAddress.getName() + ", " + fromAddress.getAddress())) {
              fromAddress = null;
            }
          }
          // Meal orders carry no photo, hence the empty image link; either address object may be
          // null here.
          context.mSession.sendOrder(orderTemp, "", toAddress, fromAddress);
          // For a guest user, the typed phone and name are kept on the session user so they can be
          // shown again later.
          if (context.mSession.UserStorage.getUser().getIsguest() == 1) {
            context.mSession.UserStorage.getUser().setPhone(phone.getText().toString());
            context.mSession.UserStorage.getUser().setName(name.getText().toString());
          }
        }
      }
    });
  }

  /**
   * Runs every check even after one fails rather than stopping at the first, and returns true only
   * when all five pass.
   */
  public boolean validate() {
    boolean valid = true;
    if (!Validation.Address(to)) {
      valid = false;
    }
    if (!Validation.Address(from)) {
      valid = false;
    }
    if (!Validation.Command(command)) {
      valid = false;
    }
    if (!Validation.Phone(phone)) {
      valid = false;
    }
    if (!Validation.Name(name)) {
      valid = false;
    }

    return valid;
  }

  /**
   * adds must not be null, since its name and address are read to write the "name, address" text
   * that the submit handler later compares against.
   */
  public void setToAddress(AmarAddress adds) {
    toAddress = adds;
    to.setText(toAddress.getName() + ", " + toAddress.getAddress());
  }

  public void setFromAddress(AmarAddress adds) {
    fromAddress = adds;
    from.setText(fromAddress.getName() + ", " + fromAddress.getAddress());
  }

  /**
   * Fills phone and name from the stored user, then restores the last used destination and origin
   * by id.
   */
  public void refresh(AmarStorage userStorage) {
    phone.setText(userStorage.getUser().getPhone());
    name.setText(userStorage.getUser().getName());
    int last_address = userStorage.getUser().getLast_address();
    int last_address_meal = userStorage.getUser().getLast_address_meal();
    // An id of 0 means none is stored, so that field and its object are left unchanged. The loops
    // do not stop at a match, so if two entries share the id the last one wins.
    if (last_address != 0) {
      ArrayList<AmarAddress> adds = userStorage.getData().getAddresses();
      for (AmarAddress aa : adds) {
        if (aa.getAddressid() == last_address) {
          toAddress = aa;
          to.setText(toAddress.getName() + ", " + toAddress.getAddress());
        }
      }
    }
    if (last_address_meal != 0) {
      // The origin is looked up in the meal address list, the same list the origin list button
      // offers.
      ArrayList<AmarAddress> adds = userStorage.getData().getAddresses_meal();
      for (AmarAddress aa : adds) {
        if (aa.getAddressid() == last_address_meal) {
          fromAddress = aa;
          from.setText(fromAddress.getName() + ", " + fromAddress.getAddress());
        }
      }
    }
  }

  /**
   * Forgets both address objects as well as emptying every field, so the next submit sends none
   * unless one is picked again.
   */
  public void clear() {
    toAddress = null;
    fromAddress = null;
    from.setText("");
    to.setText("");
    phone.setText("");
    name.setText("");
    command.setText("");
  }

}
