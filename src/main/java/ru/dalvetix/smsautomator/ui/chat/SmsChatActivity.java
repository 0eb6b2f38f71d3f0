/*
 * Chat screen for a single SMS conversation, opened either with a contact id and thread id or with
 * a phone number and optional draft text. loadInitialSms works out the recipient and thread from
 * whatever the intent carries, sets the title, loads the newest messages into ChatAdapter and
 * marks the thread read. A ContentObserver on the SMS provider reloads the list whenever the store
 * changes, and scrolling near the end of the list asks for more. Sending first goes through
 * preparePermissions, which requires this app to be the default SMS app. A successful send records
 * the returned thread id.
 */
package ru.dalvetix.smsautomator.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.data.system.Contacts;
import ru.dalvetix.smsautomator.data.system.Conversations;
import ru.dalvetix.smsautomator.scheduler.SmsSender;
import ru.dalvetix.smsautomator.sms_stuff.SmsUtils;
import ru.dalvetix.smsautomator.ui.PhoneContactActivity;
import ru.dalvetix.smsautomator.ui.conversation.ConversationListController;
import ru.dalvetix.smsautomator.ui.dialog.QuestionDialog;
import ru.dalvetix.smsautomator.ui.utils.RxPoweredActivity;
import ru.dalvetix.smsautomator.ui.utils.Utils;

public class SmsChatActivity extends RxPoweredActivity {
    /**
     * Extra keys are prefixed with the class name so they cannot clash with extras added by other
     * components.
     */
    private final static String EXTRA_CONTACT_ID = SmsChatActivity.class.getName() + ".EXTRA_CONTACT_ID";
    private final static String EXTRA_THREAD_ID = SmsChatActivity.class.getName() + ".EXTRA_THREAD_ID";
    private final static String EXTRA_PHONE = SmsChatActivity.class.getName() + ".EXTRA_PHONE";
    private final static String EXTRA_TEXT = SmsChatActivity.class.getName() + ".EXTRA_TEXT";
    /**
     * Request code matched in onRequestPermissionsResult to reload once contacts access is
     * granted.
     */
    private static final int PERMISSION_CONTACTS = 4932;
    private static final int PERMISSION_SEND_SMS = 9494;
    private static String TAG = SmsChatActivity.class.getSimpleName();

    private RecyclerView recycler;
    private EditText messageInput;
    private TextView sendMessage;
    private ChatAdapter chatAdapter;

    private ProgressBar progressBar;

    Contacts.ContactModel recipient;
    String recipientName;
    String recipientPhone;
    /**
     * 0 means no conversation is known yet; refreshSms loads nothing until this becomes positive.
     */
    int threadId = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    ContentObserver contentObserver;

