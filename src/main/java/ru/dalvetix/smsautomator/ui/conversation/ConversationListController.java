/*
 * Shows the device's SMS conversations in a list, newest first, and opens a chat screen when a row
 * is tapped. onViewReady finds the views, attaches the adapter and starts a refresh. The refresh
 * loads conversation data through the host, then loads every stored contact, and hands both lists
 * to the adapter. The adapter builds a phone-to-contact map, and each row prefers a stored
 * contact's name over the system contact or raw address.
 */
package ru.dalvetix.smsautomator.ui.conversation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.rxjava3.core.Single;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.data.system.Contacts;
import ru.dalvetix.smsautomator.data.system.Conversations;
import ru.dalvetix.smsautomator.data.system.SmsUtils;
import ru.dalvetix.smsautomator.ui.chat.SmsChatActivity;
import ru.dalvetix.smsautomator.ui.controller.UIController;
import ru.dalvetix.smsautomator.ui.utils.RxPoweredActivity;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.ContactData;

public class ConversationListController extends UIController {
    /**
     * Request code passed with the chat activity launched from a row tap.
     */
    private static final int REQUEST_OPEN_CHAT = 2485;
    private ListView listView;
    private Adapter adapter;
    private ProgressBar progressBar;

    public ConversationListController(RxPoweredActivity host) {
        super(host);
    }

    /**
     * True only after onViewReady has run, because that is where listView is assigned.
     */
    public boolean isInitialized() {
        return listView != null;
    }

