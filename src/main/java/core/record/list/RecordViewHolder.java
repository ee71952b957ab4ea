/*
 * Keeps one record row's checkbox and its time, length and unheard views, so they are looked up
 * once per row.
 */
package core.record.list;

import android.widget.CheckBox;
import android.widget.TextView;

public class RecordViewHolder {
    public CheckBox checkBox;
    public TextView timeView, lengthView, unheardView;
}
