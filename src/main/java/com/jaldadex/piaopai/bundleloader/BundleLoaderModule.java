/*
 * Manages hot-updated JavaScript bundles for a React Native app, stored as version-named
 * directories under filesDir/JSBundle. On each host resume it first compares the newest valid
 * bundle on disk with the one cached at first lookup, and restarts the process when they differ.
 * It then queries the Parse class AppHotUpdate for the newest enabled Android row. A compatible
 * optional update is downloaded silently: it is unpacked into tmp/bundle and then renamed into
 * place. A mandatory update, or one needing a newer app shell, shows a blocking dialog that links
 * to a store listing or a web page.
 */
package com.jaldadex.piaopai.bundleloader;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.jaldadex.piaopai.MainActivity;
import com.jaldadex.piaopai.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Native module whose constructor registers it for host lifecycle events, so onHostResume drives
 * the reload and update checks.
 */
public class BundleLoaderModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    /**
     * Bundle directory picked by the first getCurrentBundle call in this process, or null if none
     * qualified; reloadBundle compares a fresh scan against it.
     */
    static File _currentBundle;

    public BundleLoaderModule(ReactApplicationContext context) {
        super(context);
        context.addLifecycleEventListener(this);
    }

    /**
     * Memoized: once set, later calls return the first non-null result even if newer bundles have
     * arrived, until the process exits.
     */
    public static File getCurrentBundle(File filesDir) {
        if (_currentBundle == null) {
            _currentBundle = _getCurrentBundle(filesDir);
        }
        return _currentBundle;
    }

    /**
     * Returns the version directory with the highest name strictly above 4.3.0 that contains a
     * main.jsbundle file, and deletes every other entry under JSBundle. Example: 4.3.0, 4.4.0 and
     * 4.5.1 all with bundles gives 4.5.1, while 4.3.0 and 4.4.0 are removed. If nothing qualifies,
     * all entries are deleted and null is returned.
     */
    static File _getCurrentBundle(File filesDir) {
        File[] versions = new File(filesDir, "JSBundle").listFiles();
        // listFiles yields null when JSBundle does not exist yet, so nothing is pruned.
        if (versions == null) {
            return null;
        }

        File greatestVersion = null;
        final BundleVersion minimalVersion = new BundleVersion("4.3.0");
        for (File version : versions) {
            File bundleFile = new File(version, "main.jsbundle");
            if (!bundleFile.exists() || !bundleFile.isFile()) {
                continue;
            }
            final BundleVersion bundleVersion = new BundleVersion(version.getName());
            // Versions at or below the built-in floor are skipped here and therefore removed by
            // the cleanup loop.
            if (bundleVersion.lessThanOrEqual(minimalVersion)) {
                continue;
            }
            if (greatestVersion == null) {
                greatestVersion = version;
            } else if (new BundleVersion(greatestVersion.getName()).lessThan(bundleVersion)) {
                greatestVersion = version;
            }
        }

        // Runs after selection so the winner is known; equals(null) is false, so with no winner
        // every entry is deleted.
        for (File version : versions) {
            if (!version.equals(greatestVersion)) {
                _delete(version);
            }
        }

        return greatestVersion;
    }

    /**
     * Rescans and prunes the disk instead of using the cached field, so a bundle downloaded during
     * this session counts. Falls back to 4.3.0 when none qualifies.
     */
    BundleVersion getCurrentBundleVersion() {
        File currentBundle = _getCurrentBundle(getCurrentActivity().getFilesDir());
        if (currentBundle != null) {
            return new BundleVersion(currentBundle.getName());
        }
        return new BundleVersion("4.3.0");
    }

    /**
     * Restarts the app when the newest bundle on disk is not the one cached at startup, including
     * when the cached one is no longer selected.
     */
    void reloadBundle() {
        File currentBundle = _getCurrentBundle(getCurrentActivity().getApplication().getFilesDir());
        // Still on the built-in bundle and nothing new has arrived.
        if (_currentBundle == null && currentBundle == null) {
            return;
        }
        // File.equals compares paths, so the same directory means nothing changed.
        if (_currentBundle != null && _currentBundle.equals(currentBundle)) {
            return;
        }
        ReactApplicationContext context = getReactApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code instead
        // of reusing it.
        PendingIntent pending = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The alarm relaunches MainActivity 100 ms later, after the process has exited, so the new
        // process computes _currentBundle afresh.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
        System.exit(0);
    }

    /**
     * Extracts every zip entry under path, creating directories as needed. Closing the
     * ZipInputStream also closes the stream that was passed in.
     */
    void unpackZip(InputStream bundleInputStream, File path) throws IOException {
        try (ZipInputStream stream = new ZipInputStream(new BufferedInputStream(bundleInputStream))) {
            byte[] buffer = new byte[1024];
            // The trailing separator stops a sibling such as "bundle2" from passing the prefix
            // check for "bundle".
            String basePath = path.getCanonicalPath() + File.separator;

            ZipEntry entry;
            while ((entry = stream.getNextEntry()) != null)
            {
                String zipName = entry.getName();

                File unzipFile = new File(path, zipName);
                // reject entries that would be written outside the target directory
                if (!unzipFile.getCanonicalPath().startsWith(basePath)) {
                    // Example: an entry named "../x" resolves above path and aborts the whole
                    // extraction.
                    throw new IOException("Invalid zip entry: " + zipName);
                }
                if (entry.isDirectory()) {
                    unzipFile.mkdirs();
                    continue;
                }
                // A file entry may come before its directory entry, so parents are created for
                // each file.
                unzipFile.getParentFile().mkdirs();

                try (FileOutputStream fout = new FileOutputStream(unzipFile)) {
                    int size;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((size = stream.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, size);
                    }
                }
                stream.closeEntry();
            }
        }
    }

    /**
     * Streams the file's URL over HTTP GET straight into unpackZip without saving the zip.
     * Connection, HTTP and extraction errors propagate to the caller.
     */
    void _download(ParseFile bundle_zip, File zipPath) throws Exception {
        String bundleUrl = bundle_zip.getUrl();
        //然后创建一个URL对象
        URL url = new URL(bundleUrl);

        //之后调用url的openConnection()方法，相当于链接上一个url.获取联接对象,并不是建立链接
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        //设置请求的方法，为GET
        urlConn.setRequestMethod("GET");

        // Skips caches so a replaced file at the same URL is fetched fresh.
        urlConn.setUseCaches(false);
        //设置连接的时候，设置是否自动处理重定向，true是自动重定向
        urlConn.setInstanceFollowRedirects(true);
        urlConn.setRequestProperty("user-agent",
                "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");
        urlConn.setRequestProperty("accept", "*/*");

        urlConn.connect();
        InputStream inStream = urlConn.getInputStream();
        // The finally block releases the stream and connection even when extraction throws.
        try {
            unpackZip(inStream, zipPath);
        } finally {
            inStream.close();
            urlConn.disconnect();
        }
    }

    /**
     * Deletes depth-first because File.delete removes only empty directories. A missing path is a
     * no-op, and delete results are ignored.
     */
    static void _delete(File path) {
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            for (File file : files) {
                _delete(file);
            }
        }
        path.delete();
    }

    /**
     * Runs the download on a new thread. It does nothing when the row lacks a version or
     * bundleFile.
     */
    void downloadBundle(final ParseObject appHotUpdate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String version = appHotUpdate.getString("version");
                    ParseFile parseFile = appHotUpdate.getParseFile("bundleFile");
                    if (version == null) {
                        return;
                    }
                    if (parseFile == null) {
                        return;
                    }
                    final File filesDir = getCurrentActivity().getFilesDir();
                    // download to tmp
                    final File tmpPath = new File(filesDir, "tmp/bundle");
                    final File bundlePath = new File(filesDir, "JSBundle/" + version);
                    // Clears leftovers from an interrupted earlier download so old files do not
                    // mix into this one.
                    _delete(tmpPath);
                    _download(parseFile, tmpPath);
                    // JSBundle must exist as the rename target's parent.
                    bundlePath.getParentFile().mkdirs();
                    // Moving the fully unpacked tree in one rename means a scan never sees a
                    // half-extracted version directory.
                    if (!tmpPath.renameTo(bundlePath)) {
                        throw new IOException("Could not move " + tmpPath + " to " + bundlePath);
                    }
                    // The new bundle takes effect on a later resume, when reloadBundle sees it as
                    // newer and restarts.
                    Log.e("BundleLoader", "Downloaded: " + bundlePath);
                } catch (Exception e) {
                    // Failures are only logged; the next resume checks again.
                    Log.e("BundleLoader", e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * Builds a market details intent pinned to the com.android.vending package if it can handle
     * it, or returns null.
     */
    Intent openGooglePlay() {
        ReactApplicationContext context = getReactApplicationContext();
        Uri uri = Uri.parse("market://details?id=com.jaldadex.piaopai");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                // These flags open the store in its own task and clear any activity above it
                // there.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                intent.setComponent(componentName);
                return intent;
            }
        }

        return null;
    }

    /**
     * Decides among three outcomes: ignore the row, download silently, or prompt for an app
     * update.
     */
    void checkUpdate() {
        // Version of the installed app shell, checked against the row's miniTargetVersion.
        final BundleVersion appVersion = new BundleVersion("4.3.0");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppHotUpdate");
        query.whereEqualTo("platform", "Android");
        // In Parse, a not-equal condition also matches rows with no disable field at all.
        query.whereNotEqualTo("disable", true);
        query.orderByDescending("createdAt");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                // No matching row, or the query failed; only failures that carry an exception are
                // logged.
                if (object == null) {
                    if (e != null) {
                        Log.e("BundleLoader", e.getMessage(), e);
                    }
                    return;
                }

                String bundleVersionString = object.getString("version");
                String miniTargetVersionString = object.getString("miniTargetVersion");
                if (bundleVersionString == null) {
                    return;
                }

                final BundleVersion bundleVersion = new BundleVersion(bundleVersionString);
                BundleVersion miniTargetVersion = miniTargetVersionString == null ? null : new BundleVersion(miniTargetVersionString);
                // getBoolean gives false when the field is absent.
                boolean isMandatory = object.getBoolean("isMandatory");

                // Equal versions pass, so a row matching the local bundle can be downloaded again.
                if (bundleVersion.lessThan(getCurrentBundleVersion())) {
                    return;
                }
                // Example: miniTargetVersion 4.2.0 and not mandatory downloads silently.
                // miniTargetVersion 5.0.0, or isMandatory true, shows the dialog instead.
                if ((miniTargetVersion == null || miniTargetVersion.lessThanOrEqual(appVersion)) && !isMandatory) {
                    downloadBundle(object);
                    return;
                }

                // The dialog cannot be cancelled and has only a confirm button, so it appears
                // again on every resume while the row applies.
                new AlertDialog.Builder(getCurrentActivity())
                        //Set the title for the dialog
                        .setTitle(R.string.AppStoreUpdateTitle)
                        .setMessage(R.string.AppStoreUpdateMessage)
                        .setCancelable(false)
                        .setPositiveButton(R.string.AppStoreUpdateConfirmButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With the store app present, a chooser offers it first and the
                                // web link as an extra option. Otherwise the link opens directly.
                                // NEW_TASK is needed because the activity is started from the
                                // application context.
                                Intent googlePlay = openGooglePlay();
                                Uri uri = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.jaldadex.piaopai&channel=0002160650432d595942&fromcase=60001");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (googlePlay == null) {
                                    getReactApplicationContext().startActivity(intent);
                                } else {
                                    Intent chooser = Intent.createChooser(googlePlay, "Open in...");
                                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
                                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getReactApplicationContext().startActivity(chooser);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name.
        return "BundleLoader";
    }

    @Override
    public void onHostResume() {
        // Runs the reload first because it may exit the process before any update check starts.
        reloadBundle();
        checkUpdate();
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }
}
