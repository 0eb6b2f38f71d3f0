/*
 * Application entry point that, when the process starts, publishes itself and the Room database's
 * three DAOs through static fields, then starts the reminder scheduler and the SMS sender. Other
 * code reaches the database through these fields, so they are set only once onCreate has run.
 */
package ru.dalvetix.smsautomator;

import android.app.Application;

import androidx.room.Room;

import ru.dalvetix.smsautomator.data.ContactDao;
import ru.dalvetix.smsautomator.data.DatabaseSms;
import ru.dalvetix.smsautomator.data.DispatchGroupDao;
import ru.dalvetix.smsautomator.data.NotificationDao;
import ru.dalvetix.smsautomator.scheduler.MasterReminderScheduler;
import ru.dalvetix.smsautomator.scheduler.SmsSender;
import ru.dalvetix.smsautomator.scheduler.utils.CustomLogger;

/**
 * Starts the logger, opens the database and hands its DAOs out in static fields, then starts the
 * scheduler and the SMS sender.
 */
public class SmsApp extends Application {
    private static final String DATABASE_NAME = "sms_database";

    public static SmsApp instance;
    public static NotificationDao notifsDao;
    public static DispatchGroupDao groupsDao;
    public static ContactDao contactDao;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CustomLogger.initInstance(this);

        DatabaseSms database = Room.databaseBuilder(this, DatabaseSms.class, DATABASE_NAME).build();
        notifsDao = database.getNotificationDao();
        groupsDao = database.getDispatchGroupDao();
        contactDao = database.getContactDao();

        // The scheduler and the sender start last, after every static DAO field has been assigned.
        MasterReminderScheduler.initInstance(this);
        SmsSender.initInstance(this);
    }
}
