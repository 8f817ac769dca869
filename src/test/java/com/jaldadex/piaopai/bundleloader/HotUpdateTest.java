/*
 * Runs the update check against a live Parse Server configured by server/config.json. Each test
 * publishes AppHotUpdate rows and zipped bundles through the REST API with the master key. It then
 * starts the app, resumes it through ReactNativeStart, and polls the main looper until a bundle
 * folder, a log line or a store dialog shows up. Rows are deleted before and after every test so
 * that one test's rows never reach another's check.
 */
package com.jaldadex.piaopai.bundleloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.facebook.react.ReactNativeStart;
import com.jaldadex.piaopai.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Hot updates published on the Parse Server of server/ (running), checked as the app resumes. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    private static final String ROWS = "classes/AppHotUpdate";
    private JSONObject server;
    private Application app;
    private File bundles;

    @Before
    public void setUp() throws Exception {
        BundleLoaderModule._currentBundle = null;
        app = RuntimeEnvironment.getApplication();
        bundles = new File(app.getFilesDir(), "JSBundle");
        // Read relative to the working directory, so the tests must run where server/ sits; appId
        // and masterKey come from it.
        server = new JSONObject(new String(Files.readAllBytes(Paths.get("server/config.json")), StandardCharsets.UTF_8));
        deleteRows();
    }

    /** Also afterwards, so that other tests' update checks find no row. */
    @After
    public void deleteRows() throws Exception {
        // A GET on the class answers {"results": [...]}, and each row is then deleted by its
        // objectId.
        JSONArray rows = rest("GET", ROWS, null, null).getJSONArray("results");
        for (int i = 0; i < rows.length(); i++) {
            rest("DELETE", ROWS + "/" + rows.getJSONObject(i).getString("objectId"), null, null);
        }
    }

    /** A REST call to the Parse Server with its master key, as one who publishes updates makes it. */
    private JSONObject rest(String method, String path, String type, byte[] body) throws Exception {
        // This is plain concatenation, so parse_server_url must end in a slash for path to land
        // under it.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", server.getString("appId"));
        connection.setRequestProperty("X-Parse-Master-Key", server.getString("masterKey"));
        // Only calls with a body send one and set Content-Type; GET and DELETE here pass null.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // getInputStream throws on an error status, so a refused call fails the test instead of
        // returning an empty object.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Uploads a zip holding main.jsbundle, then adds an AppHotUpdate row for it with the given fields. */
    private void publish(String version, byte[] bundle, String fields) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("main.jsbundle"));
            out.write(bundle);
        }
        // The server answers with the stored file name, which the row must point to rather than
        // the requested bundle.zip.
        String file = rest("POST", "files/bundle.zip", "application/zip", zip.toByteArray()).getString("name");
        // fields is a JSON fragment without braces: "" gives {} and "disable": true gives
        // {"disable":true}. platform, version and the File pointer are then put over it.
        JSONObject row = new JSONObject("{" + fields + "}")
                .put("platform", "Android")
                .put("version", version)
                .put("bundleFile", new JSONObject().put("__type", "File").put("name", file));
        rest("POST", ROWS, "application/json", row.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each pass runs pending main-thread work such as dialogs, then sleeps 50 ms so background
        // downloads can progress; it stops as soon as done holds or the time is up.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more so that a result arriving during the last sleep still counts.
        return done.getAsBoolean();
    }

    @Test
    public void theNewestRowThatIsNotDisabledIsDownloaded() throws Exception {
        byte[] bundle = "the bundle of 4.4.0".getBytes(StandardCharsets.UTF_8);
        publish("4.4.0", bundle, "");
        // This row is disabled, so 4.4.0 is the newest eligible row even though 4.5.0 is higher.
        publish("4.5.0", "the bundle of 4.5.0".getBytes(StandardCharsets.UTF_8), "\"disable\": true");

        new ReactNativeStart(app).resume();
        File downloaded = new File(bundles, "4.4.0/main.jsbundle");
        assertTrue(waitFor(downloaded::exists, 15000));
        assertArrayEquals(bundle, Files.readAllBytes(downloaded.toPath()));
        // A disabled version never gets a folder.
        assertFalse(new File(bundles, "4.5.0").exists());
    }

    @Test
    public void aVersionBelowTheCurrentBundleIsNotDownloaded() throws Exception {
        // The current bundle is 4.8.0, so the 4.7.0 row is lower and must be skipped.
        new File(bundles, "4.8.0").mkdirs();
        Files.write(new File(bundles, "4.8.0/main.jsbundle").toPath(), new byte[]{1});
        publish("4.7.0", new byte[]{2}, "");

        new ReactNativeStart(app).resume();
        // This is a negative check: waitFor returns false after the full 3 seconds if the folder
        // never appears.
        assertFalse(waitFor(() -> new File(bundles, "4.7.0").exists(), 3000));
    }

    @Test
    public void aDownloadThatCannotTakeTheFolderOfItsVersionIsLoggedAsAFailure() throws Exception {
        // The row has the same version as the current bundle. Unlike the lower row above, an equal
        // one is still fetched, but its folder is already taken, so the BundleLoader must log the
        // folder's path and never a line starting with Downloaded.
        new File(bundles, "4.4.0").mkdirs();
        Files.write(new File(bundles, "4.4.0/main.jsbundle").toPath(), new byte[]{1});
        publish("4.4.0", new byte[]{2}, "");

        new ReactNativeStart(app).resume();
        String folder = new File(bundles, "4.4.0").getPath();
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("BundleLoader").stream().anyMatch(log -> log.msg.contains(folder)), 15000));
        assertTrue(ShadowLog.getLogsForTag("BundleLoader").stream().noneMatch(log -> log.msg.startsWith("Downloaded")));
    }

    private AlertDialog storeUpdateDialog() throws InterruptedException {
        // Waits up to 15 seconds for any dialog to appear after the server answers.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aMandatoryUpdateAsksForTheStoreAndOpensItsWebPageWithoutPlayStore() throws Exception {
        // isMandatory sends the app to the store instead of downloading the bundle.
        publish("4.4.0", new byte[]{1}, "\"isMandatory\": true");

        new ReactNativeStart(app).resume();
        AlertDialog dialog = storeUpdateDialog();
        assertEquals(app.getString(R.string.AppStoreUpdateTitle), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.AppStoreUpdateMessage), shadowOf(dialog).getMessage().toString());
        // Not cancelable, so the dialog can't be dismissed with back or an outside tap.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(new File(bundles, "4.4.0").exists());

        assertEquals(app.getString(R.string.AppStoreUpdateConfirmButton),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so that the started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // No app here handles market links, so only the https web page, with this package's name
        // in pkgname, is opened.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());
        assertEquals(app.getPackageName(), web.getData().getQueryParameter("pkgname"));
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anUpdateForANewerAppOffersPlayStoreAndTheWebPage() throws Exception {
        // Registers a store activity that handles market: URIs, so the app finds a store app on
        // the device.
        ComponentName playStore = new ComponentName("com.android.vending", "com.android.vending.StoreActivity");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(playStore);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(playStore, market);
        // miniTargetVersion alone, without isMandatory, is expected to bring up the same store
        // dialog.
        publish("4.4.0", new byte[]{1}, "\"miniTargetVersion\": \"4.3.1\"");

        new ReactNativeStart(app).resume();
        storeUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a store app present, the click opens a chooser. Its main intent is the market link
        // aimed at that store, and its initial intents hold the https page as a second choice.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(playStore, store.getComponent());
        assertEquals("market", store.getData().getScheme());
        Intent web = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("https", web.getData().getScheme());
        assertNotNull(web.getData().getQueryParameter("pkgname"));
    }
}
