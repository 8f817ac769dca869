package com.jaldadex.piaopai;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.facebook.react.ReactNativeStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a person's device would, with Robolectric as Android and ReactNativeStart as React Native:
 * the start picks the JS bundle, MainActivity's resume reaches the BundleLoader, which asks the Parse Server
 * for a hot update. Not a test: `./run.sh start` runs it with the server; the app's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        // Robolectric's log then goes to standard output, where the run reads it.
        ShadowLog.stream = System.out;
        ReactNativeStart start = new ReactNativeStart(RuntimeEnvironment.getApplication());
        System.out.println("React Native loads " + (start.jsBundleFile == null ? "the bundle built into the app" : start.jsBundleFile));
        start.resume();
        // About five seconds for the update check's network reply; idle() runs the callbacks it
        // posts to the main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Null when the check raised no prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("The app shows: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }
}
