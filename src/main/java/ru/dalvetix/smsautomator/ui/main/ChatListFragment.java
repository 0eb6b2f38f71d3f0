/*
 * Shows the SMS conversation list once this app holds the default SMS role, and asks the user for
 * that role when it does not. onViewCreated builds both controllers, runs preparePermissions and
 * registers an SMS observer. Each path that confirms the role ends in onPermissionReady, which
 * hands the view to the list controller: at once, after the role screen returns to
 * onActivityResult, or on a later onResume. From then on the observer refreshes the list on SMS
 * changes until onDestroy unregisters it.
 */
package ru.dalvetix.smsautomator.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.sms_stuff.SmsUtils;
import ru.dalvetix.smsautomator.ui.conversation.ConversationListController;
import ru.dalvetix.smsautomator.ui.conversation.NewConversationController;
import ru.dalvetix.smsautomator.ui.dialog.QuestionDialog;

public class ChatListFragment extends MainFragment {
	private static final int PERMISSION_REQUEST = 3829;
	private static final int PERMISSION_CONTACT_REQUEST = 8483;
	private static final int REQUEST_NEW_NOTIFICATION = 4938;
	private static final int DEFAULT_APP_REQUEST = 4882;

	NewConversationController newConversationController;
	ContentObserver contentObserver;
	ConversationListController conversationListController;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both controllers must exist before preparePermissions and subscribeSmsURI run, since
		// either can reach conversationListController right away.
		conversationListController = new ConversationListController(getHostActivity());
		newConversationController = new NewConversationController(getHostActivity());

		newConversationController.onViewReady(view);

		preparePermissions();

		subscribeSmsURI();
	}

	private void requestContactPermission() {
		if (ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {

			QuestionDialog.show(getHostActivity(), R.string.contact_permission_title, R.string.contact_permission_text,
					android.R.string.yes, android.R.string.no,
					() -> {
						ActivityCompat.requestPermissions(getHostActivity(),
								new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CONTACT_REQUEST);
					},
					() -> {

					});
		} else {
			onPermissionReady();
		}
	}

	private void checkPermission() {

		if (ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.READ_SMS)
				== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.RECEIVE_SMS)
						== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.SEND_SMS)
						== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.RECEIVE_MMS)
						== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.RECEIVE_WAP_PUSH)
						== PackageManager.PERMISSION_GRANTED
		) {
			preparePermissions();
		} else {
			ActivityCompat.requestPermissions(getHostActivity(),
					new String[]{android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS,
							android.Manifest.permission.SEND_SMS,
             				android.Manifest.permission.RECEIVE_MMS,
							android.Manifest.permission.RECEIVE_WAP_PUSH},
					PERMISSION_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST) {
			// Only the first grant result is examined; an empty array, as delivered when a request
			// is interrupted, leaves the screen as it is.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				preparePermissions();
			}
		}
		if (requestCode == PERMISSION_CONTACT_REQUEST) {
			// The list is set up whether or not the contact permission was granted.
			onPermissionReady();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DEFAULT_APP_REQUEST) {

			// Re-reads the default SMS package after the role or change-default screen returns;
			// the list appears only if it now names this app, so a declined request leaves it
			// hidden. The empty check keeps equals off a null or blank package.
			if (!TextUtils.isEmpty(SmsUtils.getPrimarySmsPackage(getHostActivity()))) {
				if (SmsUtils.getPrimarySmsPackage(getHostActivity()).equals(getHostActivity().getPackageName())) {
					onPermissionReady();
				}
			}
		}

		// Every result, including the ones handled above, is also forwarded to the
		// new-conversation controller.
		if (newConversationController != null) newConversationController.onActivityResult(requestCode, resultCode, data);
	}

	private void subscribeSmsURI() {
		contentObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				conversationListController.refreshConversations();
			}
		};
		getHostActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, contentObserver);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Covers a role granted outside this flow, such as from system settings; isInitialized
		// keeps later resumes from calling onViewReady again.
		if (!conversationListController.isInitialized()) {
			if (getHostActivity().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getHostActivity()))) {
				onPermissionReady();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with subscribeSmsURI; without it the observer outlives the fragment and keeps
		// refreshing.
		getHostActivity().getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

	private void onPermissionReady() {
		// getView() is null outside the view's lifetime, so this must run after onViewCreated.
		conversationListController.onViewReady(getView());
	}

	private void preparePermissions() {
		// Goes straight to the list when this app is already the default SMS app or the platform
		// predates KitKat. Choosing later leaves the list uninitialised until a resume or role
		// result finds the role held.
		if (!getHostActivity().getApplicationContext().getPackageName().equals(SmsUtils.getPrimarySmsPackage(getHostActivity()))
				&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
			builder.setTitle(R.string.default_sms_app_dialog_header);
			builder.setMessage(R.string.default_sms_app_dialog_text);
			builder.setPositiveButton(R.string.dialog_set, (dialog, which) -> {

				// From Android Q the role is requested through RoleManager, and nothing happens if
				// the role is unavailable; older versions send the change-default intent. Both
				// report back under DEFAULT_APP_REQUEST.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
						RoleManager roleManager =  getHostActivity().getSystemService(RoleManager.class);

						if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
							if (roleManager.isRoleHeld(RoleManager.ROLE_SMS)){
								onPermissionReady();
							} else {
								Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
								startActivityForResult(intent,DEFAULT_APP_REQUEST);
							}
						}
				} else {
					if (!getHostActivity().getPackageName()
							.equals(Telephony.Sms.getDefaultSmsPackage(getHostActivity()))) {
						Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
						intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getHostActivity().getPackageName());
						startActivityForResult(intent, DEFAULT_APP_REQUEST);
					}
				}
			});
			builder.setNegativeButton(R.string.dialog_later, (dialog, which) -> {

			});
			builder.show();
		} else {
			onPermissionReady();
		}
	}


	@Override
	public int getFragmentTitle() {
		return R.string.main_fragment_chats;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_main_chat;
	}


}
