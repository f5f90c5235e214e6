package com.galrovel.android.sdk.zplayad.download;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.galrovel.android.sdk.zplayad.common.config.ConfigStore;
import com.galrovel.android.sdk.zplayad.common.db.DownloadDao;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.entity.DownloadRecord;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** APK download and install through the system DownloadManager; the event reports go to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {

    private static final String URL = "http://dl.example/offered.apk";
    /** A minimal APK of package com.example.offered, versionCode 5 (aapt package -M with only a manifest). */
    private static final String APK = "UEsDBBQAAgAIAAAAIQDFvYC3TQEAAAQDAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWSzU4CMRSFT5kBRtAEIwt/X8DFjLrTldG9"
            + "MTFxaUL4ESLgZAaNS5c+BI/gQ7nwGdzq11IUMCTa5nDLd09vbycNFCkMJKNdhQVpTT/jcma9jU7RI3pBb+gdfaB9I92gDI3RK6ri"
            + "bCtTrp7uNdQ5vy2ItK4m64FSMn3IFfxO13NuaesPrmnNoRo4be0yqyEsI9Mj0pu6GjFTnShh5tTt4h3gzBUv+GN/agJPOS8h08aX"
            + "/Kord1oKb+Jr6Nadvwnp82+kDs6MSmd6cDdoLen9P3suvu8Zuf6H8I7rbwTb8L3HkCfnTN2Xi6Ed57N3sb2XdKgD+ERSQUc6Jj6b"
            + "SHXiTsGYrGhMjmRqdGjfh/TJ4KkotHvg4xluxwrrOrPkv0/oo81FUq3omZlhe9N6sm/G3kxB1edtnYpnFc/KxNUJc3t9nbm9wULP"
            + "097Mkrt8AVBLAQIXAxQAAgAIAAAAIQDFvYC3TQEAAAQDAAATAAAAAAAAAAAAIAC2gQAAAABBbmRyb2lkTWFuaWZlc3QueG1sUEsF"
            + "BgAAAAABAAEAQQAAAH4BAAAAAA==";

    private StubServer server;
    private Application app;
    private Activity activity;
    private DownloadManager downloadManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StubServer(0, null);
        server.start();
        ConfigStore.setValue(app, "reportUrl", "http://127.0.0.1:" + server.getPort() + "/event");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadIsEnqueuedRecordedAndInstalledWhenComplete() throws Exception {
        DownloadHandler.startDownload(activity, new AdEntity("com.example.offered", "ad1", "Offered", 1, URL, 5, null, null));

        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " " + Environment.getExternalStorageState());
        DownloadRecord record = DownloadDao.getInstance(app).queryBy("resurl", URL);
        File apk = new File(Environment.getExternalStorageDirectory(), ".galrovel/galrovelAD/apk/com.example.offered_5.apk");
        assertEquals(apk.getPath(), record.getFilePath());
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(Long.parseLong(record.getDownloadId()));
        assertEquals(URL, shadowOf(request).getUri().toString());
        assertEquals(apk.getPath(), shadowOf(request).getDestination().getPath());
        assertEquals("开始进行下载：com.example.offered_5.apk", ShadowToast.getTextOfLatestToast());

        // the system saves the file and announces the finished download
        writeApk(apk);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(record.getDownloadId())));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        System.out.println("install " + install.getData());
        record = DownloadDao.getInstance(app).queryBy("resurl", URL);
        assertEquals(2, record.getStatus());
        assertEquals("com.example.offered", record.getPackageName());
        System.out.println(AnalyticsTracker.getInstance().getEvents());
        waitForPosts(2);
        assertEquals(2, new JSONObject(server.getPosts().get(0).getBody()).getInt("event"));
        assertEquals(4, new JSONObject(server.getPosts().get(1).getBody()).getInt("event"));
    }

    private static void writeApk(File to) throws Exception {
        Files.write(to.toPath(), Base64.getDecoder().decode(APK));
    }

    private void waitForPosts(int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.getPosts().size() < count; i++) {
            Thread.sleep(20);
        }
    }
}
