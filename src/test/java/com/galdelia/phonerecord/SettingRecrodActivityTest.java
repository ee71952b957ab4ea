/*
 * Tests the recording settings screen. It has three rows, for recorder type, audio source and
 * format, each with a value label, and a switch that enables custom settings. labels joins the
 * three values with slashes so a single comparison checks them all.
 */
package com.galdelia.phonerecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingRecrodActivityTest {
    SettingRecrodActivity a;

    private String labels() {
        return a.recordTypeValueText.getText() + "/" + a.recordSourceValueText.getText() + "/"
                + a.recordFormatValueText.getText();
    }

    // opens the row's popup, picks the second choice and commits
    private void chooseSecond(View row) {
        row.performClick();
        View c = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        c.findViewById(R.id.rb1).performClick();
        c.findViewById(R.id.btnCommit).performClick();
        // Idling runs work posted by the commit before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customSettingsPickersUpdateLabels() {
        a = Robolectric.buildActivity(SettingRecrodActivity.class).setup().get();
        // Before the switch, the defaults show with their default marker and the type row is
        // disabled.
        assertEquals("AudioRecord（默认）/MIC（默认）/MP3（默认）", labels());
        assertFalse(a.recordTypeText.isEnabled());

        // Enabling custom settings switches to MediaRecorder with MIC and AMR.
        a.recordSwitch.performClick();
        assertEquals("MediaRecorder/MIC/AMR", labels());
        chooseSecond(a.recordSourceText);
        chooseSecond(a.recordFormatText);
        // The second choice on source and on format gives VOICE_CALL and 3GP.
        assertEquals("MediaRecorder/VOICE_CALL/3GP", labels());
        // Choosing AudioRecord resets source and format to MIC and MP3 and disables those two
        // rows, leaving only the type row enabled.
        chooseSecond(a.recordTypeText);
        assertEquals("AudioRecord/MIC/MP3", labels());
        assertTrue(a.recordTypeText.isEnabled());
        assertFalse(a.recordSourceText.isEnabled() || a.recordFormatText.isEnabled());
    }
}
