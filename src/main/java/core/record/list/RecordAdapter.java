/*
 * Shows one number's recordings in a list, keeping a view holder on each row's tag. Rows show the
 * start time, the length as mm:ss and an unheard mark; in edit mode they also show a CheckBox
 * whose state comes from the hosting NewRecordActivity's selectedRecords. notifyDataSetChanged
 * rereads each item's heard flag from RecordDao before redrawing.
 */
package core.record.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdelia.phonerecord.NewRecordActivity;
import com.galdelia.phonerecord.R;

import core.record.bean.ContactItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Rows of one number's recordings: time, length, unheard mark, and a CheckBox in edit mode. */
public class RecordAdapter extends BaseAdapter {
    public Context context;
    public List<ContactItem> items = new ArrayList<>();
    public boolean editMode = false;
    public boolean allSelected = false;

    public RecordAdapter(Context context) {
        this.context = context;
    }

    public ContactItem getRecord(int position) {
        return items.get(position);
    }

    // 已听状态在刷新时从数据库重新读取：播放服务标记后收到 IS_LISTEN_RECORD 即消失
    @Override
    public void notifyDataSetChanged() {
        RecordDao dao = ContactManager.getInstance(context).recordDao;
        for (ContactItem item : items) {
            // This costs one database lookup per item, by file path, on every refresh.
            item.heard = dao.isHeard(item.filePath);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RecordViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_record, parent, false);
            holder = new RecordViewHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            holder.timeView = (TextView) view.findViewById(R.id.tvTime);
            holder.lengthView = (TextView) view.findViewById(R.id.tvLength);
            holder.unheardView = (TextView) view.findViewById(R.id.tvUnheard);
            // The holder saves the four findViewById calls when a row is recycled.
            view.setTag(holder);
        } else {
            holder = (RecordViewHolder) view.getTag();
        }
        ContactItem item = items.get(position);
        long second = item.duration / 1000;
        holder.timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.time)));
        // Length: 125400 ms is 125 s, shown as 02:05; at 6000 s or more the minutes widen, as in
        // 100:00.
        holder.lengthView.setText(String.format("%02d:%02d", second / 60, second % 60));
        holder.unheardView.setVisibility(item.heard ? View.GONE : View.VISIBLE);
        // Visibility and checked state are set on every bind because recycled rows keep the
        // previous row's values.
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // context must be a NewRecordActivity. ContactItem has no equals, so contains compares by
        // identity and only the same objects stay checked.
        holder.checkBox.setChecked(((NewRecordActivity) context).selectedRecords.contains(item));
        return view;
    }
}
