/*
 * Starts a new conversation. The floating button opens a contact picker, and the picker's result
 * is turned into a chat launch. A picked contact id above zero is resolved to a system contact and
 * opened with its latest thread. Otherwise the returned phone is matched to a contact when
 * READ_CONTACTS is granted, and a chat is opened by contact or by bare number.
 */
package ru.dalvetix.smsautomator.ui.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.data.system.Contacts;
import ru.dalvetix.smsautomator.data.system.SmsUtils;
import ru.dalvetix.smsautomator.ui.PhoneContactActivity;
import ru.dalvetix.smsautomator.ui.chat.SmsChatActivity;
import ru.dalvetix.smsautomator.ui.controller.UIController;
import ru.dalvetix.smsautomator.ui.utils.DelayedClickListener;
import ru.dalvetix.smsautomator.ui.utils.RxPoweredActivity;

public class NewConversationController extends UIController {
    private static final int REQUEST_CONTACT = 8335;
    private static final int REQUEST_CHAT = 1392;
    private View openConversationButton;

    public NewConversationController(RxPoweredActivity host) {
        super(host);
    }

    @Override
    public void onViewReady(View view) {
        // The base call stores the root view before this class adds its own setup.
        super.onViewReady(view);
        openConversationButton = view.findViewById(R.id.fab);
        openConversationButton.setOnClickListener(new DelayedClickListener(_view -> pickContact()));
    }

    private void pickContact() {
        PhoneContactActivity.startForResult(host, REQUEST_CONTACT);
    }

    private void openChat(Contacts.ContactModel contact) {
        SmsUtils.SmsData lastSmsWithContactId = SmsUtils.getLastSmsWithContactId(host, contact.id);
        // Thread id 0 is used when no SMS with this contact exists yet.
        int threadId = lastSmsWithContactId != null ? lastSmsWithContactId.getThreadId() : 0;
        SmsChatActivity.startForResult(host, contact.id, threadId, REQUEST_CHAT);
    }

    private void openChat(String phone) {
        SmsChatActivity.startForResult(host, phone, REQUEST_CHAT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, including REQUEST_CHAT, and any cancelled pick fall through with
        // no action.
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
            if (PhoneContactActivity.getContactIdSelected(data) > 0) {
                Contacts.ContactModel contact = Contacts.getById(host, PhoneContactActivity.getContactIdSelected(data));
                openChat(contact);
            } else {
                String phone = PhoneContactActivity.getPhone(data);
                Contacts.ContactModel contactByPhoneNumber = null;
                // The contacts lookup runs only after this check, so without the permission the
                // chat always opens by phone number.
                boolean hasContactPermission = ContextCompat.checkSelfPermission(host,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                if (hasContactPermission) contactByPhoneNumber = Contacts.getContactNameByPhoneNumber(host, phone);
                if (contactByPhoneNumber == null)
                    openChat(phone);
                else
                    openChat(contactByPhoneNumber);
            }
        }
    }
}
