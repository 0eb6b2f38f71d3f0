/*
 * Wraps the SMS content provider: query() reads rows newest first into immutable SmsData objects,
 * and the other methods build on it to fetch a thread's messages or the newest message of a thread
 * or contact, or to store a new message and report its thread. Rows are read by position, so
 * PROJECTION's order must match the SmsData constructor. Contact lookups go through Contacts and
 * compare numbers after Utils.normalizePhone.
 */
package ru.dalvetix.smsautomator.data.system;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.dalvetix.smsautomator.ui.utils.Utils;

/**
 * Reads and writes the phone's SMS provider (content://sms).
 */
public class SmsUtils {
    static final Uri SMS_URI = Uri.parse("content://sms");
    /**
     * Order matters: SmsData reads columns 0 to 6 by position in exactly this order.
     */
    private static final String[] PROJECTION = {Telephony.Sms._ID, Telephony.Sms.TYPE,
            Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.ADDRESS, Telephony.Sms.READ,
            Telephony.Sms.THREAD_ID};

    /**
     * One message. Ordered newest first, as the chat shows it from the bottom up.
     */
    public static class SmsData implements Comparable<SmsData> {
        /**
         * Filled from getLong in the constructor, so it is never null for rows read here.
         */
        private final Long id;
        private final int type;
        private final String msg;
        private final long time;
        private final String address;
        private final boolean readState;
        private final int threadId;

        SmsData(Cursor cursor) {
            id = cursor.getLong(0);
            type = cursor.getInt(1);
            msg = cursor.getString(2);
            time = cursor.getLong(3);
            address = cursor.getString(4);
            // Any non-zero stored value counts as read.
            readState = cursor.getInt(5) != 0;
            threadId = cursor.getInt(6);
        }

        public Long getId() {
            return id;
        }

        /**
         * Telephony.Sms.MESSAGE_TYPE_INBOX (1) for a received message.
         */
        public int getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        public long getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }

        public boolean getReadState() {
            return readState;
        }

        public int getThreadId() {
            return threadId;
        }

        @Override
        public int compareTo(SmsData o) {
            // The arguments are swapped to sort descending: a message at time 200 comes before one
            // at 100, since Long.compare(100, 200) is negative; equal times fall back to the
            // larger id first.
            int byTime = Long.compare(o.time, time);
            return byTime != 0 ? byTime : o.id.compareTo(id);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SmsData)) return false;
            SmsData other = (SmsData) o;
            // Compares every field, so a message whose read state changed is no longer equal to
            // its earlier copy.
            return id.equals(other.id) && type == other.type && time == other.time
                    && readState == other.readState && threadId == other.threadId
                    && Objects.equals(msg, other.msg) && Objects.equals(address, other.address);
        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, keeping the two consistent.
            return Objects.hash(id, type, msg, time, address, readState, threadId);
        }
    }

    public static class SMSNotifier {
        /**
         * Cancels the app's notification for that conversation, which carries the thread id as
         * its tag.
         */
        public static void clearNotificationForConversation(Context context, String threadId) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 0 together with the thread-id tag identifies the entry; one posted
            // under another id or tag stays.
            manager.cancel(threadId, 0);
        }
    }

    /**
     * Stores the message under content://sms/&lt;folder&gt; and returns the thread id that the
     * provider gave it, or 0 when it was not stored.
     */
    public static long saveSms(Context context, String address, String body, String read, String date, String folder) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.READ, read);
        values.put(Telephony.Sms.DATE, date);
        // folder becomes the last path segment of the insert URI.
        Uri uri = context.getContentResolver().insert(Uri.withAppendedPath(SMS_URI, folder), values);
        if (uri == null) return 0;
        // The new row is read back to learn the thread id the provider assigned; count 1 stops
        // after that row.
        List<SmsData> saved = query(context, uri, null, null, 1);
        // 0 also covers a stored row that could not be read back.
        return saved.isEmpty() ? 0 : saved.get(0).getThreadId();
    }

    public static SmsData getLastSmsWithConversationId(Context context, int threadId) {
        // Only the newest message is read, since query stops at count 1.
        List<SmsData> list = getSmsWithThreadId(context, threadId, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The thread's messages, newest first: the newest count of them, or all when count is 0.
     */
    public static List<SmsData> getSmsWithThreadId(Context context, int threadId, int count) {
        return query(context, SMS_URI, Telephony.Sms.THREAD_ID + " = ?",
                new String[]{Integer.toString(threadId)}, count);
    }

    /**
     * The newest message exchanged with that contact's number (Contacts.ContactModel.id), or null.
     */
    public static SmsData getLastSmsWithContactId(Context context, int contactId) {
        // contactId is a phone-number row id as Contacts produces it; without READ_CONTACTS, or
        // with an unknown id, the result is null.
        Contacts.ContactModel contact = Contacts.getById(context, contactId);
        if (contact == null) return null;
        String phone = Utils.normalizePhone(contact.mobileNumber);
        // Scans all messages newest first, so the first match is the latest message with that
        // number, whatever its type.
        for (SmsData sms : query(context, SMS_URI, null, null, 0)) {
            if (sms.getAddress() != null && phone.equals(Utils.normalizePhone(sms.getAddress()))) {
                return sms;
            }
        }
        return null;
    }

    /**
     * Newest first; count 0 reads all.
     */
    static List<SmsData> query(Context context, Uri uri, String selection, String[] args, int count) {
        List<SmsData> result = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, args,
                Telephony.Sms.DATE + " DESC, " + Telephony.Sms._ID + " DESC")) {
            // count 0 means no limit; otherwise rows stop being added once count are in the list,
            // so count 1 keeps only the newest. A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext() && (count == 0 || result.size() < count)) {
                result.add(new SmsData(cursor));
            }
        }
        return result;
    }
}
