package com.dralavia.thirtydayfitnesschallenge.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cylalor.thirtydaylib.db.WorkoutDao;
import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.google.android.gms.fitness.SessionsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void refusedSyncPostsTheNotificationWhoseTapRetries() throws Exception {
        SessionsApi.clearInsertedSessions();
        long first = System.currentTimeMillis() - 7200000L;
        long second = first + 3600000L;
        WorkoutDao.saveRecord(app, new PlanInfo(first, first, 600000L, 1, 0, 0));
        WorkoutDao.saveRecord(app, new PlanInfo(second, second, 600000L, 1, 0, 1));
        SettingsStore.putLong2(app, "google_fit_last_update_time", first);
        sync();
        assertEquals(1, SessionsApi.getInsertedSessions().size());
        assertEquals(String.valueOf(second), SessionsApi.getInsertedSessions().get(0).getSession().getIdentifier());
        assertEquals(second, (long) SettingsStore.getLong2(app, "google_fit_last_update_time", 0L));
        assertNull(shadowOf(notifications).getNotification(2));

        // From an older mark the first plan goes, then the stored session is refused: the mark stops there
        SettingsStore.putLong2(app, "google_fit_last_update_time", 0L);
        sync();
        assertEquals(2, SessionsApi.getInsertedSessions().size());
        assertEquals(first, (long) SettingsStore.getLong2(app, "google_fit_last_update_time", 0L));
        Notification failed = shadowOf(notifications).getNotification(2);
        assertEquals(app.getString(R.string.sync_failed),
                failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A tap asks the receiver, which starts the sync again
        shadowOf(app).clearStartedServices();
        failed.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(GoogleFitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Without a network it ends at once
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingsStore.putLong2(app, "google_fit_last_update_time", 0L);
        GoogleFitService service = Robolectric.buildService(GoogleFitService.class).create().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(2, SessionsApi.getInsertedSessions().size());
    }

    /** Runs the sync service until it stops itself; its upload works on a thread of its own. */
    private static void sync() throws Exception {
        GoogleFitService service = Robolectric.buildService(GoogleFitService.class, new Intent()).create().get();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        ShadowLooper.idleMainLooper();
        while (!shadowOf(service).isStoppedBySelf()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }
}
