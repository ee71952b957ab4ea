/*
 * Tests the protocol popup on the splash screen. Agreeing restarts the splash, which then opens
 * NewMainActivity. The link in the text starts a view intent, and disagreeing finishes the splash
 * without starting anything.
 */
package com.galdelia.phonerecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.record.util.TextLinkMovement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The popup is fetched from the application shadow because it lives in its own window, and it
     * must be showing.
     */
    private View popup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    @Test
    public void agreeEntersAppOnNextSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        popup().findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Agreeing starts a new splash rather than going straight to the main screen, and finishes
        // this one.
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Built from the same intent, the second splash must open NewMainActivity and finish.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, to hit the link
    public void linkOpensAndDisagreeFinishes() {
        TextLinkMovement.instance = null; // static: would keep an earlier test's activity
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View content = popup();
        TextView tv = content.findViewById(R.id.tvContent);
        Spannable text = (Spannable) tv.getText();
        // One past the start of the first URL span lands inside the link text.
        int off = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]) + 1;
        Layout l = tv.getLayout();
        // Turns the text offset into view coordinates: the horizontal position plus left padding,
        // and the line top plus top padding, one pixel down so the point is inside the line.
        float x = l.getPrimaryHorizontal(off) + tv.getTotalPaddingLeft();
        float y = l.getLineTop(l.getLineForOffset(off)) + tv.getTotalPaddingTop() + 1;
        // Only an up event is sent, and the test expects it alone to open the link.
        tv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.phone-recorder.example/", view.getDataString());

        content.findViewById(R.id.btnNo).performClick();
        assertTrue(splash.isFinishing());
        // The link's intent was already taken off the queue, so anything left would come from
        // disagreeing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
