/*
 * Schedules three reminder alarms, clears them, and turns each alarm broadcast into a notification
 * that opens the main activity. scheduleNotifications sets one alarm per stage id from 1 to 3,
 * using the id as both request code and extra. cancelNotifications rebuilds the same intents to
 * remove those alarms. onReceive posts a notification with a randomly chosen message under the
 * stage id.
 */
package android.misalix.fastspinner;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.notify.NotificationHelper;
import app.res.AppIcons;

public class MyReceiver extends BroadcastReceiver {

    /**
     * One entry is chosen at random for each notification's text.
     */
    public static String []MESSAGES = new String[] {
            "Tap here to play and have fun!",
            "Come back and play Fidget Spinner",
            "Fidget Spinner is always waiting here!",
            "Play Fidget Spinner and have a wonderful time!"
    };

    /**
     * Delay in hours for each stage id; the loops use ids 1 to 3, giving 2, 23 and 71 hours.
     */
    static int []DELAY_HOURS = new int[] {
            0, 2, 23, 71
    };

    public MyReceiver() {

    }

    public static void scheduleNotifications(Context context) {
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 1; i <= 3; i++) {
            int hours = getDelayHours(i);
            // For i = 3 this adds 71 * 3,600,000 = 255,600,000 ms, which fits in an int.
            long fire_time = (System.currentTimeMillis() + (hours * 3600000));
            Intent for_BR = new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName());
            for_BR.putExtra("id", i);
            // Request code i keeps the three alarms separate. Scheduling the same stage again
            // replaces its earlier alarm instead of adding one.
            PendingIntent alarm_intent = PendingIntent.getBroadcast(context, i, for_BR, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarm_manager.set(AlarmManager.RTC_WAKEUP, fire_time, alarm_intent);
            Log.i("Notification", "send notify id=" + i);
        }
    }

    public static void cancelNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notifications already shown; the loop below removes alarms not yet fired.
        mNotificationManager.cancelAll();
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 1; i <= 3; i++) {
            // must match the intent used in scheduleNotifications for the alarm to be removed
            Intent for_BR = new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName());
            for_BR.putExtra("id", i);
            PendingIntent alarm_intent = PendingIntent.getBroadcast(context, i, for_BR, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarm_manager.cancel(alarm_intent);
        }
    }

    static int getDelayHours(int stage_id) {
        // stage_id must be 0 to 3, or the array access throws.
        return DELAY_HOURS[stage_id];
    }

    /**
     * id is both the request code and the extra, so different ids give separate pending intents.
     */
    public static PendingIntent createPendingIntent(Context context, int id, int flags) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.class.getName());
        intent.putExtra("id", id);
        return PendingIntent.getActivity(context, id, intent, flags);
    }

    static String pickRandomMessage(int id) {
        int n = MESSAGES.length;
        // Math.random() is below 1, so for 4 messages a draw of 0.6 gives 2.4 and index 2, never
        // 4.
        int index = (int)(Math.random() * n);
        return MESSAGES[index];
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationHelper.Builder mBuilder = new NotificationHelper.Builder(context);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // An intent without the extra gets id 0. Posting under the stage id means a repeat of one
        // stage replaces its own notification, while different stages stay side by side.
        final int id = intent.getIntExtra("id", 0);
        // Tapping any of these notifications opens MainActivity through request code 0.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), flags);

        final String message = pickRandomMessage(id);
        mBuilder.setSmallIcon(AppIcons.smallIcon).setContentIntent(pendingIntent).setContentTitle("Fidget Spinner").setContentText(message);
        mNM.notify(id, mBuilder.build());
        Log.i("Notification", "onReceive");
	}

}
