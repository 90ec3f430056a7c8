/*
 * Follows orders after they are placed: the orders list and details screen, AmarService's polling
 * and per-state notifications, and how a notification reopens its order. Tests move an order
 * between states with server.setDone, then ask the session or the service to refresh and wait for
 * the stored state to change. Services are built with Robolectric from an intent carrying the
 * user's credentials plus the notification and sound options. AmarService keeps its running flag
 * and polling thread in static fields shared by every test, so stopPolling clears them after each
 * one.
 */
package ma.amar.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;

public class TrackingTest extends Harness {
    /**
     * Without this, a polling thread left by one test could keep refreshing against the next
     * test's server and post notifications into it.
     */
    @After
    public void stopPolling() {
        AmarService.running = false;
        if (AmarService.t != null) AmarService.t.interrupt();
    }

    AmarOrder placed() {
        return activity.mSession.UserStorage.getData().getOrders().get(0);
    }

    View row(int position) {
        ListView list = (ListView) activity.findViewById(R.id.listOrdersLst);
        // Passing a null convertView makes the adapter build a fresh row from its current data
        // rather than reuse an old view.
        return list.getAdapter().getView(position, null, list);
    }

    static boolean lit(View step) {
        // A step counts as lit when its ImageView's drawable was created from R.drawable.steps,
        // which Robolectric's drawable shadow records.
        return shadowOf(((ImageView) step).getDrawable()).getCreatedFromResId() == R.drawable.steps;
    }

