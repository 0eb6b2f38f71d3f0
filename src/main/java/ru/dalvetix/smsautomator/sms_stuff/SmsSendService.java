/*
 * Declares a service with no behaviour of its own; onBind returns null, so binding yields no
 * interface.
 */
package ru.dalvetix.smsautomator.sms_stuff;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SmsSendService extends Service {
    public SmsSendService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
