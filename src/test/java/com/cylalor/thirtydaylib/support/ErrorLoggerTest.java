/*
 * Checks that ErrorLogger sends events and errors to Google Analytics and posts fatal errors over
 * HTTP. The hits helper gathers recorded tracker hits whose field matches a value under one
 * tracking id. A local StubServer, set as the JVM's HTTP proxy, captures the crash-report post.
 * tearDown clears the proxy properties and stops the server, so later tests are not routed through
 * a stopped proxy.
 */
package com.cylalor.thirtydaylib.support;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ErrorLoggerTest {

    /**
     * Created inside the test; it stays null if the test fails before that point, hence the null
     * check in tearDown.
     */
    private StubServer server;

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Scans every tracker's hits and keeps those whose key field equals value and whose tracker
     * has the tracking id checked. It returns an empty list when nothing matches, so the callers'
     * get(0) then throws.
     */
    private static List<Map<String, String>> hits(Application app, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Tracker tracker : GoogleAnalytics.getInstance(app).getTrackers()) {
            for (Map<String, String> hit : tracker.getHits()) {
                // value.equals(hit.get(key)) rather than the reverse, so a hit without that key is
                // skipped instead of throwing NullPointerException.
                if (value.equals(hit.get(key)) && "UA-00000000-0".equals(tracker.getTrackingId())) {
                    found.add(hit);
                }
            }
        }
        return found;
    }

    /** Events go to analytics under App's id; an error goes to analytics and to the crash report endpoint. */
    @Test
    public void eventsAndErrorsAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the report endpoint is not here: the stub server takes its place as the proxy
        server = new StubServer(0, null);
        server.start();
        // Standard Java HTTP connections read these properties, so plain-http requests from this
        // JVM go to the stub.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        // The category, action and label passed in appear as the hit's category, action and label
        // fields.
        ErrorLogger.logEvent(app, "Workout", "finish", "day 3");
        Map<String, String> event = hits(app, "label", "day 3").get(0);
        assertEquals("Workout", event.get("category"));
        assertEquals("finish", event.get("action"));

        // fatal: the report is posted before logError returns
        ErrorLogger.logError(app, "App-getLevelData", new IllegalStateException("broken level"), true);
        // The description joins tag and message with a colon: "App-getLevelData" + ":" + "broken
        // level".
        Map<String, String> error = hits(app, "description", "App-getLevelData:broken level").get(0);
        assertEquals("exception", error.get("type"));
        assertEquals("true", error.get("fatal"));
        // Exactly one post reached the stub. Its form-encoded body starts with to= and holds a
        // data= field.
        assertEquals(1, server.getPosts().size());
        String body = server.getPosts().get(0).getBody();
        assertTrue(body, body.startsWith("to=") && body.contains("&data="));
    }
}