    public static void startForResult(Activity activity, int recipientId, int threadId, int requestCode) {
        Intent intent = new Intent(activity, SmsChatActivity.class);
        intent.putExtra(EXTRA_CONTACT_ID, recipientId);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, String phone, int requestCode) {
        Intent intent = new Intent(activity, SmsChatActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, String phone, String text, int requestCode) {
        Intent intent = new Intent(activity, SmsChatActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_TEXT, text);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Intent getIntent(Context context, int recipientId, int threadId) {
        Intent intent = new Intent(context, SmsChatActivity.class);
        intent.putExtra(EXTRA_CONTACT_ID, recipientId);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP removes activities
        // above an existing instance of this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recycler = findViewById(R.id.recycler);
        messageInput = findViewById(R.id.message_input);
        sendMessage = findViewById(R.id.message_send);
        progressBar = findViewById(R.id.progress_bar);

        // Only on first creation, so a draft restored after rotation is not overwritten by the
        // intent text.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(EXTRA_TEXT)) {
                messageInput.setText(getIntent().getStringExtra(EXTRA_TEXT));
            }
        }

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is visible while a send is in flight, so taps during a send are
                // ignored.
                if (progressBar.getVisibility() == View.GONE)
                    preparePermissions(() -> sendMessage(messageInput.getText().toString().trim()));
            }
        });

        // reverseLayout puts adapter position 0 at the bottom, next to the input field.
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        chatAdapter = new ChatAdapter();
        recycler.setAdapter(chatAdapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = linearLayoutManager.getItemCount();
                // With 30 items and the last visible position at 25, 25 + 5 >= 30, so more
                // messages are requested. This can fire on every scroll event while the condition
                // holds.
                boolean needLoad = (linearLayoutManager.findLastVisibleItemPosition() + 5) >= itemCount;

                if (itemCount > 0 && needLoad) {
                    refreshSms(false);
                }
            }
        });

        // loadInitialSms sets threadId and recipientPhone from the intent first. Only when no
        // thread id was found but a phone is known does resolveThread search for one.
        loadInitialSms();
        subscribeSmsURI();
        if (threadId == 0 && recipientPhone != null)
            resolveThread(recipientPhone);
    }

    private void resolveThread(String recipientPhone) {
        // Both sides are normalized so that differently formatted numbers for the same phone still
        // match.
        final String normalizedPhone = Utils.normalizePhone(recipientPhone);

        subscribe(Single.<List<ConversationListController.Conversation>>create(emitter -> {
            emitter.onSuccess(Conversations.getConversationData(SmsChatActivity.this));
        }), convos -> {
            // The first conversation whose phone matches wins; loadInitialSms then runs again with
            // the thread id set, which loads its messages.
            for (ConversationListController.Conversation conversation : convos) {
                if (!TextUtils.isEmpty(conversation.getPhone()) && Utils.normalizePhone(conversation.getPhone()).equals(normalizedPhone)) {
                    threadId = conversation.getThreadId();
                    loadInitialSms();
                    break;
                }
            }
        });
    }


    /**
     * Without READ_CONTACTS, asks the user first and requests the permission only on "yes"; the
     * grant is handled in onRequestPermissionsResult. "No" does nothing.
     */
    private void checkPermissionContacts() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            QuestionDialog.show(this, R.string.contact_permission_title,
                    R.string.contact_permission_text,
                    android.R.string.yes,
                    android.R.string.no,
                    () -> ActivityCompat.requestPermissions(SmsChatActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CONTACTS),
                    () -> {
                    });
        } else
            loadInitialSms();
    }


    private void preparePermissions(Runnable onPermission) {
        // An empty result means no default SMS app is set, which is treated the same as another
        // app being the default.
        if (TextUtils.isEmpty(SmsUtils.getPrimarySmsPackage(this))
                || !SmsUtils.getPrimarySmsPackage(this).equals(getApplicationContext().getPackageName())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.default_sms_app_dialog_header)
                    .setMessage(R.string.default_sms_app_dialog_text)
                    .setPositiveButton(R.string.dialog_set, (dialog, which) -> {
                        // When the app is not yet the default, both the role request and the
                        // ACTION_CHANGE_DEFAULT path only launch the system screen with code 123;
                        // onPermission is not run here, so the user has to tap send again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //no role api before

                            RoleManager rm = getSystemService(RoleManager.class);
                            if (rm.isRoleAvailable(RoleManager.ROLE_SMS)) {
                                // Covers the case where the role is already granted but the stored
                                // default package did not match.
                                if (rm.isRoleHeld(RoleManager.ROLE_SMS)) {
                                    onPermission.run();
                                } else {
                                    Intent intent = rm.createRequestRoleIntent(RoleManager.ROLE_SMS);
                                    startActivityForResult(intent, 123);
                                }
                            }
                        } else if (!getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                                    getPackageName());
                            startActivityForResult(intent, 123);
                        }
                    })
                    .setNegativeButton(R.string.dialog_later, (dialog, which) -> {
                    })
                    .show();
        } else
            onPermission.run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission is requested under this
        // code.
        if (requestCode == PERMISSION_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadInitialSms();
    }

    private void loadInitialSms() {
        // The contact id extra defaults to 0 when the activity was started with a phone number.
        recipient = Contacts.getById(this, getIntent().getIntExtra(EXTRA_CONTACT_ID, 0));

        // Taken from the intent only while threadId is still 0, so a thread found by resolveThread
        // or set by a send is kept when this method runs again.
        if (threadId == 0 && getIntent().hasExtra(EXTRA_THREAD_ID))
            threadId = getIntent().getIntExtra(EXTRA_THREAD_ID, 0);

        // Recipient sources in order of precedence: the contact record, then the address of the
        // thread's last SMS, then the phone extra.
        if (recipient != null) {
            recipientName = recipient.getName();
            recipientPhone = recipient.mobileNumber;
        } else if (threadId > 0) {
            ru.dalvetix.smsautomator.data.system.SmsUtils.SmsData sms =
                    ru.dalvetix.smsautomator.data.system.SmsUtils.getLastSmsWithConversationId(this, threadId);
            recipientName = sms.getAddress();
            recipientPhone = sms.getAddress();
        } else {
            recipientPhone = getIntent().getStringExtra(EXTRA_PHONE);
            recipientName = recipientPhone;
        }


        setTitle(recipientName);
        // A name equal to the phone means no contact name is known yet. A stored contact is looked
        // up, first by the external contact id in the intent and otherwise by normalized phone,
        // and its name replaces the title when found.
        if (recipientPhone != null && recipientName.equals(recipientPhone)) {
            int extContactId = PhoneContactActivity.getExternalContactId(getIntent());
            if (extContactId > 0)
                subscribe(SmsApp.contactDao.getBySourceId(extContactId), contactData -> {
                    setTitle(recipientName = contactData.name);
                });
            else
                subscribe(SmsApp.contactDao.getByPhone(Utils.normalizePhone(recipientPhone)), contactDataList -> {
                    if (!contactDataList.isEmpty()) {
                        setTitle(recipientName = contactDataList.get(0).name);
                    }
                });
        }

        // Loads the first 20 messages, then marks the thread read.
        refreshSms(true);
        markRead();
    }

    private void markRead() {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.READ, true);
        // Sets READ on every message in the provider whose thread_id equals the current thread,
        // then clears that conversation's notification.
        getContentResolver().update(Uri.parse("content://sms"), values, "thread_id=?", new String[]{Integer.toString(threadId)});
        ru.dalvetix.smsautomator.data.system.SmsUtils.SMSNotifier.clearNotificationForConversation(this, Integer.toString(threadId));
    }

    private void refreshSms(boolean isInitial) {
        if (threadId > 0) {
            // isInitial asks for 20 messages; a later scroll passes 0 instead.
            List<ru.dalvetix.smsautomator.data.system.SmsUtils.SmsData> sms =
                    ru.dalvetix.smsautomator.data.system.SmsUtils.getSmsWithThreadId(SmsChatActivity.this, threadId, (isInitial ? 20 : 0));
            chatAdapter.addMessages(sms);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void subscribeSmsURI() {
        // The Handler is created on the main thread in onCreate, so onChange and the adapter
        // updates it causes run on the main thread.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                refreshSms(true);
                // Posted so the scroll happens after the RecyclerView has processed the adapter
                // changes from refreshSms.
                recycler.post(() -> recycler.smoothScrollToPosition(0));
            }
        };

        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, contentObserver);
    }

    @Override
    protected void onDestroy() {
        // Without this the provider would keep calling the observer, and holding this activity,
        // after it is destroyed.
        getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroy();
    }

    private void sendMessage(String message) {
        // Trimmed again so the empty check below holds for any caller; blank text or an unknown
        // recipient sends nothing.
        message = message.trim();
        if (!TextUtils.isEmpty(recipientPhone) && !TextUtils.isEmpty(message)) {
            progressBar.setVisibility(View.VISIBLE);

            SmsSender.getInstance()
                    .sendSms(recipientPhone, message, new Intent(), new SmsSender.SmsResultListener() {
                        @Override
                        public void beforeSend() {

                        }

                        @Override
                        public void onSmsResult(int requestId, int threadId, String errorText) {
                            // An empty error text means success: the input is cleared and the
                            // thread id reported by the sender is adopted, so refreshSms can load
                            // this conversation. On failure the text stays in the input for a
                            // retry.
                            if (TextUtils.isEmpty(errorText)) {
                                progressBar.setVisibility(View.GONE);
                                messageInput.setText("");
                                SmsChatActivity.this.threadId = threadId;
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(SmsChatActivity.this, getString(R.string.sms_send_failed, errorText), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
