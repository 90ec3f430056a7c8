/*
 * Binds the account-editing views in MainActivity's layout to handlers for logout, address
 * picking, choosing a saved address, and saving. Two entry points, the address field and
 * toAddressBtn, launch the same place picker, limited to a fixed latitude/longitude rectangle,
 * with a request code offset by code. The selected address object lives in toAddress, set by
 * setToAddress or restored by refresh. Save ignores repeated taps within 1000 ms, runs validate,
 * then hands the field text and toAddress to the session.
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

public class AccountScreen {

    public ImageButton Save;
    public EditText Login;
    public EditText Password;
    public EditText Phone;
    public EditText Name;
    public EditText to;
    public ImageButton Logout;
    public ImageButton toAddressBtn;
    public ImageButton toInfoList;

    /**
     * Identifies this screen: added to the picker request code and passed to selectList, so both
     * flows carry the same value (3 unless changed).
     */
    public int code = 3;
    public AmarAddress toAddress = null;
    /**
     * Time of the last accepted Save tap in SystemClock.elapsedRealtime milliseconds; 0 until the
     * first tap.
     */
    private long mLastClickTime = 0;
    private MainActivity context;

    public AccountScreen(MainActivity cc) {
        this.context = cc;

        // EditText
        Login = (EditText) context.findViewById(R.id.emailInfoTxt);
        Password = (EditText) context.findViewById(R.id.passInfoTxt);
        Phone = (EditText) context.findViewById(R.id.phoneInfoTxt);
        Name = (EditText) context.findViewById(R.id.nomInfoTxt);
        // The address text field is display-only in practice: tapping it opens the picker exactly
        // as toAddressBtn does, and setToAddress/refresh write its text.
        to = (EditText) context.findViewById(R.id.addressInfoTxt);

        //logout
        Logout = (ImageButton) context.findViewById(R.id.logoutInfoBtn);
        Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.mSession.logout();
            }
        });

        //address
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.mUI.hideKeyboard();
                context.mUI.playSound();

                try {
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    // Southwest corner (35.752842, -5.851751) and northeast corner (35.784363,
                    // -5.773254) bound the area the picker opens on.
                    builder.setLatLngBounds(new LatLngBounds(new LatLng(35.752842, -5.851751), new LatLng(35.784363, -5.773254)));
                    Intent i = builder.build(context.getActivity());
                    // With code 3, the request code is REQUEST_PLACE_PICKER_TO + 3.
                    context.startActivityForResult(i, context.REQUEST_PLACE_PICKER_TO + code);
                    // Reached only if build and startActivityForResult did not throw, so no
                    // overlay is shown when Play Services fails.
                    context.Overlay(true);

                } catch (GooglePlayServicesRepairableException e) {
                    // A repairable Play Services problem shows the library's own error dialog,
                    // using request code 0.
                    GooglePlayServicesUtil
                            .getErrorDialog(e.getConnectionStatusCode(), context.getActivity(), 0).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(context.getActivity(), "Google Play Services is not available.", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        //adress picker
        toAddressBtn = (ImageButton) context.findViewById(R.id.toInfoBtn);
        toAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.mUI.hideKeyboard();
                context.mUI.playSound();
                try {
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    builder.setLatLngBounds(new LatLngBounds(new LatLng(35.752842, -5.851751), new LatLng(35.784363, -5.773254)));
                    Intent i = builder.build(context.getActivity());
                    context.startActivityForResult(i, context.REQUEST_PLACE_PICKER_TO + code);
                    context.Overlay(true);

                } catch (GooglePlayServicesRepairableException e) {
                    GooglePlayServicesUtil
                            .getErrorDialog(e.getConnectionStatusCode(), context.getActivity(), 0).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(context.getActivity(), "Google Play Services is not available.", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        //address list
        toInfoList = (ImageButton) context.findViewById(R.id.toInfoList);
        toInfoList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.mUI.hideKeyboard();
                context.mUI.playSound();
                // Only the primary address list is offered, not the meal, mail or medecin lists
                // that getAllAddresses would include.
                ArrayList<AmarAddress> addresses = context.mSession.UserStorage.data.getAddresses();
                context.selectList(code, addresses.toArray(new AmarAddress[addresses.size()]), false);
            }
        });

        //save info
        Save = (ImageButton) context.findViewById(R.id.goInfoBtn);
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //button prevent doubleclick
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    // Drops a tap that comes less than 1000 ms after the last accepted one, e.g.
                    // taps at 5000 and 5600 ms give 600 < 1000, so the second is ignored.
                    return;
                }
                // The time is recorded before validation, so a tap that fails validation also
                // starts a new 1000 ms window.
                mLastClickTime = SystemClock.elapsedRealtime();
                //validate
                if (validate()) {
                    // validate checks the text in the address field, not toAddress, so toAddress
                    // is sent as whatever object was last set, possibly null.
                    context.mSession.save(Login.getText().toString(), Password.getText().toString(), Phone.getText().toString(), Name.getText().toString(), toAddress);
                }
            }
        });
    }

    public boolean validate() {
        // Every validator runs, without stopping at the first failure, and the result is true only
        // if all five pass.
        boolean valid = true;
        if (!Validation.Address(to)) valid = false;
        if (!Validation.Email(Login)) valid = false;
        if (!Validation.Password(Password)) valid = false;
        if (!Validation.Phone(Phone)) valid = false;
        if (!Validation.Name(Name)) valid = false;
        return valid;
    }

    public void refresh(AmarStorage userStorage) {
        Login.setText(userStorage.getUser().getEmail());
        // The password field is always emptied rather than filled from storage.
        Password.setText("");
        Phone.setText(userStorage.getUser().getPhone());
        Name.setText(userStorage.getUser().getName());
        //address
        int last_address = userStorage.getUser().getLast_address();
        // A last address id of 0 means none; the address field and toAddress then keep their
        // current values.
        if (last_address != 0) {
            // Searches only the primary address list; if several entries share the id the last one
            // wins, and no match leaves toAddress unchanged.
            for (AmarAddress aa : userStorage.getData().getAddresses()) {
                if (aa.getAddressid() == last_address) {
                    toAddress = aa;
                    to.setText(toAddress.getName() + ", " + toAddress.getAddress());
                }
            }
        }
    }

    public void setToAddress(AmarAddress adds) {
        toAddress = adds;
        // Shown as "name, address", the same format refresh uses.
        to.setText(toAddress.getName() + ", " + toAddress.getAddress());
    }

    /**
     * toAddress is not reset here, so a later Save can still send the previously chosen address.
     */
    public void clear() {
        Login.setText("");
        Password.setText("");
        Phone.setText("");
        Name.setText("");
        to.setText("");
    }
}
