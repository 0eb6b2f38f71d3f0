/*
 * Sends SMS through the default SmsManager and reports each send's outcome to a listener kept per
 * request. sendSms takes a request id, stores the listener under it and attaches sent and
 * delivered PendingIntents that carry the phone, text and id as extras. The sent receiver,
 * registered in the constructor, reads the id back and removes the listener. On success it saves
 * the message to the outbox before calling that listener. The delivered receiver only logs.
 * getInstance returns null until initInstance has run, and the context given to initInstance holds
 * both receiver registrations.
 */
package ru.dalvetix.smsautomator.scheduler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dalvetix.smsautomator.data.system.SmsUtils;
import ru.dalvetix.smsautomator.scheduler.utils.CustomLogger;
import ru.dalvetix.smsautomator.ui.chat.SmsChatActivity;
import ru.dalvetix.smsautomator.ui.utils.Utils;

public class SmsSender {
    private static final String TAG = "SmsSender";
    private static SmsSender instance;

    /**
     * The sent and delivered PendingIntents are broadcast with these actions, and the two
     * receivers below are registered only for them.
     */
    private static final String ACTION_ON_SMS_SEND = "SmsChatActivity.SMS_SENT";
    private static final String ACTION_ON_SMS_DELIVERED = "SmsChatActivity.SMS_DELIVERED";

    /**
     * Maps each request id to the caller's listener. The sent receiver removes the entry, except
     * on success with an empty text extra, where it stays.
     */
    private HashMap<Integer, SmsResultListener> listeners = new HashMap<>();
    private Context context;

    private static final String EXTRA_PHONE = SmsChatActivity.class.getName() + ".EXTRA_PHONE";
    private static final String EXTRA_TEXT = SmsChatActivity.class.getName() + ".EXTRA_TEXT";
    /**
     * Carries the request id so the sent receiver can find the listener; a broadcast without this
     * extra reads as id 0.
     */
    private static final String EXTRA_REQUEST_ID = SmsChatActivity.class.getName() + ".EXTRA_NUMBER";

    private BroadcastReceiver sentStatusReceiver;
    private BroadcastReceiver deliveredStatusReceiver;

    /**
     * On success beforeSend is called before the message is saved and onSmsResult after it, with
     * an empty error message. A failure calls only onSmsResult, with thread id 0 and the status
     * text.
     */
    public interface SmsResultListener {
        void beforeSend();
        void onSmsResult(int requestId, int threadId, String errorMessage);
    }

    public static SmsSender getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance; each call builds a new sender and registers its two receivers
     * on the given context.
     */
    public static void initInstance(Context context) {
        instance = new SmsSender(context);
    }

    private SmsSender(Context ctx) {
        context = ctx;
        initializeListeners();
    }

    /**
     * The listener is stored before the send call, so a sent broadcast that arrives finds it.
     * bindIntent must be non-null and is changed in place: its action and its phone, text and id
     * extras are overwritten.
     */
    public void sendSms(String phone, String text, Intent bindIntent, SmsResultListener listener) {
        int requestId = MasterReminderScheduler.getNextCurrentId();

        // The normalized number is what gets sent, and it is the number the receivers later save
        // and log.
        phone = Utils.normalizePhone(phone);
        SmsManager sm = SmsManager.getDefault();
        try {
            ArrayList<String> parts = sm.divideMessage(text);
            listeners.put(requestId, listener);
            CustomLogger.getInstance().writeString(TAG, "put request id: " + requestId);
            // divideMessage splits text that does not fit in one SMS. For example, a text split
            // into three parts goes through the multipart call, and its sent and delivered lists
            // each hold one PendingIntent.
            if (parts.size() > 1) {
                sm.sendMultipartTextMessage(phone, null, parts,
                        createPendingIntentList(context, requestId, phone,
                                text, bindIntent, true),
                        createPendingIntentList(context, requestId, phone,
                                text, bindIntent, false)
                );
            } else {
                sm.sendTextMessage(phone, null, text,
                        createPendingIntent(context, requestId, phone,
                                text, bindIntent, true),
                        createPendingIntent(context, requestId, phone,
                                text, bindIntent, false)
                );
            }
            CustomLogger.getInstance().writeString(TAG, "notification sent: " + phone + " " + text);
        } catch (Exception ex) {
            CustomLogger.getInstance().writeString(TAG, "notification sent failed: " + phone + " " + text);
            CustomLogger.getInstance().writeException(ex);
            ex.printStackTrace();
        }
    }

                /* Initialize BroadCast when sms sending is completed */

