/*
 * Queries the phone-number rows of the contacts provider and maps each row to a ContactModel,
 * sorted by display name. getById looks up one row by its id, and findByPhone matches numbers
 * after Utils.normalizePhone over a list the caller has already read.
 */
package ru.dalvetix.smsautomator.data.system;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ru.dalvetix.smsautomator.ui.utils.Utils;

/**
 * Reads the phone's contacts, one model per phone number. Without READ_CONTACTS every read finds
 * nothing.
 */
public class Contacts {
    /**
     * The column order here fixes the cursor indexes 0 to 3 that query() reads.
     */
    private static final String[] PROJECTION = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI};

    public static class ContactModel {
        /** The phone number's row (Phone._ID), not the contact's. */
        public int id;
        public String name;
        public String mobileNumber;
        public Uri photoURI;

        public String getName() {
            return name;
        }
    }

    public static List<ContactModel> getAllContacts(Context context) {
        return query(context, null, null);
    }

    /**
     * Null for 0 or an unknown number.
     */
    public static ContactModel getById(Context context, int id) {
        if (id == 0) return null;
        // Selects by the phone row's own _ID, so at most one row matches.
        List<ContactModel> phones = query(context, Phone._ID + " = ?", new String[]{Integer.toString(id)});
        return phones.isEmpty() ? null : phones.get(0);
    }

    /**
     * The contact with that number, numbers compared as Utils.normalizePhone writes them; null when
     * none.
     */
    public static ContactModel getContactNameByPhoneNumber(Context context, String phone) {
        // Reads every contact on each call; for many numbers, one getAllContacts call followed by
        // findByPhone avoids repeated provider queries.
        return findByPhone(getAllContacts(context), phone);
    }

    /**
     * Linear scan in name order: the first contact whose normalized number equals the normalized
     * phone wins; contacts without a number are skipped, and a null phone returns null at once.
     */
    static ContactModel findByPhone(List<ContactModel> contacts, String phone) {
        if (phone == null) return null;
        String normalized = Utils.normalizePhone(phone);
        for (ContactModel contact : contacts) {
            if (contact.mobileNumber != null && Utils.normalizePhone(contact.mobileNumber).equals(normalized)) {
                return contact;
            }
        }
        return null;
    }

    private static List<ContactModel> query(Context context, String selection, String[] args) {
        List<ContactModel> result = new ArrayList<>();
        // Permission is checked first, so the provider query is not attempted without
        // READ_CONTACTS.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, selection, args,
                Phone.DISPLAY_NAME + " ASC")) {
            // A null cursor from the provider ends the loop at once and gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                ContactModel contact = new ContactModel();
                contact.id = cursor.getInt(0);
                contact.name = cursor.getString(1);
                contact.mobileNumber = cursor.getString(2);
                // A missing photo stays null instead of going to Uri.parse.
                contact.photoURI = cursor.isNull(3) ? null : Uri.parse(cursor.getString(3));
                result.add(contact);
            }
        }
        return result;
    }
}
