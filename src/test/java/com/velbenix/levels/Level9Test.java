/*
 * Robolectric tests for level 9, which looks for a contact named God. Contacts is an in-memory
 * SQLite content provider registered under the contacts authority, holding one row per phone
 * number. withContact registers it, starts the level, inserts one contact through the level's
 * resolver and presses the search button. An exact "God" completes the level; "Godfrey" fails it,
 * so a longer name that starts with God does not count.
 */
package com.velbenix.levels;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level9Test {

    /** The phone's contacts: one row per phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * An in-memory database that lives as long as the provider; shutdown closes it.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Columns are named by the Phone constants so the level's projection and selection
            // match them.
            db.execSQL("create table phones (" + Phone.DISPLAY_NAME + " text, " + Phone.NUMBER + " text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The uri is ignored, so every query reads the phones table; grouping and having are
            // not used.
            return db.query("phones", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("phones", null, values);
            // Returns the uri it was given, not a uri for the new row.
            return uri;
        }

        @Override
        public void shutdown() {
            db.close();
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String where, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private Contacts contacts;

    @After
    public void closeContacts() {
        // contacts is set by withContact, which every test calls.
        contacts.shutdown();
    }

    private LevelActivity withContact(String name) {
        // Registered before the level starts, so its queries reach this provider.
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        LevelActivity level = LevelRun.start(9);
        ContentValues contact = new ContentValues();
        contact.put(Phone.DISPLAY_NAME, name);
        contact.put(Phone.NUMBER, "555 0100");
        // Phone.CONTENT_URI is under ContactsContract.AUTHORITY, so this insert lands in the
        // provider above.
        level.getContentResolver().insert(Phone.CONTENT_URI, contact);
        level.findViewById(R.id.clickToFindGod).performClick();
        return level;
    }

    @Test
    public void aContactNamedGodCompletes() {
        assertTrue(LevelRun.completed(withContact("God")));
    }

    @Test
    public void noGodInTheContactsFails() {
        LevelActivity level = withContact("Godfrey");
        assertNotNull(LevelRun.failedReason(level));
        assertFalse(LevelRun.completed(level));
    }
}
