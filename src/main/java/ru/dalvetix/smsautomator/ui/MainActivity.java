/*
 * Shows the SMS notifications whose time falls from the start of the day 30 days ago onward, and
 * lets the user act on each one. The DAO query feeds an inner adapter that draws one row per
 * notification with a coloured status badge. Tapping a row opens a popup menu to edit the
 * notification, mark it sent or send it by SMS; the side button shares the text through a chooser
 * instead. Both send paths store the notification in `current` before leaving the screen, and
 * `onActivityResult` marks that notification sent and saves it when either send request comes
 * back. When started with the permission extra, the activity asks for SEND_SMS and finishes as
 * soon as the user answers.
 */
package ru.dalvetix.smsautomator.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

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
import ru.dalvetix.smsautomator.ui.utils.RxPoweredActivity;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.SmsNotification;

public class MainActivity extends RxPoweredActivity {

	/**
	 * Request codes let `onActivityResult` tell launches apart; only the two send codes are acted
	 * on there, while the edit and new-notification results are ignored.
	 */
	private final static int REQUEST_SEND_OTHER_CHANNELS = 2498;
	private final static int REQUEST_SEND_NOTIFICATION = 2294;
	private final static int REQUEST_EDIT_NOTIFICATION = 3335;
	private final static int REQUEST_SMS_PERMISSION = 3943;
	
	private static final int REQUEST_NEW_NOTIFICATION = 8243;
	private ListView listView;
	Adapter adapter;
	private FloatingActionButton fab;
	private Toolbar toolbar;
	/**
	 * Only the presence of this extra matters; its value is never read.
	 */
	static final private String EXTRA_REQUEST_PERMISSION = "request_permission";


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		listView = findViewById(R.id.list);
		fab = findViewById(R.id.fab);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Passes 0 in the notification-id slot that the edit action fills with `item.uid`, so the
		// editor opens with no existing notification.
		fab.setOnClickListener(v -> NotificationEditActivity.startForResult(MainActivity.this, 0, REQUEST_NEW_NOTIFICATION));

		// Rows without an underlying notification ignore taps. Both listeners are shared by every
		// row and find their item through the view tag that `getView` sets.
		adapter = new Adapter(new DelayedClickListener(v -> {
			NotificationItem i = (NotificationItem) v.getTag();
			if(i.getNotification() != null) {
				requestNotificationAction(v, i.getNotification());
			}
		}), new DelayedClickListener(v ->sendOtherWays((NotificationItem) v.getTag()) ));

		listView.setAdapter(adapter);

		// Lower bound of the list: midnight today minus 30 days. At 14:20 on day 100 of the year,
		// the bound becomes 00:00 on day 70.
		Calendar c = Calendar.getInstance();
		c = Utils.calendarStartOfDay(c);
		c.add(Calendar.DAY_OF_YEAR, -30);

		// Each list the query emits replaces the whole adapter content, so rows change only when
		// the DAO emits again.
		subscribe(SmsApp.notifsDao.getAllAfterTime(c.getTimeInMillis()), value -> adapter.setNotifications(value));

