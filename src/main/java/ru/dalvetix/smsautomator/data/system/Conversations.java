package ru.dalvetix.smsautomator.data.system;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ru.dalvetix.smsautomator.ui.conversation.ConversationListController;

/**
 * The phone's SMS threads, read from the SMS provider.
 */
public class Conversations {

    public static class ConversationThread {
        private final int threadId;

        ConversationThread(int threadId) {
            this.threadId = threadId;
        }

        public int getThreadId() {
            return threadId;
        }
    }

    /**
     * One conversation per thread, newest thread first: its newest message and the phone contact
     * of its address, when contacts may be read.
     */
    public static List<ConversationListController.Conversation> getConversationData(Context context) {
        LinkedHashMap<Integer, SmsUtils.SmsData> lastByThread = new LinkedHashMap<>();
        for (SmsUtils.SmsData sms : SmsUtils.query(context, SmsUtils.SMS_URI, null, null, 0)) {
            lastByThread.putIfAbsent(sms.getThreadId(), sms);
        }
        List<Contacts.ContactModel> contacts = Contacts.getAllContacts(context);
        List<ConversationListController.Conversation> result = new ArrayList<>();
        for (SmsUtils.SmsData last : lastByThread.values()) {
            result.add(new ConversationListController.Conversation(new ConversationThread(last.getThreadId()),
                    Contacts.findByPhone(contacts, last.getAddress()), last));
        }
        return result;
    }
}
