/*
 * Drives timed SMS reminders stored through SmsApp.notifsDao. A single-thread executor runs
 * dispatchNotifications, which handles each unsent entry whose firing time has passed, and then
 * reschedule, which sets one alarm for the nearest future entry. Auto-mode entries are sent
 * through SmsSender, and the send result is written back to the database. Notification-mode
 * entries become system notifications whose taps and dismissals go to ReminderReceiver, while the
 * alarm itself is delivered to ReminderSendAlarmReceiver. The class is a process-wide singleton:
 * getInstance returns null until initInstance has created it.
 */
package ru.dalvetix.smsautomator.scheduler;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.room.rxjava3.EmptyResultSetException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.scheduler.utils.CustomLogger;
import ru.dalvetix.smsautomator.ui.MainActivity;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.SmsNotification;

public class MasterReminderScheduler {
    public static final String TAG = "MasterReminderScheduler";
    /**
     * Static counter for notification ids and request codes, starting at 1000. It is advanced by
     * showReminderSms, postTestNotification and getNextCurrentId, so successive calls get distinct
     * values within one process run.
     */
    private static int currentId = 1000;

    private static final String ACTION_ON_SMS_DELIVERED = "ru.dalvetix.sms.SmsNotificationsManager.SMS_DELIVERED";
    private static final String EXTRA_PHONE = "ru.dalvetix.sms.SmsNotificationsManager.SMS_SENT";
    private static final String ACTION_ON_SMS_SEND = "ru.dalvetix.sms.SmsNotificationsManager.SMS_SENT";

    /**
     * Fixed request code. With the same intent and FLAG_UPDATE_CURRENT, every scheduleDate call
     * gets the same PendingIntent, so AlarmManager replaces the earlier alarm and only one is
     * pending at a time.
     */
    private static final int SCHEDULE_REQUEST = 2824;
    public static final String EXTRA_NOTIFICATION_ID = "ru.dalvetix.MasterReminderScheduler.EXTRA_NOTIFICATION_ID";
    public static final String NOTIFICATION_CHANNEL = "ru.dalvetix.MasterReminderScheduler";

    /**
     * Context passed to initInstance, kept for the singleton's lifetime and used for system
     * services, strings and intents.
     */
    private Context context;
    private static MasterReminderScheduler instance;

