/*
 * Each screen is built from the intent the previous one started, and its visible text is dumped to
 * the console. The console therefore shows the chain of screens the app walks through from launch.
 */
package com.galdelia.phonerecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher would (not a test: run with `mvn test -Dtest=Launch`): the
 * backend stand-in, then SplashActivity; it agrees to the protocol popup, follows each screen the
 * app opens and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        BackendStub.start();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the work the splash posted before its views and popup are read.
        shadowOf(Looper.getMainLooper()).idle();
        print(current, current.getWindow().getDecorView());
        // A popup has its own window and is not in the activity's view tree, so it is fetched from
        // the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("[protocol popup]");
            print(null, popup.getContentView());
            System.out.println("> tap 同意");
            popup.getContentView().findViewById(R.id.btnContinue).performClick();
        }
        // The loop ends when the newest screen starts no activity.
        for (Intent next; (next = shadowOf(current).getNextStartedActivity()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(current, current.getWindow().getDecorView());
        }
    }

    /**
     * Prints the activity's name when one is given, then walks the tree depth first and prints
     * every non-empty TextView. A view that is not visible hides its whole subtree. Children get
     * null, so the heading prints once.
     */
    private static void print(Activity activity, View view) {
        if (activity != null) {
            System.out.println("[" + activity.getClass().getSimpleName() + "]");
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(null, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