    @Override
    public void onViewReady(View view) {
        listView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progress);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        refreshConversations(true);
    }

    public void refreshConversations() {
        refreshConversations(false);
    }

    /**
     * Contacts are fetched only after the conversations arrive, because the second subscription is
     * nested inside the first one's success callback. The adapter therefore never gets
     * conversations without the contact list. The spinner is hidden once both lists have been
     * delivered.
     */
    public void refreshConversations(boolean showProgress) {
        if (progressBar != null) progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        host.subscribe(Single.<List<Conversation>>create(emitter ->
                emitter.onSuccess(Conversations.getConversationData(host))), list ->
                host.subscribe(SmsApp.contactDao.getAll(), allContacts -> {
                    adapter.setConversations(list, allContacts);
                    progressBar.setVisibility(View.GONE);
                })
        );
    }

    /**
     * One row of the list: a thread, its last message and the matching system contact, which may
     * be null when the sender is unknown.
     */
    public static class Conversation implements Comparable<Conversation> {
        Contacts.ContactModel contactModel;
        SmsUtils.SmsData lastMessage;
        Conversations.ConversationThread thread;

        public Conversation(Conversations.ConversationThread conversation, Contacts.ContactModel contactModel, SmsUtils.SmsData lastMessage) {
            this.contactModel = contactModel;
            this.lastMessage = lastMessage;
            this.thread = conversation;
        }

        @Override
        public int compareTo(Conversation o) {
            // Arguments are swapped, so the order is newest first. For example, times 200 and 100
            // compare as Long.compare(100, 200) = -1, so the message at 200 comes first.
            return Long.compare(o.lastMessage.getTime(), lastMessage.getTime());
        }

        public String getName() {
            if (contactModel != null) {
                // Uses the contact name when it is non-empty, otherwise the contact's number,
                // trimmed in both cases. The raw message address is used only when there is no
                // contact.
                return !TextUtils.isEmpty(contactModel.name) ? contactModel.name.trim() : contactModel.mobileNumber.trim();
            } else {
                return lastMessage.getAddress();
            }
        }

        public String getLastMessageBody() {
            return lastMessage.getMsg();
        }

        public Date getLastMessageCreatedAt() {
            return new Date(lastMessage.getTime());
        }

        public boolean isRead() {
            return lastMessage.getReadState();
        }

        public int getThreadId() {
            return thread.getThreadId();
        }

        public String getPhone() {
            // Falls back to the message address when there is no contact or its number is empty.
            // The adapter uses this value as the key for the stored-contact lookup.
            return contactModel != null && !TextUtils.isEmpty(contactModel.mobileNumber) ?
                    contactModel.mobileNumber : lastMessage.getAddress();
        }

        public Uri getAvatarUri() {
            return contactModel != null ? contactModel.photoURI : null;
        }
    }

    /**
     * Holds the sorted rows plus a map from phone number to stored contact, and both are rebuilt
     * together on each refresh.
     */
    private class Adapter extends BaseAdapter {
        ArrayList<Conversation> conversations = new ArrayList<>();
        HashMap<String, ContactData> contactMap = new HashMap<>();

        /**
         * Replaces all previous content rather than merging. If two contacts share a phone value,
         * the later one in the list wins the map entry.
         */
        public void setConversations(List<Conversation> converses, List<ContactData> contacts) {
            conversations.clear();
            conversations.addAll(converses);
            contactMap.clear();
            for (ContactData contact : contacts) {
                contactMap.put(contact.phone, contact);
            }

            // Sorts newest first by message time, the same order as Conversation.compareTo.
            Collections.sort(conversations, new Comparator<Conversation>() {
                @Override
                public int compare(Conversation o1, Conversation o2) {
                    return o2.getLastMessageCreatedAt().compareTo(o1.getLastMessageCreatedAt());
                }
            });
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids do not stay stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConversationHolder holder;
            // Inflates a row only when no recycled view is given. The holder is kept in the view's
            // tag so recycled rows skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_conversation, parent, false);
                convertView.setTag(holder = new ConversationHolder(convertView));
            } else {
                holder = (ConversationHolder) convertView.getTag();
            }
            Conversation conversation = conversations.get(position);
            // The map is keyed by contact.phone as stored, but the lookup uses the normalized
            // phone. A stored contact matches only when the two strings are equal.
            holder.bind(conversation, contactMap.get(Utils.normalizePhone(conversation.getPhone())));
            return convertView;
        }
    }

    /**
     * Caches a row's views and remembers the conversation last bound to it.
     */
    static class ConversationHolder {
        TextView name, message, date;
        Conversation conversation;
        View isRead;
        private ImageView avatar;

        public ConversationHolder(View v) {
            this.name = v.findViewById(R.id.conversation_name);
            this.message = v.findViewById(R.id.conversation_last_message);
            this.date = v.findViewById(R.id.conversation_time);
            this.isRead = v.findViewById(R.id.conversation_status);
            this.avatar = v.findViewById(R.id.avatar);
            // The listener is set once per inflated view and reads the conversation field at click
            // time. A recycled row therefore opens whatever conversation it currently shows.
            // Contact id 0 is sent when the sender has no system contact.
            v.setOnClickListener(_view -> {
                if (conversation != null) {
                    int id = conversation.contactModel != null ? conversation.contactModel.id : 0;
                    SmsChatActivity.startForResult((Activity) _view.getContext(), id, this.conversation.thread.getThreadId(), REQUEST_OPEN_CHAT);
                }
            });
        }

        public void bind(Conversation conversation, ContactData contactData) {
            this.conversation = conversation;
            // Null and empty bodies both show as an empty string.
            if (!TextUtils.isEmpty(conversation.getLastMessageBody()))
                this.message.setText(conversation.getLastMessageBody().trim());
            else
                this.message.setText("");
            if (conversation.getLastMessageCreatedAt() != null)
                this.date.setText(Utils.getDateTimeShort(conversation.getLastMessageCreatedAt()));
            else
                this.date.setText("");
            // The unread marker is visible only while the last message is unread.
            this.isRead.setVisibility(conversation.isRead() ? View.GONE : View.VISIBLE);

            // A stored contact overrides the system contact: its name is shown with a placeholder
            // avatar, and the system photo is not loaded.
            if (contactData == null) {
                this.name.setText(conversation.getName());
                if (conversation.getAvatarUri() != null) {
                    // try-with-resources closes the photo stream. Any failure to open or decode it
                    // falls back to a placeholder built from the display name.
                    try (InputStream photo = avatar.getContext().getContentResolver()
                            .openInputStream(conversation.getAvatarUri())) {
                        Bitmap photoBmp = BitmapFactory.decodeStream(photo);
                        this.avatar.setImageBitmap(photoBmp);
                    } catch (Exception e) {
                        this.avatar.setImageDrawable(Utils.getPlaceHolderDrawable(conversation.getName()));
                    }
                } else {
                    this.avatar.setImageDrawable(Utils.getPlaceHolderDrawable(conversation.getName()));
                }
            } else {
                this.name.setText(contactData.name);
                this.avatar.setImageDrawable(Utils.getPlaceHolderDrawable(contactData.name));
            }
        }
    }
}
