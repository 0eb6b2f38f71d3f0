package ru.dalvetix.smsautomator.sms_stuff;

import android.content.Context;
import android.provider.Telephony;

public class SmsUtils {

    /**
     * The package of the phone's default SMS app, or null when there is none.
     */
    public static String getPrimarySmsPackage(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }
}
