/*
 * Handles taps on reminder notifications. The PendingIntents built here carry a reminder uid and
 * an action; onReceive reloads that reminder, marks it used and opens the SMS composer with its
 * phone and text filled in. Show and close intents get different request codes, so they stay
 * distinct for the same reminder.
 */
package ru.dalvetix.smsautomator.scheduler;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.room.rxjava3.EmptyResultSetException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.SmsNotification;

public class ReminderReceiver extends BroadcastReceiver {

	private final static String PARAMS_ACTION = "ReminderReceiver.PARAMS_ACTION";
	private final static String PARAM_REMINDER_ID = "ReminderReceiver.PARAM_REMINDER_ID";
	private final static String PARAMS_MESSAGE = "ReminderReceiver.PARAMS_MESSAGE";
	private final static int ACTION_SHOW = 1;
	private final static int ACTION_CLOSE = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id extra falls back to 0. The lookup runs on the io scheduler and results
		// arrive on the main thread; a deleted row completes the stream without reaching the
		// lambda.
		SmsApp.notifsDao.getById(intent.getIntExtra(PARAM_REMINDER_ID, 0))
				.onErrorComplete(e -> e instanceof EmptyResultSetException)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(notification -> {
			if (notification != null) {//Reminder may be deleted already
				// Intents lacking an action extra are treated as ACTION_SHOW.
				int action = intent.getIntExtra(PARAMS_ACTION, ACTION_SHOW);
				if (action == ACTION_SHOW) {
					// The used flag is saved asynchronously while the composer opens right away.
					notification.used = true;
					Utils.subscribe(SmsApp.notifsDao.update(notification), () -> {
					});

					Intent sendIntent = getSmsIntent(notification);
					context.startActivity(sendIntent);
				}
				if (action == ACTION_CLOSE) {

				}
			}
		});
	}

	public static Intent getSmsIntent(SmsNotification notification) {
		// The smsto URI addresses the composer to the reminder's phone, and the sms_body extra
		// prefills the text. NEW_TASK is needed because the activity is started from a receiver's
		// context.
		Uri uri = Uri.parse("smsto:" + notification.getPhone());
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
		sendIntent.putExtra("sms_body", notification.getText());
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return sendIntent;
	}

	public static PendingIntent getSmsSendPendingIntent(Context context, SmsNotification reminder) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(context.getPackageName(), ReminderReceiver.class.getName()));
		intent.setPackage(context.getPackageName());
		intent.putExtra(ReminderReceiver.PARAMS_MESSAGE, reminder.getText());
		intent.putExtra(ReminderReceiver.PARAM_REMINDER_ID, reminder.getUid());
		intent.putExtra(ReminderReceiver.PARAMS_ACTION, ACTION_SHOW);
		// The request code is the reminder uid, so each reminder gets its own PendingIntent and
		// FLAG_UPDATE_CURRENT only refreshes extras for that same reminder.
		return PendingIntent.getBroadcast(context, reminder.getUid(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static PendingIntent getClosePendingIntent(Context context, SmsNotification notification) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(context.getPackageName(), ReminderReceiver.class.getName()));
		intent.setPackage(context.getPackageName());
		intent.putExtra(ReminderReceiver.PARAM_REMINDER_ID, notification.getUid());
		intent.putExtra(ReminderReceiver.PARAMS_ACTION, ACTION_CLOSE);
		// The request code counts down from the top of the int range, so uid 5 gives 2147483642
		// here versus 5 for the show intent, keeping the two apart.
		return PendingIntent.getBroadcast(context, Integer.MAX_VALUE - notification.getUid(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

}