    /**
     * A single worker thread makes queued dispatch-and-reschedule runs execute one after another
     * in submission order, never concurrently.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * On API 26 and later the channel must exist before notifications posted to
     * NOTIFICATION_CHANNEL can appear. It is created here with high importance, green lights and
     * the default notification sound.
     */
    private MasterReminderScheduler(Context context) {
        this.context = context;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The id of the channel.
            String id = NOTIFICATION_CHANNEL;
            CharSequence name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableLights(true);
            mChannel.setSound(defaultSoundUri, null);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public static void initInstance(Context context) {
        // Only the first call creates the instance; later calls keep the original context and do
        // nothing.
        if (instance == null) {
            instance = new MasterReminderScheduler(context);
        }
    }

    public static MasterReminderScheduler getInstance() {
        return instance;
    }

    /**
     * Обновляет/активирует расписание нотификаций. Определяет времена событий и проставляет будильники.
     */
    public void maintainSendNotifications() {
        // Dispatch runs before reschedule, so entries already due are marked sent first and
        // reschedule then sees only future times. A SecurityException is recorded to Crashlytics
        // and swallowed; when it comes from dispatch, reschedule is skipped for this run.
        Runnable runnable = () -> {
            try {
                dispatchNotifications();
                reschedule();
            } catch (SecurityException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        };
        executorService.execute(runnable);
    }

    public void maintainSendNotifications(CountDownLatch signalEnd) {
        // Same work as the no-argument form. The latch is counted down in finally, so a waiting
        // thread is released even when the run throws.
        Runnable runnable = () -> {
            try {
                dispatchNotifications();
                reschedule();
            } catch (SecurityException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                signalEnd.countDown();
            }
        };
        executorService.execute(runnable);
    }

    private void reschedule() {
        CustomLogger.getInstance().writeString(TAG, "rescheduling events");
        SmsNotification nextNotification = getClosestNotification();
        // With no future unsent entry no alarm call is made, so any alarm already set stays as it
        // was.
        if (nextNotification != null) {
            scheduleDate(nextNotification.getFiringTime());
            CustomLogger.getInstance().writeString(TAG, "notification scheduled: " + nextNotification);
        }
    }

    /**
     * Поставить будильник с бродкастом ReminderSendAlarmReceiver.class
     *
     * @param date   дата будильника
     */
    public void scheduleDate(Date date) {
        AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
        Intent targetIntent = new Intent(context, ReminderSendAlarmReceiver.class);
        targetIntent.setAction("ru.dalvetix.sms.SMS_TIME_ALARM");
        // Immutable broadcast aimed at ReminderSendAlarmReceiver. Because of SCHEDULE_REQUEST,
        // repeated calls replace the alarm rather than add one.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, SCHEDULE_REQUEST, targetIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // On API 23 and up an alarm-clock alarm is used, which fires at the exact time even in
        // idle mode. The second PendingIntent, request code 2825, opens MainActivity when the user
        // taps the alarm the system displays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent notificationIntent = new Intent();
            notificationIntent.setComponent(new ComponentName("ru.dalvetix.smsautomator", MainActivity.class.getName()));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2825, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(date.getTime(), pendingIntent);
            alarmManager.setAlarmClock(alarmClockInfo, broadcast);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), broadcast);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), broadcast);
        }

    }

    // --------------------------------------------------------------
    // dispatch notifications
    // --------------------------------------------------------------

    /**
     * Сработавшие события.
     * Отправляет или показывает наступившие нотификации и помечает их отправленными в БД. Не меняет расписание будильников.
     */
    public synchronized void dispatchNotifications() {
        List<SmsNotification> notifications = getNotificationsToSend();
        if (notifications != null) {
            CustomLogger.getInstance().writeString(TAG, "got " + notifications.size() + " notifications to send");
            for (SmsNotification notification : notifications) {
                // Entries already flagged sent are skipped and not written back.
                if (notification.sent) continue;
                // Auto mode sends the SMS and notification mode posts a reminder; any other mode
                // is only marked sent.
                if (notification.mode == SmsNotification.Mode.auto) {
                    sendSmsNotification(context, notification);
                } else if (notification.mode == SmsNotification.Mode.notification) {
                    showReminderSms(notification);
                }
                // The flag is saved synchronously right after the send starts, before any result
                // arrives. sendSmsNotification's callback later reloads the row and records the
                // error text, if any. That method returns at once for sent entries, so it must run
                // before this line.
                notification.sent = true;
                SmsApp.notifsDao.updateSync(notification);
            }
        }
    }

    /**
     * Показывает системное уведомление о сработавшем напоминании.
     *
     * @param notification нотификация
     */
    public void showReminderSms(SmsNotification notification) {
        CustomLogger.getInstance().writeString(TAG, "showing SMS notification: " + notification.getText());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Tapping broadcasts an ACTION_SHOW intent to ReminderReceiver and dismissing broadcasts
        // an ACTION_CLOSE one, both carrying this entry's uid.
        PendingIntent contentIntent = ReminderReceiver.getSmsSendPendingIntent(context, notification);
        String contentText = context.getString(R.string.notification_whatsapp_reminder_send) + notification.getText();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.notification_sms_reminder))
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSound(sound)
                .setLights(Color.GREEN, 3000, 3000)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setContentIntent(contentIntent)
                .setDeleteIntent(ReminderReceiver.getClosePendingIntent(context, notification));

        // Priority matters only below API 26; from API 26 the channel's importance applies.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        Notification mNotification = mBuilder.build();
        CustomLogger.getInstance().writeString(TAG, "notification shown SMS");
        // Post-increment gives each reminder its own notification id, for example 1000 then 1001,
        // so later reminders stack instead of replacing earlier ones.
        notificationManager.notify(currentId++, mNotification);
    }

    public void postTestNotification() {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one. The test notification appears 10000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The id of the channel.
                String id = NOTIFICATION_CHANNEL;
                CharSequence name = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setLightColor(Color.GREEN);
                    mChannel.enableLights(true);
                    mChannel.setSound(sound, null);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
                CharSequence tickerText = "test";

                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // currentId serves as the request code and is then advanced, so each test run gets
                // a separate PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(context, currentId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                currentId++;
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText("test")
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setLights(Color.GREEN, 3000, 3000)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(tickerText))
                        .setContentIntent(contentIntent);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder.setPriority(Notification.PRIORITY_HIGH);
                }

                Notification notification = mBuilder.build();
                // The fixed id 13454 means a new test notification replaces the previous one.
                mNotificationManager.notify(
                        13454,
                        notification);
            }
        }, 10000);
    }

    // -----------------------
    // find notifications
    // -----------------------

    private List<SmsNotification> getNotificationsToSend() {
        // Keeps unsent entries whose firing time is strictly earlier than now; an entry due
        // exactly now is left to getClosestNotification, which uses >=. With now at 10000 ms,
        // times 9999 and 10000 yield only the first.
        List<SmsNotification> sourceNotifications = SmsApp.notifsDao.getUnsent();
        List<SmsNotification> notifications = new ArrayList<>(sourceNotifications.size());
        for (SmsNotification notification : sourceNotifications) {
            if (notification.getFiringTime().getTime() < System.currentTimeMillis()) {
                notifications.add(notification);
            }
        }
        return notifications;
    }

    private SmsNotification getClosestNotification() {
        SmsNotification result = null;

        List<SmsNotification> notifications = SmsApp.notifsDao.getUnsent();
        if (!notifications.isEmpty()) {
            // The first pass stops at the first entry in list order whose firing time is now or
            // later. The second continues from that index and swaps in any later-listed entry that
            // is still in the future but sooner. For example, with times now+5 min, now-1 min and
            // now+2 min, pass one picks now+5, pass two swaps in now+2, and the past entry is
            // ignored.
            int index = 0;
            for (; index < notifications.size(); index++) {
                SmsNotification notification = notifications.get(index);
                if (notification.getFiringTime().getTime() >= System.currentTimeMillis()) {
                    result = notification;
                    break;
                }
            }
            if (result != null) {
                for (; index < notifications.size(); index++) {
                    SmsNotification notification = notifications.get(index);
                    if (notification.getFiringTime().getTime() >= System.currentTimeMillis()
                            && notification.getFiringTime().getTime() < result.getFiringTime().getTime()
                            ) {
                        result = notifications.get(index);
                    }
                }
            }
        }
        return result;
    }

    // -----------------------
    // sms notifications
    // -----------------------

    public static void sendSmsNotification(final Context context, SmsNotification notification) {
        // Returns without sending for null or already-sent entries.
        if (notification == null || notification.sent) return;

        final Intent intent = new Intent();
        // The uid travels in this intent extra so the result callback can reload the row by id
        // rather than rely on the in-memory object.
        intent.putExtra(MasterReminderScheduler.EXTRA_NOTIFICATION_ID, notification.getUid());

        CustomLogger.getInstance().writeString("SmsSender", "found notification: " + notification.toString());
        SmsSender.getInstance().sendSms(notification.getPhone(), notification.getText(), intent, new SmsSender.SmsResultListener() {

            @Override
            public void beforeSend() {
            }

            @Override
            public void onSmsResult(int requestId, int threadId, String errorText) {
                CustomLogger.getInstance().writeString("SmsSender", "onSmsResult");
                // -1 is the default when the extra is absent, and any negative id ends handling
                // with nothing saved.
                final int notificationId = intent.getIntExtra(MasterReminderScheduler.EXTRA_NOTIFICATION_ID, -1);
                if (notificationId < 0) return;
                CustomLogger.getInstance().writeString("SmsSender", "saving sent sms: " + notification.toString());
                // The row is reread from the database. onErrorComplete turns the empty-result
                // error for a deleted row into completion, so the lambda never runs for it.
                Utils.subscribe(SmsApp.notifsDao.getById(notificationId)
                        .onErrorComplete(e -> e instanceof EmptyResultSetException).toFlowable(), storedNotification -> {
                    if (storedNotification == null) {
                        return;
                    }
                    storedNotification.sent = true;
                    // An empty or null errorText counts as success and clears any stored error;
                    // otherwise the text is saved. In both cases the row ends marked sent.
                    if (TextUtils.isEmpty(errorText)) {
                        storedNotification.error = null;
                        Utils.subscribe(SmsApp.notifsDao.update(storedNotification), () -> {
                        });
                        CustomLogger.getInstance().writeString("SmsSender", "success handled sent for: " + notification.toString());
                    } else {
                        storedNotification.error = errorText;
                        Utils.subscribe(SmsApp.notifsDao.update(storedNotification), () -> {
                        });
                        CustomLogger.getInstance().writeString("SmsSender", "sent with error: " + notification.toString());
                    }
                });
            }
        });
    }

    public static int getNextCurrentId() {
        // Pre-increment: with currentId at 1000 this returns 1001 and leaves the counter at 1001.
        currentId++;
        return currentId;
    }

}
