/*
 * Runs the mail-order form inside MainActivity: it binds the form's views and wires its buttons to
 * photo selection, the place picker, saved-address lists and order submission. setToAddress,
 * setFromAddress and refresh store a picked AmarAddress and write its "name, address" text into
 * the matching field. On submit, after validation, that text decides whether the stored object is
 * still sent. The code field is added to the picker request codes and passed to selectImage and
 * selectList. clear resets the form and its picked state.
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

public class MailScreen{
	public EditText from,to,phone,name,command;
	public ImageView ivImage;
	public ImageButton photoBtn,toAddressBtn,fromAddressBtn,toMailList,fromMailList,submitBtn;
	/**
	 * Added to the REQUEST_PLACE_PICKER_TO/FROM bases and passed to selectImage and selectList;
	 * with the default 0 the bare base constants are used.
	 */
	public int code=0;
	/**
	 * Sent with every order alongside the typed fields; only clear resets it here.
	 */
	public String ImageLink="";
	private MainActivity context;
	/**
	 * Stays null until an address is set; a null address means the order carries only the typed
	 * text for that side.
	 */
	public AmarAddress fromAddress = null;
	public AmarAddress toAddress = null;
	/**
	 * Time in ms since boot of the last submit click that passed the 1000 ms check; starts at 0.
	 */
	private long mLastClickTime = 0;
	
	public MailScreen(MainActivity cc){
		context = cc;
		
		from = (EditText)context.findViewById(R.id.fromMail);
		to = (EditText)context.findViewById(R.id.toMail);
		phone = (EditText)context.findViewById(R.id.phoneMail);
		name = (EditText)context.findViewById(R.id.nameMail);
		command = (EditText)context.findViewById(R.id.commandMail);
		ivImage = (ImageView)context.findViewById(R.id.ivImageMail);
		photoBtn = (ImageButton)context.findViewById(R.id.photoMailBtn);
		photoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every handler hides the keyboard and plays the click sound before doing its own
				// work.
				context.mUI.hideKeyboard();
				context.mUI.playSound();
				context.selectImage(code);
			}
		});
		toAddressBtn = (ImageButton)context.findViewById(R.id.toMailBtn);
		toAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	context.mUI.hideKeyboard();
				context.mUI.playSound();
                try {
                	PlacePicker.IntentBuilder intentBuilder =
                            new PlacePicker.IntentBuilder();
                    // Sets the fixed bounds the picker opens on; the from button uses the same
                    // box.
                    intentBuilder.setLatLngBounds(new LatLngBounds(new LatLng(35.752842,-5.851751), new LatLng(35.784363,-5.773254)));
                    Intent intent = intentBuilder.build(context.getActivity());
                    // Start the Intent by requesting a result, identified by a request code.
                    context.startActivityForResult(intent, context.REQUEST_PLACE_PICKER_TO+code);
                    // Reached only when build succeeds; if either Play Services exception is
                    // thrown, no picker starts and the overlay is not shown.
                    context.Overlay(true);
                } catch (GooglePlayServicesRepairableException e) {
                    // A repairable failure shows the Play Services error dialog with request code
                    // 0, so the user can act on it.
                    GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(),
                            context.getActivity(), 0).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                	Toast.makeText(context.getActivity(), "Google Play Services is not available.",
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
		fromAddressBtn = (ImageButton)context.findViewById(R.id.fromMailBtn);
		fromAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	context.mUI.hideKeyboard();
				context.mUI.playSound();
                try {
                	PlacePicker.IntentBuilder intentBuilder =
                            new PlacePicker.IntentBuilder();
                    intentBuilder.setLatLngBounds(new LatLngBounds(new LatLng(35.752842,-5.851751), new LatLng(35.784363,-5.773254)));
                    Intent intent = intentBuilder.build(context.getActivity());
                    // Start the Intent by requesting a result, identified by a request code.
                    context.startActivityForResult(intent, context.REQUEST_PLACE_PICKER_FROM+code);
                    context.Overlay(true);
                } catch (GooglePlayServicesRepairableException e) {
                    GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(),
                            context.getActivity(), 0).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                	Toast.makeText(context.getActivity(), "Google Play Services is not available.",
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
		toMailList = (ImageButton)context.findViewById(R.id.toMailList);
		toMailList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.mUI.hideKeyboard();
				context.mUI.playSound();
				// The destination list comes from getAddresses, while the origin list below comes
				// from getAddresses_mail; the last argument to selectList tells the two apart.
				ArrayList<AmarAddress> addresses = context.mSession.UserStorage.data.getAddresses();
				context.selectList(code,addresses.toArray(new AmarAddress[addresses.size()]),false);
			}
		});
		fromMailList = (ImageButton)context.findViewById(R.id.fromMailList);
		fromMailList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.mUI.hideKeyboard();
				context.mUI.playSound();
				ArrayList<AmarAddress> addresses = context.mSession.UserStorage.data.getAddresses_mail();
				context.selectList(code,addresses.toArray(new AmarAddress[addresses.size()]),true);
			}
		});
		submitBtn = (ImageButton)context.findViewById(R.id.submitMailBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // The time is stored before validation, so a click that fails validation also
                // starts a new 1000 ms window.
                mLastClickTime = SystemClock.elapsedRealtime();
                if(validate()){
                	AmarOrder orderTemp = new AmarOrder();
                	orderTemp.setPhone(phone.getText().toString());
                    orderTemp.setName(name.getText().toString());
                    orderTemp.setCommand(command.getText().toString());
                    orderTemp.setToaddress_txt(to.getText().toString());
                    orderTemp.setFromaddress_txt(from.getText().toString());
                    orderTemp.setType("mail");
                    // A picked address is kept only while the field still holds exactly its set
                    // text; e.g. name "Home" and address "Main St" give "Home, Main St", so any
                    // edit drops the object.
                    if(toAddress != null && !to.getText().toString().equals(toAddress.getName()+", "+toAddress.getAddress())) toAddress = null;
                    if(fromAddress != null && !from.getText().toString().equals(fromAddress.getName()+", "+fromAddress.getAddress())) fromAddress = null;
    				context.mSession.sendOrder(orderTemp, ImageLink, toAddress ,fromAddress);
                    // For guest users, the typed phone and name are copied onto the stored user
                    // object after sending.
                    if(context.mSession.UserStorage.getUser().getIsguest() == 1){
                    	context.mSession.UserStorage.getUser().setPhone(phone.getText().toString());
                    	context.mSession.UserStorage.getUser().setName(name.getText().toString());
                    }
                }
			}
		});
	}
	/**
	 * Each of the five checks runs even after an earlier one fails, so every field is checked, and
	 * the result is true only if all pass.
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
	public void setToAddress(AmarAddress adds){
		toAddress = adds;
		// The text format must match the string compared on submit, or the picked address would be
		// dropped.
		to.setText(toAddress.getName()+", "+toAddress.getAddress());
	}
	public void setFromAddress(AmarAddress adds){
		fromAddress = adds;
		from.setText(fromAddress.getName()+", "+fromAddress.getAddress());
	}
	/**
	 * Fills phone and name from the stored user; a last address id of 0 means none is preselected.
	 */
	public void refresh(AmarStorage userStorage){
		phone.setText(userStorage.getUser().getPhone());
		name.setText(userStorage.getUser().getName());
		int last_address = userStorage.getUser().getLast_address();
		if(last_address != 0){
			for(AmarAddress aa: userStorage.getData().getAddresses()){
				// If no id matches, the field and toAddress stay unchanged; if several match, the
				// last one wins.
				if(aa.getAddressid() == last_address){
					toAddress = aa;
					to.setText(toAddress.getName()+", "+toAddress.getAddress());
				}
			}
		}
		// The origin field is restored from the separate mail id, looked up in the mail address
		// list.
		last_address = userStorage.getUser().getLast_address_mail();
		if(last_address != 0){
			for(AmarAddress aa: userStorage.getData().getAddresses_mail()){
				if(aa.getAddressid() == last_address){
					fromAddress = aa;
					from.setText(fromAddress.getName()+", "+fromAddress.getAddress());
				}
			}
		}
	}
	public void clear(){
		// The picked addresses and the photo are reset together with the fields, so none of them
		// carries over into the next order.
		toAddress = null;
		fromAddress = null;
		ImageLink = "";
		from.setText("");
		to.setText("");
		phone.setText("");
		name.setText("");
		command.setText("");
		// Passing null removes the photo preview, in step with ImageLink being emptied above.
		ivImage.setImageBitmap(null);
	}
}
