/*
 * Exercises the ad SDK's APK download. startDownload either opens an installed app, installs a
 * finished file, or enqueues a request with the system DownloadManager and stores a record keyed
 * by the download URL. The completion broadcast then triggers the install intent through a
 * FileProvider and updates the record. Event reports are posted as JSON to the stub server whose
 * address is put in the config store. Each test starts from a fresh activity and the shared
 * SD-card folder.
 */
package com.galrovel.android.sdk.zplayad.download;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import com.galrovel.android.sdk.zplayad.common.config.ConfigStore;
import com.galrovel.android.sdk.zplayad.common.db.DownloadDao;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.entity.DownloadRecord;
import com.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** APK download and install through the system DownloadManager; the event reports go to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {

    /**
     * The download URL is also the key the record is found by, through queryBy("resurl", URL).
     */
    private static final String URL = "http://dl.example/offered.apk";
    /** A minimal APK of package com.example.offered, versionCode 5 (aapt package -M with only a manifest). */
    private static final String APK = "UEsDBBQAAgAIAAAAIQDFvYC3TQEAAAQDAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWSzU4CMRSFT5kBRtAEIwt/X8DFjLrTldG9"
            + "MTFxaUL4ESLgZAaNS5c+BI/gQ7nwGdzq11IUMCTa5nDLd09vbycNFCkMJKNdhQVpTT/jcma9jU7RI3pBb+gdfaB9I92gDI3RK6ri"
            + "bCtTrp7uNdQ5vy2ItK4m64FSMn3IFfxO13NuaesPrmnNoRo4be0yqyEsI9Mj0pu6GjFTnShh5tTt4h3gzBUv+GN/agJPOS8h08aX"
            + "/Kord1oKb+Jr6Nadvwnp82+kDs6MSmd6cDdoLen9P3suvu8Zuf6H8I7rbwTb8L3HkCfnTN2Xi6Ed57N3sb2XdKgD+ERSQUc6Jj6b"
            + "SHXiTsGYrGhMjmRqdGjfh/TJ4KkotHvg4xluxwrrOrPkv0/oo81FUq3omZlhe9N6sm/G3kxB1edtnYpnFc/KxNUJc3t9nbm9wULP"
            + "097Mkrt8AVBLAQIXAxQAAgAIAAAAIQDFvYC3TQEAAAQDAAATAAAAAAAAAAAAIAC2gQAAAABBbmRyb2lkTWFuaWZlc3QueG1sUEsF"
            + "BgAAAAABAAEAQQAAAH4BAAAAAA==";

    /** One SD card for all tests: FileProvider keeps the storage root it first read. */
    @ClassRule
    public static TemporaryFolder sdCard = new TemporaryFolder();

    private StubServer server;
    private Application app;
    private Activity activity;
    private DownloadManager downloadManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Points external storage at the shared folder and marks it mounted before the activity is
        // built.
        ShadowEnvironment.setExternalStorageDirectory(sdCard.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void downloadIsEnqueuedRecordedAndInstalledWhenComplete() throws Exception {
        server = new StubServer(0, null);
        server.start();
        // Event reports go to this address; tests that set nothing leave server null, which
        // tearDown allows for.
        ConfigStore.setValue(app, "reportUrl", "http://127.0.0.1:" + server.getPort() + "/event");
        DownloadHandler.startDownload(activity, offer(5));

        // The file is named package_version.apk under the SDK's folder on external storage, here
        // com.example.offered with version 5.
        File apk = new File(Environment.getExternalStorageDirectory(), ".galrovel/galrovelAD/apk/com.example.offered_5.apk");
        DownloadRecord record = DownloadDao.getInstance(app).queryBy("resurl", URL);
        assertEquals(apk.getPath(), record.getFilePath());
        // Status 1 follows the enqueue; after the install intent the same record holds 2.
        assertEquals(1, record.getStatus());
        // The record keeps the download id as a string; parsed back to a long it finds the queued
        // request in the shadow manager.
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(Long.parseLong(record.getDownloadId()));
        assertEquals(URL, shadowOf(request).getUri().toString());
        assertEquals(apk.getPath(), shadowOf(request).getDestination().getPath());
        // The toast names the file being downloaded.
        assertEquals("开始进行下载：com.example.offered_5.apk", ShadowToast.getTextOfLatestToast());

        // the system saves the file and announces the finished download
        writeApk(apk);
        // Stands in for the system's notice: the broadcast carries the id the record holds.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(record.getDownloadId())));
        // The completion receiver runs on the main looper, so the looper must be idled for the
        // install to start.
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // handed to the installer through the app's FileProvider
        assertEquals("content://com.dralavia.thirtydayfitnesschallenge.galrovel.fileprovider/galrovel_apk/com.example.offered_5.apk",
                install.getData().toString());
        // The installer needs read access to the content URI, so the grant flag has to be set.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        record = DownloadDao.getInstance(app).queryBy("resurl", URL);
        assertEquals(2, record.getStatus());
        assertEquals("com.example.offered", record.getPackageName());
        // download start (2) and finish (4) are reported to the configured server
        for (int i = 0; i < 100 && server.getPosts().size() < 2; i++) {
            Thread.sleep(20);
        }
        List<Integer> events = new ArrayList<Integer>();
        for (StubServer.Post post : server.getPosts()) {
            assertEquals("ad1", new JSONObject(post.getBody()).getString("adId"));
            events.add(new JSONObject(post.getBody()).getInt("event"));
        }
        // The two posts may arrive in either order, so the event codes are sorted before
        // comparing.
        Collections.sort(events);
        assertEquals(Arrays.asList(2, 4), events);
    }

    @Test
    public void anInstalledVersionAsNewOpensTheAppAndOnlyANewerOfferIsDownloaded() {
        // An installed package at version 5 with a launcher activity, so the package manager can
        // resolve an intent to open it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.offered";
        installed.versionCode = 5;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.offered");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.offered";
        main.activityInfo.name = "com.example.offered.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, main);

        DownloadHandler.startDownload(activity, offer(5));
        // An offer of the installed version starts the app's launcher activity and queues no
        // download.
        assertEquals("com.example.offered.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadowOf(downloadManager).getRequestCount());

        // Version 6 is newer than the installed 5, so it is downloaded and nothing is started.
        DownloadHandler.startDownload(activity, offer(6));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
    }

    @Test
    public void startingAgainInstallsAFinishedFileAndDownloadsABrokenOrFailedOneAnew() throws Exception {
        DownloadHandler.startDownload(activity, offer(5));
        File apk = new File(DownloadDao.getInstance(app).queryBy("resurl", URL).getFilePath());

        // finished, but the file is no APK: it is deleted and downloaded again
        lastRequest().setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Files.write(apk.toPath(), "broken".getBytes());
        DownloadHandler.startDownload(activity, offer(5));
        assertFalse(apk.exists());
        assertEquals(2, shadowOf(downloadManager).getRequestCount());

        // A failed download is queued again, giving the third request.
        lastRequest().setStatus(DownloadManager.STATUS_FAILED);
        DownloadHandler.startDownload(activity, offer(5));
        assertEquals(3, shadowOf(downloadManager).getRequestCount());

        // finished and whole: installed without a new download
        lastRequest().setStatus(DownloadManager.STATUS_SUCCESSFUL);
        writeApk(apk);
        DownloadHandler.startDownload(activity, offer(5));
        assertEquals(3, shadowOf(downloadManager).getRequestCount());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    private static AdEntity offer(int version) {
        // The ad id "ad1" is the one the reports are checked for, URL is the download address, and
        // version is the only argument that changes between offers.
        return new AdEntity("com.example.offered", "ad1", "Offered", 1, URL, version, null, null);
    }

    private ShadowDownloadManager.ShadowRequest lastRequest() {
        // Read from the record each time, so it follows the id of the latest queued request.
        String id = DownloadDao.getInstance(app).queryBy("resurl", URL).getDownloadId();
        return shadowOf(shadowOf(downloadManager).getRequest(Long.parseLong(id)));
    }

    private static void writeApk(File to) throws Exception {
        // Writes the decoded APK bytes, the file the handler accepts as a finished download.
        Files.write(to.toPath(), Base64.getDecoder().decode(APK));
    }
}
