/*
 * Polls a server for the user's order statuses and keeps one status notification per pending
 * order. onStartCommand takes credentials and settings from the start intent, or reloads them from
 * SharedPreferences after a system restart, saves them, and replaces any earlier polling thread
 * with one that calls refreshOrder at once and then every refreshTime milliseconds while the
 * static running flag is true. The response handler compares the server's orders with mOrders,
 * notifies on new or changed states, drops delivered orders, saves, and broadcasts "Ordered"
 * intents to listeners.
 */
package ma.amar.delivery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//a Service is a component that runs in the background without direct interaction with the user

public class AmarService extends Service {
    /**
     * Static so that a later onStartCommand, even on a new service instance, can interrupt the
     * previous polling thread before starting its replacement.
     */
    static Thread t;
    private static MyClient client = new MyClient();
    /**
     * Volatile because callbacks and the response handler write it while the polling thread reads
     * it to leave its loop.
     */
    static volatile boolean running;

    AmarUser mUser = null;
    /**
     * Level 0 posts states 0 and 6, level 1 posts 0, 2, 4 and 6, and any other value posts every
     * state; see showNotification.
     */
    int notifications = 0; //0=first and last states only,1=every other state,other=all states
    int sound = 0; //0=no,1=yes
    int refreshTime = 3 * 60 * 1000;

    /**
     * Keyed by order id; saveOrder persists only the values, since each order carries its own id.
     */
    HashMap<Integer, AmarOrder> mOrders = new HashMap<Integer, AmarOrder>();
    private NotificationManager mNM;
    /**
     * Index i is the text for done value i, 0 to 6; both notification methods cap done at 6 so
     * states[done] stays in range.
     */
    String[] states;

