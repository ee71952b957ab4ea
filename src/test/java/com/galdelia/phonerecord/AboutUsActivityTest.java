/*
 * Checks that the about screen shows the app name and version from its layout, and that tapping
 * the back view finishes the activity.
 */
package com.galdelia.phonerecord;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsNameAndVersionAndBackFinishes() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("通话录音", ((TextView) a.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("版本号：1.0.0", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
        a.findViewById(R.id.tvBack).performClick();
        // isFinishing is true only once finish has been called, so this proves the back tap closes
        // the screen.
        assertTrue(a.isFinishing());
    }
}
