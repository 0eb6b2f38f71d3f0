/*
 * Runs MasterReminderScheduler over rows stored straight through SmsApp.notifsDao and checks what
 * it does with each. Past-due auto SMS go to SmsManager and notification ones become a shown
 * reminder, while manual and external ones stay unsent. The alarm goes to the nearest future row
 * that is neither manual nor already sent. Radio reports come from TestSupport.radioReportsSent
 * and reminder taps from ReminderReceiver's PendingIntents. Results are read back with
 * awaitStored, because the work ends off the calling thread.
 */
package ru.dalvetix.smsautomator.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvetix.smsautomator.TestSupport.await;
import static ru.dalvetix.smsautomator.TestSupport.offMain;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.TestSupport;
import ru.dalvetix.smsautomator.data.system.SmsUtils;
import ru.dalvetix.smsautomator.scheduler.boot.BootCompleteJobService;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.SmsNotification;
import ru.dalvetix.smsscheduling.model.SmsNotification.Mode;

/** The scheduler as SmsApp starts it, with the host's SmsManager, AlarmManager and JobScheduler. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    /**
     * One hour in milliseconds. Due times are an hour or more from now, so rounding down to the
     * minute cannot move them across the present.
     */
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpPhone();
        // Grants exact alarms, which the alarm checks need.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** Stores an SMS due at that moment (to the minute) and returns it as stored. */
    public static SmsNotification schedule(String sourceId, Mode mode, long firesAt, boolean sent) throws Exception {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(firesAt);
        SmsNotification sms = new SmsNotification();
        sms.sourceId = sourceId;
        sms.phone = "8 (912) 345-67-89";
        sms.text = "text of " + sourceId;
        sms.mode = mode;
        sms.sent = sent;
        // Midnight of that day; the time of day goes into time.
        sms.date = Utils.calendarStartOfDay(at).getTime();
        // Minutes become the fraction and seconds are dropped: 14:45:30 gives 14.75, so the SMS is
        // due at 14:45, up to a minute before firesAt.
        sms.time = at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) / 60f;
        offMain(() -> {
            // Inserted as is, without going through the service, so mode and sent are exactly as
            // given.
            SmsApp.notifsDao.insertSync(sms);
            return null;
        });
        // Read back so the caller gets the row with its database uid.
        return stored(sourceId);
    }

    public static SmsNotification stored(String sourceId) throws Exception {
        return offMain(() -> SmsApp.notifsDao.getBySourceIdSync(sourceId));
    }

    private static void awaitStored(String sourceId, java.util.function.Predicate<SmsNotification> condition) throws Exception {
        await(() -> {
            try {
                return condition.test(stored(sourceId));
            } catch (Exception e) {
                // BooleanSupplier cannot throw a checked exception, so a failed read is rethrown
                // unchecked and fails the wait.
                throw new RuntimeException(e);
            }
        });
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private List<Notification> shownNotifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void dueSmsAreSentOrShownAndMarkedSentOthersAreLeftAlone() throws Exception {
        long now = System.currentTimeMillis();
        // Four past-due rows, one per mode, plus one future auto row.
        schedule("auto", Mode.auto, now - HOUR, false);
        schedule("reminder", Mode.notification, now - HOUR, false);
        schedule("manual", Mode.manual, now - HOUR, false);
        schedule("external", Mode.external, now - HOUR, false);
        schedule("future", Mode.auto, now + 2 * HOUR, false);

        MasterReminderScheduler.getInstance().maintainSendNotifications();
        // auto and reminder are both expected to be marked sent with no radio report.
        awaitStored("reminder", sms -> sms.sent);
        awaitStored("auto", sms -> sms.sent);

        SmsManager smsManager = SmsManager.getDefault();
        assertEquals(Utils.normalizePhone("8 (912) 345-67-89"), shadowOf(smsManager).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("text of auto", shadowOf(smsManager).getLastSentTextMessageParams().getText());
        List<Notification> shown = shownNotifications();
        // A single notification, because only the notification-mode SMS shows one.
        assertEquals(1, shown.size());
        assertEquals(MasterReminderScheduler.NOTIFICATION_CHANNEL, shown.get(0).getChannelId());
        assertEquals("SMS reminder", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Time to send: text of reminder", shadowOf(shown.get(0)).getContentText().toString());
        // Although past due, the manual and external rows stay unsent.
        assertFalse(stored("manual").sent);
        assertFalse(stored("external").sent);
        assertFalse(stored("future").sent);
    }

    @Test
    public void theAlarmIsSetAtTheNearestFutureSmsAndRunsTheSchedulerAgain() throws Exception {
        long now = System.currentTimeMillis();
        // Only later and nearest qualify: manual is skipped, sent is already sent and past is
        // behind now. So nearest, two hours ahead, wins over later at five hours.
        schedule("later", Mode.auto, now + 5 * HOUR, false);
        SmsNotification nearest = schedule("nearest", Mode.notification, now + 2 * HOUR, false);
        schedule("manual", Mode.manual, now + HOUR, false);
        schedule("sent", Mode.auto, now + HOUR, true);
        schedule("past", Mode.auto, now - HOUR, false);

        MasterReminderScheduler.getInstance().maintainSendNotifications();
        await(() -> alarms().peekNextScheduledAlarm() != null);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Compared with the stored row's firing time, which is already rounded to the minute.
        assertEquals(nearest.getFiringTime().getTime(), alarm.getTriggerAtMs());
        // Firing the alarm is expected to queue BootCompleteJobService, which runs the scheduler
        // again.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BootCompleteJobService.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void noAlarmWhenNothingIsAhead() throws Exception {
        schedule("manual", Mode.manual, System.currentTimeMillis() + HOUR, false);
        schedule("past", Mode.notification, System.currentTimeMillis() - HOUR, false);
        CountDownLatch done = new CountDownLatch(1);
        // Waits on the latch passed to this run before checking, so finding no alarm is a result,
        // not a race.
        MasterReminderScheduler.getInstance().maintainSendNotifications(done);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The past reminder is still shown and marked sent. No alarm is set, because the manual
        // row does not count.
        awaitStored("past", sms -> sms.sent);
        assertNull(alarms().peekNextScheduledAlarm());
    }


    @Test
    public void aReportedSendIsStoredInTheOutboxAndSavedSent() throws Exception {
        SmsNotification sms = schedule("s1", Mode.auto, System.currentTimeMillis() - HOUR, false);
        // Sent directly, without a scheduler run.
        MasterReminderScheduler.sendSmsNotification(app, sms);
        // Reports RESULT_OK on the last SMS's sent intent.
        TestSupport.radioReportsSent(Activity.RESULT_OK);
        awaitStored("s1", stored -> stored.sent);

        assertNull(stored("s1").error);
        // The text lands in the outbox of thread 1 only after the OK report.
        List<SmsUtils.SmsData> outbox = SmsUtils.getSmsWithThreadId(app, 1, 0);
        assertEquals(1, outbox.size());
        assertEquals("text of s1", outbox.get(0).getMsg());
        assertEquals(Telephony.Sms.MESSAGE_TYPE_OUTBOX, outbox.get(0).getType());
    }

    @Test
    public void eachRadioErrorIsSavedAsTheSmsError() throws Exception {
        // Four radio codes plus 99, which matches none of them and so maps to Unknown Error.
        int[] codes = {SmsManager.RESULT_ERROR_GENERIC_FAILURE, SmsManager.RESULT_ERROR_NO_SERVICE,
                SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_RADIO_OFF, 99};
        String[] errors = {"Generic Failure Error", "Error : No Service Available", "Error : Null PDU",
                "Error : Radio is off", "Unknown Error"};
        for (int i = 0; i < codes.length; i++) {
            // A new sourceId each round, so each report reaches its own row, since
            // radioReportsSent uses the last send.
            SmsNotification sms = schedule("e" + i, Mode.auto, System.currentTimeMillis() - HOUR, false);
            MasterReminderScheduler.sendSmsNotification(app, sms);
            TestSupport.radioReportsSent(codes[i]);
            // An error report also sets sent to true; only the error text tells the outcomes
            // apart.
            awaitStored("e" + i, stored -> stored.sent);
            assertEquals(errors[i], stored("e" + i).error);
        }
        // Failed sends leave no outbox message.
        assertTrue(SmsUtils.getSmsWithThreadId(app, 1, 0).isEmpty());
    }

    @Test
    public void tappingTheReminderMarksItUsedAndOpensTheSmsAppDismissingChangesNothing() throws Exception {
        // Both rows are already sent, as a shown reminder's row is.
        SmsNotification dismissed = schedule("r0", Mode.notification, System.currentTimeMillis() - HOUR, true);
        SmsNotification tapped = schedule("r1", Mode.notification, System.currentTimeMillis() - HOUR, true);

        // r0 is dismissed first; its intent must neither start an activity nor mark the row used.
        ReminderReceiver.getClosePendingIntent(app, dismissed).send();
        ReminderReceiver.getSmsSendPendingIntent(app, tapped).send();
        awaitStored("r1", stored -> stored.used);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, opened.getAction());
        // The opened address is the phone as stored, not normalized, unlike the address SmsManager
        // gets.
        assertEquals(Uri.parse("smsto:8 (912) 345-67-89"), opened.getData());
        assertEquals("text of r1", opened.getStringExtra("sms_body"));
        // Only one activity was started, because the dismissal started none.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(stored("r0").used);
    }

    @Test
    public void theReminderTapOrTheRadioReportOfAnSmsDeletedMeanwhileEndsQuietly() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Collects errors Rx could not deliver, so an error from reading a deleted row would show
        // up in this list.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            SmsNotification reminder = schedule("r", Mode.notification, System.currentTimeMillis() - HOUR, true);
            MasterReminderScheduler.sendSmsNotification(app, schedule("s", Mode.auto, System.currentTimeMillis() - HOUR, false));
            offMain(() -> {
                // Both rows are deleted after the reminder intent and the pending send were made
                // from them.
                SmsApp.notifsDao.deleteSync("r");
                SmsApp.notifsDao.deleteSync("s");
                return null;
            });

            ReminderReceiver.getSmsSendPendingIntent(app, reminder).send();
            TestSupport.radioReportsSent(Activity.RESULT_OK);
            for (int i = 0; i < 50; i++) { // nothing to wait for: let the reads of the deleted SMS end
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(List.of(), errors);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Restores Rx's default error handler so that later tests are not affected.
            RxJavaPlugins.reset();
        }
    }
}
