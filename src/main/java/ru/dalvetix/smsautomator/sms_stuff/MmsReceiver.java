/*
 * Declares a broadcast receiver for MMS that accepts each broadcast and does nothing with it.
 */
package ru.dalvetix.smsautomator.sms_stuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {
    public MmsReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
