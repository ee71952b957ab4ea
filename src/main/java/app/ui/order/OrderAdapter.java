/*
 * Binds a list of OrderItem objects to ListView rows, one order_item view per order, showing the
 * pay time and the validity period.
 */
package app.ui.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelia.phonerecord.R;

import java.util.ArrayList;
import java.util.List;

// Rows of the order history: pay time and the period the order covers.
public class OrderAdapter extends BaseAdapter {
    public Context context;
    public List<OrderItem> orders = new ArrayList<OrderItem>();

    public OrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids move when orders changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view is reused as it is; new rows are inflated without attaching, since
            // the list adds them itself.
            view = LayoutInflater.from(context).inflate(R.layout.order_item, parent, false);
        }
        // Fields are joined as plain text, so a missing time shows as null, and a period reads
        // like "有效期：A 至 B".
        OrderItem order = orders.get(position);
        ((TextView) view.findViewById(R.id.tvPayTime)).setText("支付时间：" + order.payTime);
        ((TextView) view.findViewById(R.id.tvPeriod)).setText("有效期：" + order.startTime + " 至 " + order.endTime);
        return view;
    }
}
