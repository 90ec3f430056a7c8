/*
 * Keeps the user's account and order state (an AmarStorage) in memory and in the activity's
 * private SharedPreferences under the key "UserStorage", and syncs it with the server through
 * POSTs to api.php. Each network method sends Gson-serialized parameters with an "action" field.
 * In the success callback it parses a JSON reply and copies data from its "object" only when
 * "status" is "success". populateStorage is the common sink: it sets the field, writes it to
 * preferences and refreshes the UI. Login and sendOrder stop the activity's background service
 * before the request and restart it in their callbacks.
 */
package ma.amar.delivery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @package ma.amar.delivery
 * @file Session.java
 * manages storage and operations with user
 */
public class Session {

    /**
     * The activity that owns the HTTP client, the overlay, the UI screens and the background
     * service; every callback reaches back through it.
     */
    private MainActivity context;
    /**
     * Public and reassigned by callbacks; loadStorage fills it with a fresh AmarStorage when no
     * preference entry exists.
     */
    public AmarStorage UserStorage = null;
    /**
     * Password last given to login, save or register, held in memory; logout resets it to empty.
     */
    public String password = "";
    /**
     * Guard that keeps refreshOrder to one status request at a time; it is set before the request
     * and cleared in both callbacks.
     */
    public boolean refreshingOrders = false;

    /**
     * loadStorage ends in populateStorage, which calls context.mUI.refresh, so the activity's mUI
     * must already exist when the session is built.
     */
    public Session(MainActivity _context) {
        this.context = _context;
        loadStorage();
    }

    /**
     * The new state replaces the field, is persisted, then the UI is refreshed with the same
     * object, so screens see what was saved.
     */
    public void populateStorage(AmarStorage UserStorage) {
        this.UserStorage = UserStorage;
        saveStorage();
        context.mUI.refresh(this.UserStorage);
    }

    /**
     * Returns true only when the stored user's isguest flag is 0; any other value means guest and
     * gives false. If storage is null it is reloaded first, which also persists it and refreshes
     * the UI.
     */
    public boolean IsConnected() {
        boolean val = true;
        if (this.UserStorage != null) {
            val = (this.UserStorage.getUser().getIsguest() != 0) ? false : true;
        } else {
            loadStorage();
            val = (this.UserStorage.getUser().getIsguest() != 0) ? false : true;
        }
        return val;
    }

    /**
     * Nulling the field and removing the preference entry before loadStorage makes loadStorage
     * find no saved value, so it creates and saves a fresh default AmarStorage instead of
     * reloading the old account.
     */
    public void logout() {
        context.Overlay(true);
        this.password = "";
        this.UserStorage = null;
        this.removeStorage();
        this.loadStorage();
        this.context.stopNewService();
        context.mUI.clear();
        context.mUI.show(SCREEN.LOGIN);
        context.Overlay(false);
    }

