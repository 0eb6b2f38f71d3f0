/*
 * Hosts two fragments, a chat list and a scheduled list, as pages of a ViewPager. Permission and
 * activity results are delivered to this activity, so it passes them on to both fragments. On
 * restore it reuses the fragments the fragment manager has recreated instead of building new ones.
 * When launched by a SENDTO intent with an `smsto:` URI, it opens a chat for that number with the
 * supplied message body.
 */
package ru.dalvetix.smsautomator.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.ui.chat.SmsChatActivity;
import ru.dalvetix.smsautomator.ui.main.ChatListFragment;
import ru.dalvetix.smsautomator.ui.main.MainFragment;
import ru.dalvetix.smsautomator.ui.main.ScheduledFragment;
import ru.dalvetix.smsautomator.ui.utils.RxPoweredActivity;

public class SmsMainActivity extends RxPoweredActivity {

    ScheduledFragment scheduledFragment;
    ChatListFragment chatListFragment;
    ViewPager pager;
    private Toolbar toolbar;




    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        pager = findViewById(R.id.pager);
        setSupportActionBar(toolbar);

        // After a restore, the fragment manager has already recreated the pages; creating new
        // instances would leave the fields pointing at fragments the pager never shows. Every
        // restored fragment is cast to `MainFragment`.
        if(savedInstanceState != null && getSupportFragmentManager().getFragments() != null && !getSupportFragmentManager().getFragments().isEmpty()) {
            for(Fragment f : getSupportFragmentManager().getFragments()) {
                MainFragment mf = (MainFragment) f;
                if(mf instanceof ChatListFragment) {
                    chatListFragment = (ChatListFragment) mf;
                }
                if(mf instanceof ScheduledFragment) {
                    scheduledFragment = (ScheduledFragment) mf;
                }
            }
        } else {
            chatListFragment = new ChatListFragment();
            scheduledFragment = new ScheduledFragment();

        }

        // The pager only calls `getItem` for pages the manager does not already hold, which is why
        // the restored instances have to be reused above.
        pager.setAdapter(new Adapter(getSupportFragmentManager()));

        if (savedInstanceState == null) checkSmsIntent();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both fragments receive every result and must ignore request codes that are not theirs.
        chatListFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        scheduledFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        chatListFragment.onActivityResult(requestCode, resultCode, data);
        scheduledFragment.onActivityResult(requestCode, resultCode, data);

    }

    private class Adapter extends FragmentPagerAdapter {

        public Adapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Page 0 is the chat list and every other position is the scheduled list; `getCount`
            // limits positions to 0 and 1.
            if(position == 0) return chatListFragment;
            return scheduledFragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(final int position) {
            if(position == 0) return getString(chatListFragment.getFragmentTitle());
            return getString(scheduledFragment.getFragmentTitle());
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void checkSmsIntent() {
        String s = getIntent().getAction();

        if ((Intent.ACTION_SENDTO.equals(s))) {
            Uri u = getIntent().getData();
            // "smsto:12345" splits into ["smsto", "12345"], so the chat opens for "12345". A URI
            // with a second colon splits into three parts and is ignored. The body comes from the
            // "sms_body" extra and may be null.
            if (u.getScheme().equals("smsto")) {
                String phone = Uri.decode(u.toString());
                String[] sp = phone.split(":");
                if (sp.length == 2) {
                    SmsChatActivity.startForResult(this, sp[1], getIntent().getStringExtra("sms_body"), 123);
                }
            }
        }
    }





}