    @Test
    public void theOrdersListShowsEachOrderAndItsDetails() throws Exception {
        start();
        orderMeal();
        int id = placed().getOrderid();
        // setDone changes only the server's copy. The app sees the new state after refreshOrder
        // fetches it, and waitFor polls until the stored order reads 4.
        server.setDone(id, 4);
        activity.mSession.refreshOrder();
        waitFor(() -> placed().getDone() == 4);

        View row = row(0);
        assertEquals("Deux paquets", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Karima <0612345678> " + placed().getCreationtime(), ((TextView) row.findViewById(R.id.txtInfo)).getText().toString());
        // At state 4 the first two steps are lit and the third is not. The details screen below
        // shows the same split for steps 2 and 3.
        assertTrue(lit(row.findViewById(R.id.step1Order)) && lit(row.findViewById(R.id.step2Order)));
        assertFalse(lit(row.findViewById(R.id.step3Order)));

        ListView list = (ListView) activity.findViewById(R.id.listOrdersLst);
        list.performItemClick(row, 0, 0);
        assertEquals(SCREEN.DETAILS, activity.mUI.current);
        assertEquals("Avenue Pasteur", text(R.id.toDetailstxt));
        assertEquals("Restaurant Hafa, 12 rue de Fès", text(R.id.fromDetailstxt));
        // A meal order has an origin, so the details screen shows its from panel.
        assertTrue(visible(R.id.fromDetailsPanel));
        assertEquals("Karima <0612345678> " + placed().getCreationtime(), text(R.id.infoDetailstxt));
        assertEquals("Deux paquets", text(R.id.commandDetailstxt));
        assertTrue(lit(activity.findViewById(R.id.step2Details)));
        assertFalse(lit(activity.findViewById(R.id.step3Details)));

        // A delivered order shows no progress; an order with no origin shows no from panel.
        server.setDone(id, 6);
        activity.mSession.refreshOrder();
        waitFor(() -> placed().getDone() == 6);
        // At state 6, the delivered state, the row's progress steps are gone.
        assertEquals(View.GONE, row(0).findViewById(R.id.progressStepsOrder).getVisibility());
        AmarOrder medecin = new AmarOrder();
        medecin.setToaddress_txt("Hôpital");
        // A bare order with only destination text has no origin, so the from panel hides.
        activity.mUI.setOrder(medecin);
        assertFalse(visible(R.id.fromDetailsPanel));
        assertEquals("Hôpital", text(R.id.toDetailstxt));
    }

    Intent command(int notifications, int sound) {
        AmarUser user = activity.mSession.UserStorage.getUser();
        return new Intent().putExtra("email", user.getEmail()).putExtra("password", user.getPassword())
                .putExtra("notifications", notifications).putExtra("sound", sound);
    }

    AmarService service(int notifications, int sound) {
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1 on the freshly
        // created service, and get returns that instance for direct calls.
        return Robolectric.buildService(AmarService.class, command(notifications, sound)).create().startCommand(0, 1).get();
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The states listed by the order's progress notification, or null when none is posted. */
    CharSequence[] states(int orderid) {
        // The progress notification of an order is posted under orderid × 10, while the delivered
        // one uses orderid × 10 + 6. Order 1 thus has ids 10 and 16.
        Notification n = notifications().getNotification(orderid * 10);
        // EXTRA_TEXT_LINES holds the lines of an inbox-style notification, one line per state
        // listed.
        return n == null ? null : n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
    }

    @Test
    public void theServiceNotifiesEachStateTheOptionAsksFor() throws Exception {
        start();
        orderMeal();
        int id = placed().getOrderid();
        // Option 2 with sound 1: the first state shows one line (orderStatus0) without sound, and
        // the move to state 1 adds a second line with a sound.
        AmarService service = service(2, 1);
        waitFor(() -> states(id) != null);
        assertEquals(1, states(id).length);
        assertEquals(activity.getString(R.string.orderStatus0), states(id)[0]);
        assertNull("no sound for the first state", notifications().getNotification(id * 10).sound);
        server.setDone(id, 1);
        service.refreshOrder();
        waitFor(() -> states(id).length == 2);
        assertNotNull(notifications().getNotification(id * 10).sound);
        // After this refresh the service's refreshTime reads 180000 ms.
        assertEquals(180000, service.refreshTime);

        // Option 1 skips odd states, option 0 all but the first and last; no sound when it is off.
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        service = service(1, 0);
        server.setDone(id, 2);
        service.refreshOrder();
        waitFor(() -> states(id) != null);
        // Under option 1 the move to state 2 yields three lines. The move to the odd state 3 adds
        // none, and option 0's move to state 4 adds none either, so every later count stays 3.
        assertEquals(3, states(id).length);
        assertNull(notifications().getNotification(id * 10).sound);
        server.setDone(id, 3);
        service.refreshOrder();
        // Sleeping and settling take the place of waitFor here, because the expected outcome is
        // that nothing changes.
        Thread.sleep(300);
        settle();
        assertEquals(3, states(id).length);
        service = service(0, 0);
        server.setDone(id, 4);
        service.refreshOrder();
        Thread.sleep(300);
        settle();
        assertEquals(3, states(id).length);
    }

    /** A meal ordered and the service notifying each of its states. */
    AmarService tracking() throws InterruptedException {
        start();
        orderMeal();
        AmarService service = service(2, 0);
        waitFor(() -> states(placed().getOrderid()) != null);
        return service;
    }

    @Test
    public void theListShowsTheNewestFirstAndTheAdapterTheUnfinishedFirst() {
        start();
        ArrayList<AmarOrder> orders = activity.mSession.UserStorage.getData().getOrders();
        // Orders 1 and 2 are at state 2 and order 3 is at state 6. The list below shows them as 3,
        // 2, 1.
        for (int id = 1; id <= 3; id++) orders.add(order(id, id == 3 ? 6 : 2));
        activity.mUI.mOrdersScreen.refresh(activity.mSession.UserStorage);
        ListAdapter shown = ((ListView) activity.findViewById(R.id.listOrdersLst)).getAdapter();
        for (int i = 0; i < 3; i++) assertEquals(3 - i, ((AmarOrder) shown.getItem(i)).getOrderid().intValue());

        OrderAdapter adapter = new OrderAdapter(activity, R.layout.order_row, new ArrayList<>(Arrays.asList(order(9, 3), order(4, 2))));
        // Given orders 9 (state 3) and 4 (state 2) in that order, the adapter's first item is
        // order 4.
        assertEquals(4, adapter.getItem(0).getOrderid().intValue());
    }

    static AmarOrder order(int id, int done) {
        AmarOrder order = new AmarOrder();
        order.setOrderid(id);
        order.setDone(done);
        return order;
    }

    @Test
    public void aFailedRefreshStopsTheSpinner() throws Exception {
        start();
        // No context is registered under /missing/, so the JDK HTTP server answers 404 and the
        // next refresh fails.
        System.setProperty("amar.server", "http://127.0.0.1:" + server.port() + "/missing/");
        activity.mSession.refreshOrder();
        waitFor(() -> !activity.mSession.refreshingOrders);
        // After the failed refresh the refresh button's alpha is back to 0.
        assertEquals(0f, activity.findViewById(R.id.refreshBtn).getAlpha(), 0.01f);
    }

    @Test
    public void aNewStartEndsTheOldPollingAndAResetForgetsTheOrders() throws Exception {
        AmarService service = tracking();
        Thread first = AmarService.t;
        // A second start command with reset 1 and start id 2 must end the first polling thread and
        // empty the saved orders.
        service.onStartCommand(command(2, 0).putExtra("reset", 1), 0, 2);
        // The join waits at most five seconds, after which the old thread must be dead.
        first.join(5000);
        assertFalse(first.isAlive());
        assertTrue(service.mOrders.isEmpty());
        assertEquals("", service.getSharedPreferences("AmarService", 0).getString("mOrders", null));
    }

    @Test
    public void aDeliveredOrderIsNotifiedAndTheLastOneStopsTheService() throws Exception {
        AmarService service = tracking();
        int id = placed().getOrderid();
        while (shadowOf(activity).getNextStoppedService() != null) ;
        // The loop above drained earlier stopped-service records, so the one checked below comes
        // from this delivery.
        server.setDone(id, 6);
        service.refreshOrder();
        waitFor(() -> placed().getDone() == 6);
        // On delivery the progress notification is removed and a separate one titled with
        // orderLivred is posted at orderid × 10 + 6.
        assertNull(states(id));
        Notification delivered = notifications().getNotification(id * 10 + 6);
        assertTrue(shadowOf(delivered).getContentTitle().toString().contains(activity.getString(R.string.orderLivred)));
        // This was the only tracked order, so its delivery clears running and stops the service.
        assertFalse(AmarService.running);
        assertEquals(AmarService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, row(0).findViewById(R.id.progressStepsOrder).getVisibility());
    }

    @Test
    public void theStopBroadcastEndsPollingAndSavedOrdersSurviveARestart() throws Exception {
        AmarService service = tracking();
        int id = placed().getOrderid();
        assertTrue(AmarService.running);
        activity.stopNewService();
        // Settling lets the stop request reach the service before the flag is checked.
        settle();
        assertFalse(AmarService.running);
        service.onDestroy();

        AmarService restarted = Robolectric.buildService(AmarService.class).create().get();
        restarted.mOrders.clear();
        // A null intent is what Android passes when it restarts a sticky service. The orders and
        // user must then come back from saved preferences, because the in-memory map was cleared
        // just above.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(restarted.mOrders.containsKey(id));
        assertEquals(activity.mSession.UserStorage.getUser().getEmail(), restarted.mUser.getEmail());
    }

    @Test
    public void tappingANotificationShowsItsOrder() throws Exception {
        AmarService service = tracking();
        int id = placed().getOrderid();
        orderMeal();
        int second = placed().getOrderid();
        // The service learns of the second order only on its next refresh.
        service.refreshOrder();
        waitFor(() -> states(second) != null);
        // Each order's notification opens that order.
        assertEquals(second, shadowOf(notifications().getNotification(second * 10).contentIntent).getSavedIntent().getIntExtra("orderid", 0));
        Intent tapped = shadowOf(notifications().getNotification(id * 10).contentIntent).getSavedIntent();
        // Each order's notification carries its own orderid extra in the activity intent it opens.
        assertEquals(id, tapped.getIntExtra("orderid", 0));

        // An orderid that matches no stored order leaves the orders screen on resume.
        activity.setIntent(new Intent().putExtra("orderid", id + 100));
        controller.pause().resume();
        assertEquals(SCREEN.ORDERS, activity.mUI.current);
        activity.setIntent(tapped);
        controller.pause().resume();
        assertEquals(SCREEN.DETAILS, activity.mUI.current);

        controller.pause().stop().destroy();
        // A cold start with the tapped intent also opens that order's details.
        start(tapped);
        assertEquals(SCREEN.DETAILS, activity.mUI.current);
        assertEquals("Deux paquets", text(R.id.commandDetailstxt));
    }
}
