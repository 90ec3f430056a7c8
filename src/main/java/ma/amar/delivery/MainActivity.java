/*
 * Hosts the app's main screen: it loads saved settings and order counters, may play an intro
 * sound, builds MyUI and Session, restarts AmarService with the stored user's credentials, and
 * opens an order's details when launched with an "orderid" extra. Screens start place, camera or
 * gallery pickers through this activity. Each request code is a base value plus the asking
 * screen's code, and onActivityResult uses it to hand the result back to that screen. Local
 * "Ordered" broadcasts make it refresh the session's orders or stop the service. Settings and
 * order counters persist in this activity's SharedPreferences.
 */
package ma.amar.delivery;

import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements AndroidFragmentApplication.Callbacks {

    public static MyClient client = new MyClient();
    /**
     * Defaults for the three settings; loadPref keeps these values when nothing has been stored
     * yet, and savePref writes them back.
     */
    public int notificationsOption = 1;
    public boolean soundOption = true;
    public int languageOption = 3;
    /**
     * Base request codes for the place picker. A screen's code is added to them, so for a screen
     * whose code is 3, picking a "to" place uses 2403.
     */
    int REQUEST_PLACE_PICKER_FROM = 2300;
    int REQUEST_PLACE_PICKER_TO = 2400;

    /**
     * Holds the label of the last choice made in selectImage; onRequestPermissionsResult compares
     * it with the same literal strings, so both places must stay identical.
     */
    private String userChoosenTask;
    /**
     * Base codes for camera and gallery requests, offset by a screen code like the place picker
     * codes.
     */
    private int REQUEST_CAMERA = 2100;
    private int REQUEST_SELECT_FILE = 2200;
    /**
     * Full request code (base plus screen code) chosen in selectImage, kept so the permission
     * callback can launch the same intent later.
     */
    private int specialCode;

    /**
     * Last string returned by mybitmap.resizeSave for a captured or selected image.
     */
    String ImageLink = "";

    View overlayView;
    MyUI mUI;
    MyBitmap mybitmap;
    Session mSession;
    AnimatorSet mAnim;
    /**
     * Order counters persisted by saveOrder and restored by loadOrder under the keys
     * "currentOrder" and "done".
     */
    int currentOrder = 0;
    int done = 0;
    static MediaPlayer mediaPlayer;

    @Override
    public void exit() {
    }

    /**
     * Receives local "Ordered" broadcasts. A "finish" of 1 stops the service and refreshes the
     * orders, and a "refresh" of 1 only refreshes. If an intent carries both, refreshOrder runs
     * twice. The "stop" extra sent by stopNewService sets neither key, so this receiver ignores
     * it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Integer message = intent.getIntExtra("finish", 0);
            if (message == 1) {
                stopNewService();
                mSession.refreshOrder();
            }

            Integer refresh = intent.getIntExtra("refresh", 0);
            if (refresh == 1) {
                mSession.refreshOrder();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so the broadcast manager keeps no
        // reference to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is always consumed and passed to mUI.goBack, so it never closes the activity
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            mUI.goBack();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Only the language part is compared, so a call with the current language does nothing.
     * Otherwise the resources are updated and the activity is finished and started again, so views
     * are rebuilt under the new locale and layout direction.
     */
    public void setLocale(Locale lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (!conf.locale.getLanguage().equals(lang.getLanguage())) {
            conf.locale = lang;
            // setLayoutDirection exists only from API 17, so older devices keep their existing
            // direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLayoutDirection(lang);
            }
            res.updateConfiguration(conf, dm);
            Intent refresh = new Intent(MainActivity.this, MainActivity.class);
            finish();
            startActivity(refresh);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the same "orderid" extra as onCreate, so the details screen is shown again
        // whenever the activity resumes with an intent that still carries it. The loop stops at
        // the first order with that id.
        final int orderid = getIntent().getIntExtra("orderid", 0);
        if (orderid != 0) {
            Log.d("tagg", "onResume orderid :" + orderid);
            AmarOrder myOrder = null;
            ArrayList<AmarOrder> orders = mSession.UserStorage.getData().getOrders();
            for (AmarOrder order : orders) {
                if (order.getOrderid() == orderid) {
                    Log.d("tagg", "onResume found orderid :" + orderid);
                    myOrder = order;
                    break;
                }
            }
            if (myOrder != null) {
                mUI.setOrder(myOrder);
                mUI.show(SCREEN.DETAILS);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Registered before mSession exists. A broadcast posted through LocalBroadcastManager is
        // delivered later on the main thread, by which time onCreate has finished.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("Ordered"));
        // Must run before the soundOption check below so the stored setting, not the field
        // default, decides whether the intro plays.
        loadPref();
        if (soundOption) {
            // mediaPlayer is static, so the intro plays once per process, not on every recreation,
            // such as the restart in setLocale. It is released once the intro has played.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, R.raw.intro);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
        }
        // mUI and mSession are created before loadOrder and the service calls because
        // startNewService reads the user from mSession.UserStorage.
        mUI = new MyUI(getActivity());
        mSession = new Session(getActivity());
        Validation.context = getActivity();
        overlayView = findViewById(R.id.overlayView);
        overlayView.setVisibility(View.GONE);
        mybitmap = new MyBitmap();
        loadOrder();
        // Stopping before starting makes the service restart with the current credentials and
        // options, with reset 0.
        stopNewService();
        startNewService(0);
        final int orderid = getIntent().getIntExtra("orderid", 0);
        if (orderid != 0) {
            Log.d("tagg", "orderid :" + orderid);
            AmarOrder myOrder = null;
            ArrayList<AmarOrder> orders = mSession.UserStorage.getData().getOrders();
            // Unlike the loop in onResume, this one does not break, so if several orders share the
            // id the last one is shown.
            for (AmarOrder order : orders) {
                if (order.getOrderid() == orderid) {
                    Log.d("tagg", "found orderid :" + orderid);
                    myOrder = order;
                }
            }
            if (myOrder != null) {
                mUI.setOrder(myOrder);
                mUI.show(SCREEN.DETAILS);
            }
        }

    }

    MainActivity getActivity() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result hides the overlay, whichever request it answers.
        overlayView.setVisibility(View.GONE);
        // Request codes are a base value plus the code of the screen that asked
        if (requestCode >= REQUEST_PLACE_PICKER_FROM && requestCode <= REQUEST_PLACE_PICKER_TO + 100) {
            if (resultCode == RESULT_OK) {
                if (requestCode >= REQUEST_PLACE_PICKER_TO) {
                    // Subtracting each screen's code and comparing with the base finds the screen
                    // that asked. For example, 2403 matches a screen whose code is 3.
                    if (requestCode - mUI.mMedecinScreen.code == REQUEST_PLACE_PICKER_TO) {
                        Place place = PlacePicker.getPlace(getActivity(), data);
                        AmarAddress address = new AmarAddress();
                        address.setAddress(place.getAddress().toString());
                        // A place name containing "°" is replaced with the fixed label "Place";
                        // other names are kept as given.
                        address.setName((place.getName().toString().contains("°")) ? "Place" : place.getName().toString());
                        address.setLatitude(Double.toString(place.getLatLng().latitude));
                        address.setLongitude(Double.toString(place.getLatLng().longitude));
                        address.setPlaceid((place.getId()));
                        // Addresses picked as destinations are typed "user". "From" addresses
                        // below are typed by service, "meal" or "mail".
                        address.setType("user");
                        mUI.mMedecinScreen.setToAddress(address);
                    } else if (requestCode - mUI.mMealScreen.code == REQUEST_PLACE_PICKER_TO) {
                        Place place = PlacePicker.getPlace(getActivity(), data);
                        AmarAddress address = new AmarAddress();
                        address.setAddress(place.getAddress().toString());
                        address.setName((place.getName().toString().contains("°")) ? "Place" : place.getName().toString());
                        address.setLatitude(Double.toString(place.getLatLng().latitude));
                        address.setLongitude(Double.toString(place.getLatLng().longitude));
                        address.setPlaceid((place.getId()));
                        mUI.mMealScreen.setToAddress(address);
                        address.setType("user");
                    } else if (requestCode - mUI.mMailScreen.code == REQUEST_PLACE_PICKER_TO) {
                        Place place = PlacePicker.getPlace(getActivity(), data);
                        AmarAddress address = new AmarAddress();
                        address.setAddress(place.getAddress().toString());
                        address.setName((place.getName().toString().contains("°")) ? "Place" : place.getName().toString());
                        address.setLatitude(Double.toString(place.getLatLng().latitude));
                        address.setLongitude(Double.toString(place.getLatLng().longitude));
                        address.setPlaceid((place.getId()));
                        mUI.mMailScreen.setToAddress(address);
                        address.setType("user");
                    } else if (requestCode - mUI.mAccountScreen.code == REQUEST_PLACE_PICKER_TO) {
                        Place place = PlacePicker.getPlace(getActivity(), data);
                        AmarAddress address = new AmarAddress();
                        address.setAddress(place.getAddress().toString());
                        address.setName((place.getName().toString().contains("°")) ? "Place" : place.getName().toString());
                        address.setLatitude(Double.toString(place.getLatLng().latitude));
                        address.setLongitude(Double.toString(place.getLatLng().longitude));
                        address.setPlaceid((place.getId()));
                        mUI.mAccountScreen.setToAddress(address);
                        address.setType("user");
                    }
                } else if (requestCode >= REQUEST_PLACE_PICKER_FROM) {
                    // Only the meal and mail screens take a pickup address from the picker; other
                    // screen codes in this range are ignored.
                    if (requestCode - mUI.mMealScreen.code == REQUEST_PLACE_PICKER_FROM) {
                        Place place = PlacePicker.getPlace(getActivity(), data);
                        AmarAddress address = new AmarAddress();
                        address.setAddress(place.getAddress().toString());
                        address.setName((place.getName().toString().contains("°")) ? "Place" : place.getName().toString());
                        address.setLatitude(Double.toString(place.getLatLng().latitude));
                        address.setLongitude(Double.toString(place.getLatLng().longitude));
                        address.setPlaceid((place.getId()));
                        mUI.mMealScreen.setFromAddress(address);
                        address.setType("meal");
                    } else if (requestCode - mUI.mMailScreen.code == REQUEST_PLACE_PICKER_FROM) {
                        Place place = PlacePicker.getPlace(getActivity(), data);
                        AmarAddress address = new AmarAddress();
                        address.setAddress(place.getAddress().toString());
                        address.setName((place.getName().toString().contains("°")) ? "Place" : place.getName().toString());
                        address.setLatitude(Double.toString(place.getLatLng().latitude));
                        address.setLongitude(Double.toString(place.getLatLng().longitude));
                        address.setPlaceid((place.getId()));
                        mUI.mMailScreen.setFromAddress(address);
                        address.setType("mail");
                    }
                }
            }
        } else if (requestCode >= REQUEST_PLACE_PICKER_TO && requestCode <= REQUEST_PLACE_PICKER_TO + 100) {
            if (requestCode - mUI.mMedecinScreen.code == REQUEST_PLACE_PICKER_TO) {
            }
        } else if (requestCode >= REQUEST_CAMERA && requestCode <= REQUEST_SELECT_FILE + 100) {
            if (data != null) {
                if (requestCode >= REQUEST_SELECT_FILE) {
                    // Both ifs are evaluated, so if two screens shared a code both would receive
                    // the same image.
                    if ((requestCode - mUI.mMedecinScreen.code) == REQUEST_SELECT_FILE) {
                        mUI.mMedecinScreen.ImageLink = onSelectFromGalleryResult(data, mUI.mMedecinScreen.ivImage);
                    }
                    if ((requestCode - mUI.mMailScreen.code) == REQUEST_SELECT_FILE) {
                        mUI.mMailScreen.ImageLink = onSelectFromGalleryResult(data, mUI.mMailScreen.ivImage);
                    }
                } else {
                    if ((requestCode - mUI.mMedecinScreen.code) == REQUEST_CAMERA) {
                        mUI.mMedecinScreen.ImageLink = onCaptureImageResult(data, mUI.mMedecinScreen.ivImage);
                    }
                    if ((requestCode - mUI.mMailScreen.code) == REQUEST_CAMERA) {
                        mUI.mMailScreen.ImageLink = onCaptureImageResult(data, mUI.mMailScreen.ivImage);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Request code 123 is matched here. When the first permission is granted, the
                // choice saved by selectImage is replayed with its saved specialCode.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    if (userChoosenTask.equals("Prendre Photo"))
                        cameraIntent(specialCode);
                    else if (userChoosenTask.equals("Choisir une image"))
                        galleryIntent(specialCode);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the given addresses as "name, address" items. f selects the pickup ("from") side, and
     * mycode selects the screen: 0 mail, 1 medecin, 2 meal, 3 account. Medecin has no "from"
     * address, and account is handled only when f is false.
     */
    public void selectList(final int mycode, final AmarAddress[] addresses, final boolean f) {
        final CharSequence[] items = new CharSequence[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            items[i] = addresses[i].getName() + ", " + addresses[i].getAddress();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.SelectAddress));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (f) {
                    if (mycode == 0)
                        mUI.mMailScreen.setFromAddress(addresses[item]);
                    else if (mycode == 1) ;
                    else if (mycode == 2) {
                        mUI.mMealScreen.setFromAddress(addresses[item]);
                    }
                } else {
                    if (mycode == 0) {
                        mUI.mMailScreen.setToAddress(addresses[item]);
                    } else if (mycode == 1) {
                        mUI.mMedecinScreen.setToAddress(addresses[item]);
                    } else if (mycode == 2) {
                        mUI.mMealScreen.setToAddress(addresses[item]);
                    } else if (mycode == 3) {
                        mUI.mAccountScreen.setToAddress(addresses[item]);
                    }
                }
                // Dismisses the list after any tap, including one that matched no screen.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The three items are camera, gallery and cancel, matched by index 0, 1 and 2 below. code is
     * the screen's code and is added to the base request code.
     */
    public void selectImage(final int code) {
        final CharSequence[] items = {getResources().getString(R.string.SelectCamera), getResources().getString(R.string.SelectPhoto),
                getResources().getString(R.string.SelectCancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.SelectImageTitle));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Whatever checkPermission returns, the choice and request code are stored first.
                // When it returns false nothing is launched here, and onRequestPermissionsResult
                // uses those fields to continue.
                boolean result = Utility.checkPermission(getActivity());
                if (item == 0) {
                    userChoosenTask = "Prendre Photo";
                    specialCode = REQUEST_CAMERA + code;
                    if (result)
                        cameraIntent(specialCode);

                } else if (item == 1) {
                    userChoosenTask = "Choisir une image";
                    specialCode = REQUEST_SELECT_FILE + code;
                    if (result)
                        galleryIntent(specialCode);
                } else if (item == 2) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent(int RequestNumber) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Wrapped in a chooser so the user picks which app supplies the image. RequestNumber comes
        // back unchanged in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.SelectPhoto)), RequestNumber);
    }

    private void cameraIntent(int RequestNumber) {
        // No output file is given, so the camera app returns only a small bitmap in the "data"
        // extra, which onCaptureImageResult reads.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, RequestNumber);
    }

    private String onCaptureImageResult(Intent data, ImageView ivImage) {
        // Shows a 300 by 300 copy in the screen's view and saves a separately resized copy; the
        // string from resizeSave is both stored in ImageLink and returned.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ivImage.setImageBitmap(mybitmap.resize(thumbnail, 300, 300));
        ImageLink = mybitmap.resizeSave(thumbnail, "main");
        return ImageLink;
    }

    @SuppressWarnings("deprecation")
    private String onSelectFromGalleryResult(Intent data, ImageView ivImage) {
        Bitmap bm = null;
        if (data != null) {
            try {
                // Decodes the full image behind the returned content URI through the app's content
                // resolver.
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ivImage.setImageBitmap(mybitmap.resize(bm, 300, 300));
        ImageLink = mybitmap.resizeSave(bm, "main");
        return ImageLink;
    }

    /**
     * Shows or hides the overlay view; onActivityResult always hides it again.
     */
    void Overlay(boolean obool) {
        if (obool) overlayView.setVisibility(View.VISIBLE);
        else overlayView.setVisibility(View.GONE);
    }

    void saveOrder() {
        SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("currentOrder", currentOrder);
        editor.putInt("done", done);
        // commit writes synchronously, so the values are on disk when this returns.
        editor.commit();
    }

    void loadOrder() {
        SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
        // Both counters default to 0 when nothing has been saved.
        currentOrder = sharedPref.getInt("currentOrder", 0);
        done = sharedPref.getInt("done", 0);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the stored user's email and password, the notification setting, the sound setting as 1
     * or 0, and the reset flag to AmarService through intent extras.
     */
    public void startNewService(int reset) {
        Intent mIntent = new Intent(this, AmarService.class);
        mIntent.putExtra("email", mSession.UserStorage.getUser().getEmail());
        mIntent.putExtra("password", mSession.UserStorage.getUser().getPassword());
        mIntent.putExtra("notifications", notificationsOption);
        mIntent.putExtra("sound", (soundOption) ? 1 : 0);
        mIntent.putExtra("reset", reset);
        startService(mIntent);
    }

    public void stopNewService() {
        // Tells listeners of "Ordered" to stop before the service itself is stopped.
        Intent intent = new Intent("Ordered");
        intent.putExtra("stop", 1);
        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
        Intent mIntent = new Intent(this, AmarService.class);
        stopService(mIntent);
    }

    void savePref() {
        // getPreferences keeps these settings in a file private to this activity, the same one
        // used by saveOrder and loadOrder.
        SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("notificationsOption", notificationsOption);
        editor.putBoolean("soundOption", soundOption);
        editor.putInt("languageOption", languageOption);
        editor.commit();
    }

    void loadPref() {
        SharedPreferences sharedPref = getActivity().getPreferences(MODE_PRIVATE);
        // Each setting falls back to the field's current value, so a missing key keeps the default
        // declared on the field.
        notificationsOption = sharedPref.getInt("notificationsOption", notificationsOption);
        soundOption = sharedPref.getBoolean("soundOption", soundOption);
        languageOption = sharedPref.getInt("languageOption", languageOption);
    }

}
