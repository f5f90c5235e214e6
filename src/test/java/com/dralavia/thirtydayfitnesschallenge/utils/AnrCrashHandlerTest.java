/*
 * Checks the uncaught-exception handler the app installs. A crash is encrypted and posted as a
 * report, may switch ads off, and is then passed on to the handler that was the default before. A
 * recording handler takes the platform's place for the whole class, and each test's app wraps it.
 * The stub server receives the posts because the JVM proxy properties point at it. The crash
 * counter kept in preferences and the ads flag are read back after each crash.
 */
package com.dralavia.thirtydayfitnesschallenge.utils;

import android.app.Application;

import com.cylalor.thirtydaylib.support.Md5Hasher;
import com.cylalor.thirtydaylib.support.ads.AdmobConfig;
import com.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Crashes go through the handler App installs; reports reach the stub server through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class AnrCrashHandlerTest {

    /** Stands in for the platform's default handler, which App's handler hands each crash on to. */
    private static final List<Throwable> handedOn = new ArrayList<Throwable>();
    /**
     * Records each throwable it gets, so a test can check that the crash was passed on and that it
     * is the very same object.
     */
    private static final Thread.UncaughtExceptionHandler platform = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            handedOn.add(e);
        }
    };
    /**
     * The default handler found before the class ran; restore puts it back so later test classes
     * see it again.
     */
    private static Thread.UncaughtExceptionHandler before;

    private StubServer server;
    private Application app;

    @BeforeClass
    public static void installPlatformHandler() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(platform);
    }

    @AfterClass
    public static void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        handedOn.clear();
        server = new StubServer(0, null);
        server.start();
        // With these properties a plain http connection to any host goes through the stub, which
        // is why the post's URI is the full report address rather than a path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
        // the next test's App wraps the platform handler again
        Thread.setDefaultUncaughtExceptionHandler(platform);
    }

    @Test
    public void crashOnAThreadIsReportedTurnsAdsOffAndIsHandedOn() throws Exception {
        // A NullPointerException whose only frame lies in the ad view class, the case that
        // switches ads off here.
        final NullPointerException crash = crash(new NullPointerException("no ad view"), "com.google.android.gms.ads.AdView", "loadAd", 40);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        }, "loader");
        thread.start();
        // The uncaught handler runs on the dying thread before it ends, so after join the post and
        // the hand-on have both happened.
        thread.join();

        assertEquals(1, server.getPosts().size());
        StubServer.Post post = server.getPosts().get(0);
        assertEquals("http://reports.example/errorreport_30days.php", post.getUri());
        String report = decrypt(post.getBody());
        assertTrue(report, report.startsWith("Exception:uncatched\n"));
        assertTrue(report, report.contains("java.lang.NullPointerException: no ad view"));
        // The report closes with the count and then the id from getAnrUuid, with a blank line
        // between them.
        assertTrue(report, report.endsWith("ErrorCount: 1\n\n" + AnrCrashHandler.getAnrUuid(app)));
        assertTrue(AdmobConfig.isAdmobDisabled(app));
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
    }

    @Test
    public void adsTurnOffOnlyForCrashesFromAdCodeAndEveryCrashIsCounted() throws Exception {
        assertFalse(disablesAds("main", crash(new NullPointerException(), "com.dralavia.thirtydayfitnesschallenge.MainTabActivity", "onCreate", 10)));
        assertFalse(disablesAds("main", crash(new IllegalStateException(), "com.google.android.gms.ads.AdView", "loadAd", 40)));
        assertFalse(disablesAds("main", crash(new NullPointerException(), "com.google.android.gms.internal.zo", "a", 171)));
        assertTrue(disablesAds("main", crash(new NullPointerException(), "com.google.android.gms.internal.zo", "a", 172)));
        assertTrue(disablesAds("main", crash(new NullPointerException(), "android.webkit.WebViewFactory", "getProvider", 5)));
        // No frame is set here: the message alone decides, and only the one naming READ_GSERVICES
        // turns ads off.
        assertTrue(disablesAds("main", new SecurityException("Permission denial: requires READ_GSERVICES")));
        assertFalse(disablesAds("main", new SecurityException("Permission denial: requires CAMERA")));
        // A plain IllegalStateException with no frame turns ads off here through the thread name
        // alone.
        assertTrue(disablesAds("AdWorker(Default) #1", new IllegalStateException()));

        // the first crash sets the tracker to 1000, each later one adds 1; the note counts from the value before
        assertEquals(8, handedOn.size());
        // Eight crashes: the first sets 1000 and seven more make 1007; the second post notes 1001
        // (1000 plus one) and the eighth 1007 (1006 plus one).
        assertEquals(1007, AnrCrashHandler.getPrefs(app).getInt("anr_tracker", 0));
        assertTrue(decrypt(server.getPosts().get(1).getBody()).contains("ErrorCount: 1001\n"));
        assertTrue(decrypt(server.getPosts().get(7).getBody()).contains("ErrorCount: 1007\n"));
    }

    private boolean disablesAds(String threadName, Throwable crash) {
        // Only the ads flag is cleared between cases; the crash counter is kept, which the count
        // checks below rely on.
        app.getSharedPreferences("td_ads", 0).edit().clear().commit();
        // Calls the installed default handler directly; the Thread is never started and only
        // carries the name the handler may check.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(threadName), crash);
        return AdmobConfig.isAdmobDisabled(app);
    }

    private static <T extends Throwable> T crash(T crash, String className, String method, int line) {
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, method, className + ".java", line)});
        return crash;
    }

    /** The form body is to=..&version=..&data=hex(AES(report)) under the key ErrorReporter derives. */
    private static String decrypt(String body) throws Exception {
        assertTrue(body, body.startsWith("to=reports%40mail.example&version=1&data="));
        // Six is the length of "&data=", so hex holds just the cipher text, two hex digits per
        // byte.
        String hex = body.substring(body.indexOf("&data=") + 6);
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The key is the first 16 hex characters of the MD5 digest, taken as 16 ASCII bytes, which
        // makes an AES-128 key.
        String key = new Md5Hasher().md5("email=reports@mail.example").substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(data), "UTF-8");
    }
}
