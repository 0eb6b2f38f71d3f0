/*
 * Shows one SMS conversation in a RecyclerView, keeping the messages in a SortedList ordered by
 * SmsData's own compareTo. Batches passed to addMessages are merged into place, and the list's
 * callback turns each insert, removal, move or change into the matching adapter notification.
 * Inbox messages use the left layout and all other types use the right one. ChatViewHolder fills
 * in the message text and time.
 */
package ru.dalvetix.smsautomator.ui.chat;

import android.provider.Telephony;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.Collection;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.data.system.SmsUtils;
import ru.dalvetix.smsautomator.ui.utils.Utils;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    private final static int ITEM_TYPE_LEFT = 1;
    private final static int ITEM_TYPE_RIGHT = 2;
    /**
     * Kept sorted at all times, so adapter positions always follow SmsData.compareTo order rather
     * than insertion order.
     */
    SortedList<SmsUtils.SmsData> messageList;

    public ChatAdapter() {
        messageList = new SortedList<>(SmsUtils.SmsData.class, new SortedList.Callback<SmsUtils.SmsData>() {
            @Override
            public int compare(SmsUtils.SmsData o1, SmsUtils.SmsData o2) {
                return o1.compareTo(o2);
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            // When an existing item is replaced, a false result here makes SortedList call
            // onChanged, so that row is rebound.
            @Override
            public boolean areContentsTheSame(SmsUtils.SmsData oldItem, SmsUtils.SmsData newItem) {
                return oldItem.equals(newItem);
            }

            // Two items that compare equal and share an id count as one message, so re-adding it
            // replaces the row instead of duplicating it; getId must not return null.
            @Override
            public boolean areItemsTheSame(SmsUtils.SmsData item1, SmsUtils.SmsData item2) {
                return item1.getId().equals(item2.getId());
            }
        });
    }

    public void addMessages(Collection<SmsUtils.SmsData> msgList) {
        // An empty batch is skipped, so no SortedList batch or notification is started.
        if (!msgList.isEmpty()) {
            messageList.addAll(msgList);

        }
    }


    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ITEM_TYPE_LEFT) {
            return new ChatViewHolder(inflater.inflate(R.layout.list_item_chat_left, parent, false));
        } else
            return new ChatViewHolder(inflater.inflate(R.layout.list_item_chat_right, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        holder.bind(messageList.get(position));
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Anything that is not Telephony.Sms.MESSAGE_TYPE_INBOX (sent, outbox, draft and so on) is
     * treated as the user's own message and gets the right-hand layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (messageList.get(position).getType() == Telephony.Sms.MESSAGE_TYPE_INBOX)
            return ITEM_TYPE_LEFT;
        else return ITEM_TYPE_RIGHT;
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        ImageView photo;
        TextView time;
        SmsUtils.SmsData item;

        public ChatViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.text);
            time = itemView.findViewById(R.id.time);
            photo = itemView.findViewById(R.id.image);
        }

        public void bind(SmsUtils.SmsData message) {
            this.item = message;

            // Holders are recycled, so visibility is set on both branches; otherwise a row that
            // once hid its text would stay hidden for a later message.
            if (!TextUtils.isEmpty(message.getMsg())) {
                text.setVisibility(View.VISIBLE);
                text.setText(message.getMsg());
                text.setTextIsSelectable(true);
                // Runs after setText because Linkify scans the text already in the view and turns
                // matches into clickable spans.
                Linkify.addLinks(text, Linkify.ALL);
            } else
                text.setVisibility(View.GONE);

            time.setText(Utils.getDateTimeShort(message.getTime()));
        }
    }
}
