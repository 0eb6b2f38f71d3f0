/*
 * Runs when the alarm set by MasterReminderScheduler.scheduleDate fires and hands off straight
 * away to BootCompleteJobService, enqueuing work with an empty intent and doing nothing else
 * itself.
 */
package ru.dalvetix.smsautomator.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.dalvetix.smsautomator.scheduler.boot.BootCompleteJobService;
import ru.dalvetix.smsautomator.scheduler.utils.CustomLogger;

public class ReminderSendAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		CustomLogger.getInstance().writeString("SmsNotificationsManager", "notification receiver alarm");
		//alarm triggers this.
		BootCompleteJobService.enqueueWork(context, new Intent());
	}

}
