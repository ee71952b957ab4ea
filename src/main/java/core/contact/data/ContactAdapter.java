/*
 * Feeds ContactItem rows to the main list, one item_contact view each, showing a name and the
 * recording's start time as yyyy-MM-dd HH:mm.
 */
package core.contact.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelia.phonerecord.R;

import core.common.util.helper.EventLogger;
import core.record.bean.ContactItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Rows of the main list: contact name (or number) and the time of the newest recording. */
public class ContactAdapter extends BaseAdapter {
    public Context context;
    public List<ContactItem> contactList = new ArrayList<>();

    public ContactAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row is reused, and its two TextViews are looked up again on each bind.
            view = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        // The live contact cache wins over the name saved with the row, so a contact added after
        // the call shows its name on the next redraw. Otherwise the stored name is used, and that
        // may be the number.
        ContactItem item = contactList.get(position);
        ((TextView) view.findViewById(R.id.tvName)).setText(EventLogger.hasContactName(item.number)
                ? EventLogger.getContactName(item.number) : item.name);
        ((TextView) view.findViewById(R.id.tvTime)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.time)));
        return view;
    }
}
