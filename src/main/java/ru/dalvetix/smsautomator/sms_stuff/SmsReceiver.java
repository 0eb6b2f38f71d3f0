/*
 * Turns an incoming SMS broadcast into one saved inbox message. The PDUs are parsed and their
 * bodies joined in order, and the first part supplies the sender address and timestamp. A repeat
 * of the last saved text and timestamp is not saved again.
 */
package ru.dalvetix.smsautomator.sms_stuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import ru.dalvetix.smsautomator.data.system.SmsUtils;

public class SmsReceiver extends BroadcastReceiver {

    public SmsReceiver() {
    }

    public static final String PDU_TYPE = "pdus";

    private static String lastSmsText = "";
    private static long lastSmsTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras(); //---get the SMS message passed in---

        String format = bundle.getString("format");
        //---retrieve the SMS message received---
        Object[] pdus = (Object[]) bundle.get(PDU_TYPE);
        if (pdus != null) {
            // From Android 6.0 on, the format extra is passed to the parser; the older overload
            // does not take it.
            boolean isVersionM = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
            int pduCount = pdus.length;
            SmsMessage[] msgs = new SmsMessage[pduCount];

            for (int i = 0; i < pdus.length; i++) {
                if (isVersionM) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                } else {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
            }

            // If any part fails to parse, nothing from this broadcast is saved or remembered.
            boolean ok = true;
            for (int i = 0; i < pduCount; i++)
                if (msgs[i] == null)
                    ok = false;

            if (ok) {
                SmsMessage bigMsg = msgs[0];
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < pduCount; i++)
                    text.append(msgs[i].getMessageBody());

                // A repeat broadcast with the same text and timestamp is skipped. The check lives
                // in static fields, so it is lost when the process dies.
                if (lastSmsTime != bigMsg.getTimestampMillis()
                        || !lastSmsText.equals(text.toString()))
                    SmsUtils.saveSms(context,
                            bigMsg.getOriginatingAddress(),
                            text.toString(),
                            "0",
                            Long.toString(bigMsg.getTimestampMillis()),
                            "inbox");

                // Updated even when the save was skipped. For example, two broadcasts with
                // timestamp T and text "hi" are saved once, and a third with new text is saved
                // again.
                lastSmsText = text.toString();

                lastSmsTime = bigMsg.getTimestampMillis();
            }

        }
    }
}
