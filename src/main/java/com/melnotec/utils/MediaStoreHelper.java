package com.melnotec.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.melnotec.contentprovider.LiquidTagContentProvider;

import app.util.LiquidApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MediaStoreHelper {

    private final Context context;

    public MediaStoreHelper(Context context) {
        this.context = context;
    }

    private void updateSongTags(String title, String artist, String album, String year, long songId,
            ContentResolver contentResolver) {
        ContentValues trackValues = new ContentValues();
        long currentEpochTime = System.currentTimeMillis() / 1000;
        trackValues.put(MediaStore.Audio.Media.TITLE, title);
        trackValues.put(MediaStore.Audio.Media.ARTIST, artist);
        trackValues.put(MediaStore.Audio.Media.ALBUM, album);
        trackValues.put(MediaStore.Audio.Media.DATE_MODIFIED, currentEpochTime);
        try {
            trackValues.put(MediaStore.Audio.Media.YEAR, Long.valueOf(year));
        } catch (Exception ignored) {
        }

        Cursor c = null;
        try {
            contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackValues,
                    MediaStore.Audio.Media._ID
                            + "=?",
                    new String[]{String.valueOf(songId)});
            trackValues.clear();
            c = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ARTIST_ID},
                    MediaStore.Audio.Media._ID + "=?", new String[]{
                            String.valueOf(songId)
                    }, null);
            if (c != null && c.moveToFirst()) {
                ContentValues values = new ContentValues();
                try {
                    values.put("YEAR", Long.valueOf(year));
                } catch (Exception ignored) {
                }
                values.put("title", title);
                values.put("artistid",
                        c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)));
                values.put("albumid", c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                values.put("DATE_MODIFIED", currentEpochTime);
                if (songExistsInProvider(contentResolver, String.valueOf(songId))) {
                    contentResolver.update(LiquidTagContentProvider.liquidTagUri, values,
                            "songid=?",
                            new String[]{String.valueOf(songId)});
                } else {
                    values.put("songid", songId);
                    contentResolver.insert(LiquidTagContentProvider.liquidTagUri, values);
                }
                values.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void pushProviderUpdates(ContentResolver contentResolver) {
        Cursor c = contentResolver.query(LiquidTagContentProvider.liquidTagUri, new String[]{
                "songid",
                "title",
                "artistid",
                "albumid",
                "YEAR",
                "coverart",
                "DATE_MODIFIED"}, null,
                null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                do {
                    try {
                        boolean update = false;
                        ContentValues values = new ContentValues();
                        try {
                            if (c.getInt(c.getColumnIndexOrThrow("YEAR")) > 0) {
                                values.put(MediaStore.Audio.Media.YEAR,
                                        c.getInt(c.getColumnIndexOrThrow("YEAR")));
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            String title = c.getString(c.getColumnIndexOrThrow("title"));
                            if (title != null && title.length() > 0) {
                                values.put(MediaStore.Audio.Media.TITLE, title);
                                update = true;
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            values.put(MediaStore.Audio.Media.ALBUM_ID,
                                    c.getInt(c.getColumnIndexOrThrow("albumid")));
                        } catch (Exception ignored) {
                        }
                        try {
                            values.put(MediaStore.Audio.Media.ARTIST_ID,
                                    c.getInt(c.getColumnIndexOrThrow("artistid")));
                        } catch (Exception ignored) {
                        }
                        try {
                            values.put(MediaStore.Audio.Media.DATE_MODIFIED,
                                    c.getInt(c.getColumnIndexOrThrow("DATE_MODIFIED")));
                        } catch (Exception ignored) {
                        }

                        if (update) {
                            ops.add(ContentProviderOperation
                                    .newUpdate(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                                    .withYieldAllowed(true).withValues(values).withSelection(
                                            MediaStore.Audio.Media._ID + "=? ",
                                            new String[]{c.getString(c.getColumnIndexOrThrow(
                                                    "songid"))}).build());
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } while (c.moveToNext());
                try {
                    contentResolver.applyBatch("media", ops);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            c.close();
        }
    }

    private static boolean ensureFile(final String localPath) {
        if (localPath == null)
            return false;

        File localFile = new File(localPath);
        if (localFile.exists())
            return true;

        // check for existing sdcard path - e.g. /mnt/sdcard
        int index = localPath.indexOf('/', 1);
        if (index < 1)
            return false;

        String sdpath = localPath.substring(0, index);
        File sdfile = new File(sdpath);
        if (!sdfile.exists())
            return false;
        try {
            File file = localFile.getParentFile();
            file.mkdirs();
            return localFile.createNewFile();
        } catch (Exception ex) {
            Log.e(MediaStoreHelper.class.getName(), "File creation failed", ex);
        }

        return false;
    }

    public static String getPathFromUri(final Context context, final Uri uri) {
        // DocumentProvider
        String[] mSelectionArgs = null;
        String mSelection = null;
        Uri currentUri = uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract
                .isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                return (LiquidApplication.getStorageDir() + "/" + split[1]);
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                currentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                if (split[1] == null) {
                    return null;
                }
                if ("audio".equals(split[0])) {
                    currentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                mSelection = "_id=?";
                mSelectionArgs = new String[]{
                        split[1]
                };
            }
        }
        // MediaStore (and general)
        if ("content".equalsIgnoreCase(currentUri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(currentUri, projection, mSelection, mSelectionArgs, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        return cursor.getString(column_index);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(currentUri.getScheme())) {
            return currentUri.getPath();
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Downloads.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private boolean songExistsInProvider(ContentResolver resolver, String id) {
        boolean exists = false;
        String[] projection = {
                "title",
                "coverart",
                "_id",
                "songid"
        };
        String[] args = {id};
        Cursor cursor = resolver.query(LiquidTagContentProvider.liquidTagUri, projection, "songid=?", args, null);
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        return exists;
    }

    public void clearCoverArt(ContentResolver resolver) {
        String[] projection = {"coverart", "songid"};
        Cursor c = resolver.query(LiquidTagContentProvider.liquidTagUri, projection, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    try {
                        String art = c.getString(c.getColumnIndexOrThrow("coverart"));
                        String id = c.getString(c.getColumnIndexOrThrow("songid"));
                        if (art != null) {
                            File file = new File(art);
                            ContentValues trackValues = new ContentValues();
                            long currentEpochTime = System.currentTimeMillis() / 1000;
                            file.delete();
                            trackValues.put(MediaStore.Audio.Media.DATE_MODIFIED, currentEpochTime);
                            resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackValues,
                                    MediaStore.Audio.Media._ID + "=?", new String[]{id});
                            trackValues.clear();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } while (c.moveToNext());
            }
            resolver.delete(LiquidTagContentProvider.liquidTagUri, null, null);
            c.close();
        }
    }

    public void flushUpdates(ContentResolver resolver) {
        pushProviderUpdates(resolver);
    }

    public void saveAlbumArt(Bitmap bm, String songName, String artist, String album, String year, long songId) {
        ContentResolver resolver = context.getContentResolver();
        // update the tags in the media library and in the custom provider
        updateSongTags(songName, artist, album, year, songId, resolver);
        if (bm != null && !bm.isRecycled()) {
            String realPath = LiquidApplication.getStorageDir() +
                    "/melnotec/albumthumbs/" + System.currentTimeMillis() + ".jpeg";
            if (ensureFile(realPath)) {
                try {
                    FileOutputStream fos = new FileOutputStream(realPath);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.ALBUM_ID
                        }, MediaStore.Audio.Media._ID + "=?",
                        new String[]{
                                String.valueOf(songId)
                        }, null);
                String albumId;
                if (c != null) {
                    albumId = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)) : "";
                    c.close();
                    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                    resolver.delete(ContentUris.withAppendedId(albumArtUri, Long.parseLong(albumId)), null, null);
                    String realAlbumPath = Environment.DIRECTORY_MUSIC + "/" + Long.valueOf(albumId);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.ALBUM_ID, Long.valueOf(albumId));
                    values.put("_data", realPath);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        values.put("relative_path", realAlbumPath);
                    }
                    try {
                        resolver.insert(albumArtUri, values);
                    } catch (Exception err) {
                        err.printStackTrace();
                        try {
                            resolver.insert(albumArtUri, values);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    values.clear();

                    String projection[] = {"coverart"};
                    String[] args = {String.valueOf(songId)};
                    Cursor cursor = resolver.query(LiquidTagContentProvider.liquidTagUri, projection, "songid=?", args, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String coverArtPath = cursor.getString(cursor.getColumnIndexOrThrow("coverart"));
                            if (coverArtPath != null) {
                                File file = new File(coverArtPath);
                                file.delete();
                            }
                        }
                        cursor.close();
                    }
                    try {
                        ContentValues coverArtValues = new ContentValues();
                        coverArtValues.put("coverart", realPath);
                        resolver.update(LiquidTagContentProvider.liquidTagUri, coverArtValues,
                                "songid=?",
                                new String[]{String.valueOf(songId)});
                        coverArtValues.clear();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            new MediaSaver(context, songId, songName, album, artist, year, realPath);
        }
    }

    public void saveArtistArt(String artistId, Bitmap itemBitmap) {
        ContentResolver resolver = context.getContentResolver();
        if (itemBitmap == null) {
            return;
        }
        String realPath = LiquidApplication.getStorageDir() +
                "/melnotec/artistthumbs/" + System.currentTimeMillis();
        if (ensureFile(realPath)) {
            try {
                FileOutputStream fos = new FileOutputStream(realPath);
                itemBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            String projection[] = {"artistart"};
            String[] args = {artistId};
            Cursor cursor = resolver.query(LiquidTagContentProvider.liquidTagUri, projection, "songid=?", args, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String coverArtPath = cursor.getString(cursor.getColumnIndexOrThrow("artistart"));
                    if (coverArtPath != null) {
                        File file = new File(coverArtPath);
                        file.delete();
                    }
                }
                cursor.close();
            }
            String[] artistArgs = {artistId};
            Cursor artistCursor = resolver.query(LiquidTagContentProvider.liquidTagUri, projection, "songid=?", artistArgs, null);
            if (artistCursor != null && artistCursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("artistart", realPath);
                resolver.update(LiquidTagContentProvider.liquidTagUri, values, "songid=?", new String[]{artistId});
                values.clear();
            } else {
                ContentValues values = new ContentValues();
                values.put("songid", artistId);
                values.put("artistart", realPath);
                resolver.insert(LiquidTagContentProvider.liquidTagUri, values);
            }
            if (artistCursor != null) {
                artistCursor.close();
            }

        }
    }
}
