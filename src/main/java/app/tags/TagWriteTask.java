/*
 * Applies one set of tag edits to a list of audio files in the background and reports progress and
 * outcome to a listener. A caller fills an instance through the chained setters, calls build with
 * a Context and executes the task that build returns. For each path the tag is read into TagData
 * and the allowed fields are merged; the file is rewritten only if something changed. On Lollipop
 * and later, when any path is on secondary external storage, each edited file goes through a copy
 * in the app's files dir and is streamed back through the matching mediaUris entry.
 */
package app.tags;

import android.content.Context;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;

import app.documents.DocumentEntry;

public class TagWriteTask extends AsyncTask<Void, Integer, Boolean> {
    private WeakReference<Context> contextRef;
    private boolean updateAlbum;
    private boolean updateTrack;
    private List<String> paths;
    /**
     * Must line up with paths by index, because the entry for paths.get(i) is read with
     * mediaUris.get(i) when writing back to external storage.
     */
    private List<DocumentEntry> mediaUris;
    private String title;
    private String album;
    private String artist;
    private String albumArtist;
    private String year;
    private String track;
    private String trackTotal;
    private String discNo;
    private String discTotal;
    private String lyrics;
    private String comment;
    private String genre;
    private String artworkPath;
    /**
     * Temporary copies made for the current file. The finally block in doInBackground empties this
     * list after every path, so at most one copy exists at a time.
     */
    private final List<File> createdFiles = new ArrayList<>();
    private TagWriteListener listener;

    public TagWriteTask() {
    }

    public TagWriteTask setAlbum(String album) {
        this.album = album;
        return this;
    }

    public TagWriteTask setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    /**
     * Copies every setting into a new instance that holds the Context. Setters called on the
     * builder afterwards do not affect the returned task.
     */
    public TagWriteTask build(Context context) {
        return new TagWriteTask(context, updateAlbum, updateTrack, paths, mediaUris, title, album, artist, albumArtist, year, track, trackTotal, discNo, discTotal, lyrics, comment, genre, artworkPath, listener);
    }

