/*
 * Lets the user choose a recipient phone number and returns it to the caller. The number can be
 * typed or picked from a list loaded from `contactDao`; the result comes back with RESULT_OK and a
 * normalized phone extra. Typing filters the list by digits, and the send button only appears once
 * the text is longer than three characters. Picking a row also returns that contact's id under the
 * external-contact extra. The static helpers start the screen and read the result extras,
 * returning 0 for missing ids.
 */
package ru.dalvetix.smsautomator.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.data.system.Contacts;
import ru.dalvetix.smsautomator.ui.dialog.QuestionDialog;
import ru.dalvetix.smsautomator.ui.utils.DelayedClickListener;
import ru.dalvetix.smsautomator.ui.utils.RxPoweredActivity;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.ContactData;

public class PhoneContactActivity extends RxPoweredActivity {

    /**
     * Extra keys carry the class name as a prefix so they cannot clash with other extras in the
     * same intent.
     */
    private static final String EXTRA_CONTACT_ID = PhoneContactActivity.class.getName() + ".EXTRA_CONTACT_ID";
    private static final String EXTRA_EXTERNAL_CONTACT_ID = PhoneContactActivity.class.getName() + ".EXTRA_EXTERNAL_CONTACT_ID";
    private static final String EXTRA_PHONE = PhoneContactActivity.class.getName() + ".EXTRA_PHONE";
    private static final int PERMISSION_CONTACTS = 7935;
    ListView contactList;
    EditText phoneText;
    TextView sendButton;
    List<Contacts.ContactModel> contacts;
    /**
     * One-shot switch: while it is true, the next text change skips filtering and clears the flag.
     */
    boolean selfChange;
    Adapter adapter;

    public static void startForResult(final Activity a, final int requestCode) {
        a.startActivityForResult(new Intent(a, PhoneContactActivity.class), requestCode);
    }
    /**
     * Returns 0 when the result has no such extra.
     */
    public static int getContactIdSelected(final Intent data) {
        return data.getIntExtra(EXTRA_CONTACT_ID, 0);
    }

    /**
     * Returns 0 when the user typed a number instead of picking a contact, since `finishWithPhone`
     * puts only the phone extra.
     */
    public static int getExternalContactId(final Intent data) {
        return data.getIntExtra(EXTRA_EXTERNAL_CONTACT_ID, 0);
    }

