package com.admin.linkedphone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;

/**
 * The phone's contacts provider for tests (Robolectric has none): contacts inserted as a raw contact with name, phone
 * and organization rows, found by number through PhoneLookup and deleted by lookup key, as the app uses them.
 */
public class PhoneContacts extends ContentProvider {

    private final Map<Long, Map<String, String>> contacts = new LinkedHashMap<>();
    private long nextId = 1;

    /** Registers a fresh provider under the contacts authority. */
    public static PhoneContacts install() {
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** The names of the contacts that hold this number, in insertion order. */
    public List<String> namesFor(String number) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> c : contacts.values()) {
            if (digits(c.get("number")).equals(digits(number))) {
                names.add(c.get("display_name"));
            }
        }
        return names;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPath().startsWith("/raw_contacts")) {
            Map<String, String> c = new LinkedHashMap<>();
            c.put("lookup", "key" + nextId);
            contacts.put(nextId, c);
            return ContentUris.withAppendedId(uri, nextId++);
        }
        Map<String, String> c = contacts.get(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        String kind = values.getAsString(ContactsContract.Data.MIMETYPE);
        String data1 = values.getAsString("data1");
        if (kind.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
            c.put("display_name", data1);
        } else if (kind.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
            c.put("number", data1);
            c.put("label", values.getAsString(ContactsContract.CommonDataKinds.Phone.LABEL));
        } else if (kind.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
            c.put("company", data1);
        }
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {"_id", "display_name", "lookup", "number", "label"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Long, Map<String, String>> e : contacts.entrySet()) {
            if (e.getValue().containsKey("number") && digits(e.getValue().get("number")).equals(digits(uri.getLastPathSegment()))) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = columns[i].equals("_id") ? String.valueOf(e.getKey()) : e.getValue().get(columns[i]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = contacts.size();
        contacts.values().removeIf(c -> c.get("lookup").equals(uri.getLastPathSegment()));
        return before - contacts.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
