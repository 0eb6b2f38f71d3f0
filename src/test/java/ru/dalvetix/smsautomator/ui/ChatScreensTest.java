/*
 * Drives the SMS screens under Robolectric, chaining them the way the phone would: each test acts
 * on a screen, takes the intent that screen started for a result, and either builds the next
 * activity from it with open or hands a result back with receiveResult. Messages go into the
 * shadow SMS provider through SmsUtils.saveSms, and the other app's contacts arrive as JSON
 * through the bound InterfaceService. Lists load asynchronously, so checks on them wait with
 * await, and taps are preceded by idle.
 */
package ru.dalvetix.smsautomator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvetix.smsautomator.TestSupport.contact;
import static ru.dalvetix.smsautomator.TestSupport.await;
import static ru.dalvetix.smsautomator.TestSupport.offMain;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import ru.dalvetix.smsautomator.ISmsInterface;
import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.TestSupport;
import ru.dalvetix.smsautomator.connection.InterfaceService;
import ru.dalvetix.smsautomator.data.system.SmsUtils;
import ru.dalvetix.smsautomator.ui.chat.SmsChatActivity;
import ru.dalvetix.smsautomator.ui.main.ChatListFragment;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.ContactData;

/** The SMS-app screens: the main screen, the chats tab, the contact picker and the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Compact numbers; tests also write the same numbers with spaces and dashes, so matching
     * across formats is exercised, for example "+7 912 345-67-89" against ANN.
     */
    private static final String ANN = "+79123456789";
    private static final String BOB = "+79990001122";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpPhone();
    }

    /**
     * Starts the main screen from the package's launcher intent, as tapping the app icon would.
     */
    private SmsMainActivity launchMain() {
        return open(SmsMainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static View chatsTab(SmsMainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 0 is the chats fragment; its view holds the conversation list and the FAB that the
        // tests look up.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are attached before the test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next second of the paused clock; tests call it
        // after dialogs and before taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int store(String address, String body, long date, String folder) {
        // Incoming messages are stored unread ("0") and all others read ("1"); the checks of the
        // unread marker and of mark-as-read rely on this.
        String read = folder.equals("inbox") ? "0" : "1";
        // The returned id is cast to int; the chat test passes it to SmsChatActivity.getIntent as
        // the thread.
        return (int) SmsUtils.saveSms(app, address, body, read, Long.toString(date), folder);
    }

    /** The other app hands its contacts over through the bound service, as it does on the phone. */
    private static void setContacts(ContactData... contacts) throws Exception {
        InterfaceService service = Robolectric.buildService(InterfaceService.class).create().get();
        // Stub.asInterface wraps the binder from onBind, so the test calls the service through its
        // AIDL interface.
        ISmsInterface api = ISmsInterface.Stub.asInterface(service.onBind(new Intent()));
        String json = new Gson().toJson(contacts);
        // The call is wrapped in a block returning null because offMain takes a value-returning
        // block.
        offMain(() -> {
            api.setContacts(json);
            return null;
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenHasChatsThenScheduledTabsAndSendtoOpensTheChatWithTheBody() {
        // As the phone's contacts app builds it: the number arrives encoded.
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "+7 912 345-67-89", null)).putExtra("sms_body", "See you at 5");
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<SmsMainActivity> screen = Robolectric.buildActivity(SmsMainActivity.class, sendTo).setup();
        SmsMainActivity main = screen.get();

        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Chats", pager.getAdapter().getPageTitle(0));
        assertEquals("Scheduled", pager.getAdapter().getPageTitle(1));
        // The chats page is shown first even though the app was opened with a SENDTO intent.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof ChatListFragment);

        // The main screen passes the SENDTO on by starting the chat for a result; Robolectric only
        // records started activities, so the test builds the chat itself from that intent.
        SmsChatActivity chat = open(SmsChatActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        // The title keeps the number as it came in the smsto URI, spaces and dash included.
        assertEquals("+7 912 345-67-89", chat.getTitle().toString());
        assertEquals("See you at 5", ((EditText) chat.findViewById(R.id.message_input)).getText().toString());
        // Turning the phone rebuilds the main screen; the chat is not opened a second time.
        screen.recreate();
        // Nothing is started after recreate, so the SENDTO intent is acted on once even though the
        // rebuilt activity carries the same intent.
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
    }

    @Test
    public void chatsTabAsksToBeDefaultThenListsConversationsRefreshesAndOpensOneThatAReplyGoesTo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Both formatted numbers belong to one contact, id 5, "Ann"; the second is the one a new
        // message uses later.
        for (String number : new String[]{"+7 912 345-67-89", "+7 955 000-11-11"}) {
            ContentValues ann = new ContentValues();
            ann.put(Phone.CONTACT_ID, 5);
            ann.put(Phone.DISPLAY_NAME, "Ann");
            ann.put(Phone.NUMBER, number);
            app.getContentResolver().insert(Phone.CONTENT_URI, ann);
        }
        long now = System.currentTimeMillis();
        // Ann's unread incoming message is a minute old and Bob's read outgoing one an hour old,
        // so Ann's conversation is expected first.
        store(ANN, "Hi Ann", now - 60_000, "inbox");
        store(BOB, "Old news", now - 3_600_000, "sent");
        // Bob is known only from the other app's contacts, not from the phone's contacts provider.
        setContacts(contact("7", "Bob", BOB));
        RoleManager roles = app.getSystemService(RoleManager.class);
        // The SMS role is available but not held when the main screen is launched; the test then
        // expects the dialog asking to become the default app.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_SMS);

        SmsMainActivity main = launchMain();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.default_sms_app_dialog_header), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the role request is looked for.
        idle();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.getAction());
        assertEquals(RoleManager.ROLE_SMS, request.getStringExtra(Intent.EXTRA_ROLE_NAME));

        // The user agrees: the system gives the app the role, which makes it the default SMS app.
        shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Handing RESULT_OK back lets the main screen go on to load the conversation list.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);

        ListView list = chatsTab(main).findViewById(R.id.list);
        // The adapter can be absent while conversations load, so both it and the two rows are
        // awaited.
        await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("Ann", text(first, R.id.conversation_name));
        assertEquals("Hi Ann", text(first, R.id.conversation_last_message));
        // The time shown is that of the conversation's newest message, formatted by
        // Utils.getDateTimeShort.
        assertEquals(Utils.getDateTimeShort(now - 60_000), text(first, R.id.conversation_time));
        // The status marker shows for Ann's conversation, which has an unread inbox message, and
        // is gone for Bob's, whose only message is a read sent one.
        assertEquals(View.VISIBLE, first.findViewById(R.id.conversation_status).getVisibility());
        // The avatar is drawn into an off-screen bitmap so the shadow canvas records its text; the
        // first text event is the initial letter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        first.findViewById(R.id.avatar).draw(canvas);
        assertEquals("A", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals("Bob", text(list.getChildAt(1), R.id.conversation_name));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.conversation_status).getVisibility());
        // Ann's row view reused for Bob, who is known from the other app's contacts, draws his letter.
        View reused = list.getAdapter().getView(1, first, list);
        canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        reused.findViewById(R.id.avatar).draw(canvas);
        assertEquals("B", shadowOf(canvas).getDrawnTextEvent(0).text);

        // Ann's second number in compact form, dated now: it makes a third conversation, newer
        // than the rest, which the open list must pick up without being reopened.
        store("+79550001111", "Brand new", now, "inbox");
        await(() -> list.getChildCount() == 3);
        assertEquals("Brand new", text(list.getChildAt(0), R.id.conversation_last_message));

        // Ann's second number: its thread, and the reply goes to that number.
        idle();
        // The newest conversation is the top row.
        list.getChildAt(0).performClick();
        SmsChatActivity chat = open(SmsChatActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        assertEquals("Ann", chat.getTitle().toString());
        RecyclerView messages = chat.findViewById(R.id.recycler);
        // Only the one message of this number's thread appears, not the message from Ann's first
        // number.
        await(() -> messages.getChildCount() == 1);
        assertEquals("Brand new", text(messages.getChildAt(0), R.id.text));
        ((EditText) chat.findViewById(R.id.message_input)).setText("Got it");
        chat.findViewById(R.id.message_send).performClick();
        // ShadowSmsManager records the last text sent; its destination is this thread's number,
        // not Ann's first one.
        assertEquals("+79550001111", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void fabPicksOneOfTheAppsContactsAndChatsTabOpensItsChat() throws Exception {
        // Contacts with formatted numbers, one in the national "8 (...)" form.
        setContacts(contact("1", "Ann", "8 (912) 345-67-89"), contact("2", "Bob", "+7 999 000-11-22"));
        SmsMainActivity main = launchMain();

        idle();
        chatsTab(main).findViewById(R.id.fab).performClick();
        // The FAB starts the contact picker for a result, which the test opens itself.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        PhoneContactActivity picker = open(PhoneContactActivity.class, pick);
        ListView contacts = picker.findViewById(R.id.list);
        await(() -> contacts.getChildCount() == 2);
        assertEquals(List.of("Ann", "Bob"), names(contacts));
        ((EditText) picker.findViewById(R.id.phone_text)).setText("999");
        await(() -> contacts.getChildCount() == 1);
        assertEquals("Bob", text(contacts.getChildAt(0), R.id.firstLine));
        // performItemClick gets the row, its position and its id, as a real tap on the list would
        // report them.
        contacts.performItemClick(contacts.getChildAt(0), 0, contacts.getItemIdAtPosition(0));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent back to the main screen as the system would after the
        // picker finishes.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        SmsChatActivity chat = open(SmsChatActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        // The title is awaited rather than read at once; it should become the picked contact's
        // name.
        await(() -> "Bob".contentEquals(chat.getTitle()));
    }

    @Test
    public void pickerFiltersByDigitsShowsSendPastThreeCharactersAndReturnsTheTypedNumber() throws Exception {
        setContacts(contact("1", "Ann", ANN), contact("2", "Bob", BOB), contact("3", "Cid", "+380 44 123 4567"));
        PhoneContactActivity picker = open(PhoneContactActivity.class, new Intent(app, PhoneContactActivity.class));
        ListView contacts = picker.findViewById(R.id.list);
        EditText phone = picker.findViewById(R.id.phone_text);
        View send = picker.findViewById(R.id.send);
        // Contacts load asynchronously, so the adapter's count is awaited before filtering.
        await(() -> contacts.getAdapter().getCount() == 3);

        // Filtering goes by digits: "912" is in Ann's 79123456789 only; Bob's 79990001122 and
        // Cid's 380441234567 lack it. Three characters are not enough to show the send button.
        phone.setText("912");
        assertEquals(List.of("Ann"), names(contacts));
        assertEquals(View.INVISIBLE, send.getVisibility());
        // "+7 9" has four characters and the digits 79, which start Ann's and Bob's numbers but
        // not Cid's, so two rows and a visible send button.
        phone.setText("+7 9");
        assertEquals(List.of("Ann", "Bob"), names(contacts));
        assertEquals(View.VISIBLE, send.getVisibility());
        // With no digits in the text all three contacts are listed, and send stays hidden.
        phone.setText("abc");
        assertEquals(List.of("Ann", "Bob", "Cid"), names(contacts));
        assertEquals(View.INVISIBLE, send.getVisibility());

        phone.setText("+7 999 000-11-22");
        assertEquals(List.of("Bob"), names(contacts));
        idle();
        send.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the typed number in compact form, "+79990001122", read back with
        // PhoneContactActivity.getPhone.
        assertEquals(BOB, PhoneContactActivity.getPhone(shadowOf(picker).getResultIntent()));
    }

    /**
     * Builds a fresh row for every adapter item instead of reading laid-out children, so it covers
     * all filtered items and can be read straight after setText.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.firstLine));
        }
        return names;
    }

    @Test
    public void chatShowsTheThreadMarksItReadAndSendsThroughSmsSenderOnlyAsTheDefaultApp() throws Exception {
        long now = System.currentTimeMillis();
        store(ANN, "Are you coming?", now - 120_000, "inbox");
        // The sent reply is the newer of the two; store's result is its thread id.
        int thread = store(ANN, "Yes", now - 60_000, "sent");
        // Contact id 0 with a thread id opens the chat by thread; the title is expected to be the
        // bare number.
        SmsChatActivity chat = open(SmsChatActivity.class, SmsChatActivity.getIntent(app, 0, thread));

        assertEquals(ANN, chat.getTitle().toString());
        RecyclerView messages = chat.findViewById(R.id.recycler);
        await(() -> messages.getChildCount() == 2);
        // Position 0 is the newest message; sent bubbles sit at END, received ones at START.
        assertBubble(messages, 0, "Yes", Gravity.END);
        assertBubble(messages, 1, "Are you coming?", Gravity.START);
        // Opening the chat must leave no unread rows in the SMS provider; try-with-resources
        // closes the cursor.
        try (Cursor unread = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "read = 0", null, null)) {
            assertEquals(0, unread.getCount());
        }

        EditText input = chat.findViewById(R.id.message_input);
        View sendButton = chat.findViewById(R.id.message_send);
        View progress = chat.findViewById(R.id.progress_bar);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        input.setText("On my way");
        sendButton.performClick();
        // Before the app is the default SMS app, the send tap shows the default-app dialog and
        // nothing reaches SmsManager.
        assertEquals(chat.getString(R.string.default_sms_app_dialog_header),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(radio.getLastSentTextMessageParams());

        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Whitespace-only text sends nothing and never shows the progress bar.
        input.setText("   ");
        sendButton.performClick();
        assertNull(radio.getLastSentTextMessageParams());
        assertEquals(View.GONE, progress.getVisibility());

        input.setText("On my way");
        sendButton.performClick();
        // The progress bar stays up between the send and the radio's report.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(ANN, radio.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("On my way", radio.getLastSentTextMessageParams().getText());
        // TestSupport.radioReportsSent delivers the sent result the chat waits for; on RESULT_OK
        // the message joins the thread and the input is cleared.
        TestSupport.radioReportsSent(Activity.RESULT_OK);
        await(() -> messages.getChildCount() == 3);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("", input.getText().toString());
        assertBubble(messages, 0, "On my way", Gravity.END);

        input.setText("Late");
        sendButton.performClick();
        // On RESULT_ERROR_RADIO_OFF the progress bar is hidden, a toast names the error and the
        // thread keeps its three messages.
        TestSupport.radioReportsSent(SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(chat.getString(R.string.sms_send_failed, "Error : Radio is off"), ShadowToast.getTextOfLatestToast());
        assertEquals(3, messages.getAdapter().getItemCount());
    }

    @Test
    public void chatOfAContactWithNoThreadGivenFindsItsThreadAndOfAContactGoneOpensEmpty() throws Exception {
        // Ann is inserted with no CONTACT_ID; the id parsed from the insert's URI is what the chat
        // is opened with.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContentValues ann = new ContentValues();
        ann.put(Phone.DISPLAY_NAME, "Ann");
        ann.put(Phone.NUMBER, ANN);
        int annId = (int) ContentUris.parseId(app.getContentResolver().insert(Phone.CONTENT_URI, ann));
        store(ANN, "Are you coming?", System.currentTimeMillis(), "inbox");

        // A contact id with thread 0: the chat looks up the thread by the contact's number and
        // takes the contact's name as its title.
        SmsChatActivity chat = open(SmsChatActivity.class, SmsChatActivity.getIntent(app, annId, 0));
        assertEquals("Ann", chat.getTitle().toString());
        RecyclerView messages = chat.findViewById(R.id.recycler);
        await(() -> messages.getChildCount() == 1);
        assertEquals("Are you coming?", text(messages.getChildAt(0), R.id.text));

        // An id one past Ann's has no contact, so the chat opens with an empty list.
        chat = open(SmsChatActivity.class, SmsChatActivity.getIntent(app, annId + 1, 0));
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /**
     * findViewHolderForAdapterPosition needs the position laid out, so callers await the rows
     * first. The mask keeps only the horizontal bits: Gravity.END | Gravity.CENTER_VERTICAL masks
     * to Gravity.END.
     */
    private static void assertBubble(RecyclerView messages, int position, String text, int side) {
        View row = messages.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(text, text(row, R.id.text));
        assertEquals(side, ((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }
}
