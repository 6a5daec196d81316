package com.melnotec.contentprovider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recognition history table: duplicates ignored, rows by id, unknown columns and URIs refused. */
@RunWith(RobolectricTestRunner.class)
public class FastRecognitionContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri match(String title, String artist) {
        ContentValues v = new ContentValues();
        v.put("Title", title);
        v.put("Album", "Album");
        v.put("Artist", artist);
        v.put("ALBUMURL", "http://img/" + title);
        return resolver.insert(FastRecognitionContentProvider.contentUri, v);
    }

    private int count() {
        try (Cursor c = resolver.query(FastRecognitionContentProvider.contentUri, new String[]{"_id", "Title"}, null, null, "_id")) {
            return c.getCount();
        }
    }

    @Test
    public void storesMatchesOnceAndDeletesById() {
        Uri first = match("One", "Ann");
        match("Two", "Bob");
        match("One", "Ann");
        assertEquals(2, count());
        long id = Long.parseLong(first.getLastPathSegment());
        try (Cursor c = resolver.query(Uri.withAppendedPath(FastRecognitionContentProvider.contentUri, String.valueOf(id)),
                null, null, null, null)) {
            c.moveToFirst();
            assertEquals("One", c.getString(c.getColumnIndexOrThrow("Title")));
        }
        assertEquals(1, resolver.delete(FastRecognitionContentProvider.contentUri, "_id=?", new String[]{String.valueOf(id)}));
        assertEquals(1, count());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesUnknownColumns() {
        resolver.query(FastRecognitionContentProvider.contentUri, new String[]{"Genre"}, null, null, null);
    }
}
