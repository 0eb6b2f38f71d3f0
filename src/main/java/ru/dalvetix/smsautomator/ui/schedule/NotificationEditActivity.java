/*
 * Edits one scheduled SMS entry, either a new one or a stored one looked up by id, and returns
 * RESULT_OK to the caller after an insert, update or delete. Phone, text, day, time of day and
 * send mode are collected in the fields and the picker callbacks, and each change is shown again
 * through updateFields. When the screen opens, the record is either loaded asynchronously or
 * created empty, and onNotificationReady runs only once it is in place. Save checks the inputs in
 * a fixed order before writing the record, and choosing the auto mode first needs the SEND_SMS
 * permission.
 */
package ru.dalvetix.smsautomator.ui.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.ui.utils.RxPoweredActivity;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.SmsNotification;
import ru.dalvetix.smsscheduling.model.SmsNotification.Mode;

public class NotificationEditActivity extends RxPoweredActivity {

    private static final String EXTRA_NOTIFICATION_ID = "NotificationEditActivity.EXTRA_NOTIFICATION_ID";
    private static final int REQUEST_PERMISSION_SMS = 8435;

    /**
     * Passing 0 as notificationId opens an empty form for a new entry; a positive id loads that
     * stored record.
     */
    public static void startForResult(Activity caller, int notificationId, int requestId) {
        final Intent i = new Intent(caller, NotificationEditActivity.class);
        i.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        caller.startActivityForResult(i, requestId);
    }

    /**
     * Day of sending, kept apart from the time of day; null until a day is picked or loaded.
     */
    Date date;
    /**
     * Time of day as fractional hours, so 14:30 is stored as 14.5.
     */
    float time;
    /**
     * Stays null until the user picks a mode or a loaded record supplies one, and save refuses to
     * run while it is null.
     */
    Mode mode;
    SmsNotification notification;

