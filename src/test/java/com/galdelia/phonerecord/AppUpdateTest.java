/*
 * Tests the update check that runs when the main screen opens. BackendStub serves a version record
 * and NewMainActivity fetches it in the background. If the served version is newer, it starts
 * UpdateAppActivity, which downloads the package and sends an install intent. setUp starts and
 * resets the stub before each test, so served versions and the shown-once state do not carry over
 * between tests.
 */
package com.galdelia.phonerecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import backend.BackendStub;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ui.UpdateAppActivity;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * These are the package bytes the stub serves; the download test compares the installed file
     * against them byte for byte.
     */
    static final byte[] APK = {1, 2, 3, 4, 5};

    @Before
    public void setUp() {
        BackendStub.start();
        BackendStub.reset();
    }

    // starts the main screen, waits for its version check; the activity it started, or null
    Intent startMain() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Polls up to 250 times at 20 ms, about five seconds, until the background check sets
        // updateInfo. The extra 100 ms and the looper idle then let the posted result start its
        // activity.
        for (int i = 0; i < 250 && main.updateInfo == null; i++) Thread.sleep(20);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // A null result means the main screen started nothing, which the tests read as no update
        // offered.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void updateScreenDownloadsAndInstalls() throws Exception {
        // Offers a newer, non-forced version whose title and content the update screen must show.
        BackendStub.setVersion("1.0.1", "0", "新版本", "修复问题", APK);
        Intent intent = startMain();
        assertEquals(UpdateAppActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents, so the update screen is built from the
        // recorded one.
        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, intent).setup().get();
        assertEquals("新版本", ((TextView) update.findViewById(R.id.tvUpdateTitle)).getText().toString());
        assertEquals("修复问题", ((TextView) update.findViewById(R.id.tvUpdateContent)).getText().toString());

        update.updateButton.performClick();
        // The label changes at once, while the download runs in the background.
        assertEquals("正在更新…", ((TextView) update.updateButton).getText().toString());
        Intent install = null;
        // The download and file write run off the main thread, so the loop idles the looper until
        // the install intent appears.
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(update).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path points at the downloaded file, and its bytes must equal APK.
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        update.findViewById(R.id.btnUpdateCancel).performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void versionComparison() throws Exception {
        String[][] cases = {{"1.0.0", "1.0.0", "n"}, {"1.0.0", "1.0.1", "y"}, {"1.0.1", "1.0.0", "n"},
                {"1.10", "1.2", "n"}, {"1.0.0", "1.0.0.1", "y"}, {"1.0.0", "1.0.0.0", "n"}};
        for (String[] c : cases) {
            // Sets the versionName that Robolectric reports for this package in each case.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo("com.galdelia.phonerecord").versionName = c[0];
            BackendStub.setVersion(c[1], "1", "t", "c", APK); // forced: the shown-once key plays no part
            // The assertion message names the version pair that failed.
            assertEquals(c[0] + " < " + c[1], c[2].equals("y"), startMain() != null);
        }
    }

    @Test
    public void nonForcedShownOnceForcedAlways() throws Exception {
        // A non-forced offer opens the update screen on the first check but not the second. Once
        // forced, the same version shows again.
        BackendStub.setVersion("1.0.1", "0", "t", "c", APK);
        assertNotNull(startMain());
        assertNull(startMain());
        BackendStub.setVersion("1.0.1", "1", "t", "c", APK);
        assertNotNull(startMain());
    }
}
