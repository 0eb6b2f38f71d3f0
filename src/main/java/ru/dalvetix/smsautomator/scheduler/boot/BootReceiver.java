/*
 * Logs a received broadcast and queues the boot maintenance job. It does not check the intent's
 * action, so any broadcast routed here triggers the job.
 */
package ru.dalvetix.smsautomator.scheduler.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.dalvetix.smsautomator.scheduler.utils.CustomLogger;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CustomLogger.getInstance().writeString("SmsNotificationsManager", "boot complete received");
        BootCompleteJobService.enqueueWork(context, new Intent());
    }
}
