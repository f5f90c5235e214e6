/*
 * Pushes finished workout plans into Google Fit as sessions, each with a calories data set.
 * onCreate checks the network and builds a GoogleApiClient; once it connects, a background thread
 * inserts each plan that ended after the stored "google_fit_last_update_time" watermark, advancing
 * that watermark after each accepted insert. The worker sends one outcome to messageHandler, which
 * runs on the thread that created the service. The handler logs it, posts a retry notification on
 * failure, disconnects the client and stops the service, so each start makes one sync pass and
 * then ends itself.
 */
package com.dralavia.thirtydayfitnesschallenge.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.cc.promote.util.NetworkChecker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.SettingsStore;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitService extends Service {

    /**
     * Used as the session name, the session description and the data source name, so every
     * inserted session carries the same label.
     */
    private final String sessionName = "30 day fit";

    /**
     * Built in connectFit and read by the worker thread and by messageHandler; it stays null when
     * onCreate stops early for lack of network.
     */
    private GoogleApiClient fitClient = null;

    /**
     * Outcome codes sent by the worker thread or the connection callbacks; each one ends the
     * service in handleMessage.
     */
    private final int MSG_SYNC_SUCCESS = 1;
    private final int MSG_SYNC_FAILED = 2;
    private final int MSG_NO_DATA = 3;
    private final int MSG_CONNECT_FAILED = 4;
    /**
     * Created without a Looper, so it binds to the thread that constructs the service, and the
     * worker thread's results are handled there, where the Toast is shown and the service is
     * stopped.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SYNC_SUCCESS:
                    ErrorLogger.logEvent(GoogleFitService.this, "GoogleFitService", "同步成功", "");
                    Toast.makeText(GoogleFitService.this, getString(R.string.sync_success), Toast.LENGTH_LONG).show();
                    break;
                case MSG_SYNC_FAILED:
                case MSG_CONNECT_FAILED:
                    // Both failure codes share the notification below and differ only in the
                    // logged event.
                    if (msg.what == MSG_SYNC_FAILED) {
                        ErrorLogger.logEvent(GoogleFitService.this, "GoogleFitService", "同步失败", "");
                    } else if (msg.what == MSG_CONNECT_FAILED) {
                        ErrorLogger.logEvent(GoogleFitService.this, "GoogleFitService", "连接失败", "");
                    }
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(GoogleFitService.this);
                    Intent intent = new Intent();
                    intent.setAction("com.dralavia.thirtydayfitnesschallenge.googlefit");
                    // The broadcast carries the action ClickReceiver listens for, so tapping the
                    // notification can restart this service; request code 0 with
                    // FLAG_UPDATE_CURRENT reuses one PendingIntent across failures.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(GoogleFitService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setSmallIcon(R.drawable.ic_nofitication);
                    builder.setAutoCancel(true);
                    builder.setContentTitle(getString(R.string.app_name));
                    builder.setContentText(getString(R.string.sync_failed));
                    builder.setContentIntent(pendingIntent);
                    Notification notification = builder.build();
                    // A fixed id of 2 makes a later failure replace the earlier notification
                    // instead of stacking a second one.
                    notificationManager.notify(2, notification);
                    break;
                case MSG_NO_DATA:
                    ErrorLogger.logEvent(GoogleFitService.this, "GoogleFitService", "结束", "没有数据需要同步");
                    break;
            }
            // Every outcome reaches this point, so the client is released and the service stops
            // after a single message; a client that never connected skips the disconnect.
            if (fitClient != null && fitClient.isConnected()) {
                fitClient.disconnect();
            }
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a network the service stops at once and no client is built.
        if (NetworkChecker.isNetworkAvailable(this)) {
            connectFit();
        } else {
            ErrorLogger.logEvent(this, "GoogleFitService", "结束", "没有网络");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface; the service only works when started.
        return null;
    }

    /**
     * Requests the sessions and history APIs with activity-write and body-write scopes; the actual
     * writing waits for onConnected.
     */
    private void connectFit() {
        GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this);
        googleApiClientBuilder.addApi(Fitness.SESSIONS_API);
        googleApiClientBuilder.addScope(new Scope(Scopes.FITNESS_ACTIVITY_WRITE));

        googleApiClientBuilder.addApi(Fitness.HISTORY_API);
        googleApiClientBuilder.addScope(new Scope(Scopes.FITNESS_BODY_WRITE));

        googleApiClientBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                // Records that authorisation succeeded before the sync starts.
                SettingsStore.putBoolean(GoogleFitService.this, "google_fit_authed", true);
                insertFitnessData();
            }

            @Override
            public void onConnectionSuspended(int i) {
                // A suspension during the sync is treated like a failed connection, which stops
                // the service and shows the retry notification.
                messageHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
            }
        });
        googleApiClientBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                // A failure that offers a resolution clears the stored authorised flag; any
                // failure still ends the run.
                if (connectionResult.hasResolution()) {
                    SettingsStore.putBoolean(GoogleFitService.this, "google_fit_authed", false);
                }
                messageHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
            }
        });
        fitClient = googleApiClientBuilder.build();
        fitClient.connect();
    }

    /**
     * 数据插入fit
     *
     */
    private void insertFitnessData() {
        // Runs off the main thread because each insert below blocks in await for up to a minute.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The watermark is the end time, in milliseconds, of the last plan Google Fit
                    // accepted, or 0 if none has been synced yet.
                    long lastEndTimeInMills = SettingsStore.getLong(GoogleFitService.this, "google_fit_last_update_time", 0l);

                    boolean isSucceed = true;
                    boolean hasData = false;
                    List<PlanInfo> planInfos = ThirtyDayManager.getInstance(getApplicationContext()).getPlanList(true);
                    for (PlanInfo info : planInfos) {
                        // A plan is sent only if it ends after the watermark and has a positive
                        // duration. The watermark moves inside the loop, so a plan ending earlier
                        // than one already synced in this pass is skipped. Example: with watermark
                        // 150 and plans ending at 100, 200 and 300, only 200 and 300 are sent.
                        if (info.getEndTime() > lastEndTimeInMills && info.getEndTime() > info.getStartTime()) {
                            hasData = true;
                            Session.Builder builder = new Session.Builder();
                            builder.setActivity(FitnessActivities.CALISTHENICS);
                            builder.setDescription(sessionName);
                            builder.setStartTime(info.getStartTime(), TimeUnit.MILLISECONDS);
                            builder.setName(sessionName);
                            // The plan's end time doubles as the session identifier, so a plan
                            // ending at 90000 gets "90000".
                            builder.setIdentifier(info.getEndTime() + "");
                            builder.setEndTime(info.getEndTime(), TimeUnit.MILLISECONDS);
                            Session session = builder.build();

                            // One data set holding a single calories point that spans the plan's
                            // start to end.
                            DataSet dataSet = DataSet.create(
                                    new DataSource.Builder()
                                            .setAppPackageName(getPackageName())
                                            .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                                            .setName(sessionName)
                                            .setType(0)
                                            .build());
                            DataPoint dataPoint = dataSet.createDataPoint();
                            dataPoint.setTimestamp(info.getEndTime(), TimeUnit.MILLISECONDS);
                            dataPoint.setTimeInterval(info.getStartTime(), info.getEndTime(), TimeUnit.MILLISECONDS);
                            dataPoint.getValue(Field.FIELD_CALORIES).setFloat((float) info.getCalories(GoogleFitService.this));
                            dataSet.add(dataPoint);

                            SessionInsertRequest.Builder insertBuilder = new SessionInsertRequest.Builder();
                            insertBuilder.setSession(session)
                                    .addDataSet(dataSet);
                            SessionInsertRequest request = insertBuilder.build();
                            PendingResult<Status> result = Fitness.SessionsApi.insertSession(fitClient, request);
                            // Blocks the worker thread; a timeout yields a status that is not a
                            // success, which counts as a failure.
                            Status status = result.await(1, TimeUnit.MINUTES);

                            // Each accepted insert is saved right away, so progress survives a
                            // later failure. Continuing the example, if 200 succeeds and 300
                            // fails, the watermark stays at 200 and the next run retries 300.
                            if (status.isSuccess()) {
                                lastEndTimeInMills = info.getEndTime();
                                SettingsStore.putLong(GoogleFitService.this, "google_fit_last_update_time", lastEndTimeInMills);

                            } else {
                                // Stops at the first rejected plan; continuing would let a later
                                // success move the watermark past it.
                                isSucceed = false;
                                break;
                            }
                        }
                    }
                    // When no plan qualified, no insert was attempted and no notification is
                    // shown.
                    if (!hasData) {
                        messageHandler.sendEmptyMessage(MSG_NO_DATA);
                    } else if (isSucceed) {
                        messageHandler.sendEmptyMessage(MSG_SYNC_SUCCESS);
                    } else {
                        messageHandler.sendEmptyMessage(MSG_SYNC_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception is logged and reported as a failed sync, so the handler still
                    // disconnects the client and stops the service.
                    ErrorLogger.logError(GoogleFitService.this, "Exception-insertFitnessData", e, false);
                    messageHandler.sendEmptyMessage(MSG_SYNC_FAILED);
                }
            }
        }).start();
    }

}
