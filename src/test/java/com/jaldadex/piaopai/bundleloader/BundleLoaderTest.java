/*
 * Checks the BundleLoader against real folders under the app's files directory. Each test makes
 * version folders in JSBundle and runs a start or a resume through ReactNativeStart. It then
 * asserts which folder survives, what path React Native is given, and whether a restart is
 * scheduled. A crafted zip shows that unpackZip refuses an escaping entry.
 */
package com.jaldadex.piaopai.bundleloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactNativeStart;
import com.jaldadex.piaopai.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The bundle the start picks, the restart onto a newer one, and the unpacking of a download. */
@RunWith(RobolectricTestRunner.class)
public class BundleLoaderTest {
    private Application app;
    private File bundles;

    @Before
    public void setUp() {
        // _currentBundle is static, so a value found by an earlier test would carry over; clearing
        // it makes each start scan the folders again.
        BundleLoaderModule._currentBundle = null;
        app = RuntimeEnvironment.getApplication();
        bundles = new File(app.getFilesDir(), "JSBundle");
    }

    /**
     * Makes JSBundle/<name>; with withBundle it writes main.jsbundle holding the name's bytes, and
     * without it the folder stays empty and counts as holding no bundle.
     */
    private File version(String name, boolean withBundle) throws IOException {
        File folder = new File(bundles, name);
        folder.mkdirs();
        if (withBundle) {
            Files.write(new File(folder, "main.jsbundle").toPath(), name.getBytes());
        }
        return folder;
    }

    @Test
    public void theStartCreatesBundleLoaderAndResumingReachesIt() throws IOException {
        ReactNativeStart start = new ReactNativeStart(app);
        assertTrue(start.modules.getModule("BundleLoader") instanceof BundleLoaderModule);

        // the resume looks for the current bundle again, and clears a folder that holds none
        File empty = version("4.5.0", false);
        start.resume();
        assertFalse(empty.exists());
    }

    @Test
    public void theStartPicksTheNewestBundleAndDeletesTheOthers() throws IOException {
        // With no JSBundle folder yet, the start hands React Native null, meaning the built-in
        // bundle.
        assertNull(new ReactNativeStart(app).jsBundleFile);

        version("4.2.0", true);
        version("4.4.0", true);
        File newest = version("4.10.0", true);
        // Expected pick is 4.10.0, since segments compare as numbers (10 > 4 > 2); 4.11.0 is
        // higher but has no main.jsbundle, so it is skipped and, like 4.2.0 and 4.4.0, deleted.
        version("4.11.0", false);
        assertEquals(new File(newest, "main.jsbundle").getPath(), new ReactNativeStart(app).jsBundleFile);
        assertArrayEquals(new String[]{"4.10.0"}, bundles.list());
    }

    /** Stands in for the end of the process: System.exit throws this instead. */
    static class Exit extends Error {
    }

    @Test
    public void aNewerBundleThanAtStartRestartsTheAppIntoMainActivity() throws IOException {
        version("4.5.0", true);
        ReactNativeStart start = new ReactNativeStart(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        start.resume();
        // Resuming with the same newest bundle as at start schedules no alarm, so no restart
        // happens.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        version("4.6.0", true);
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission, including putting the previous manager back, but turns
        // System.exit into a thrown Exit so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            start.resume();
            fail("the app was not restarted");
        } catch (Exit expected) {
            // System.exit was called
        } finally {
            System.setSecurityManager(previous);
        }
        // The restart is an alarm whose pending intent opens MainActivity.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unpackZipRefusesAnEntryOutsideTheTargetFolder() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // An empty, valid entry comes first, so the refusal must come from the second entry's
            // path.
            out.putNextEntry(new ZipEntry("main.jsbundle"));
            // Resolves against target to tmp/outside.js, one level above the folder being unpacked
            // into.
            out.putNextEntry(new ZipEntry("../outside.js"));
            out.write("outside".getBytes());
        }
        File target = new File(app.getFilesDir(), "tmp/bundle");
        BundleLoaderModule module = (BundleLoaderModule) new ReactNativeStart(app).modules.getModule("BundleLoader");
        try {
            module.unpackZip(new ByteArrayInputStream(zip.toByteArray()), target);
            fail("the entry was unpacked");
        } catch (IOException expected) {
            // The refusal must come before anything is written outside the target.
            assertFalse(new File(target.getParentFile(), "outside.js").exists());
        }
    }
}
