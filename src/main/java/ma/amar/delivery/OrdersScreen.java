/*
 * Shows the stored orders in the list view and opens the details screen for a tapped order. Each
 * refresh builds a new OrderAdapter over the storage's order list, re-sorts it, attaches it to the
 * list and installs a click listener. The listener reads the tapped order from the adapter's
 * backing list by position.
 */
package ma.amar.delivery;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;

public class OrdersScreen {

    public ListView ordersList;

    OrderAdapter adapter;

    private MainActivity context;

    public OrdersScreen(MainActivity cc) {
        context= cc;
    }

    /**
     * Each call replaces the adapter and the listener, so the list shows whatever the storage
     * holds at that moment.
     */
    void refresh(AmarStorage userStorage) {
        ArrayList<AmarOrder> amarOrders = userStorage.getData().getOrders();

        adapter = new OrderAdapter(context, R.layout.order_row, amarOrders);

        ordersList = (ListView) context.findViewById(R.id.listOrdersLst);

        // Re-sorts that same list in place by order id, the newest first, replacing the order
        // set by the constructor.
        adapter.sort(new Comparator<AmarOrder>() {
            @Override
            public int compare(AmarOrder lhs, AmarOrder rhs) {
                return rhs.getOrderid().compareTo(lhs.getOrderid());
            }
        });
        ordersList.setAdapter(adapter);


        ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                // Position indexes the backing list directly, which matches the screen because
                // adapter.sort reordered that same list.
                AmarOrder item = adapter.data.get(position);

                // The order is handed over before the switch, so the details screen already has it
                // when it is shown.
                context.mUI.setOrder(item);

                context.mUI.show(SCREEN.DETAILS);

            }
        });

    }
}
