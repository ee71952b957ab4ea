/*
 * On a finger lift, maps the touch point to a character offset in the text layout, and if a
 * URLSpan covers that offset, opens its URL with an ACTION_VIEW intent from the held activity;
 * every other event goes to LinkMovementMethod.
 */
package app.record.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method of the protocol text: a tap on a link opens it from the activity.
 */
public class TextLinkMovement extends LinkMovementMethod {
    public static TextLinkMovement instance;
    public final Activity activity;

    public TextLinkMovement(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = widget.getLayout();
            // Touch coordinates become layout coordinates by taking off padding and adding scroll:
            // a tap at x 120 with 16 px left padding and no scroll lands at 104.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
            if (links.length > 0) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
                // Consuming the lift keeps LinkMovementMethod from also acting on the same tap.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
