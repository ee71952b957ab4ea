/*
 * Checks that switching the main toggle off stops MainService and stores false under switch_main
 * in cfg, and that switching it on again restarts the service.
 */
package com.galdelia.phonerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ToggleButton;

import com.galdelia.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingSwitchTest {

    @Test
    public void mainSwitchStopsAndStartsTheRecorderService() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton toggle = a.findViewById(R.id.switch_main);
        toggle.performClick();
        assertEquals(MainService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        // The read defaults to true, so the assertion only passes if false was actually written.
        assertFalse(a.getSharedPreferences("cfg", 0).getBoolean("switch_main", true));
        toggle.performClick();
        assertEquals(MainService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }
}
