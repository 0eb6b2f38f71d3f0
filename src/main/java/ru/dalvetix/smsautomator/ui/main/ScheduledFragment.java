/*
 * Lists scheduled SMS notifications from thirty days back onward and lets the user edit, send,
 * share or mark each one. onViewCreated wires the add button, builds the adapter with a row-click
 * and an other-channels handler, and subscribes to the DAO so each emitted list replaces the rows.
 * Row actions store the chosen notification in current before launching an SMS or share activity;
 * onActivityResult then marks that notification sent and writes it back through the DAO. Sending
 * before the firing time always goes through a confirmation dialog.
 */
package ru.dalvetix.smsautomator.ui.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.scheduler.MasterReminderScheduler;
import ru.dalvetix.smsautomator.ui.list.NotificationItem;
import ru.dalvetix.smsautomator.ui.schedule.NotificationEditActivity;
import ru.dalvetix.smsautomator.ui.utils.DelayedClickListener;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.SmsNotification;

public class ScheduledFragment extends MainFragment {
    private static final int REQUEST_NEW_NOTIFICATION = 8243;
    private static final int REQUEST_SEND_OTHER_CHANNELS = 2498;
	private static final int REQUEST_SEND_NOTIFICATION = 2294;
    private static final int REQUEST_EDIT_NOTIFICATION = 3335;
	private FloatingActionButton fab;
    private ListView listView;
    /**
     * Set by every row action, including just opening the menu; onActivityResult marks whichever
     * notification was chosen last.
     */
    Adapter adapter;
    SmsNotification current;
	
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener((v)-> {
            NotificationEditActivity.startForResult(getHostActivity(), 0, REQUEST_NEW_NOTIFICATION);
        });
	    // Rows without a notification ignore clicks, matching getView, which hides their other-way
	    // button.
	    adapter = new Adapter(new DelayedClickListener((v)-> {
		    NotificationItem item = (NotificationItem) v.getTag();
		    if (item.getNotification()!=null) {
			    requestNotificationAction(v, item.getNotification());
		    }
	    }),new DelayedClickListener((v)-> {
        	NotificationItem item = (NotificationItem) v.getTag();
        	sendOtherWays(item);
	    }));