    /**
     * The current storage, guest or not, is sent along with the credentials; on success the
     * server's "object" replaces local storage wholesale.
     */
    public void login(final String e, String p) {
        this.context.Overlay(true);
        this.context.stopNewService();
        // Kept so the success callback can write it into the deserialized user.
        this.password = p;
        final RequestParams params = new RequestParams();
        params.put("action", "login");
        params.put("email", e);
        params.put("password", this.password);
        Gson gson = new Gson();
        params.put("storage", gson.toJson(this.UserStorage));

        context.client.post("api.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                context.Overlay(false);
                Log.d("tagg", "FAIL");
                Log.d("tagg", "code:" + statusCode + " / resposne:" + responseString);
                // Restarts the service stopped at the start of login, so a failed request does not
                // leave it stopped.
                context.startNewService(0);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.d("tagg", "SUCCESS");
                context.Overlay(false);
                // The service is restarted here for every parsed or unparsed reply; on a
                // successful login it is stopped and started once more after the new storage is in
                // place.
                context.startNewService(0);
                Log.d("tagg", "login raw: " + response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    String status = jsonObj.getString("status");
                    // Any other status only logs; local storage stays unchanged and the overlay is
                    // already hidden. A reply that is not JSON or lacks "status" throws
                    // JSONException, caught below.
                    if (status.equals("success")) {
                        JSONObject object = jsonObj.getJSONObject("object");
                        Gson gson = new Gson();
                        UserStorage = gson.fromJson(object.toString(), AmarStorage.class);
                        // The password from the form goes into the stored user before
                        // populateStorage persists it.
                        UserStorage.user.setPassword(password);
                        context.mSession.populateStorage(UserStorage);
                        context.mUI.show(SCREEN.ACCOUNT);
                        context.stopNewService();
                        context.startNewService(0);

                    } else if (status.equals("error")) {
                        Log.d("tagg", "message:" + jsonObj.getString("message"));
                    } else {
                        Log.d("tagg", "no response:" + response.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Profile fields are edited on a copy; the current user is replaced only after the server
     * reports success.
     */
    public void save(final String e, final String p, final String ph, final String nm,
            final AmarAddress address) {
        this.context.Overlay(true);

        Gson gson = new Gson();
        // The Gson round-trip builds a separate AmarUser, so the setters below leave
        // UserStorage.user untouched and its old values can still be sent as "user_old".
        final AmarUser userTemp = gson.fromJson(gson.toJson(this.UserStorage.user), AmarUser.class);
        userTemp.setPassword(p);
        userTemp.setEmail(e);
        userTemp.setPhone(ph);
        userTemp.setName(nm);

        final RequestParams params = new RequestParams();
        params.put("action", "save");
        params.put("user", gson.toJson(userTemp));
        params.put("user_old", gson.toJson(this.UserStorage.user));
        if (address != null) {
            params.put("address", gson.toJson(address));
        }

        context.client.post("api.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                context.Overlay(false);
                Log.d("tagg", "FAIL");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.d("tagg", "SUCCESS");
                context.Overlay(false);
                try {
                    Log.d("tagg", "rawresponse" + response.toString());
                    JSONObject jsonObj = new JSONObject(response.toString());
                    String status = jsonObj.getString("status");
                    if (status.equals("success")) {
                        JSONObject object = jsonObj.getJSONObject("object");
                        Log.d("tagg", "mUser: " + object.getJSONObject("user").toString());
                        Gson gson = new Gson();
                        AmarStorage rUserStorage = gson.fromJson(object.toString(),
                                AmarStorage.class);
                        // The locally edited user is kept, and from the server's user only the
                        // four last-address fields are copied; the server's data block replaces
                        // the local one.
                        UserStorage.setUser(userTemp);
                        password = UserStorage.getUser().getPassword();
                        AmarUser ruser = rUserStorage.getUser();
                        UserStorage.getUser().setLast_address(ruser.getLast_address());
                        UserStorage.getUser().setLast_address_mail(ruser.getLast_address_mail());
                        UserStorage.getUser().setLast_address_medecin(
                                ruser.getLast_address_medecin());
                        UserStorage.getUser().setLast_address_meal(ruser.getLast_address_meal());

                        AmarData rdata = rUserStorage.getData();
                        UserStorage.setData(rdata);

                        context.mSession.populateStorage(UserStorage);
                        context.mUI.show(SCREEN.MENU);

                    } else if (status.equals("error")) {
                        Log.d("tagg", "message:" + jsonObj.getString("message"));
                    } else {
                        Log.d("tagg", "no response:" + response.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns the current account into a registered one using an edited copy with isguest set to 0;
     * the copy is adopted only on a "success" status, and the reply's "object" is not read.
     */
    public void register(final String e, final String p, final String ph, final String nm) {
        this.context.Overlay(true);

        Gson gson = new Gson();
        final AmarUser userTemp = gson.fromJson(gson.toJson(UserStorage.getUser()), AmarUser.class);
        userTemp.setPassword(p);
        userTemp.setEmail(e);
        userTemp.setPhone(ph);
        userTemp.setName(nm);
        // 0 is the value IsConnected treats as connected.
        userTemp.setIsguest(0);
        final RequestParams params = new RequestParams();
        params.put("action", "register");
        params.put("storage", gson.toJson(UserStorage));
        params.put("user", gson.toJson(userTemp));

        context.client.post("api.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                context.Overlay(false);
                Log.d("tagg", "FAIL");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.d("tagg", "SUCCESS");
                context.Overlay(false);
                try {
                    Log.d("tagg", "rawresponse1" + response.toString());
                    JSONObject jsonObj = new JSONObject(response.toString());
                    String status = jsonObj.getString("status");
                    if (status.equals("success")) {
                        UserStorage.user = userTemp;
                        password = UserStorage.user.getPassword();
                        // populateStorage saves again and refreshes the UI, so the state is
                        // written twice here.
                        saveStorage();
                        context.mSession.populateStorage(UserStorage);
                        context.mUI.show(SCREEN.ACCOUNT);
                        context.mUI.mRegisterScreen.clear();
                    } else if (status.equals("error")) {
                        Log.d("tagg", "message:" + jsonObj.getString("message"));
                    } else {
                        Log.d("tagg", "no response:" + response.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches order statuses and replaces only the orders list. While a request is in flight, a
     * call reschedules itself 10 seconds later instead of sending a second request, and keeps
     * doing so until the flag clears.
     */
    void refreshOrder() {
        if (!refreshingOrders) {
            Gson gson = new Gson();
            Log.d("tagg", "refreshOrder");
            final RequestParams params = new RequestParams();
            params.put("action", "status");
            params.put("user", gson.toJson(UserStorage.getUser()));
            this.context.mUI.RefreshOverlay(true);
            // Set before posting so a call made before the reply arrives goes to the retry branch.
            refreshingOrders = true;

            context.client.post("api.php", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    context.Overlay(false);
                    context.mUI.RefreshOverlay(false);
                    // Cleared before parsing, so a malformed reply still releases the guard.
                    refreshingOrders = false;
                    Log.d("tagg", "response to order:" + response.toString());
                    try {
                        JSONObject jsonObj = new JSONObject(response.toString());
                        if (jsonObj.getString("status").equals("success")) {

                            JSONObject object = jsonObj.getJSONObject("object");
                            Gson gson = new Gson();
                            AmarStorage rUserStorage = gson.fromJson(object.toString(),
                                    AmarStorage.class);
                            AmarData aData = rUserStorage.getData();
                            ArrayList<AmarOrder> orders = aData.getOrders();
                            // Only the orders list is replaced; the user and the rest of the local
                            // data block are kept.
                            UserStorage.getData().setOrders(orders);

                            context.mSession.populateStorage(UserStorage);
                            context.mUI.mOrdersScreen.refresh(UserStorage);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody,
                        Throwable error) {
                    context.Overlay(false);
                    context.mUI.RefreshOverlay(false);
                    refreshingOrders = false;
                }
            });
        } else {
            // a refresh is already running; try again later
            final Handler handler = new Handler();
            // A Handler created with no Looper binds to the calling thread's Looper, so
            // refreshOrder must be called on a thread that has one, such as the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshOrder();
                }
            }, 10000);
        }
    }

    /**
     * Sends a new order with optional addresses and photo. On success it takes the server's
     * last-address fields and full data block, clears the three order-entry screens and shows the
     * orders list. The service is stopped for the request and restarted in both callbacks.
     */
    public void sendOrder(AmarOrder order, String ImageLink, AmarAddress addressTo,
            AmarAddress addressFrom) {
        this.context.Overlay(true);

        Gson gson = new Gson();
        final RequestParams params = new RequestParams();
        params.put("action", "order");
        params.put("user", gson.toJson(UserStorage.getUser()));
        params.put("order", gson.toJson(order));
        if (addressTo != null) {
            params.put("addressto", gson.toJson(addressTo));
        }
        if (addressFrom != null) {
            params.put("addressfrom", gson.toJson(addressFrom));
        }
        if (ImageLink != "") {
            File myFile = new File(ImageLink);
            try {
                // The photo is attached only when the file exists; a FileNotFoundException from
                // put is ignored and the order goes without it.
                if (myFile.exists())
                    params.put("photo", myFile);
            } catch (FileNotFoundException f) {

            }
        }
        context.stopNewService();
        context.client.post("api.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                context.Overlay(false);
                Log.d("tagg", "response to order:" + response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    if (jsonObj.getString("status").equals("success")) {
                        JSONObject object = jsonObj.getJSONObject("object");
                        Gson gson = new Gson();

                        AmarUser ruser = gson.fromJson(object.getJSONObject("user").toString(),
                                AmarUser.class);
                        UserStorage.getUser().setLast_address(ruser.getLast_address());
                        UserStorage.getUser().setLast_address_mail(ruser.getLast_address_mail());
                        UserStorage.getUser().setLast_address_medecin(
                                ruser.getLast_address_medecin());
                        UserStorage.getUser().setLast_address_meal(ruser.getLast_address_meal());

                        // Data is read straight from the "data" sub-object here, whereas save
                        // takes it from a full AmarStorage.
                        AmarData rdata = gson.fromJson(object.getJSONObject("data").toString(),
                                AmarData.class);
                        UserStorage.setData(rdata);

                        context.mUI.mMailScreen.clear();
                        context.mUI.mMedecinScreen.clear();
                        context.mUI.mMealScreen.clear();

                        context.mSession.populateStorage(UserStorage);
                        context.mUI.show(SCREEN.ORDERS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so the service restarts even when the status is not "success"
                // or parsing fails.
                context.startNewService(0);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody,
                    Throwable error) {
                context.Overlay(false);
                context.startNewService(0);

            }
        });
    }

    /**
     * Uploads a file to logger.php; if the file is missing the request is still sent with no
     * parameters. Both callbacks hide the overlay though this method never shows it, and the toast
     * shows the status code and response body with a thank-you text.
     */
    public void sendLog(File _file) {
        final RequestParams params = new RequestParams();
        if (_file.exists()) {
            try {
                params.put("file", _file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        context.client.post("logger.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                context.Overlay(false);
                Toast.makeText(context, statusCode + "::" + response + "::Journal envoyé, Merci :)",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody,
                    Throwable error) {
                context.Overlay(false);
            }
        });
    }

    /**
     * Deletes only the "UserStorage" key; commit writes synchronously before returning.
     */
    void removeStorage() {

        SharedPreferences sharedPref = context.getActivity().getPreferences(Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("UserStorage");
        editor.commit();
    }

    /**
     * Serializes the whole current storage and commits synchronously, so the value is stored
     * before the caller continues.
     */
    void saveStorage() {

        Gson gson = new Gson();
        SharedPreferences sharedPref = context.getActivity().getPreferences(Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("UserStorage", gson.toJson(this.UserStorage));
        editor.commit();
    }

    /**
     * A missing key produces a default storage that is saved at once; either branch ends in
     * populateStorage, which saves again and refreshes the UI.
     */
    void loadStorage() {

        Gson gson = new Gson();
        SharedPreferences sharedPref = context.getActivity().getPreferences(Context.MODE_PRIVATE);
        String mUserStorage = sharedPref.getString("UserStorage", null);
        if (mUserStorage != null) {
            this.UserStorage = gson.fromJson(mUserStorage, AmarStorage.class);
        } else {

            this.UserStorage = new AmarStorage();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("UserStorage", gson.toJson(this.UserStorage));
            editor.commit();
        }
        this.populateStorage(UserStorage);
    }

}
