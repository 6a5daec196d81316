package com.melnotec.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import app.util.LiquidDatabaseHelper;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The presets provider's URIs and SQL over the eqpresets table the database helper fills. */
@RunWith(RobolectricTestRunner.class)
public class PresetsContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri presets = PresetsContentProvider.presetsUri;

    /** The helper's connection is static: each test opens its own database, whose open refills the presets. */
    @Before
    @After
    public void closeSharedDatabase() {
        new LiquidDatabaseHelper(RuntimeEnvironment.getApplication()).close();
    }

    @Test
    public void holdsTheTenBuiltInPresetsInIdOrderAndOneRowById() {
        List<String> names = new ArrayList<>();
        long danceId = -1;
        try (Cursor c = resolver.query(presets, null, null, null, "_id ASC")) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("presetName")));
                if ("Dance".equals(names.get(names.size() - 1))) danceId = c.getLong(c.getColumnIndexOrThrow("_id"));
            }
        }
        assertEquals(List.of("Normal", "Classical", "Dance", "Flat", "Folk", "Metal", "Hip Hop", "Jazz", "Pop", "Rock"), names);
        try (Cursor c = resolver.query(ContentUris.withAppendedId(presets, danceId),
                new String[] {"presetName", "band1", "band2", "band3", "band4", "band5"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Dance", c.getString(0));
            assertEquals(List.of(600, 0, 200, -200, 100), List.of(c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5)));
        }
    }

    @Test
    public void aSelectionNarrowsTheListAndOneWithoutMatchGivesNone() {
        try (Cursor c = resolver.query(presets, new String[] {"presetName"}, "presetName LIKE ?", new String[] {"%o%"}, "_id ASC")) {
            assertEquals(5, c.getCount()); // Normal, Folk, Hip Hop, Pop, Rock
        }
        try (Cursor c = resolver.query(presets, null, "presetName LIKE ?", new String[] {"%zzz%"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void insertUpdateAndDeleteByTableAndById() {
        ContentValues v = new ContentValues();
        v.put("presetName", "Mine");
        v.put("band1", 100);
        Uri first = resolver.insert(presets, v);
        assertEquals("presets/" + first.getLastPathSegment(), first.toString());
        // a same-named insert replaces the row (UNIQUE ... ON CONFLICT REPLACE) under a new id
        long id = Long.parseLong(resolver.insert(presets, v).getLastPathSegment());
        assertEquals(11, count(null));

        ContentValues band2 = new ContentValues();
        band2.put("band2", 700);
        Uri one = ContentUris.withAppendedId(presets, id);
        assertEquals(0, resolver.update(one, band2, "presetName = ?", new String[] {"Other"}));
        assertEquals(1, resolver.update(one, band2, "presetName = ?", new String[] {"Mine"}));
        assertEquals(3, resolver.update(presets, band2, "band1 = ?", new String[] {"500"})); // Classical, Hip Hop, Rock
        assertEquals(4, count("band2 = 700"));

        assertEquals(0, resolver.delete(one, "band1 = ?", new String[] {"0"}));
        assertEquals(1, resolver.delete(one, null, null));
        assertEquals(3, resolver.delete(presets, "band2 = ?", new String[] {"700"}));
        assertEquals(7, count(null));
    }

    @Test
    public void unknownUrisAndColumnsAreRefused() {
        Uri other = Uri.parse("content://" + PresetsContentProvider.presetsAuthority + "/other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(presets, new String[] {"volume"}, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(ContentUris.withAppendedId(presets, 1), new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
    }

    private int count(String selection) {
        try (Cursor c = resolver.query(presets, null, selection, null, null)) {
            return c.getCount();
        }
    }
}
