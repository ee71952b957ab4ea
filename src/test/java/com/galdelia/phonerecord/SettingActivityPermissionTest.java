/*
 * Checks that SettingActivity asks for four permissions when it starts, and shows a toast naming
 * the refused one only when a grant is missing.
 */
package com.galdelia.phonerecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityPermissionTest {

    @Test
    public void refusedPermissionGivesToast() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        // In the results, 0 means granted and -1 means denied. All zeros must show no toast. With
        // only the second denied, the toast names READ_CONTACTS.
        a.onRequestPermissionsResult(1, asked, new int[]{0, 0, 0, 0});
        assertNull(ShadowToast.getLatestToast());
        a.onRequestPermissionsResult(1, asked, new int[]{0, -1, 0, 0});
        assertEquals("未授予READ_CONTACTS权限，通话录音需要此权限", ShadowToast.getTextOfLatestToast());
    }
}