    public static String getPhone(final Intent data) {
        return data.getStringExtra(EXTRA_PHONE);
    }


    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contacts);


        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(getString(R.string.notification_sms_reminder));

        phoneText = findViewById(R.id.phone_text);
        contactList = findViewById(R.id.list);
        sendButton = findViewById(R.id.send);

        sendButton.setOnClickListener(new DelayedClickListener(v -> {


            finishWithPhone();

        }));
        adapter = new Adapter();
        contactList.setAdapter(adapter);

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the adapter's own list, so after filtering it still points
                // to the row the user tapped.
                Contacts.ContactModel c = (Contacts.ContactModel) adapter.getItem(i);

                Intent data = new Intent();
                data.putExtra(EXTRA_PHONE, Utils.normalizePhone(c.mobileNumber));
                data.putExtra(EXTRA_EXTERNAL_CONTACT_ID, c.id);
                setResult(RESULT_OK, data);
                finish();
            }
        });


        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!selfChange) {
                    updateFilter(editable.toString());

                } else {
                    selfChange = false;
                }

            }
        });

        // Returning false lets the keyboard finish its default handling of the action after this
        // screen has already set its result.
        phoneText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                finishWithPhone();
            }
            return false;
        });


        loadContacts();

    }

    /**
     * Each emission rebuilds `contacts` from scratch. `Integer.parseInt` throws on a non-numeric
     * or null `sourceId`.
     */
    private void loadContacts() {
        subscribe(SmsApp.contactDao.getAll(), value -> {

            contacts = new ArrayList<>();
          for(ContactData v : value) {
              Contacts.ContactModel c = new Contacts.ContactModel();
              c.mobileNumber = v.phone;
              c.id = Integer.parseInt(v.sourceId);
              c.name = v.name;
              contacts.add(c);
              // Called on every loop pass; each call copies the list so far, and after the last
              // pass the adapter holds every contact.
              adapter.setContacts(contacts);
          }

        });
    }

    /**
     * Asks for READ_CONTACTS through a yes/no dialog first. If the permission is already granted,
     * it reads the device contacts directly, replacing the list loaded from the DAO.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            QuestionDialog.show(this, R.string.contact_permission_title, R.string.contact_permission_text,
                    android.R.string.yes, android.R.string.no,
                    () -> ActivityCompat.requestPermissions(PhoneContactActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CONTACTS),
                    () -> {
                        //do nothing, just close dialog
                    });

        } else {
            contacts = Contacts.getAllContacts(this);
            adapter.setContacts(contacts);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_CONTACTS) {
            // An empty `grantResults` means the request was interrupted and is treated like a
            // denial.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                contacts = Contacts.getAllContacts(this);
                adapter.setContacts(contacts);
            } else {
                //no permission, do nothing
            }
        }
    }


    /**
     * Returns whatever is typed, after normalizing it. The length rule in `updateFilter` only
     * hides the button, so the DONE key can return shorter text.
     */
    private void finishWithPhone() {
        final Intent result = new Intent();
        result.putExtra(EXTRA_PHONE, Utils.normalizePhone(phoneText.getText().toString()));

        setResult(RESULT_OK, result);
        finish();
    }


    private void updateFilter(final String text) {
        // "+7 9" has 4 characters, so the button shows; "+79" has 3, so it is hidden.
        sendButton.setVisibility(text.length() > 3 ? View.VISIBLE : View.INVISIBLE);

        // Before the first load, `contacts` is null and typing only toggles the button.
        if (contacts != null) {
            String justNumbers = Utils.stripNonNumeric(text);

            // Text with no digits restores the full list. Otherwise a contact stays if its
            // normalized number contains the stripped digits anywhere, not only at the start.
            if (justNumbers.length() == 0) {
                adapter.setContacts(contacts);
            } else {
                ArrayList<Contacts.ContactModel> filtered = new ArrayList<Contacts.ContactModel>();
                for (Contacts.ContactModel c : contacts) {
                    if (Utils.normalizePhone(c.mobileNumber).contains(justNumbers)) {
                        filtered.add(c);
                    }
                }
                adapter.setContacts(filtered);
            }
        }
    }

    /**
     * Holds a copy of the list it is given, so filtering never changes the activity's `contacts`;
     * item ids are contact ids.
     */
    class Adapter extends BaseAdapter {
        ArrayList<Contacts.ContactModel> contacts = new ArrayList<>();

        public void setContacts(final List<Contacts.ContactModel> contacts) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(final int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return contacts.get(position).id;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false);
                // The holder is created once per inflated row and reused when the row is recycled,
                // so `findViewById` runs only once per row.
                v.setTag(new ViewHolder(v));
            }

            ViewHolder holder = (ViewHolder) v.getTag();

            holder.bindContact(contacts.get(position));


            return v;
        }
    }

    private class ViewHolder {


        ImageView icon;
        TextView secondLine;
        TextView firstLine;

        View root;
        Contacts.ContactModel contact;

        public ViewHolder(final View v) {
            root = v;
            icon = root.findViewById(R.id.icon);
            secondLine = root.findViewById(R.id.secondLine);
            firstLine = root.findViewById(R.id.firstLine);
        }

        /**
         * Loads the photo from its content URI when there is one; a missing URI or any error while
         * opening it falls back to a placeholder built from the contact's name.
         */
        public void bindContact(final Contacts.ContactModel contact) {
            this.contact = contact;

            if (contact.photoURI != null) {
                try (InputStream is = getContentResolver().openInputStream(contact.photoURI)) {
                    Bitmap photo = BitmapFactory.decodeStream(is);
                    icon.setImageBitmap(photo);
                } catch (Exception e) {// fall back to the placeholder on any error
                    icon.setImageDrawable(Utils.getPlaceHolderDrawable(contact.getName()));
                }
            } else {
                icon.setImageDrawable(Utils.getPlaceHolderDrawable(contact.getName()));
            }
            firstLine.setText(contact.name);
            secondLine.setText(contact.mobileNumber);

        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow acts as back and sets no result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
