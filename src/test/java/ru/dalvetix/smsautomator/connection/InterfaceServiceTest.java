package ru.dalvetix.smsautomator.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvetix.smsautomator.TestSupport.contact;
import static ru.dalvetix.smsautomator.TestSupport.offMain;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;

import androidx.room.Room;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import ru.dalvetix.smsautomator.ISmsInterface;
import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.TestSupport;
import ru.dalvetix.smsautomator.data.DatabaseSms;
import ru.dalvetix.smsautomator.scheduler.utils.GsonCustomFactory;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.ContactData;
import ru.dalvetix.smsscheduling.model.DispatchGroup;
import ru.dalvetix.smsscheduling.model.SmsNotification;

/** The bound service, called as another app calls it: through the binder, off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class InterfaceServiceTest {
    /**
     * This is the same Gson as the service's JSON, so a Date that is sent and read back keeps its
     * millisecond value.
     */
    private final Gson gson = GsonCustomFactory.getCustomGson();
    private ISmsInterface api;

    @Before
    public void bind() throws Exception {
        // This must run before the service is created, because it binds the scheduler singleton to
        // this test's app and clears earlier sends.
        TestSupport.setUpPhone();
        InterfaceService service = Robolectric.buildService(InterfaceService.class).create().get();
        // onBind needs no extras here, so a bare Intent does.
        api = ISmsInterface.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * Sends one SMS as a JSON map, so only these fields reach the service. Every SMS made here is
     * in group g1 and is due on the same day and slot.
     */
    private void schedule(String sourceId, String entitySourceId, String text) throws Exception {
        Map<String, Object> sms = new HashMap<>();
        sms.put("sourceId", sourceId);
        sms.put("entitySourceId", entitySourceId);
        sms.put("groupId", "g1");
        sms.put("phone", "8 (912) 345-67-89");
        sms.put("text", text);
        // The value is a Long in the map, so Gson writes a plain number, which is the form
        // GsonCustomFactory reads a Date from.
        sms.put("date", 1900000000000L);
        // This is half past nine as a fractional hour. 9.5 is exact in binary, so it reads back as
        // 9.5f with no rounding, which lets the test compare with zero tolerance.
        sms.put("time", 9.5);
        // The enum constant's name, which Gson maps to SmsNotification.Mode.auto.
        sms.put("mode", "auto");
        String json = gson.toJson(sms);
        // scheduleSms's result is not needed; returning null just satisfies offMain's Callable.
        offMain(() -> {
            api.scheduleSms(json);
            return null;
        });
    }

    /**
     * The tests compare the result as a list, so the order in which getAllSync returns rows is
     * part of what they check.
     */
    private List<String> storedSourceIds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (SmsNotification sms : offMain(SmsApp.notifsDao::getAllSync)) ids.add(sms.sourceId);
        return ids;
    }

    @Test
    public void scheduleSmsStoresThenUpdatesBySourceIdSetsItsAlarmAndGetSmsReturnsIt() throws Exception {
        // Lets the host grant exact alarms, which the alarm check at the end of this test needs.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        schedule("s1", "e1", "first");
        // The same sourceId again: the second call is expected to update the row, not add a new
        // one.
        schedule("s1", "e1", "second");

        assertEquals(List.of("s1"), storedSourceIds());
        SmsNotification read = gson.fromJson(offMain(() -> api.getSms("s1")), SmsNotification.class);
        assertEquals("second", read.text);
        assertEquals(new Date(1900000000000L), read.date);
        assertEquals(9.5f, read.time, 0f);
        assertEquals(SmsNotification.Mode.auto, read.mode);
        assertTrue(read.visible);
        // An unknown id is expected to reply with the JSON text null, a four-letter string, not a
        // Java null.
        assertEquals("null", offMain(() -> api.getSms("unknown")));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // The alarm may be set after scheduleSms returns, so the test waits for it before reading
        // it.
        TestSupport.await(() -> alarms.peekNextScheduledAlarm() != null);
        // The trigger must equal the SMS's firing time, which is the date plus the 9.5 slot, not
        // the bare date.
        assertEquals(read.getFiringTime().getTime(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void deleteSmsBySourceByEntityOrByBoth() throws Exception {
        // Five SMS over three entities: e1 holds s1 and s2, e2 holds s3 and s4, and e3 holds only
        // s5.
        schedule("s1", "e1", "a");
        schedule("s2", "e1", "b");
        schedule("s3", "e2", "c");
        schedule("s4", "e2", "d");
        schedule("s5", "e3", "e");

        offMain(() -> {
            // With a null entitySourceId, only s5 goes.
            api.deleteSms("s5", null);
            return null;
        });
        assertEquals(List.of("s1", "s2", "s3", "s4"), storedSourceIds());
        offMain(() -> {
            // An empty sourceId with an entity removes every SMS of e1, both s1 and s2.
            api.deleteSms("", "e1");
            return null;
        });
        assertEquals(List.of("s3", "s4"), storedSourceIds());
        offMain(() -> {
            // With both ids given, only s3 is removed. s4 shares e2 yet stays, so the sourceId
            // narrows the delete.
            api.deleteSms("s3", "e2");
            return null;
        });
        assertEquals(List.of("s4"), storedSourceIds());
    }

    @Test
    public void groupsAreScheduledUpdatedReadWithTheirSmsAndDeleted() throws Exception {
        DispatchGroup group = new DispatchGroup();
        group.groupId = "g1";
        group.sourceId = "src";
        group.name = "first";
        group.date = new Date(1765000000000L);
        group.mode = SmsNotification.Mode.notification;
        // Both calls share one offMain, and the name is changed on the same object between them,
        // so the second JSON carries the new name under the same groupId.
        offMain(() -> {
            api.scheduleGroup(gson.toJson(group));
            group.name = "second";
            api.scheduleGroup(gson.toJson(group));
            return null;
        });
        // The helper puts its SMS in group g1, which is what getSmsWithGroup looks up below.
        schedule("s1", "e1", "in group");

        DispatchGroup read = gson.fromJson(offMain(() -> api.getGroup("g1")), DispatchGroup.class);
        assertEquals("second", read.name);
        assertEquals(group.date, read.date);
        assertEquals(SmsNotification.Mode.notification, read.mode);
        // The reply is a JSON array, read back as an array of SmsNotification.
        SmsNotification[] groupSms = gson.fromJson(offMain(() -> api.getSmsWithGroup("g1")), SmsNotification[].class);
        assertEquals(1, groupSms.length);
        assertEquals("in group", groupSms[0].text);

        offMain(() -> {
            api.deleteGroup("g1");
            return null;
        });
        // After deleteGroup the group reads as the JSON text null, the same as an unknown SMS.
        assertEquals("null", offMain(() -> api.getGroup("g1")));
    }

    @Test
    public void setContactsReplacesTheTableWithNormalizedPhones() throws Exception {
        offMain(() -> {
            api.setContacts(gson.toJson(List.of(contact("1", "Ann", "8 (912) 345-67-89"), contact("2", "Bob", "+7 999 000-11-22"))));
            // The second list replaces the first: contact 1 is renamed, 2 is left out and 3 is
            // new.
            api.setContacts(gson.toJson(List.of(contact("1", "Ann B.", "8 (912) 345-67-89"), contact("3", "Cid", "+7 999 000-33-44"))));
            return null;
        });

        Map<String, ContactData> bySource = new HashMap<>();
        for (ContactData c : offMain(SmsApp.contactDao::getAllSync)) bySource.put(c.sourceId, c);
        // Two rows rather than three shows the table was replaced, not merged.
        assertEquals(2, bySource.size());
        assertEquals("Ann B.", bySource.get("1").name);
        // Compared against normalizePhone's own output, so the test does not fix the format for
        // this number.
        assertEquals(Utils.normalizePhone("8 (912) 345-67-89"), bySource.get("1").phone);
        // Removing the spaces and dashes from +7 999 000-33-44 gives +79990003344.
        assertEquals("+79990003344", bySource.get("3").phone);
        assertNull(bySource.get("2"));
    }

    @Test
    public void sendSmsSendsTheStoredSmsNowAndIgnoresUnknownIds() throws Exception {
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        offMain(() -> {
            // An unknown id must not send. setUpPhone cleared earlier sends, so any send here
            // would show up below.
            api.sendSms("unknown");
            return null;
        });
        assertNull(smsManager.getLastSentTextMessageParams());

        schedule("s1", "e1", "now please");
        offMain(() -> {
            api.sendSms("s1");
            return null;
        });
        // The sent address is the normalized phone, not the text as it was scheduled.
        assertEquals(Utils.normalizePhone("8 (912) 345-67-89"), smsManager.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("now please", smsManager.getLastSentTextMessageParams().getText());
    }

    @Test
    public void hasPermissionFollowsSendSmsAndVersionIsTheCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is checked at call time: the same binding answers false, then true after
        // the grant.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        assertFalse(offMain(() -> api.hasPermission()));
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        assertTrue(offMain(() -> api.hasPermission()));
        // getAppVersion is expected to report 21.
        assertEquals(21, (int) offMain(() -> api.getAppVersion()));
    }

    @Test
    public void databaseOpensFreshAtVersion4AndMigratesVersion1KeepingRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any DAO call opens sms_database, so the file exists and carries Room's version before it
        // is read raw.
        offMain(SmsApp.notifsDao::getAllSync);
        // A read-only raw handle, closed by the try before anything else touches the file.
        try (SQLiteDatabase fresh = SQLiteDatabase.openDatabase(app.getDatabasePath("sms_database").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(4, fresh.getVersion());
        }

        // Builds a file by hand with the version 1 schema, which has no visible or entitySourceId
        // column and no contact table.
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("v1.db"), null)) {
            v1.execSQL("CREATE TABLE `DispatchGroup` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT, `sourceId` TEXT, `name` TEXT, `date` INTEGER, `time` REAL NOT NULL, `sent` INTEGER NOT NULL, `mode` TEXT)");
            v1.execSQL("CREATE UNIQUE INDEX `index_DispatchGroup_sourceId` ON `DispatchGroup` (`sourceId`)");
            v1.execSQL("CREATE UNIQUE INDEX `index_DispatchGroup_groupId` ON `DispatchGroup` (`groupId`)");
            v1.execSQL("CREATE TABLE `SmsNotification` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` TEXT, `groupId` TEXT, `name` TEXT, `phone` TEXT, `date` INTEGER, `time` REAL NOT NULL, `text` TEXT, `sent` INTEGER NOT NULL, `used` INTEGER NOT NULL, `error` TEXT, `mode` TEXT, `param1` TEXT, `param2` TEXT, `param3` TEXT, `params` TEXT)");
            // One row to carry across the migration. It has no visible value, because the old
            // table has no such column.
            v1.execSQL("INSERT INTO SmsNotification (sourceId, phone, time, text, sent, used, mode) VALUES ('old', '+79123456789', 10, 'kept', 0, 0, 'manual')");
            // Version 1 is set on the raw file, so Room sees an upgrade from 1 when it opens it,
            // after the try has closed this handle.
            v1.setVersion(1);
        }
        // No migrations are added on this builder, so the path from version 1 must come with
        // DatabaseSms itself; without one, Room would fail to open the file.
        DatabaseSms migrated = Room.databaseBuilder(app, DatabaseSms.class, "v1.db").build();
        SmsNotification kept = offMain(() -> migrated.getNotificationDao().getBySourceIdSync("old"));
        assertEquals("kept", kept.text);
        // The migrated row gets visible true even though it was inserted before that column
        // existed.
        assertTrue(kept.visible);
        // The contact table exists after the migration and starts empty.
        assertEquals(List.of(), offMain(() -> migrated.getContactDao().getAllSync()));
        // This second Room instance is not SmsApp's, so the test closes it itself.
        migrated.close();
    }
}
