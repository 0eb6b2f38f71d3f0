/*
 * Tests the scheduled-SMS screens under Robolectric: page 1 of SmsMainActivity, MainActivity's
 * list, the popup menu and share button on each row, and NotificationEditActivity. Each test seeds
 * rows straight through SmsApp.notifsDao with schedule, giving a date as days from today's
 * midnight and a time as fractional hours, then drives the screens and reads rows back through
 * stored and sent. The helpers read rows as laid-out children of the lists on a screen 1000dp
 * tall, and reach popup menus and pickers through the window and fragment managers. The default
 * time zone is saved per test and restored afterwards, since the editor test moves it.
 */
package ru.dalvetix.smsautomator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvetix.smsautomator.TestSupport.await;
import static ru.dalvetix.smsautomator.TestSupport.offMain;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.timepicker.MaterialTimePicker;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.TestSupport;
import ru.dalvetix.smsautomator.ui.schedule.NotificationEditActivity;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.SmsNotification;

/** The scheduled SMS: the scheduled tab, MainActivity's list, the row actions and the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ScheduledScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Captured when the test instance is built, before any test changes the zone; restoreZone puts
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpPhone();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Midnight, days from today. */
    private static Date day(int days) {
        Calendar c = Utils.calendarStartOfDay(Calendar.getInstance());
        // Adding to DAY_OF_YEAR rolls across month and year ends, so day(-31) is still 31 days
        // back in early January.
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTime();
    }

    /**
     * time is hours as a float: 9.2f is 9:12 and 18.5f is 18:30. Rows go in through the DAO's
     * synchronous insert, run through offMain.
     */
    private static void schedule(String text, int days, float time, SmsNotification.Mode mode, boolean sent, String error, boolean visible) throws Exception {
        SmsNotification sms = new SmsNotification();
        sms.phone = "+79123456789";
        sms.text = text;
        sms.date = day(days);
        sms.time = time;
        sms.mode = mode;
        sms.sent = sent;
        sms.error = error;
        sms.visible = visible;
        offMain(() -> {
            SmsApp.notifsDao.insertSync(sms);
            return null;
        });
    }

    private static SmsNotification stored(String text) throws Exception {
        // Returns the first row whose text matches, or null when none does.
        for (SmsNotification sms : offMain(SmsApp.notifsDao::getAllSync)) if (text.equals(sms.text)) return sms;
        return null;
    }

    private static SmsMainActivity scheduledTab() {
        // Opened with ACTION_MAIN; the pager is then moved to page 1 and the clock advanced so the
        // scheduled fragment has its view.
        SmsMainActivity main = Robolectric.buildActivity(SmsMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        return main;
    }

    private static ListView list(Activity screen) {
        // Other screens keep the list directly under R.id.list; on the main screen it sits inside
        // page 1's fragment, and requireView throws if that fragment has no view yet.
        if (!(screen instanceof SmsMainActivity)) return screen.findViewById(R.id.list);
        ViewPager pager = screen.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).requireView().findViewById(R.id.list);
    }

    private static MainActivity mainActivity(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lets a second of the clock pass: posted work runs and the next tap isn't taken for a double tap. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        // R.id.services is the view each row uses for the SMS text.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), R.id.services));
        return texts;
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), R.id.services))) return list.getChildAt(i);
        }
        // The error lists the texts seen, showing which rows were laid out.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** "<date> at <time>", as the lists and the editor show it. */
    private static String when(int days, int hour, int minute) {
        Calendar c = Utils.calendarStartOfDay(day(days));
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Date and time are formatted in the default locale, matching the app's text; when(1, 9,
        // 12) is a 9.2f row due tomorrow.
        return DateFormat.getDateInstance().format(c.getTime()) + " at " + DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime());
    }

    /** Taps the row, then the item of the popup menu it opens, through the menu's own list. */
    private static void choose(Activity screen, String rowText, String item) {
        // The first idle keeps this tap from following the previous one too closely.
        idle();
        row(list(screen), rowText).performClick();
        idle();
        // The popup opens as a new window; the last view held by the shadow window manager is
        // taken as the menu, and its first ListView holds the items.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getSystemService(WindowManager.class))).getViews();
        ListView menu = all(windows.get(windows.size() - 1), ListView.class).get(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by title; a missing one fails the test with its name.
            if (item.contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail("no menu item " + item);
    }

    /**
     * Depth-first collection of the root and each descendant that is an instance of type, in
     * layout order.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static void confirmDialog() {
        // Clicks the positive button of the newest dialog, then lets the clock pass so the work it
        // posts runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void scheduledTabListsVisibleSmsOfTheLast30DaysAndMainActivityAllOfThem() throws Exception {
        // Five rows straddling the tab's rules: "Hidden" has visible false, "Too old" is 31 days
        // back and "Month ago" 29.
        schedule("From another app", 2, 9f, SmsNotification.Mode.external, false, null, true);
        schedule("Tomorrow", 1, 9.2f, SmsNotification.Mode.auto, false, null, true);
        schedule("Hidden", -2, 10f, SmsNotification.Mode.manual, false, null, false);
        // 1 + 1/60f hours is 1:01 and 9.2f is 9:12, as the when() checks below expect.
        schedule("Month ago", -29, 1 + 1 / 60f, SmsNotification.Mode.notification, true, null, true);
        schedule("Too old", -31, 12f, SmsNotification.Mode.auto, false, null, true);

        ListView tab = list(scheduledTab());
        await(() -> tab.getChildCount() == 3);
        // The tab leaves out the hidden row and the one over 30 days old, and lists the rest
        // latest first.
        assertEquals(List.of("From another app", "Tomorrow", "Month ago"), texts(tab));
        View row = tab.getChildAt(1);
        assertEquals("+79123456789", text(row, R.id.contact));
        assertEquals(when(1, 9, 12), text(row, R.id.duration));
        // Row 1, "Tomorrow": the phone as stored, the date and time, the mode caption and, being
        // unsent and due tomorrow, "Waiting".
        assertEquals("Mode: Send automatically", text(row, R.id.cost));
        assertEquals("Waiting", text(row, R.id.state));
        assertEquals(when(-29, 1, 1), text(tab.getChildAt(2), R.id.duration));
        assertEquals("Mode: Remind me", text(tab.getChildAt(2), R.id.cost));
        // The first row is the external one, which has no caption.
        assertRecycledExternalRowShowsTheCaption(tab, 2, "Mode: Remind me");

        ListView all = list(mainActivity(new Intent(app, MainActivity.class)));
        await(() -> all.getChildCount() == 4);
        // MainActivity's list also has the hidden row, in the same latest-first order.
        assertEquals(List.of("From another app", "Tomorrow", "Hidden", "Month ago"), texts(all));
        assertEquals("Mode: Send by hand", text(all.getChildAt(2), R.id.cost));
        // "Hidden" was due two days ago and never sent, so its state is "Not sent".
        assertEquals("Not sent", text(all.getChildAt(2), R.id.state));
        assertRecycledExternalRowShowsTheCaption(all, 2, "Mode: Send by hand");
    }

    /** The first row, an external one, has no caption; handed back for another row, it shows one. */
    private static void assertRecycledExternalRowShowsTheCaption(ListView list, int position, String caption) {
        // Reusing the external row's view for another position checks that the caption is switched
        // back on.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cost).getVisibility());
        View recycled = list.getAdapter().getView(position, list.getChildAt(0), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.cost).getVisibility());
        assertEquals(caption, text(recycled, R.id.cost));
    }

    @Test
    public void badgeIsErrorThenSentThenWaitingOrNotSentByFiringTime() throws Exception {
        // Four rows, one per badge: future unsent, past unsent, sent, and sent with an error.
        schedule("Waiting", 1, 8f, SmsNotification.Mode.auto, false, null, true);
        schedule("Not sent", -1, 8f, SmsNotification.Mode.manual, false, null, true);
        schedule("Sent", -2, 8f, SmsNotification.Mode.auto, true, null, true);
        // An error outranks sent: this row has sent set and still shows "Error".
        schedule("Error", -3, 8f, SmsNotification.Mode.auto, true, "Radio is off", true);
        int yellow = app.getColor(R.color.event_bg_yellow), red = app.getColor(R.color.event_bg_red), green = app.getColor(R.color.event_bg_green);

        // The same badges are checked on the tab and on MainActivity's list.
        for (Activity screen : new Activity[]{scheduledTab(), mainActivity(new Intent(app, MainActivity.class))}) {
            ListView list = list(screen);
            await(() -> list.getChildCount() == 4);
            for (String state : new String[]{"Waiting", "Not sent", "Sent", "Error"}) {
                assertEquals(state, text(row(list, state), R.id.state));
            }
            assertEquals(yellow, badgeColor(row(list, "Waiting")));
            assertEquals(red, badgeColor(row(list, "Not sent")));
            assertEquals(green, badgeColor(row(list, "Sent")));
            // Error and Not sent share the red colour; only the label tells them apart.
            assertEquals(red, badgeColor(row(list, "Error")));
        }
    }

    private static int badgeColor(View row) {
        // The badge background must be a GradientDrawable; its fill is read as the
        // ColorStateList's default colour.
        return ((GradientDrawable) row.findViewById(R.id.state).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void rowMenuMarksSentAndSendsAtOnceWhenDueOrAfterConfirmingAsDoesShare() throws Exception {
        // Two rows due in the past and two ahead, all manual and unsent.
        schedule("Due", -1, 9f, SmsNotification.Mode.manual, false, null, true);
        schedule("Later", 1, 18.5f, SmsNotification.Mode.manual, false, null, true);
        schedule("Share later", 2, 9f, SmsNotification.Mode.manual, false, null, true);
        schedule("Mark me", -2, 9f, SmsNotification.Mode.manual, false, null, true);
        rowActions(scheduledTab());

        // MainActivity has its own copy of the row actions: the same again there.
        offMain(() -> {
            for (SmsNotification sms : SmsApp.notifsDao.getAllSync()) {
                // Resets each row the first pass marked sent, so the second pass starts from the
                // same state.
                sms.sent = false;
                SmsApp.notifsDao.updateSync(sms);
            }
            return null;
        });
        rowActions(mainActivity(new Intent(app, MainActivity.class)));
    }

    private void rowActions(Activity main) throws Exception {
        ShadowActivity screen = shadowOf(main);
        // Waits for all four rows and for "Due" to still be unsent before the first action.
        await(() -> list(main).getChildCount() == 4 && !sent("Due"));

        // Mark sent updates the row directly, with no SMS app involved.
        choose(main, "Mark me", "Mark sent");
        await(() -> sent("Mark me"));

        choose(main, "Due", "Send SMS");
        // For a row already due, Send SMS starts an SMS app at once with an smsto URI and the text
        // as sms_body.
        Intent sms = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:+79123456789"), sms.getData());
        assertEquals("Due", sms.getStringExtra("sms_body"));
        // The row is marked sent only once the SMS app returns RESULT_OK, not when it is opened.
        assertFalse(sent("Due"));
        screen.receiveResult(sms, Activity.RESULT_OK, null);
        await(() -> sent("Due"));

        choose(main, "Later", "Send SMS");
        // For a row due later nothing starts until the user confirms; the dialog names the
        // scheduled time, 18.5f being 18:30.
        assertNull(screen.getNextStartedActivityForResult());
        assertEquals("This SMS is scheduled for " + when(1, 18, 30) + ". Send it now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmDialog();
        sms = screen.getNextStartedActivityForResult().intent;
        assertEquals("Later", sms.getStringExtra("sms_body"));
        screen.receiveResult(sms, Activity.RESULT_OK, null);
        await(() -> sent("Later"));

        idle();
        // The share button, R.id.other_way, wraps an intent carrying the text as EXTRA_TEXT in a
        // chooser; for a due row it needs no confirmation.
        row(list(main), "Due").findViewById(R.id.other_way).performClick();
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Due", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        idle();
        // Sharing a row not yet due asks first, and the row counts as sent once the chooser
        // returns RESULT_OK.
        row(list(main), "Share later").findViewById(R.id.other_way).performClick();
        assertNull(screen.getNextStartedActivityForResult());
        confirmDialog();
        chooser = screen.getNextStartedActivityForResult().intent;
        assertEquals("Share later", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        screen.receiveResult(chooser, Activity.RESULT_OK, null);
        await(() -> sent("Share later"));
    }

    private static boolean sent(String text) {
        // Exceptions from the DAO read, and the NullPointerException when no row has the text,
        // become AssertionErrors, so the helper throws no checked exception.
        try {
            return stored(text).sent;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Today's date as MaterialDatePicker selects it: midnight UTC of that day. */
    private static long todayUtc() {
        Calendar today = Calendar.getInstance();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, time of day included, before the local year, month and day
        // are set; when UTC is already on the next date, the local date is still the one kept.
        utc.clear();
        utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }

    private static void clickDay(DialogFragment dates, long day) {
        // Every GridView in the dialog is searched, one per month shown; cells whose item equals
        // that Long are clicked, so a date outside the shown months clicks nothing.
        for (GridView days : all(dates.requireDialog().getWindow().getDecorView(), GridView.class)) {
            for (int i = 0; i < days.getCount(); i++) {
                if (Long.valueOf(day).equals(days.getItemAtPosition(i))) {
                    days.performItemClick(days.getChildAt(i), i, days.getItemIdAtPosition(i));
                }
            }
        }
    }

    /** Picks today in the MaterialDatePicker and the time the MaterialTimePicker offers; returns that time. */
    private static float pickTodayAndOfferedTime(FragmentActivity editor) {
        idle();
        // The editor shows both pickers as fragments tagged "date_picker" and "time_picker"; the
        // test finds them by those tags.
        DialogFragment dates = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("date_picker");
        clickDay(dates, todayUtc());
        View confirm = dates.requireDialog().findViewById(com.google.android.material.R.id.confirm_button);
        if (!confirm.isEnabled()) { // the picker opens at UTC's month, which today's date may precede
            dates.requireDialog().findViewById(com.google.android.material.R.id.month_navigation_previous).performClick();
            idle();
            clickDay(dates, todayUtc());
        }
        // Confirm is enabled only with a day selected, so this proves the click landed.
        assertTrue("today is picked", confirm.isEnabled());
        confirm.performClick();
        idle();
        MaterialTimePicker times = (MaterialTimePicker) editor.getSupportFragmentManager().findFragmentByTag("time_picker");
        // The offered time becomes fractional hours as the app stores it: 14:30 gives 14 + 30/60 =
        // 14.5.
        float offered = times.getHour() + times.getMinute() / 60f;
        times.requireDialog().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        idle();
        return offered;
    }

    @Test
    public void fabOpensTheEditorWhichSavesAnSmsShownInBothListsThenEditsAndDeletesIt() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // west of UTC: the picker's midnight is the day before
        SmsMainActivity main = scheduledTab();
        ((ViewGroup) list(main).getParent()).findViewById(R.id.fab).performClick();
        // The FAB sits beside the list in its parent; the intent it starts opens the editor for a
        // new SMS, with no delete button.
        NotificationEditActivity editor = Robolectric.buildActivity(NotificationEditActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("New SMS", editor.getTitle().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.delete).getVisibility());

        ((EditText) editor.findViewById(R.id.sms_phone)).setText("+7 912 345-67-89");
        ((EditText) editor.findViewById(R.id.sms_text)).setText("Happy birthday");
        // Tapping the time field opens the date picker, then the time picker.
        editor.findViewById(R.id.sms_time).performClick();
        float time = pickTodayAndOfferedTime(editor);
        idle();
        editor.findViewById(R.id.sms_mode).performClick();
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the mode list, once confirmed, is "Send automatically", which first asks for
        // SEND_SMS.
        modes.getListView().performItemClick(modes.getListView().getChildAt(0), 0, 0);
        confirmDialog();
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.SEND_SMS), List.of(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // Robolectric does not deliver permission results, so the granted answer is passed in by
        // hand.
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Send automatically", text(editor.getWindow().getDecorView(), R.id.sms_mode));
        idle();
        editor.findViewById(R.id.save).performClick();
        await(editor::isFinishing);

        SmsNotification saved = stored("Happy birthday");
        // The date is stored as local midnight of today, not as the picker's UTC instant.
        assertEquals(day(0), saved.date);
        // The phone is stored in compact form.
        assertEquals("+79123456789", saved.phone);
        assertEquals(time, saved.time, 0f);
        assertEquals(SmsNotification.Mode.auto, saved.mode);
        await(() -> list(main).getChildCount() == 1);
        ListView all = list(mainActivity(new Intent(app, MainActivity.class)));
        await(() -> all.getChildCount() == 1);
        assertEquals("Happy birthday", text(all.getChildAt(0), R.id.services));
        await(() -> sent("Happy birthday")); // automatic and due now: the scheduler sends it at once

        // Editing goes through the row's Edit menu item.
        NotificationEditActivity opened = edit(main, "Happy birthday");
        assertEquals("Edit SMS", opened.getTitle().toString());
        // Fields fill once the editor has loaded the row, so the phone is awaited before the rest
        // are read.
        await(() -> saved.phone.equals(text(opened.getWindow().getDecorView(), R.id.sms_phone)));
        assertEquals("Happy birthday", text(opened.getWindow().getDecorView(), R.id.sms_text));
        assertEquals("Send automatically", text(opened.getWindow().getDecorView(), R.id.sms_mode));
        assertEquals(Utils.getSessionTimeString(app, saved.date, time), text(opened.getWindow().getDecorView(), R.id.sms_time));
        assertEquals(View.VISIBLE, opened.findViewById(R.id.delete).getVisibility());
        ((EditText) opened.findViewById(R.id.sms_text)).setText("Happy birthday!");
        idle();
        opened.findViewById(R.id.save).performClick();
        await(opened::isFinishing);
        // Saving an edit keeps the uid: the row is updated, not duplicated.
        assertEquals(saved.uid, stored("Happy birthday!").uid);
        await(() -> texts(list(main)).equals(List.of("Happy birthday!")));

        NotificationEditActivity again = edit(main, "Happy birthday!");
        idle();
        // Delete removes the row from the DAO, and the list empties.
        again.findViewById(R.id.delete).performClick();
        await(again::isFinishing);
        assertEquals(List.of(), offMain(SmsApp.notifsDao::getAllSync));
        await(() -> list(main).getChildCount() == 0);
    }

    private static NotificationEditActivity edit(SmsMainActivity main, String rowText) {
        choose(main, rowText, "Edit");
        return Robolectric.buildActivity(NotificationEditActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void editorMarksTheFirstMissingFieldAndSavesNothing() throws Exception {
        // A blank editor: each save tap should mark exactly the first empty or invalid field.
        NotificationEditActivity editor = Robolectric.buildActivity(NotificationEditActivity.class,
                new Intent(app, NotificationEditActivity.class)).setup().get();
        EditText phone = editor.findViewById(R.id.sms_phone);
        assertSaveMarks(editor, R.id.sms_phone);
        // A number this short still marks the phone field.
        phone.setText("+7 912 345");
        assertSaveMarks(editor, R.id.sms_phone);
        phone.setText("+7 912 345-67-89");
        assertSaveMarks(editor, R.id.sms_text);
        ((EditText) editor.findViewById(R.id.sms_text)).setText("Hello");
        // With phone and text set but no time picked, the time field is marked and nothing is
        // saved.
        assertSaveMarks(editor, R.id.sms_time);
        assertFalse(editor.isFinishing());
        assertEquals(List.of(), offMain(SmsApp.notifsDao::getAllSync));

        // One with a date but no mode, as another app may schedule it (the pickers are slow here).
        schedule("No mode", 1, 9f, null, false, null, true);
        int uid = stored("No mode").uid;
        // The row is opened by its uid through the
        // "NotificationEditActivity.EXTRA_NOTIFICATION_ID" extra.
        NotificationEditActivity noMode = Robolectric.buildActivity(NotificationEditActivity.class, new Intent(app, NotificationEditActivity.class)
                .putExtra("NotificationEditActivity.EXTRA_NOTIFICATION_ID", uid)).setup().get();
        // The time text appears once the row has loaded; only then is save tapped.
        await(() -> !text(noMode.getWindow().getDecorView(), R.id.sms_time).isEmpty());
        assertSaveMarks(noMode, R.id.sms_mode);
        assertFalse(noMode.isFinishing());
        // The mode stays null in the stored row.
        assertNull(stored("No mode").mode);
    }

    private static void assertSaveMarks(NotificationEditActivity editor, int field) {
        // Idle first so the tap registers; afterwards exactly the named field must show "Fill in
        // this field" and every other field no error.
        idle();
        editor.findViewById(R.id.save).performClick();
        for (int id : new int[]{R.id.sms_phone, R.id.sms_text, R.id.sms_time, R.id.sms_mode}) {
            CharSequence error = ((TextView) editor.findViewById(id)).getError();
            assertEquals(id == field ? "Fill in this field" : null, error == null ? null : error.toString());
        }
    }

    @Test
    public void mainActivityWithRequestPermissionAsksForSendSmsAndClosesOnceAnswered() {
        // The request_permission extra makes MainActivity ask for SEND_SMS alone when it starts.
        MainActivity main = mainActivity(new Intent(app, MainActivity.class).putExtra("request_permission", true));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.SEND_SMS), List.of(asked.requestedPermissions));
        assertFalse(main.isFinishing());
        // A denial, passed in by hand, still finishes the activity.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }

    @Test
    public void timeTextRoundsMinutes() {
        Calendar c = Utils.calendarStartOfDay(Calendar.getInstance());
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 12);
        // 9.2f is stored as slightly under 9.2, about 9.1999998; times 60 that is about 551.99999,
        // so rounding gives 552 minutes, 9:12, where truncation would give 9:11.
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime()), Utils.getReadableTime(9.2f));
        // getSlotTime puts the same 9:12 onto today's date.
        assertEquals(c.getTime(), Utils.getSlotTime(day(0), 9.2f));
        c.set(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 1);
        // 1 + 1/60f hours is 61 minutes, 1:01.
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime()), Utils.getReadableTime(1 + 1 / 60f));
        // A date about 83 minutes past midnight on day 3 still yields day 3 at 1:01: only its date
        // is used, and the time comes from the hours value.
        assertEquals(when(3, 1, 1), Utils.getSessionTimeString(app, new Date(day(3).getTime() + 5_000_000), 1 + 1 / 60f));
    }
}