        listView.setAdapter(adapter);
        // Midnight today minus 30 days: at 14:00 on any day the threshold is midnight thirty days
        // earlier, so a notification from 29 days ago is still listed. Each emission of the DAO
        // stream rebuilds the adapter's rows.
        Calendar today = Utils.calendarStartOfDay(Calendar.getInstance());
        today.add(Calendar.DAY_OF_YEAR, -30);
        getHostActivity().subscribe(SmsApp.notifsDao.getAllAfterTimeVisible(today.getTimeInMillis()),(x)-> {
            adapter.setNotifications(x);
           
        });
    }

    private void sendOtherWays(NotificationItem item) {
        if (item == null) return;
    	// Set before the time check so the result handler knows which notification to mark once
    	// the chooser returns.
    	current = item.getNotification();

    	runIfTimeOrRequestOtherWays(item, ()->{
    		try {
			    Intent sendIntent = new Intent();
			    sendIntent.setAction(Intent.ACTION_SEND);
			    sendIntent.setType("text/plain");
			    sendIntent.putExtra(Intent.EXTRA_TEXT, item.getText());

			    // Any exception from building or starting the chooser is printed and swallowed,
			    // and no activity result follows.
			    Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.notif_send_other_channels));
			    startActivityForResult(shareIntent, REQUEST_SEND_OTHER_CHANNELS);
		    } catch (Exception e) {
			    e.printStackTrace();
		    }
	    });
    }

    private void requestNotificationAction(View v, SmsNotification item) {
        current = item;
		// Captured under another name because the menu callback's own parameter is also called
		// item and would hide the outer one.
		final SmsNotification i = item;
        PopupMenu popupMenu = new PopupMenu(getHostActivity(), v);
        popupMenu.inflate(R.menu.notification_actions);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        NotificationEditActivity.startForResult(getHostActivity(), i.uid, REQUEST_EDIT_NOTIFICATION);
                        return true;
                    case R.id.action_send:

                        // A positive difference means the firing time has passed: firing at 1000
                        // ms with now at 1500 ms gives 500, so the SMS screen opens at once; at
                        // exactly the firing millisecond the difference is 0 and the confirmation
                        // dialog is shown.
                        if (System.currentTimeMillis() - i.getFiringTime().getTime() > 0) {
                            sendSms(i.getPhone(), i.getText());
                        } else {
                            new AlertDialog.Builder(getHostActivity())
                                    .setTitle(R.string.notification_dispatch_header)
                                    .setMessage(getString(R.string.notification_dispatch_send_before,
                                            Utils.getSessionTimeString(getHostActivity(),
                                                    i.getDate(), i.getTime())))
                                    .setPositiveButton(R.string.dialog_send, (d,x)-> {
                                        sendSms(i.getPhone(), i.getText());
                                    })
                                    .setNegativeButton(android.R.string.cancel, (x,y)-> {

                                    })
                                    .show();
                        }
                        return true;
                    case R.id.action_mark_sent:
                        // Marks the in-memory notification sent, then persists it; nothing runs on
                        // completion.
                        i.setSent(true);
                        getHostActivity().subscribe(SmsApp.notifsDao.update(i), ()->{

                        });
                        return true;
                }
                // Menu ids not handled above return false, so the click is not consumed.
                return false;
            }
        });
        popupMenu.show();
    }

    private void runIfTimeOrRequestOtherWays(NotificationItem item, Runnable doIt) {
        // Same rule as the send action: run at once when the firing time has passed, otherwise
        // only after the user confirms; cancel drops the action.
        if ((System.currentTimeMillis() - item.getFiringTime().getTime() > 0)) {
        	doIt.run();
        } else {
            new AlertDialog.Builder(getHostActivity())
                    .setTitle(R.string.notification_dispatch_header)
                    .setMessage(getString(R.string.notification_dispatch_send_before,
                            Utils.getSessionTimeString(getHostActivity(),
                                    item.getDate(), item.getTime())))
                    .setPositiveButton(R.string.dialog_send, (d,x)-> {
                    	doIt.run();
                    })
                    .setNegativeButton(android.R.string.cancel, (x,y)-> {

                    })
                    .show();
        }
    }

    private void sendSms(String phone, String text) {
        startActivityForResult(Utils.getSmsIntent(phone, text), REQUEST_SEND_NOTIFICATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not consulted: returning from the chooser or the SMS screen in any
        // way marks current sent and saves it, and current is not cleared afterwards.
        if (requestCode == REQUEST_SEND_OTHER_CHANNELS) {
        	if (current != null) {
		        current.setSent(true);
		        getHostActivity().subscribe(SmsApp.notifsDao.update(current), ()->{
		        });
	        }
        }

		if (requestCode == REQUEST_SEND_NOTIFICATION) {
			if (current != null) {
				current.setSent(true);
				getHostActivity().subscribe(SmsApp.notifsDao.update(current), ()->{
				});
			}
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        MasterReminderScheduler.getInstance().maintainSendNotifications();
    }

    @Override
	public int getFragmentTitle() {
		return R.string.main_fragment_scheduled;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_main_scheduled;
	}

    /**
     * Wraps each SmsNotification in a NotificationItem for display; item ids are positions, so
     * they shift when the list is rebuilt.
     */
    private class Adapter extends BaseAdapter {
        ArrayList<NotificationItem> items = new ArrayList<>();
        View.OnClickListener onClickListener;
        View.OnClickListener otherChannelsClick;

        public Adapter(View.OnClickListener onClickListener, View.OnClickListener otherChannelsClick) {
            this.onClickListener = onClickListener;
            this.otherChannelsClick = otherChannelsClick;
        }

        public void setNotifications(List<SmsNotification> notifs) {
            // Clears before refilling so each emission replaces the rows rather than appending;
            // notifyDataSetChanged makes the ListView rebind them.
            items.clear();
            for (SmsNotification i:notifs) {
                items.add(new NotificationItem(i));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
            }


            NotificationItem currentItem = items.get(position);
            // Tags and listeners are reset on every bind because a recycled convertView still
            // carries the previous row's item.
            convertView.setTag(currentItem);
            convertView.setOnClickListener(onClickListener);

            View otherWay = convertView.findViewById(R.id.other_way);
            otherWay.setTag(currentItem);
            otherWay.setOnClickListener(otherChannelsClick);

            otherWay.setVisibility(currentItem.getNotification() != null ? View.VISIBLE : View.GONE);


            TextView text = convertView.findViewById(R.id.services);
            TextView contact = convertView.findViewById(R.id.contact);
            contact.setText(currentItem.getPhone());
            text.setText(currentItem.getText());
            TextView time = convertView.findViewById(R.id.duration);
            TextView typeDescriptor = convertView.findViewById(R.id.cost);


            time.setText(Utils.getSessionTimeString(time.getContext(), currentItem.getDate(),
                    currentItem.getTime()));

            typeDescriptor.setVisibility(View.VISIBLE);
            // Any other mode hides the caption, which matters because a recycled row may still
            // show one.
            switch (currentItem.getMode()) {
                case auto: typeDescriptor.setText(getString(R.string.sms_mode_caption, getString(R.string.sms_mode_auto)));
                    break;
                case manual: typeDescriptor.setText(getString(R.string.sms_mode_caption, getString(R.string.sms_mode_manual)));
                    break;
                case notification: typeDescriptor.setText(getString(R.string.sms_mode_caption, getString(R.string.sms_mode_notification)));
                    break;
                default: typeDescriptor.setVisibility(View.GONE);
            }

            TextView state = convertView.findViewById(R.id.state);
            // mutate() gives this row its own drawable state, so setting the colour does not
            // recolour other rows sharing the same background.
            GradientDrawable badge = ((GradientDrawable)state.getBackground().mutate());

            state.setVisibility(View.VISIBLE);
            // Badge precedence: an error is red whatever else holds, a sent item is green, and an
            // unsent item is yellow while its firing time is ahead and red once it has passed, so
            // one due in an hour shows waiting and one due an hour ago shows not sent.
            if (currentItem.getError() != null) {
                state.setText(R.string.notification_state_error);
                badge.setColor(getResources().getColor(R.color.event_bg_red));
            } else {
                if (!currentItem.isSent()) {
                    if (currentItem.getFiringTime().getTime() > System.currentTimeMillis()) {
                        state.setText(R.string.notification_state_waiting);
                        badge.setColor(getResources().getColor(R.color.event_bg_yellow));
                    } else {
                        state.setText(R.string.notification_state_not_sent);
                        badge.setColor(getResources().getColor(R.color.event_bg_red));
                    }

                } else {
                    state.setText(R.string.notification_state_sent);
                    badge.setColor(getResources().getColor(R.color.event_bg_green));
                }
            }

            // setBackground exists from Jelly Bean; older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                state.setBackground(badge);
            } else {
                state.setBackgroundDrawable(badge);
            }

            return convertView;
        }
    }
}