		// Posting defers the permission prompt until the list view has been attached and run its
		// message queue, so it does not start while `onCreate` is still running.
		listView.post(() -> {
			if (getIntent().hasExtra(EXTRA_REQUEST_PERMISSION)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, REQUEST_SMS_PERMISSION);
			}
		});
	}

	/**
	 * Set by whichever action ran last and read by `onActivityResult`; a later action overwrites
	 * it, so only the most recent notification gets marked sent.
	 */
	SmsNotification current;
	/**
	 * Takes the first step toward sharing the text through any app. A null item is ignored.
	 * `current` may be set to null here, and in that case the result is not recorded.
	 */
	private void sendOtherWays(NotificationItem item) {
		if(item == null) {
			return;
		}
		current = item.getNotification();
		// Runs the share at once if the firing time has passed; otherwise it asks for confirmation
		// first.
		runIfTimeOrRequestOtherWays(item, () -> {

			try {
				Intent sendIntent = new Intent();

				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				sendIntent.putExtra(Intent.EXTRA_TEXT, item.getText());
				// Any failure while starting the chooser is only printed, and `current` keeps the
				// value set above.
				startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.notif_send_other_channels)), REQUEST_SEND_OTHER_CHANNELS);
			} catch(Exception e) {
				e.printStackTrace();
			}

		});

	}

	/**
	 * Opens the per-row action menu anchored to the tapped row. `current` is set before the menu
	 * shows, because the SMS send path started from here relies on it when the result returns.
	 */
	private void requestNotificationAction(View relatedTo, final SmsNotification item) {
		current = item;
		PopupMenu menu = new PopupMenu(MainActivity.this, relatedTo);

		menu.inflate(R.menu.notification_actions);


		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				switch(menuItem.getItemId()) {
					case R.id.action_edit: {

						NotificationEditActivity.startForResult(MainActivity.this, item.uid, REQUEST_EDIT_NOTIFICATION);

						return true;
					}
					case R.id.action_mark_sent: {
						// Changes the shared notification object in place before saving it; the
						// completion callback does nothing.
						item.setSent(true);
						subscribe(SmsApp.notifsDao.update(item), () -> {
							//nothing to do
						});
						return true;

					}
					case R.id.action_send: {
						// A positive value means the firing time has passed. If the notification
						// fires at 10:00, at 10:05 the value is +5 min and the SMS opens directly;
						// at 9:55 it is −5 min and the confirmation dialog appears.
						long timePassed = System.currentTimeMillis() - item.getFiringTime().getTime();

						if(timePassed > 0) {
							sendSms(item.getPhone(), item.getText());
						} else {


							new AlertDialog.Builder(MainActivity.this)
									.setTitle(R.string.notification_dispatch_header)
									.setMessage(getString(R.string.notification_dispatch_send_before, Utils.getSessionTimeString(MainActivity.this, item.getDate(), item.getTime())))
									.setPositiveButton(R.string.dialog_send, (d, which) -> sendSms(item.getPhone(), item.getText()))
									.setNegativeButton(android.R.string.cancel, (d, which) -> {
										//do nothing
									})

									.show();
						}
						return true;
					}
					default: {
						return false;
					}
				}
			}
		});

		menu.show();
	}

	private void runIfTimeOrRequestOtherWays(NotificationItem item, final Runnable toDo) {
		long timePassed = System.currentTimeMillis() - item.getFiringTime().getTime();
		if(timePassed > 0) {
			//allow to send it
			toDo.run();
		} else {

			new AlertDialog.Builder(MainActivity.this)
			.setTitle(R.string.notification_dispatch_header)
			.setMessage(getString(R.string.notification_dispatch_send_before, Utils.getSessionTimeString(MainActivity.this, item.getDate(), item.getTime())))
			.setPositiveButton(R.string.dialog_send, (d, which) -> toDo.run())
			.setNegativeButton(android.R.string.cancel,  (d, which) -> {
				//do nothing
			})

			.show();
		}

	}

	/**
	 * Does not set `current`; the caller must already have done so for the result to mark the
	 * right notification.
	 */
	private void sendSms(String phone, String message) {
		Intent smsIntent = Utils.getSmsIntent(phone, message);

		startActivityForResult(smsIntent, REQUEST_SEND_NOTIFICATION);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The result code is not checked, so any return from the chooser or the SMS screen,
		// including a cancel, marks `current` as sent.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SEND_OTHER_CHANNELS) {
			if (current != null) {
				current.setSent(true);

				subscribe(SmsApp.notifsDao.update(current), () -> {
					//nothing to do
				});
			}
		}
		if (requestCode == REQUEST_SEND_NOTIFICATION) {
			if (current != null) {
				current.setSent(true);

				subscribe(SmsApp.notifsDao.update(current), () -> {
					//nothing to do
				});
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes to the front, not only on first launch.
		MasterReminderScheduler.getInstance().maintainSendNotifications();
	}

	/**
	 * Wraps each `SmsNotification` in a `NotificationItem` for display; item ids are just
	 * positions.
	 */
	private class Adapter extends BaseAdapter {

		ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
		View.OnClickListener onClickListener;
		View.OnClickListener otherChannelsClick;
		public Adapter(View.OnClickListener onClickListener, View.OnClickListener otherChannelsClick) {
			this.onClickListener = onClickListener;
			this.otherChannelsClick = otherChannelsClick;
		}

		/**
		 * Replaces the whole list rather than merging, so the rows always mirror the latest query
		 * result.
		 */
		public void setNotifications(final List<SmsNotification> value) {
			items.clear();
			for(SmsNotification n : value) {
				items.add(new NotificationItem(n));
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
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Recycled rows keep the tags, listeners, text and visibility from the item they
			// showed before, so every field is set again below.
			if(view == null) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_notification, viewGroup, false);
			}

			NotificationItem item = items.get(position);

			view.setTag(item);
			view.setOnClickListener(onClickListener);

			View otherWay = view.findViewById(R.id.other_way);
			otherWay.setTag(item);
			otherWay.setOnClickListener(otherChannelsClick);
			// The share button only appears for items backed by a notification, which matches the
			// null check in the row listener.
			otherWay.setVisibility(item.getNotification() != null ? View.VISIBLE : View.GONE);

			TextView text = view.findViewById(R.id.services);


			TextView contact = view.findViewById(R.id.contact);

			contact.setText(item.getPhone());
			text.setText(item.getText());

			TextView time = view.findViewById(R.id.duration);
			TextView typeDescriptor = view.findViewById(R.id.cost);
			time.setText(Utils.getSessionTimeString(time.getContext(), item.getDate(), item.getTime()));



			// Builds the mode caption by putting the localized mode name into a shared caption
			// format.
			typeDescriptor.setVisibility(View.VISIBLE);
			switch (item.getMode()) {
				case notification: {
					typeDescriptor.setText(MainActivity.this.getString(R.string.sms_mode_caption, MainActivity.this.getString(R.string.sms_mode_notification)));
					break;
				}
				case manual: {
					typeDescriptor.setText(MainActivity.this.getString(R.string.sms_mode_caption, MainActivity.this.getString(R.string.sms_mode_manual)));
					break;
				}
				case auto: {
					typeDescriptor.setText(MainActivity.this.getString(R.string.sms_mode_caption, MainActivity.this.getString(R.string.sms_mode_auto)));
					break;
				}
				default: {
					typeDescriptor.setVisibility(View.GONE);
				}

			}
			TextView state = view.findViewById(R.id.state);
			// Assumes the layout gives the badge a shape background; `mutate` keeps the rows from
			// sharing it, so `setColor` recolours this row's drawable alone.
			GradientDrawable background = (GradientDrawable) (state.getBackground().mutate());
			state.setVisibility(View.VISIBLE);

			// Error takes priority over sent state. An unsent item is yellow "waiting" while its
			// firing time is still ahead and red "not sent" once it has passed; only a sent item
			// without an error is green.
			if(item.getError() != null) {
				state.setText(R.string.notification_state_error);
				background.setColor(getResources().getColor(R.color.event_bg_red));
			} else if(!item.isSent()) {
				if(item.getFiringTime().getTime() > System.currentTimeMillis()) {
					state.setText(R.string.notification_state_waiting);
					background.setColor(getResources().getColor(R.color.event_bg_yellow));
				} else {
					state.setText(R.string.notification_state_not_sent);
					background.setColor(getResources().getColor(R.color.event_bg_red));
				}
			} else {
				state.setText(R.string.notification_state_sent);
				background.setColor(getResources().getColor(R.color.event_bg_green));
			}

			// `setBackground` exists from API 16; older versions need the deprecated call.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				state.setBackground(background);
			} else {
				state.setBackgroundDrawable(background);
			}


			return view;
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Finishes after the SEND_SMS prompt whether or not the permission was granted; this
		// screen's only job in that launch was to ask.
		if (requestCode == REQUEST_SMS_PERMISSION) {
			finish();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
