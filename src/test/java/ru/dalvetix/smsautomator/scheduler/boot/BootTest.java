/*
 * Checks the boot path end to end under Robolectric: a boot-completed broadcast must enqueue a job
 * for BootCompleteJobService, and running that job's work must mark an overdue SMS sent and set an
 * exact alarm for the next pending one. The job's work runs on a second thread while the test
 * thread polls for the alarm, then joins the job.
 */
package ru.dalvetix.smsautomator.scheduler.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.dalvetix.smsautomator.TestSupport;
import ru.dalvetix.smsautomator.scheduler.SchedulerTest;
import ru.dalvetix.smsscheduling.model.SmsNotification;
import ru.dalvetix.smsscheduling.model.SmsNotification.Mode;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootEnqueuesTheJobWhichSendsDueSmsAndSetsTheNextAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.setUpPhone();
        // Lets the shadow AlarmManager report that exact alarms may be scheduled before the
        // service asks.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        long now = System.currentTimeMillis();
        // One hour overdue at boot; the "next" SMS is two hours ahead, so its firing time is the
        // alarm expected at the end.
        SchedulerTest.schedule("due", Mode.notification, now - 3600_000L, false);
        SmsNotification next = SchedulerTest.schedule("next", Mode.auto, now + 7200_000L, false);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the broadcast reaches its receiver before the pending jobs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(BootCompleteJobService.class.getName(), jobs.get(0).getService().getClassName());

        BootCompleteJobService service = Robolectric.buildService(BootCompleteJobService.class).create().get();
        // The work runs away from the test thread, which meanwhile waits for an alarm to appear
        // and then gives the job up to ten seconds to end.
        Thread job = new Thread(() -> service.onHandleWork(new Intent()));
        job.start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        TestSupport.await(() -> alarms.peekNextScheduledAlarm() != null);
        job.join(10000);

        assertTrue(SchedulerTest.stored("due").sent);
        // The alarm must be for the later SMS, not for the one already due.
        assertEquals(next.getFiringTime().getTime(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}
