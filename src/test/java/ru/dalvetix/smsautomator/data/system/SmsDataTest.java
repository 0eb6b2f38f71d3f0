package ru.dalvetix.smsautomator.data.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dalvetix.smsautomator.TestSupport;
import ru.dalvetix.smsautomator.sms_stuff.SmsSendService;
import ru.dalvetix.smsautomator.ui.SmsMainActivity;
import ru.dalvetix.smsautomator.ui.conversation.ConversationListController.Conversation;

/** The SMS app's own data, read and written through the phone's providers (stand-ins here). */
@RunWith(RobolectricTestRunner.class)
public class SmsDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Registers the SMS and contacts providers these tests write to and read from.
        TestSupport.setUpPhone();
    }

    /** A GSM SMS-DELIVER PDU from +79123456789, in UCS-2, part of parts, sent at 10:00:second. */
    private static byte[] deliverPdu(String text, int part, int parts, int second) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        // With more than one part, 0x40 is added, marking that the user data begins with the
        // header built below.
        pdu.write(parts > 1 ? 0x44 : 0x04);
        pdu.write(11);
        pdu.write(0x91);
        pdu.writeBytes(new byte[]{(byte) 0x97, 0x21, 0x43, 0x65, (byte) 0x87, (byte) 0xF9});
        pdu.write(0x00);
        pdu.write(0x08);
        // The timestamp's seconds are written with their decimal digits swapped: for second 12, (2
        // << 4) | 1 gives 0x21. Only the seconds vary, so PDUs with the same second carry the same
        // time.
        pdu.writeBytes(new byte[]{0x62, 0x21, (byte) 0x81, 0x01, 0x00, (byte) ((second % 10) << 4 | second / 10), 0x00});
        // A multi-part PDU carries a header with the part count and this part's number. The other
        // bytes are the same in every call, so all parts built here join into one text.
        byte[] header = parts > 1 ? new byte[]{0x05, 0x00, 0x03, 0x2A, (byte) parts, (byte) part} : new byte[0];
        // UCS-2 text as UTF-16BE bytes, two per character for these texts: hello gives 10.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length counts the header's and body's octets: 10 for hello, or 6 plus the body's
        // length for a part.
        pdu.write(header.length + body.length);
        pdu.writeBytes(header);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    private void deliver(byte[]... pdus) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // Cast to Object[] so the PDUs go in as one array extra, which is how Telephony's
        // getMessagesFromIntent reads them together with the format extra.
        intent.putExtra("pdus", (Object[]) pdus);
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Runs the receiver of the delivered broadcast before the test reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long save(String address, String body, long date) {
        // The tests use the returned id as the message's thread id. The date is passed as text.
        return SmsUtils.saveSms(app, address, body, "1", Long.toString(date), "sent");
    }

    /** Returns the number's row id. */
    private int addContact(int id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.CONTACT_ID, id);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        // Returns the new number row's id, not the CONTACT_ID; the contact-id lookups below take
        // this id.
        return (int) ContentUris.parseId(app.getContentResolver().insert(Phone.CONTENT_URI, values));
    }

    @Test
    public void anArrivingSmsIsStoredInTheInboxOnceEvenInTheSameSecondAsAnotherAndPartsAsOneText() {
        byte[] single = deliverPdu("hello", 1, 1, 1);
        byte[] sameSecond = deliverPdu("bye", 1, 1, 1);
        deliver(single);
        // Each PDU is delivered twice. A repeat is expected to be stored once, while bye, sent in
        // the same second with a different text, is still stored.
        deliver(single);
        deliver(sameSecond);
        deliver(sameSecond);
        // Two parts in one broadcast, at second 2.
        deliver(deliverPdu("first half, ", 1, 2, 2), deliverPdu("second half", 2, 2, 2));

        // All messages come from one number, so they share thread 1. A limit of 0 reads every SMS.
        List<SmsUtils.SmsData> inbox = SmsUtils.getSmsWithThreadId(app, 1, 0);
        assertEquals(3, inbox.size());
        // Newest first: the joined text at second 2 leads. hello and bye are both at second 1, so
        // they are compared as a set, since their order is not fixed.
        assertEquals("first half, second half", inbox.get(0).getMsg());
        assertEquals(Set.of("hello", "bye"), Set.of(inbox.get(1).getMsg(), inbox.get(2).getMsg()));
        assertEquals("+79123456789", inbox.get(1).getAddress());
        assertEquals(Telephony.Sms.MESSAGE_TYPE_INBOX, inbox.get(1).getType());
        // An arriving SMS is stored unread.
        assertFalse(inbox.get(1).getReadState());
    }

    @Test
    public void conversationsAreOnePerThreadWithTheLastMessageAndTheContactsName() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The number is stored with spaces and brackets, yet it is expected to name the messages
        // sent to +79123456789.
        addContact(7, "Ann", "+7 (912) 345-67-89");
        long annThread = save("+79123456789", "old to Ann", 1000);
        save("+79990001122", "to Bob", 2000);
        save("+79123456789", "new to Ann", 3000);

        List<Conversation> conversations = Conversations.getConversationData(app);
        // Three messages to two numbers give one conversation per thread.
        assertEquals(2, conversations.size());
        // Ann's thread leads because its last message, at 3000, is newer than Bob's at 2000.
        assertEquals(annThread, conversations.get(0).getThreadId());
        assertEquals("Ann", conversations.get(0).getName());
        assertEquals("new to Ann", conversations.get(0).getLastMessageBody());
        // Bob has no contact, so his conversation is named by his number.
        assertEquals("+79990001122", conversations.get(1).getName());
        assertEquals("to Bob", conversations.get(1).getLastMessageBody());
    }

    @Test
    public void aThreadReadsNewestFirstLimitedOrAllAndTheNewestWithEachNumberOfAContact() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Two numbers of contact 7. The returned ids are the number rows, and they are used as
        // contact ids below.
        int first = addContact(7, "Ann", "+79123456789");
        int second = addContact(7, "Ann", "+79990001122");
        int thread = (int) save("+79123456789", "one", 1000);
        save("+79123456789", "two", 2000);
        save("+79123456789", "three", 3000);
        save("+79990001122", "newest, other number", 4000);
        // This is the newest message overall, but no contact has its number, so neither lookup
        // below may return it.
        save("+70000000000", "not Ann's", 5000);

        // A limit of 2 gives the thread's two newest messages, newest first.
        List<SmsUtils.SmsData> two = SmsUtils.getSmsWithThreadId(app, thread, 2);
        assertEquals(List.of("three", "two"), List.of(two.get(0).getMsg(), two.get(1).getMsg()));
        // A limit of 0 gives all three; the other numbers' messages are in other threads.
        assertEquals(3, SmsUtils.getSmsWithThreadId(app, thread, 0).size());
        assertEquals("three", SmsUtils.getLastSmsWithConversationId(app, thread).getMsg());
        assertEquals("three", SmsUtils.getLastSmsWithContactId(app, first).getMsg());
        // The second number's row finds that number's newest message, not the first number's.
        assertEquals("newest, other number", SmsUtils.getLastSmsWithContactId(app, second).getMsg());
        assertEquals("+79990001122", Contacts.getById(app, second).mobileNumber);
        // There is no number row 99, so the lookup gives null.
        assertNull(SmsUtils.getLastSmsWithContactId(app, 99));
    }

    @Test
    public void withoutContactsPermissionContactsAreNotRead() {
        // This test grants no READ_CONTACTS.
        int ann = addContact(7, "Ann", "+79123456789");
        save("+79123456789", "hi", 1000);

        assertTrue(Contacts.getAllContacts(app).isEmpty());
        assertNull(Contacts.getById(app, ann));
        assertNull(Contacts.getContactNameByPhoneNumber(app, "+79123456789"));
        // The conversation is still listed, named by the number.
        assertEquals("+79123456789", Conversations.getConversationData(app).get(0).getName());
    }

    @Test
    public void theDefaultSmsAppRoleComponentsAreRegisteredOnlyForWhatTheyHandleAndMmsOrRespondDoNothing() {
        // MMS arrives as a WAP push of this MIME type, and the receiver's filter must name that
        // type to match.
        Intent wapPush = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message");
        List<ResolveInfo> mms = app.getPackageManager().queryBroadcastReceivers(wapPush, 0);
        assertEquals("ru.dalvetix.smsautomator.sms_stuff.MmsReceiver", mms.get(0).activityInfo.name);
        assertEquals(Manifest.permission.BROADCAST_WAP_PUSH, mms.get(0).activityInfo.permission);
        List<ResolveInfo> sms = app.getPackageManager().queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0);
        assertEquals(Manifest.permission.BROADCAST_SMS, sms.get(0).activityInfo.permission);
        Intent respond = new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse("smsto:+79123456789"));
        List<ResolveInfo> respondServices = app.getPackageManager().queryIntentServices(respond, 0);
        assertEquals(SmsSendService.class.getName(), respondServices.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.SEND_RESPOND_VIA_MESSAGE, respondServices.get(0).serviceInfo.permission);
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+79123456789"));
        assertEquals(SmsMainActivity.class.getName(), app.getPackageManager().resolveActivity(sendTo, 0).activityInfo.name);
        // Only the smsto scheme is filtered, so sms: resolves to nothing.
        assertNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:+79123456789")), 0));

        // Delivering a WAP push stores no message.
        app.sendBroadcast(wapPush);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Conversations.getConversationData(app).isEmpty());
        // The respond service returns no binder.
        assertNull(Robolectric.buildService(SmsSendService.class).create().get().onBind(respond));
    }
}
