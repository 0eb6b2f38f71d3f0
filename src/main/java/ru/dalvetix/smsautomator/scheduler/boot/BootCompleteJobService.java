/*
 * Runs the reminder scheduler's maintenance once as queued background work, at boot or on request.
 * The work is queued under a fixed job id. onHandleWork hands the maintenance call to a Handler
 * and blocks until it finishes or two minutes pass.
 */
package ru.dalvetix.smsautomator.scheduler.boot;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.core.app.FixedJobIntentService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.dalvetix.smsautomator.scheduler.MasterReminderScheduler;

public class BootCompleteJobService extends FixedJobIntentService {
    private static final int JOB_ID = 1002;

    public static void handleBootComplete(Context context) {
        enqueueWork(context, new Intent());
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, BootCompleteJobService.class, JOB_ID, work);
    }

    /**
     * Created along with the service, so it posts to the looper of the thread that constructs the
     * service.
     */
    final Handler handler = new Handler();

    @Override
    protected void onHandleWork(Intent intent) {
        // Run the scheduler maintenance on the handler thread and wait for it to finish
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MasterReminderScheduler.getInstance().maintainSendNotifications();
                countDownLatch.countDown();
            }
        });
        try {
            // After the two-minute wait the work ends whether or not maintenance has finished; an
            // interrupt also ends it.
            countDownLatch.await(2, TimeUnit.MINUTES);
        } catch (InterruptedException ex) {
        }
    }
}