    private void initializeListeners() {

        // Broadcast Receiver to recognize message status

        sentStatusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                String status;
                int requestId = intent.getIntExtra(EXTRA_REQUEST_ID, 0);
                CustomLogger.getInstance().writeString(TAG, "got request id sent: " + requestId);
                // The result code is the one the platform sets when it fires the sent
                // PendingIntent. Each listed failure code maps to its own status text, and any
                // other code falls to the default branch.
                switch (getResultCode()) {

                    case Activity.RESULT_OK:

                        status = "Message Sent Successfully";
                        // With a missing or empty text extra nothing is saved and no listener is
                        // called, but the status is still logged.
                        if (intent.getStringExtra(EXTRA_TEXT) != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_TEXT))) {
                            // Removing the entry means a second sent broadcast for the same id
                            // finds no listener.
                            SmsResultListener listener = listeners.remove(requestId);
                            CustomLogger.getInstance().writeString(TAG, "listener: " + listener);
                            if (listener != null)
                                listener.beforeSend();
                            // The saved message's thread id is passed to the listener on
                            // success. Every failure case passes 0 instead.
                            int threadId = (int) SmsUtils.saveSms(context,
                                    intent.getStringExtra(EXTRA_PHONE),
                                    intent.getStringExtra(EXTRA_TEXT),
                                    "1",
                                    Long.toString(System.currentTimeMillis()),
                                    "outbox");
                            if (listener != null) {
                                CustomLogger.getInstance().writeString(TAG, "listener.onSmsResult " + listener + " request id: " + requestId);
                                listener.onSmsResult(requestId, threadId, "");
                            }
                        }
                        break;

                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        status = "Generic Failure Error";
                        SmsResultListener listener = listeners.remove(requestId);
                        if (listener != null)
                            listener.onSmsResult(requestId, 0, status);
                        break;

                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        status = "Error : No Service Available";
                        SmsResultListener listener1 = listeners.remove(requestId);
                        if (listener1 != null)
                            listener1.onSmsResult(requestId, 0, status);
                        break;

                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        status = "Error : Null PDU";
                        SmsResultListener listener2 = listeners.remove(requestId);
                        if (listener2 != null)
                            listener2.onSmsResult(requestId, 0, status);
                        break;

                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        status = "Error : Radio is off";
                        SmsResultListener listener3 = listeners.remove(requestId);
                        if (listener3 != null)
                            listener3.onSmsResult(requestId, 0, status);
                        break;

                    default:
                        status = "Unknown Error";
                        SmsResultListener listener4 = listeners.remove(requestId);
                        if (listener4 != null)
                            listener4.onSmsResult(requestId, 0, status);
                        break;
                }
                // Every branch assigns status, so this line logs the outcome for each result code.
                CustomLogger.getInstance().writeString(TAG, status + ", sent to phone: " + intent.getStringExtra(EXTRA_PHONE)
                        + ", text: " + intent.getStringExtra(EXTRA_TEXT));
            }
        };

        // Only logs delivery; it never touches the listener map.
        deliveredStatusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String status;
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        status = "Message Delivered Successfully";
                        break;

                    default:
                        status = "Message Not Delivered";
                        break;
                }
                if (intent != null && intent.hasExtra(EXTRA_PHONE))
                    status = status + ", delivery to phone: " + intent.getStringExtra(EXTRA_PHONE);
                CustomLogger.getInstance().writeString(TAG, status);
            }
        };

        // ---------- Register BroadCast Receiver------

        ContextCompat.registerReceiver(context, sentStatusReceiver,
                new IntentFilter(ACTION_ON_SMS_SEND), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Both receivers are registered as not exported, so broadcasts from other apps are not
        // delivered to them.
        ContextCompat.registerReceiver(context, deliveredStatusReceiver,
                new IntentFilter(ACTION_ON_SMS_DELIVERED), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The sent and delivered intents share the request code but differ in action, so getBroadcast
     * gives two distinct PendingIntents for one request. Both are built from the same bindIntent.
     */
    private static PendingIntent createPendingIntent(Context context, int requestId, String number, String text, Intent bindIntent, boolean sent) {
        if (sent)
            bindIntent.setAction(ACTION_ON_SMS_SEND);
        else
            bindIntent.setAction(ACTION_ON_SMS_DELIVERED);
        bindIntent.putExtra(EXTRA_PHONE, number);
        bindIntent.putExtra(EXTRA_TEXT, text);
        bindIntent.putExtra(EXTRA_REQUEST_ID, requestId);
        // FLAG_ONE_SHOT lets each PendingIntent fire once. FLAG_IMMUTABLE is the mutability flag
        // that the platform requires from Android 12 on.
        return PendingIntent.getBroadcast(context, requestId, bindIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Wraps one PendingIntent in a list for sendMultipartTextMessage.
     */
    private static ArrayList<PendingIntent> createPendingIntentList(Context context, int requestId, String number, String text, Intent bindIntent, boolean sent) {
        ArrayList<PendingIntent> result = new ArrayList<>();
        result.add(createPendingIntent(context, requestId, number, text, bindIntent, sent));
        return result;
    }

}
