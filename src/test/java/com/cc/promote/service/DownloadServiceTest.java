/*
 * Runs the ad-config update end to end against StubServer, which serves files from a temporary
 * folder on a loopback port. setUp writes four PNGs of different widths, starts the server and
 * points the app's ad_config_url preference at its config.json. Each test writes config.json from
 * the package resource with a chosen version and ad_type, launches StartActivity (which must start
 * DownloadService), runs the service until it stops itself, and then reads the results through
 * AdConfigStore. The second test also covers lost images, the update interval, a lower version and
 * a missing network.
 */
package com.cc.promote.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cc.promote.config.AdConfigStore;
import com.dralavia.thirtydayfitnesschallenge.activity.StartActivity;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad-config update that StartActivity starts at launch, against the loopback stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Width i + 1 makes img 1, exit 2, one 3 and two 4 pixels wide, so the byte comparison in
        // assertCached can tell the images apart.
        String[] images = {"img", "exit", "one", "two"};
        for (int i = 0; i < images.length; i++) {
            ImageIO.write(new BufferedImage(i + 1, 1, BufferedImage.TYPE_INT_RGB), "png",
                    new File(folder.getRoot(), images[i] + ".png"));
        }
        // Port 0 lets the server pick a free port, which getPort reads back to build base.
        server = new StubServer(0, folder.getRoot());
        server.start();
        base = "http://127.0.0.1:" + server.getPort() + "/";
        AppPreferences.setStringPref(app, "ad_config_url", base + "config.json");
    }

    @After
    public void tearDown() {
        // The server is stopped after each test so that none outlives it.
        server.stop();
    }

    @Test
    public void launchFetchesConfigStoresFieldsAndCachesImages() throws Exception {
        // Version 3 and ad_type 3 are the values read back below.
        serveConfig(3, 3);
        launch();

        assertEquals(3, AdConfigStore.getVersion(app));
        // Since serveConfig sets only version and ad_type, show 2 and the more-app link come from
        // the resource, with PORT replaced by this server's port.
        assertEquals(2, AdConfigStore.getShow(app));
        assertEquals(3, AdConfigStore.getAdType(app));
        assertEquals(base + "more.html", AdConfigStore.getMoreApp(app));
        // The next update is due 7 hours after the fetch, and the one-minute margin absorbs the
        // time taken by the launch and the service.
        long next = System.currentTimeMillis() + 7 * 3600000L;
        assertTrue(Math.abs(AdConfigStore.getDownloadTime(app) - next) < 60000);

        // Each stored path must name a file in the image directory whose bytes equal the PNG that
        // was served.
        JSONObject img = new JSONArray(AdConfigStore.getImageAd(app)).getJSONObject(0);
        assertCached(img.getString("imgurl"), "img.png");
        JSONObject exit = new JSONArray(AdConfigStore.getExitAd(app)).getJSONObject(0);
        assertCached(exit.getString("app_icon"), "exit.png");
        JSONArray self = new JSONArray(AdConfigStore.getSelfAds(app));
        assertCached(self.getJSONObject(0).getString("app_icon"), "one.png");
        assertCached(self.getJSONObject(1).getString("app_icon"), "two.png");
        assertEquals("Install", self.getJSONObject(1).getString("action"));
    }

    @Test
    public void failedImagesIntervalLowerVersionAndNoNetwork() throws Exception {
        serveConfig(3, 3);
        // Deleting these two served files makes their downloads fail.
        new File(folder.getRoot(), "img.png").delete();
        new File(folder.getRoot(), "two.png").delete();
        launch();
        // an image ad without its image is dropped; a self ad keeps its URL
        assertEquals("[]", AdConfigStore.getImageAd(app));
        assertEquals(base + "two.png", new JSONArray(AdConfigStore.getSelfAds(app)).getJSONObject(1).getString("app_icon"));

        // a launch within update_interval (7 h) starts no update
        Robolectric.buildActivity(StartActivity.class).setup();
        // No service is started, which shows that the interval held.
        assertNull(shadowOf(app).getNextStartedService());

        // Running the service directly skips the interval check, and the lower version 2 is not
        // applied: ad_type stays 3 instead of becoming 1.
        serveConfig(2, 1);
        runService(new Intent(app, DownloadService.class));
        assertEquals(3, AdConfigStore.getAdType(app));

        // With no active network, even the higher version 4 changes nothing, yet the service must
        // still stop itself, as runService requires.
        serveConfig(4, 1);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        runService(new Intent(app, DownloadService.class));
        assertEquals(3, AdConfigStore.getVersion(app));
        assertEquals(3, AdConfigStore.getAdType(app));
    }

    /** Launches the app; its ad-config update must have been started, and is run to its end. */
    private void launch() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        runService(started);
    }

    /** Runs the service as the system does and waits until its worker threads have stopped it. */
    private void runService(Intent intent) throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // Polls up to 500 times, each a 10 ms sleep plus a looper pass (about 5 s), for the
        // workers to stop the service.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void assertCached(String path, String served) throws Exception {
        File file = new File(path);
        // The cached file's parent directory must equal the image directory path exactly.
        assertEquals(AdConfigStore.getImageDir(app), file.getParent());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(folder.getRoot(), served).toPath()),
                Files.readAllBytes(file.toPath())));
    }

    /** Serves config.json (this package's test resource) with the given version and ad_type. */
    private void serveConfig(int version, int adType) throws Exception {
        // The resource holds PORT in its URLs, and replacing it with the live port makes the image
        // and more-app links reach this server.
        String text = new String(Files.readAllBytes(new File(getClass().getResource("config.json").toURI()).toPath()), "UTF-8");
        JSONObject config = new JSONObject(text.replace("PORT", "" + server.getPort()))
                .put("version", version).put("ad_type", adType);
        Files.write(new File(folder.getRoot(), "config.json").toPath(), config.toString().getBytes("UTF-8"));
    }
}
