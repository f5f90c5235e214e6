/*
 * Builds and removes the reminder notification, and schedules the ten-minute snooze. The
 * notification always uses id 0, so a new one replaces the old one. Its two actions send a snooze
 * broadcast to Receiver or open the reminder settings screen. The snooze posts a reminder
 * broadcast on a request code above the range used by ReminderManager.
 */
package com.dralavia.thirtydayfitnesschallenge.utils.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.activity.SettingReminder;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.cylalor.thirtydaylib.support.Clock;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.SettingsStore;

import java.util.Calendar;

public class ReminderNotifier {

    private Context context;

    public ReminderNotifier(Context context) {
        this.context = context;
    }

    public void showNotification() {

        NotificationManager nm = (NotificationManager) this.context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent i = new Intent(context, MainTabActivity.class);
        // This flag opens MainTabActivity in a way that marks the launch as coming from the
        // reminder.
        i.putExtra(MainTabActivity.EXTRA_FRESH_START, false);
        i.putExtra("from_notification", true) ;
        NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each notification.
        PendingIntent intent = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.ic_nofitication);
        builder.setContentTitle(context.getString(R.string.app_name));
        inboxStyle.setBigContentTitle(context.getString(R.string.app_name));



        String locale = context.getResources().getConfiguration().locale.getLanguage();
        int testFlag = AppPreferences.getIntValue(context,"test_flag", -1);
        String text;
        // The test text is used only when test_flag is 1 and the language is en, ru, pt or es;
        // every other case uses the standard text.
        if (testFlag ==1 && !TextUtils.isEmpty(locale) && (TextUtils.equals(locale.toLowerCase(), "en")
                || TextUtils.equals(locale.toLowerCase(), "ru")
                || TextUtils.equals(locale.toLowerCase(), "pt")
                || TextUtils.equals(locale.toLowerCase(), "es"))) {
            text = context.getString(R.string.notification_text_test);
        } else {
            text = context.getString(R.string.notification_text);
        }
        long lastTime = SettingsStore.getLong(context, "last_exercise_time", 0L);
        if (lastTime > 0) {
            int diffDays = Clock.daysBetween(lastTime, System.currentTimeMillis());
            // A gap of three or more days replaces either text with one that includes the count,
            // for example 4 for four days since the last exercise.
            if (diffDays >= 3) {
                text = context.getString(R.string.notification_text_by_day, diffDays);
            }
        }
        inboxStyle.bigText(text);
        builder.setStyle(inboxStyle);
        builder.setContentText(text);

        // DEFAULT_ALL uses the system default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(intent);

        String action_snooze = "com.dralavia.thirtydayfitnesschallenge.reminder.later";
        Intent intentSnoozeRemind = new Intent();
        intentSnoozeRemind.setAction(action_snooze);
        intentSnoozeRemind.putExtra("id", 2048);
        // This uses the same code, 2048, as the first reminder alarm, but the ".later" action is
        // different, so the two PendingIntents do not match.
        PendingIntent pendingIntentSnoozeRemind = PendingIntent.getBroadcast(context,
                2048, intentSnoozeRemind,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentSetting = new Intent(context, SettingReminder.class);
        intentSetting.putExtra("id", 2049);
        intentSetting.putExtra("from_notification", true);
        PendingIntent pendingIntentSetting = PendingIntent.getActivity(context,
                2049, intentSetting, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(0, context.getString(R.string.snooze), pendingIntentSnoozeRemind);
        builder.addAction(0, context.getString(R.string.setting), pendingIntentSetting);

        builder.setPriority(Notification.PRIORITY_HIGH);
        // A fixed id of 0 means cancelNotification and snoozeReminder can remove this
        // notification.
        nm.notify(0, builder.build());

        ErrorLogger.logEvent(context, "提醒", "显示提醒" + locale, "是否是实验版本"+ testFlag);
    }

    public void cancelAllNotifications() {
        try {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification() {
        try {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes only the reminder notification, unlike cancelAllNotifications.
            nm.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void snoozeReminder() {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is removed first, so a snooze tap clears it right away.
        nm.cancel(0);
        // trigger 10 min later
        long triggerTime = Calendar.getInstance().getTimeInMillis() + 10 * 60 * 1000;

        Intent intent = new Intent();
        intent.setAction("com.dralavia.thirtydayfitnesschallenge.reminder");
        intent.putExtra("id", 2048);
        // The code is "reminders_num" + 2049. With 3 reminders, that is 2052, above 2048 to 2050,
        // so refreshAlarms does not cancel the snooze while the count stays the same.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                SettingsStore.getIntCompat(context,
                        "reminders_num", 1) + 2048 + 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // When the snooze fires, it sends the normal reminder action, which passes the
        // "remind_day" check in Receiver again.
        am.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

}
