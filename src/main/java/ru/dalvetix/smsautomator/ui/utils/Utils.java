/*
 * Static helpers for the app's screens: turning a day plus a fractional hour into a Date or a
 * locale-formatted string, cleaning and normalizing phone numbers, building avatar placeholders,
 * SMS intents and simple OK dialogs, and running RxJava sources off the main thread. The time
 * helpers share one convention: an hour is a float whose fractional part is minutes, so 9.5 means
 * 9:30. They reach midnight through calendarStartOfDay before setting hour and minute.
 * isPhoneNumberValid, normalizePhone and getPlaceHolderDrawable all count only the digits that
 * stripNonNumeric keeps.
 */
package ru.dalvetix.smsautomator.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.scheduler.utils.CustomLogger;

public class Utils {

    /**
     * Works on a clone, so the caller's Calendar keeps its own time of day.
     */
    public static Calendar calendarStartOfDay(Calendar dateTime) {
        Calendar calendar = (Calendar) dateTime.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Uses a fresh Calendar in the default time zone, so midnight is local midnight for the given
     * instant.
     */
    public static Calendar calendarStartOfDay(Date dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
         return calendar;
    }

    public static Date getSlotTime(Date day, float hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar = calendarStartOfDay(calendar);
        int hours = (int) hour;
        // Minutes are rounded, as DispatchGroup.getFiringTime does, so 9.2f (11.99998 minutes)
        // gives 9:12.
        int minutes = Math.round((hour - hours) * 60f);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Today's date only carries the hour and minute into the formatter, so 14.5 prints as "14:30"
     * or "2:30 PM" depending on the default locale.
     */
    public static String getReadableTime(float hour) {
        Calendar calendar = calendarStartOfDay(Calendar.getInstance());
        int hours = (int) hour;
        int minutes = Math.round((hour - hours) * 60f);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
    }

    public static String getDateTimeShort(long timeStamp) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(timeStamp));
    }

    public static String getDateTimeShort(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(date);
    }

    /**
     * Builds a string from the date in the default medium format, the localized time_at string and
     * the slot time from getReadableTime, each separated by a space.
     */
    public static String getSessionTimeString(Context context, Date date, float hour) {
        Calendar calendar = calendarStartOfDay(date);
        return DateFormat.getDateInstance().format(calendar.getTime())
                + " " + context.getString(R.string.time_at) + " "
                + getReadableTime(hour);
    }

    public static void showAlert(Context context, String title, String text) {
        new AlertDialog.Builder(context).setTitle(title)
                .setMessage(text)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showAlert(Context context, int titleId, int textId) {
        new AlertDialog.Builder(context).setTitle(titleId)
                .setMessage(textId)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    public static String stripNonNumeric(String numeric) {
        // \P{Nd} matches every character that is not a Unicode decimal digit, so "+7 (912) 345"
        // becomes "7912345".
        return numeric.replaceAll("\\P{Nd}", "");
    }

    /**
     * Only a few leading digit prefixes get a minimum length check on the digit-only form; any
     * other prefix counts as valid. An input with no digits is invalid.
     */
    public static boolean isPhoneNumberValid(String number) {
        String stripped = stripNonNumeric(number);
        if (stripped.startsWith("7")) {
            return stripped.length() >= 11;
        }
        if (stripped.startsWith("380")) {
            return stripped.length() >= 12;
        }
        if (stripped.startsWith("375")) {
            return stripped.length() >= 12;
        }
        if (stripped.startsWith("972")) {
            return stripped.length() >= 10;
        }
        if (stripped.startsWith("49")) {
            return stripped.length() >= 11;
        }
        return !stripped.isEmpty();
    }

    /**
     * Input that already starts with "+" keeps its digits as given; otherwise leading zeros are
     * dropped and a country code from PhoneCodes may be prepended. For example, "8 (912)
     * 345-67-89" strips to "89123456789"; no zeros go, so the leading 8 is cut, leaving
     * "9123456789". With a code of 7 that gives "+79123456789".
     */
    public static String normalizePhone(String number) {
        if (number.startsWith("+")) {
            return "+" + stripNonNumeric(number);
        }
        String stripped = stripNonNumeric(number);
        int length = stripped.length();
        for (int i = 0; i < stripped.length(); i++) {
            if (stripped.charAt(i) != '0') {
                stripped = stripped.substring(i);
                break;
            }
        }
        // The 8 is cut only when no leading zeros were removed, because the length is still the
        // original one.
        if (stripped.startsWith("8") && (stripped.length() == length)) {
            stripped = stripped.substring(1);
        }
        try {
            String countryCode = Integer.toString(PhoneCodes.getCodeForCountry(Locale.getDefault().getCountry().toUpperCase()));
            // Digits that already begin with the country code and have at least 10 digits get only
            // the "+".
            if (stripped.startsWith(countryCode) && stripped.length() >= 10) {
                return "+" + stripped;
            } else {
                return "+" + countryCode + stripped;
            }
        } catch (Exception e) {
            // If the lookup or formatting throws, the raw input is returned unchanged, without a
            // "+".
            return number;
        }
    }

    public static Intent getSmsIntent(String phone, String message) {
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", message);
        // NEW_TASK lets the intent be started from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Every subscribe overload runs the work on the io scheduler and delivers the result on the
     * Android main thread; an error is written to the log.
     */
    public static void subscribe(Completable completable, Action action) {
        completable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(action, CustomLogger.getInstance()::writeException);
    }

    public static <T> void subscribe(Flowable<T> flowable, Consumer<T> consumer) {
        flowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(consumer, CustomLogger.getInstance()::writeException);
    }

    public static <T> void subscribe(Single<T> single, Consumer<T> consumer) {
        single
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(consumer, CustomLogger.getInstance()::writeException);
    }

    /**
     * Runs the consumer only for a non-null value, and rethrows anything the consumer throws
     * wrapped in RuntimeException because Consumer.accept declares Throwable.
     */
    public static <T> void let(T nullable, Consumer<T> consumer) {
        if (nullable != null) {
            try {
                consumer.accept(nullable);
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
    }

    public static Drawable getPlaceHolderDrawable(String value) {
        String stripped = stripNonNumeric(value);
        // Uses the last digit of the value, such as "9" for "+7 912 345-67-89", or its first
        // character when there are no digits; an empty value makes substring(0, 1) throw.
        String s = (stripped.length() > 0) ? stripped.substring(stripped.length() - 1) : value.substring(0, 1);
        ColorGenerator generator = ColorGenerator.MATERIAL;
        // The color is picked from the whole value, so the same string always gets the same circle
        // color.
        int color = generator.getColor(value);
        return TextDrawable.builder()
                .buildRound(s, color);
    }

}
