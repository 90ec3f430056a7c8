/*
 * Drives the medicine-order form, which has a single destination plus an optional photo. The photo
 * button asks the activity to pick an image, tagged with this screen's code. The destination comes
 * from the place picker or the general saved-address list. On submit, the form is validated and
 * sent as an AmarOrder of type "medecin" together with ImageLink and any still-matching
 * destination. refresh preloads user data and the last destination, while clear resets the fields,
 * the address and the photo.
 */
package ma.amar.delivery;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class MedecinScreen {
  private MainActivity context;
  /**
   * Offset added to the activity's picker request constant and passed to selectImage and
   * selectList; MealScreen uses 2.
   */
  public int code = 1;
  public EditText to;
  public ImageView ivImage;
  public EditText phone;
  public EditText name;
  public EditText command;
  public ImageButton photoBtn;
  public ImageButton submitBtn;
  public ImageButton toAddressBtn;
  public ImageButton toMedecinList;
  /**
   * Path of the photo sent with the order; empty means no photo, and clear resets it to empty.
   */
  public String ImageLink = "";
  private long mLastClickTime = 0;

  public AmarAddress toAddress = null;

  public MedecinScreen(MainActivity cc) {
    context = cc;
    to = (EditText) context.findViewById(R.id.toMedecin);
    phone = (EditText) context.findViewById(R.id.phoneMedecin);
    name = (EditText) context.findViewById(R.id.nameMedecin);
    command = (EditText) context.findViewById(R.id.commandMedecin);
    ivImage = (ImageView) context.findViewById(R.id.ivImageMedecin);
    photoBtn = (ImageButton) context.findViewById(R.id.photoMedecinBtn);

    photoBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        context.mUI.hideKeyboard();
        context.mUI.playSound();
        // Hands image selection to the activity, tagged with this screen's code.
        context.selectImage(code);

      }
    });


    submitBtn = (ImageButton) context.findViewById(R.id.submitMedecinBtn);
    submitBtn.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
          return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        if (validate()) {
          AmarOrder orderTemp = new AmarOrder();
          orderTemp.setPhone(phone.getText().toString());
          orderTemp.setName(name.getText().toString());
          orderTemp.setCommand(command.getText().toString());
          orderTemp.setToaddress_txt(to.getText().toString());
          orderTemp.setType("medecin");
          // The picked address survives only if the field still shows exactly its "name, address"
          // text; any edit drops it, leaving just the typed text in the order.
          if (toAddress != null) {
            if (!to.getText().toString().equals(toAddress.getName() + ", " + toAddress.getAddress())) {
              toAddress = null;
            }
          }
          // The photo path goes with the order, and the origin is always null because this screen
          // has no origin field.
          context.mSession.sendOrder(orderTemp, ImageLink, toAddress, null);
          // A guest's typed phone and name are kept on the session user.
          if (context.mSession.UserStorage.getUser().getIsguest() == 1) {
            context.mSession.UserStorage.getUser().setPhone(phone.getText().toString());
            context.mSession.UserStorage.getUser().setName(name.getText().toString());
          }
        }

      }
    });
    toAddressBtn = (ImageButton) context.findViewById(R.id.toMedecinBtn);
    toAddressBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        context.mUI.hideKeyboard();
        context.mUI.playSound();
        try {

          PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
          // Same fixed picker rectangle as the meal screen, given by its south-west and north-east
          // corners.
          intentBuilder.setLatLngBounds(new LatLngBounds(new LatLng(35.752842, -5.851751), new LatLng(35.784363, -5.773254)));
          Intent intent = intentBuilder.build(context.getActivity());
          // The request code is the "to" constant plus 1, which separates it from the meal
          // screen's request code.
          context.startActivityForResult(intent, (context.REQUEST_PLACE_PICKER_TO + code));
          context.Overlay(true);
        } catch (GooglePlayServicesRepairableException e) {
          GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), context.getActivity(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
          Toast.makeText(context.getActivity(), "Google Play Services is not available.", Toast.LENGTH_LONG).show();
        }

      }
    });

    toMedecinList = (ImageButton) context.findViewById(R.id.toMedecinList);
    toMedecinList.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        context.mUI.hideKeyboard();
        context.mUI.playSound();
        ArrayList<AmarAddress> addresses = context.mSession.UserStorage.data.getAddresses();
        // Offers only the general address list, the same list refresh searches for the last
        // destination.
        context.selectList(code, addresses.toArray(new AmarAddress[addresses.size()]), false);
      }
    });
  }

  /**
   * All four checks run even after a failure, and the method returns true only if every one
   * passes.
   */
  public boolean validate() {
    boolean valid = true;
    if (!Validation.Address(to)) {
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
   * adds must not be null; the text written here is what submit compares against to keep
   * toAddress.
   */
  public void setToAddress(AmarAddress adds) {
    toAddress = adds;
    to.setText(toAddress.getName() + ", " + toAddress.getAddress());

  }

  /**
   * A stored last address id of 0 means none, so the field is left as it is. If several entries
   * share the id, the last match wins because the loop does not break.
   */
  public void refresh(AmarStorage userStorage) {
    phone.setText(userStorage.getUser().getPhone());
    name.setText(userStorage.getUser().getName());
    int last_address = userStorage.getUser().getLast_address();
    if (last_address != 0) {
      ArrayList<AmarAddress> adds = userStorage.getData().getAddresses();
      for (AmarAddress aa : adds) {
        if (aa.getAddressid() == last_address) {
          toAddress = aa;
          to.setText(toAddress.getName() + ", " + toAddress.getAddress());
        }
      }
    }
  }

  public void clear() {
    to.setText("");
    toAddress = null;
    phone.setText("");
    name.setText("");
    command.setText("");
    // Also removes the photo preview and forgets the photo.
    ivImage.setImageBitmap(null);
    ImageLink = "";
  }
}
