/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It holds the contacts put into it and answers the two queries that the call screens make:
 * the phone lookup by number and a contact's photo.
 */
package com.zallenia.callscreen.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private final List<Object[]> contacts = new ArrayList<>();

    /** Adds a contact; photo is the encoded image, or null for none. */
    public void addContact(String name, String number, byte[] photo) {
        contacts.add(new Object[]{(long) contacts.size() + 1, name, number, photo});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] contact : contacts) {
            if (path.get(0).equals("phone_lookup") && contact[2].equals(path.get(1))) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(column.equals(ContactsContract.PhoneLookup._ID) ? contact[0]
                            : column.equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? contact[1] : null);
                }
            } else if (path.get(0).equals("contacts") && contact[0].toString().equals(path.get(1))
                    && contact[3] != null) {
                cursor.addRow(new Object[]{contact[3]});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
