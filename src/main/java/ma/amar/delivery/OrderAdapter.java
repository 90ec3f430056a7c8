/*
 * Binds a list of orders to list rows, showing each order's command, the customer's name, phone
 * and creation time, and a row of step images driven by the order's done value. The constructor
 * sorts the given list in place before the base adapter shows it. getView inflates a new row or
 * reuses a recycled one, keeping its child views in an OrderHolder through the row tag, then fills
 * them from the order at that position. The two step drawables live in fields shared by every row
 * and are fetched again each time a row is inflated.
 */
package ma.amar.delivery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OrderAdapter extends ArrayAdapter<AmarOrder> {

    /**
     * Same list object the base adapter displays, so any sort through the adapter reorders it too;
     * OrdersScreen reads it by position on a click, which only works while it matches the display
     * order.
     */
    ArrayList<AmarOrder> data = new ArrayList<AmarOrder>();

    int layoutResourceId;
    Context context;

    /**
     * One Drawable instance of each kind is set on many ImageViews at once, and both are replaced
     * with fresh instances whenever a new row is inflated.
     */
    Drawable stepRessource0;
    Drawable stepRessource1;

    public OrderAdapter(Context context, int layoutResourceId, ArrayList<AmarOrder> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

        // Sorts the caller's list in place, and the base adapter holds that same list. Orders go
        // by done value, the lower first, then by order id, the higher first, e.g. done 2 id 9
        // before done 2 id 4 before done 3 id 12.
        Collections.sort(this.data, new Comparator<AmarOrder>() {
            @Override
            public int compare(AmarOrder lhs, AmarOrder rhs) {
                // -1 - less than, 1 - greater than, 0 - equal, ids inversed for descending
                if (lhs.getDone() != rhs.getDone()) return lhs.getDone() < rhs.getDone() ? -1 : 1;
                return rhs.getOrderid().compareTo(lhs.getOrderid());
            }
        });

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        OrderHolder holder = null;

        if (row == null) {
            // The cast needs the context to be an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            stepRessource0 = ContextCompat.getDrawable(context, R.drawable.steps_e);
            stepRessource1 = ContextCompat.getDrawable(context, R.drawable.steps);

            holder = new OrderHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            holder.txtInfo = (TextView) row.findViewById(R.id.txtInfo);
            holder.progressStepsOrder	 = (LinearLayout) row.findViewById(R.id.progressStepsOrder);
            holder.step[0] = (ImageView) row.findViewById(R.id.step0Order);
            holder.step[1] = (ImageView) row.findViewById(R.id.step1Order);
            holder.step[2] = (ImageView) row.findViewById(R.id.step2Order);
            holder.step[3] = (ImageView) row.findViewById(R.id.step3Order);
            holder.step[4] = (ImageView) row.findViewById(R.id.step4Order);

            row.setTag(holder);
        } else {
            holder = (OrderHolder) row.getTag();
        }


        AmarOrder order = data.get(position);



        holder.txtTitle.setText(order.getCommand());
        holder.txtInfo.setText(order.getName() + " <"+ order.getPhone() +"> " + order.getCreationtime());
        int done = order.getDone();


        // Below 6 the bar shows. Steps 1 to 4 are first reset to empty, because a recycled row
        // still holds the previous order's images, then steps 1 through done-2 are filled. E.g.
        // done 4 fills steps 1 and 2; done 2 or less fills none. Step 0 is never changed here. At
        // 6 or more the whole bar is hidden.
        if(order.getDone()<6) {
            holder.progressStepsOrder.setVisibility(View.VISIBLE);
            for (int i = 1; i < holder.step.length; i++) {
                holder.step[i].setImageDrawable(stepRessource0);
            }
            for (int i = 1; i < done - 1; i++) {
                holder.step[i].setImageDrawable(stepRessource1);
            }
        } else {
            holder.progressStepsOrder.setVisibility(View.GONE);
        }

        return row;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row. Slots 0 to 4 of
     * step map to step0Order through step4Order.
     */
    static class OrderHolder {
        LinearLayout progressStepsOrder;

        TextView txtTitle;
        TextView txtInfo;
        ImageView[] step = new ImageView[5];

    }
}
