// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX is not served here): only
// exceptionLabel(), which app.text.StringUtils calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public Object adapter;
    public Object layout;

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Names this view, its adapter and its layout manager, for exception messages. */
    public String exceptionLabel() {
        return " " + super.toString() + ", adapter:" + adapter + ", layout:" + layout + ", context:" + getContext();
    }
}