    public TagWriteTask setComment(String comment) {
        this.comment = comment;
        return this;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final Context context = contextRef.get();
        if (context == null)
            return false;

        // Computed once for the whole list, not per file. If even one path is on external storage,
        // every file with changes takes the copy and write-back route, which then needs a
        // mediaUris entry at its index.
        final boolean anyOnExternalStorage = StorageUtils.anyOnExternalStorage(context, paths);
        boolean result = false;

        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            try {
                File file = new File(path);
                AudioFile audioFile = AudioFileIO.read(file);
                Tag tag = audioFile.getTag();
                if (tag == null)
                    tag = audioFile.getTagAndConvertOrCreateAndSetDefault();

                TagData data = new TagData(tag);

                data.setArtist(artist);
                data.setAlbumArtist(albumArtist);
                data.setGenre(genre);
                data.setYear(year);

                // Album-wide fields are applied only with updateAlbum, and per-track fields only
                // with updateTrack. Artist, album artist, genre and year are always offered, and
                // TagData ignores any that are null.
                if (updateAlbum) {
                    data.setAlbum(album);
                    data.setDiscTotal(discTotal);
                }

                if (updateTrack) {
                    data.setTitle(title);
                    data.setTrack(track);
                    data.setTrackTotal(trackTotal);
                    data.setDiscNo(discNo);
                    data.setLyrics(lyrics);
                    data.setComment(comment);
                }

                if(artworkPath != null) {
                    data.setArtworkPath(artworkPath);
                }

                File copiedFile = null;

                // A file whose tag would not change is neither copied nor written, yet it still
                // counts as done and gets a progress update.
                if (data.hasChanges()) {

                    // on Lollipop or later, files on external storage are edited as a temporary copy in the app's files dir
                    if (StorageUtils.isLollipopOrLater() && StorageUtils.anyOnExternalStorage(context, paths)) {
                        copiedFile = new File(context.getFilesDir(), file.getName());
                        createdFiles.add(copiedFile);
                        StorageUtils.copyFile(file, copiedFile);
                        // The copy is read again so that the tag written and saved belongs to the
                        // copy. The changes themselves stay in data, which was filled from the
                        // original's tag.
                        audioFile = AudioFileIO.read(copiedFile);
                        tag = audioFile.getTag();
                        if (tag == null)
                            tag = audioFile.getTagAndConvertOrCreateAndSetDefault();
                    }

                    data.writeTo(tag);

                    // Save changes to file
                    AudioFileIO.write(audioFile);

                    // copy the edited copy back to the external file through its document uri
                    if (StorageUtils.isLollipopOrLater() && anyOnExternalStorage) {
                        if (copiedFile != null) {

                            final DocumentEntry documentFile = mediaUris.get(i);

                            if (documentFile != null) {
                                try {
                                    // Mode wt opens the document for writing and truncates it, so
                                    // a shorter edited file leaves none of the old bytes behind.
                                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(documentFile.getUri(), "wt");
                                    if (pfd != null) {
                                        try (FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
                                            StorageUtils.copyToStream(copiedFile, out);
                                        } finally {
                                            pfd.close();
                                        }
                                    }
                                    // Removing a deleted copy from createdFiles keeps the finally
                                    // block from deleting it again.
                                    if (copiedFile.delete())
                                        createdFiles.remove(copiedFile);
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                    }
                }

                // Sent only after a file finishes without an exception. onProgressUpdate turns
                // index i into the 1-based count i + 1.
                publishProgress(i);
            } catch (Exception e) {
                e.printStackTrace();
                // A failing file is logged and skipped. The finally cleanup still runs, and result
                // is not set for this iteration.
                continue;
            } finally {
                // cleanup all temp files
                if (createdFiles != null && createdFiles.size() != 0)
                    for (int j = createdFiles.size() - 1; j >= 0; j--) {
                        createdFiles.get(j).delete();
                        createdFiles.remove(j);
                    }
            }
            // The result becomes true once any file succeeds. With three paths where the first two
            // throw and the third passes, the task still reports completion.
            result = true;
        }

        return result;
    }

    public TagWriteTask setListener(TagWriteListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // onError is called when the Context was gone, when paths was empty, or when every file
        // threw.
        if (listener != null) {
            if (result)
                listener.onComplete();
            else
                listener.onError();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null)
            listener.onProgress(values[0] + 1);
    }

    public TagWriteTask setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
        return this;
    }

    public TagWriteTask setMediaUris(List<DocumentEntry> mediaUris) {
        this.mediaUris = mediaUris;

        return this;
    }

    public TagWriteTask setPaths(List<String> paths) {
        this.paths = paths;
        return this;
    }

    public TagWriteTask setUpdateAlbum(boolean update) {
        this.updateAlbum = update;
        return this;
    }

    public TagWriteTask setUpdateTrack(boolean update) {
        this.updateTrack = update;
        return this;
    }

    public TagWriteTask setTitle(String title) {
        this.title = title;
        return this;
    }

    public TagWriteTask setYear(String year) {
        this.year = year;
        return this;
    }

    //builder pattern
    private TagWriteTask(Context context, boolean updateAlbum, boolean updateTrack, List<String> paths, List<DocumentEntry> mediaUris, String title, String album, String artist, String albumArtist, String year, String track, String trackTotal, String discNo, String discTotal, String lyrics, String comment, String genre, String artworkPath, TagWriteListener listener) {
        this.updateAlbum = updateAlbum;
        this.updateTrack = updateTrack;
        this.paths = paths;
        this.mediaUris = mediaUris;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.year = year;
        this.track = track;
        this.trackTotal = trackTotal;
        this.discNo = discNo;
        this.discTotal = discTotal;
        this.lyrics = lyrics;
        this.comment = comment;
        this.genre = genre;
        this.artworkPath = artworkPath;
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }

    public interface TagWriteListener {
        void onProgress(int progress);

        void onError();

        void onComplete();
    }

}