    TextView sms_time, sms_mode;
    EditText sms_phone, sms_text;
    Button save, delete;
    private ScrollView scrollView;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_notification);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An absent extra reads as 0, which is treated as creating a new entry.
        final int notificationId = getIntent().getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        if (notificationId == 0) {
            //create new
            setTitle(R.string.new_notification);
        } else {
            setTitle(R.string.edit_notification);
        }

        scrollView = findViewById(R.id.scroll);

        sms_phone = findViewById(R.id.sms_phone);
        sms_text = findViewById(R.id.sms_text);
        sms_time = findViewById(R.id.sms_time);
        sms_mode = findViewById(R.id.sms_mode);
        save = findViewById(R.id.save);
        delete = findViewById(R.id.delete);

        final View sms_phone_header = findViewById(R.id.sms_phone_header);
        final View sms_text_header = findViewById(R.id.sms_text_header);
        final View sms_time_header = findViewById(R.id.sms_time_header);
        final View sms_mode_header = findViewById(R.id.sms_mode_header);

        // Only positive ids are looked up; the record arrives later through subscribe, so
        // everything that needs it waits in the callback.
        if (notificationId > 0) {
            subscribe(SmsApp.notifsDao.getById(notificationId), notification -> {
                this.notification = notification;
                date = notification.getDate();
                time = notification.getTime();
                mode = notification.mode;
                // After recreation the EditTexts already hold the user's unsaved input, so the
                // stored text and phone are written only on a first start; date, time and mode are
                // always taken again from the record.
                if (savedInstanceState == null) {
                    sms_text.setText(notification.text);
                    sms_phone.setText(notification.getPhone());
                }
                onNotificationReady();
            });
        } else {
            notification = new SmsNotification();
            onNotificationReady();
        }

        // onClick is given the handler first, then the views it serves; here both the time value
        // and its header open the pickers.
        onClick(view -> {
            final MaterialDatePicker picker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText(R.string.picker_date_title)
                    .build();
            picker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
                //once the date is chosen, ask for the time
                // The picker gives midnight UTC of the picked day: keep that day in local time.
                long picked = selection;
                // Shifting by the local offset turns midnight UTC into local midnight of the same
                // day: at UTC+3, a pick of midnight UTC on day D minus 3 hours is 21:00 UTC on
                // D-1, which is 00:00 local on D.
                date = new Date(picked - TimeZone.getDefault().getOffset(picked));
                final Calendar now = Calendar.getInstance();
                final MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                        .setHour(now.get(Calendar.HOUR_OF_DAY))
                        .setMinute(now.get(Calendar.MINUTE))
                        .setTimeFormat(TimeFormat.CLOCK_12H)
                        .setTitleText(R.string.picker_time_title)
                        .build();
                // The day is already stored at this point, so closing the time dialog without
                // confirming keeps the earlier time (0.0 for a new entry).
                timePicker.addOnPositiveButtonClickListener(v -> {
                    // The minutes become a fraction of an hour, so 9:45 gives 9.75.
                    time = timePicker.getHour() + (float) timePicker.getMinute() / 60;
                    updateFields();
                });
                timePicker.show(getSupportFragmentManager(), "time_picker");
            });
            picker.show(getSupportFragmentManager(), "date_picker");
        }, sms_time, sms_time_header);

        onClick(view -> {
            String[] items = {
                    getString(R.string.sms_mode_auto),
                    getString(R.string.sms_mode_notification),
                    getString(R.string.sms_mode_manual),
            };
            // The dialog list order has to match the Mode declaration order, because the ordinal
            // marks the current choice and Mode.values()[position] maps it back; -1 shows no
            // preselection.
            int selected = mode != null ? mode.ordinal() : -1;
            new AlertDialog.Builder(this)
                    .setSingleChoiceItems(items, selected, null)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            // A negative position means nothing was checked, and then mode is left
                            // unchanged.
                            if (selectedPosition >= 0) {
                                //auto
                                if (selectedPosition == Mode.auto.ordinal() && !hasSmsPermission()) {
                                    //request permission
                                    ActivityCompat.requestPermissions(
                                            NotificationEditActivity.this,
                                            new String[]{Manifest.permission.SEND_SMS},
                                            REQUEST_PERMISSION_SMS
                                    );
                                    // Mode is not set here; onRequestPermissionsResult sets auto
                                    // only if the user grants the permission, and on denial the
                                    // previous mode stays.
                                    return;
                                }
                                mode = Mode.values()[selectedPosition];
                                updateFields();
                            }
                        }
                    })
                    .show();
        }, sms_mode, sms_mode_header);

        onClick(view -> {
            // The checks run in this order and stop at the first gap, so only one field is flagged
            // per tap.
            if (!Utils.isPhoneNumberValid(sms_phone.getText().toString())) {
                showError(sms_phone, R.string.sms_not_all_data);
                return;
            }
            if (sms_text.getText().length() < 1) {
                showError(sms_text, R.string.sms_not_all_data);
                return;
            }
            if (date == null) {
                showError(sms_time, R.string.sms_not_all_data);
                return;
            }
            if (mode == null) {
                showError(sms_mode, R.string.sms_not_all_data);
                return;
            }
            {
                //SAVE
                notification.setText(sms_text.getText().toString());
                notification.setPhone(Utils.normalizePhone(sms_phone.getText().toString()));
                // Only the start of the picked day is stored as the date; the time of day is
                // carried separately by setTime.
                notification.setDate(Utils.calendarStartOfDay(date).getTime());
                notification.setTime(time);
                notification.setMode(mode);
                // Whether this is an insert or an update depends on uid, which the DAO is expected
                // to set only for stored records.
                if (isNew()) {
                    subscribe(SmsApp.notifsDao.insert(notification), () -> {
                        setResult(Activity.RESULT_OK);
                        finish();
                    });
                } else {
                    subscribe(SmsApp.notifsDao.update(notification), () -> {
                        setResult(Activity.RESULT_OK);
                        finish();
                    });
                }
            }
        }, save);

        onClick(view -> {
            //DELETE
            subscribe(SmsApp.notifsDao.delete(notification), () -> {
                setResult(Activity.RESULT_OK);
                finish();
            });
        }, delete);
    }

    private boolean isNew() {
        // Relies on uid staying 0 until the record has been stored.
        return notification.uid == 0;
    }

    private void onNotificationReady() {
        // Runs only after the record has been loaded or created, because isNew reads notification;
        // a new entry has nothing to delete, so the button is hidden.
        delete.setVisibility(isNew() ? View.GONE : View.VISIBLE);
        updateFields();
    }

    final void updateFields() {
        if (date != null) {
            // The day and the fractional hours are turned into display text together by the shared
            // formatter.
            sms_time.setText(Utils.getSessionTimeString(this, date, time));
        } else {
            sms_time.setText("");
        }
        if (mode != null) {
            switch (mode) {
                case auto:
                    sms_mode.setText(R.string.sms_mode_auto);
                    break;
                case notification:
                    sms_mode.setText(R.string.sms_mode_notification);
                    break;
                case manual:
                    sms_mode.setText(R.string.sms_mode_manual);
                    break;
            }
        } else {
            sms_mode.setText("");
        }
    }

    private void showError(TextView target, int message) {
        scrollView.scrollTo(0, target.getTop());
        target.setError(getString(message));
        // The error mark clears itself after 500 ms, so it appears only as a brief flash.
        target.postDelayed(() -> target.setError(null), 500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back key; the item is still passed on to super
            // afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean hasSmsPermission() {
        return ContextCompat.checkSelfPermission(NotificationEditActivity.this,
                Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_SMS) {
            // An empty grantResults means the request was cancelled, and then mode is left as it
            // was.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mode = Mode.auto;
                updateFields();
            }
        }
    }

}