    @Override
    public void onCreate() {
        Log.d("tagg", "Service:onCreate");
        //handler to display notifications top left of phone
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The service broadcasts on this same action, so its own refresh and finish intents also
        // arrive here and are ignored because they carry no stop extra.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("Ordered"));
        //load shared preferences
        loadOrder();
        //get states for notifications
        states = new String[]{
                getResources().getString(R.string.orderStatus0),
                getResources().getString(R.string.orderStatus1),
                getResources().getString(R.string.orderStatus2),
                getResources().getString(R.string.orderStatus3),
                getResources().getString(R.string.orderStatus4),
                getResources().getString(R.string.orderStatus5),
                getResources().getString(R.string.orderStatus6)
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("tagg", "Service:OnStart");
        //if service called for the first time
        if (intent != null) {
            Log.d("tagg", "Service:onStartCommand intent!=null");
            //LoadShared Preferences
            loadOrder();
            //Get intent bundle if any
            mUser = new AmarUser();
            // The new user replaces the one loadOrder just read, so credentials come only from the
            // intent (null for a missing extra), while notifications and sound keep the loaded
            // values when their extras are absent.
            mUser.setEmail(intent.getStringExtra("email"));
            mUser.setPassword(intent.getStringExtra("password"));
            notifications = intent.getIntExtra("notifications", notifications);
            sound = intent.getIntExtra("sound", sound);
            // Clears stored and in-memory orders before saveOrder writes, so old orders are not
            // carried into this run.
            int reset = intent.getIntExtra("reset", 0);
            if (reset == 1) {
                resetOrder();
            }
            //save shared preferences
            saveOrder();
        } else {
            Log.d("tagg", "Service:onStartCommand  null");
            //if service is restarted by the os load shared preferences
            loadOrder();
        }

        Log.d("tagg", "Server:running true");
        // An earlier stop may have left the flag false, and the new loop would then end right
        // after its first poll.
        running = true;
        //if service was already running interrupt previous thread
        Runnable r = new Runnable() {
            public void run() {
                //send order refresh request
                Log.d("tagg", "Server:refreshOrder");
                refreshOrder();
                //while orders are valid (less than delivered) send refresh request every 3 minutes
                while (running == true) {
                    try {
                        Log.d("tagg", "Service:running==true");
                        // refreshOrder only sends the request, so a flag cleared by its response
                        // is seen after the next sleep and poll; one more request goes out after
                        // polling is stopped.
                        Thread.sleep(refreshTime);
                        refreshOrder();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.d("tagg", "Service:issuuuue");
                        // A newer start replaced this thread: it stops polling.
                        return;
                    }

                }
            }
        };
        // A live older thread is interrupted so its sleep throws and it returns, leaving the new
        // thread as the poller.
        if (t == null) {
            Log.d("tagg", "Service:t==null");
            t = new Thread(r);
            t.start();
        } else {
            if (t.isAlive()) {
                t.interrupt();
            }
            t = new Thread(r);
            t.start();
        }
        //retun start_sticky will tell to android that it needs to restore the service
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("tagg", "onDestroy");
        // The polling thread is not interrupted here; it leaves its loop at its next check of
        // running.
        saveOrder();
        running = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Blanks the stored list and the orders in memory, so that saveOrder keeps none of them.
     */
    void resetOrder() {
        Log.d("tagg", "Service:resetOrder");
        mOrders.clear();
        //clear saved orders
        SharedPreferences sharedPref = getSharedPreferences("AmarService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("mOrders", "");
        editor.commit();
    }

    /**
     * Orders go out as a JSON array of the map's values, and loadOrder rebuilds the keys from each
     * order's id; mUser must be set, which onCreate's loadOrder ensures.
     */
    void saveOrder() {
        Log.d("tagg", "Service:saveOrder");

        //save shared preferences
        SharedPreferences sharedPref = getSharedPreferences("AmarService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("email", mUser.getEmail());
        editor.putString("password", mUser.getPassword());
        editor.putInt("notifications", notifications);
        editor.putInt("sound", sound);
        if (mOrders.size() > 0) {
            Gson gson = new Gson();
            AmarOrder[] orders = new AmarOrder[mOrders.size()];
            int i = 0;
            for (Map.Entry<Integer, AmarOrder> entry : mOrders.entrySet()) {
                orders[i] = entry.getValue();
                i++;
            }
            //save mOrders (hashmap) to json string
            editor.putString("mOrders", gson.toJson(orders));

        } else {
            editor.putString("mOrders", "");
        }
        editor.commit();
    }

    /**
     * Falls back to empty strings and 0 when nothing is stored; the freshly built user's generated
     * credentials are always overwritten.
     */
    void loadOrder() {
        Log.d("tagg", "Service:loadOrder");
        //load shared preferences
        SharedPreferences sharedPref = getSharedPreferences("AmarService", Context.MODE_PRIVATE);
        //email password
        mUser = new AmarUser();
        mUser.setEmail(sharedPref.getString("email", ""));
        mUser.setPassword(sharedPref.getString("password", ""));
        //notifications sound
        notifications = sharedPref.getInt("notifications", 0);
        sound = sharedPref.getInt("sound", 0);
        //Orders
        Gson gson = new Gson();
        AmarOrder[] orders = gson.fromJson(sharedPref.getString("mOrders", ""), AmarOrder[].class);
        // If parsing yields no array, mOrders is left as it was rather than emptied; for duplicate
        // ids the later order wins.
        if (orders != null) {
            mOrders = new HashMap<>();
            for (AmarOrder myorder : orders) {
                mOrders.put(myorder.getOrderid(), myorder);
            }
        }
    }


    /**
     * The call returns before any answer; myResponseHandler handles the reply.
     */
    void refreshOrder() {
        Log.d("tagg", "Service:refreshOrder");
        Gson gson = new Gson();
        RequestParams params = new RequestParams();
        params.put("action", "status");
        params.put("user", gson.toJson(mUser));
        client.post("api.php", params, myResponseHandler);
    }

    /**
     * Expects "status" equal to "success" and an "object" that parses as AmarStorage; any other
     * status does nothing, a JSONException while reading those keys is caught before mOrders
     * changes, and an HTTP failure is only logged, so the next poll tries again.
     */
    TextHttpResponseHandler myResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int status, Header[] headers, String res, Throwable t) {
            Log.d("tagg", "Service: myResponseHandler onFailure");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(response.toString());
                if (jsonObj.getString("status").equals("success")) {
                    JSONObject object = jsonObj.getJSONObject("object");
                    Gson gson = new Gson();
                    AmarStorage rUserStorage = gson.fromJson(object.toString(), AmarStorage.class);
                    AmarData aData = rUserStorage.getData();
                    ArrayList<AmarOrder> orders = aData.getOrders();

                    Log.d("tagg", "Service:orders.size : "+Integer.toString( orders.size()));
                    // The server lists no orders: forget stored ones, stop polling and tell
                    // listeners with finish.
                    if (orders.size() == 0) {
                        mOrders.clear();
                        saveOrder();
                        running = false;
                        sendMyMessage();
                    } else {
                        boolean edited = false;
                        for (AmarOrder order : orders) {
                            //if the order is pending (not delivered)
                            if (order.getDone() < 6) {
                                //new order: add it and send notification
                                if (!mOrders.containsKey(order.getOrderid())) {
                                    mOrders.put(order.getOrderid(), order);
                                    showNotification(order.getOrderid(), order.getDone());
                                    edited = true;
                                    //order already exists check state if state changed send notification
                                } else if (mOrders.get(order.getOrderid()).getDone() != order.getDone()) {
                                    // A known order whose done value changed is replaced by the
                                    // server's copy, saved and announced again; unchanged ones are
                                    // skipped.
                                    mOrders.remove(order.getOrderid());
                                    mOrders.put(order.getOrderid(), order);
                                    saveOrder();
                                    showNotification(order.getOrderid(), order.getDone());
                                    edited = true;
                                }
                                //if order is delivered
                            } else {
                                //remove from list if the order exists
                                if (mOrders.containsKey(order.getOrderid())) {
                                    // Done at 6 or more and still known: post the delivered notice
                                    // and forget it; delivered orders never seen before are
                                    // ignored.
                                    removeNotification(order.getOrderid(), order.getDone());
                                    mOrders.remove(order.getOrderid());
                                    edited = true;
                                }
                            }
                        }
                        // Any change gives one more save and refresh broadcast per response, on
                        // top of those sent per notification.
                        if (edited) {
                            saveOrder();
                            sendRefresh();
                        }
                        //stop service if all orders were removed
                        if(mOrders.size()==0){
                            // Every known order was delivered, so polling stops even though the
                            // server still listed orders.
                            running = false;
                            sendMyMessage();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //show notification for the current state of an order
    private void showNotification(int orderid, int done) {
        if (done > 6) done = 6;
        // Order 12 gives 120; every state posts under it, replacing the previous one, and
        // removeNotification uses 120 + done, so ids of different orders stay apart while done is
        // 0 to 6.
        int notification_id = orderid * 10;
        //launch order status when user tapes the notification holder aka statusbar
        Intent toLaunch = new Intent(getApplicationContext(), MainActivity.class);
        toLaunch.setAction(Intent.ACTION_MAIN);
        toLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
        toLaunch.putExtra("orderid", orderid);
        // The order id as request code gives each order its own PendingIntent, so each
        // notification opens its own order.
        PendingIntent contentIntent = PendingIntent.getActivity(this, orderid, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(this);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                .setBigContentTitle(getResources().getString(R.string.orderCommande)+" #"+orderid)
                .setSummaryText(getResources().getString(R.string.orderPendingCommand));
        // Lists every state reached so far, e.g. done 2 adds states[0], states[1] and states[2].
        for (int i = 0; i <= done; i++) inboxStyle.addLine(states[i]);

        // The content text counts states from 1, e.g. done 2 shows states[2] then "(3 ...)", while
        // the ticker shows done itself.
        android.support.v4.app.NotificationCompat.Builder bb = builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launcher))
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setContentTitle(getResources().getString(R.string.orderCommande)+" #"+orderid)
                .setTicker(Integer.toString(done)+" "+getResources().getString(R.string.orderNotifications))
                .setAutoCancel(true)
                .setContentText(states[done]+"("+Integer.toString((done+1))+" "+getResources().getString(R.string.orderNotifications)+")")
                .setStyle(inboxStyle)
                .setGroupSummary(true)
                .setGroup("id"+orderid);
        // The first state is posted silently even with sound on.
        if (sound == 1 && done != 0) bb.setSound(soundUri);
        Notification notification = bb.build();

        //notification level decides which states are shown
        if (notifications == 0) {
            if (done==0 || done==6)mNM.notify(notification_id, notification);
        }
        else if (notifications == 1) {
            if (done==0 || done==2 || done==4 || done==6)mNM.notify(notification_id, notification);
        }
        else mNM.notify(notification_id, notification);

        sendRefresh();
    }

    private void removeNotification(int orderid, int done) {
        if (done>6)done=6;
        int notification_id = orderid * 10;
        // Order 12 at done 6 posts the delivered notice as 126 and then cancels 120, so only the
        // notice stays.
        int parcel_id=notification_id+done;
        //launch order status when user tapes the notification holder aka statusbar
        Intent toLaunch = new Intent(getApplicationContext(), MainActivity.class);
        toLaunch.setAction(Intent.ACTION_MAIN);
        toLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
        toLaunch.putExtra("orderid",orderid);
        // Same request code and flag as showNotification, so both share one PendingIntent per
        // order, updated in place.
        PendingIntent contentIntent = PendingIntent.getActivity(this, orderid, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(this);
        android.support.v4.app.NotificationCompat.Builder bb = builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launcher))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.orderCommande)+" #"+orderid+" "+getResources().getString(R.string.orderLivred)+".")
                .setOngoing(false)
                .setContentText(states[done]);
        // Unlike status updates, this notice plays sound at any done value.
        if (sound == 1) bb.setSound(soundUri);
        Notification notification = bb.build();

        mNM.notify(parcel_id, notification);
        mNM.cancel(notification_id);
        sendRefresh();
    }


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Tells listeners that no orders remain and polling has stopped.
     */
    private void sendMyMessage() {
        Log.d("tagg", "Service: send finish=1");
        Intent intent = new Intent("Ordered");
        intent.putExtra("finish", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendRefresh() {
        Log.d("tagg", "Service: send refresh=1");
        Intent intent = new Intent("Ordered");
        intent.putExtra("refresh", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Only stop=1 acts; it ends the polling loop but does not stop the service itself.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Integer stop = intent.getIntExtra("stop", 0);
            if (stop == 1) {
                Log.d("tagg", "service: stop recieved");
                running = false;
            }
        }
    };

}
