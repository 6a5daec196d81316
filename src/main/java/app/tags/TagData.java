/*
 * Holds an editable copy of one audio tag's text fields and remembers which ones were actually
 * changed. The constructor reads the fields from the tag. Each setter replaces a value only when
 * given a non-null value that differs from the current one. writeTo pushes just the flagged
 * fields, plus any new artwork, into a tag, and hasChanges lets a caller skip saving a file when
 * nothing would change.
 */
package app.tags;

import java.io.File;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

class TagData {
    private String title;
    private String album;
    private String artist;
    private String albumArtist;
    private String genre;
    private String year;
    private String track;
    private String trackTotal;
    private String discNo;
    private String discTotal;
    private String lyrics;
    private String comment;
    /**
     * One flag per field. Each starts false and only its setter sets it, and nothing resets it, so
     * an instance records every change since construction.
     */
    private boolean titleChanged;
    private boolean albumChanged;
    private boolean artistChanged;
    private boolean albumArtistChanged;
    private boolean genreChanged;
    private boolean yearChanged;
    private boolean trackChanged;
    private boolean trackTotalChanged;
    private boolean discNoChanged;
    private boolean discTotalChanged;
    private boolean lyricsChanged;
    private boolean commentChanged;
    private boolean artworkChanged;
    private String artworkPath;

    /**
     * Reads tag details into local fields.
     */
    TagData(Tag tag) {
        // A field the tag format cannot hold throws UnsupportedOperationException and is left
        // null. Each field has its own try, so one unsupported key does not stop the rest from
        // being read.
        try {title = tag.getFirst(FieldKey.TITLE);} catch (UnsupportedOperationException ignored) {}
        try {album = tag.getFirst(FieldKey.ALBUM);} catch (UnsupportedOperationException ignored) {}
        try {artist = tag.getFirst(FieldKey.ARTIST);} catch (UnsupportedOperationException ignored) {}
        try {albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);} catch (UnsupportedOperationException ignored) {}
        try {genre = tag.getFirst(FieldKey.GENRE);} catch (UnsupportedOperationException ignored) {}
        try {year = tag.getFirst(FieldKey.YEAR);} catch (UnsupportedOperationException ignored) {}
        try {track = tag.getFirst(FieldKey.TRACK);} catch (UnsupportedOperationException ignored) {}
        try {trackTotal = tag.getFirst(FieldKey.TRACK_TOTAL);} catch (UnsupportedOperationException ignored) {}
        try {discNo = tag.getFirst(FieldKey.DISC_NO);} catch (UnsupportedOperationException ignored) {}
        try {discTotal = tag.getFirst(FieldKey.DISC_TOTAL);} catch (UnsupportedOperationException ignored) {}
        try {lyrics = tag.getFirst(FieldKey.LYRICS);} catch (UnsupportedOperationException ignored) {}
        try {comment = tag.getFirst(FieldKey.COMMENT);} catch (UnsupportedOperationException ignored) {}
    }

    /**
     * True if any setter stored a new value or an artwork path was given. A caller can use false
     * to avoid rewriting the file.
     */
    boolean hasChanges() {
        return titleChanged || albumChanged || artistChanged || albumArtistChanged ||
                genreChanged || yearChanged || trackChanged || trackTotalChanged ||
                discNoChanged || discTotalChanged || lyricsChanged || commentChanged ||
                artworkChanged;
    }

    /**
     * Unlike the text setters, this one does not compare with the current artwork. Any non-null
     * path marks the artwork as changed, and writeTo will then replace the picture.
     */
    void setArtworkPath(String path) {
        if (path == null)
            return;

        artworkPath = path;
        artworkChanged = true;
    }

    void setAlbum(String album) {
        // A null argument means leave the field as it is, so these setters can never clear a
        // field; the same pattern holds for every text setter below.
        if (album == null)
            return;

        // Example: with the album read as Live, setAlbum("Live") changes nothing and leaves the
        // flag false, while setAlbum("Studio") stores the new value and sets albumChanged. A field
        // read as null counts as different from any value.
        if (this.album == null || !this.album.equals(album)) {
            this.album = album;
            albumChanged = true;
        }
    }

    void setAlbumArtist(String albumArtist) {
        if (albumArtist == null)
            return;

        if (this.albumArtist == null || !this.albumArtist.equals(albumArtist)) {
            this.albumArtist = albumArtist;
            albumArtistChanged = true;
        }
    }

    void setArtist(String artist) {
        if (artist == null)
            return;

        if (this.artist == null || !this.artist.equals(artist)) {
            this.artist = artist;
            artistChanged = true;
        }
    }

    void setComment(String comment) {
        if (comment == null)
            return;

        if (this.comment == null || !this.comment.equals(comment)) {
            this.comment = comment;
            commentChanged = true;
        }
    }

    void setDiscNo(String discNo) {
        if (discNo == null)
            return;

        if (this.discNo == null || !this.discNo.equals(discNo)) {
            this.discNo = discNo;
            discNoChanged = true;
        }
    }

    void setDiscTotal(String discTotal) {
        if (discTotal == null)
            return;

        if (this.discTotal == null || !this.discTotal.equals(discTotal)) {
            this.discTotal = discTotal;
            discTotalChanged = true;
        }
    }

    void setGenre(String genre) {
        if (genre == null)
            return;

        if (this.genre == null || !this.genre.equals(genre)) {
            this.genre = genre;
            genreChanged = true;
        }
    }

    void setLyrics(String lyrics) {
        if (lyrics == null)
            return;

        if (this.lyrics == null || !this.lyrics.equals(lyrics)) {
            this.lyrics = lyrics;
            lyricsChanged = true;
        }
    }

    void setTitle(String title) {
        if (title == null)
            return;

        if (this.title == null || !this.title.equals(title)) {
            this.title = title;
            titleChanged = true;
        }
    }

    void setTrack(String track) {
        if (track == null)
            return;

        if (this.track == null || !this.track.equals(track)) {
            this.track = track;
            trackChanged = true;
        }
    }

    void setTrackTotal(String trackTotal) {
        if (trackTotal == null)
            return;

        if (this.trackTotal == null || !this.trackTotal.equals(trackTotal)) {
            this.trackTotal = trackTotal;
            trackTotalChanged = true;
        }
    }

    void setYear(String year) {
        if (year == null)
            return;

        if (this.year == null || !this.year.equals(year)) {
            this.year = year;
            yearChanged = true;
        }
    }

    /**
     * Writes the tag data into given tag instance, only changed elements.
     */
    void writeTo(Tag tag) {
        if (tag == null)
            return;

        // Each field is written in its own try, so a value the format rejects is skipped and the
        // remaining changed fields are still set. Unchanged fields are never touched and keep
        // their stored values.
        if (titleChanged) try { tag.setField(FieldKey.TITLE, title); } catch (Exception ignored) {}
        if (albumChanged) try { tag.setField(FieldKey.ALBUM, album); } catch (Exception ignored) {}
        if (artistChanged) try { tag.setField(FieldKey.ARTIST, artist); } catch (Exception ignored) {}
        if (albumArtistChanged) try { tag.setField(FieldKey.ALBUM_ARTIST, albumArtist); } catch (Exception ignored) {}
        if (genreChanged) try { tag.setField(FieldKey.GENRE, genre); } catch (Exception ignored) {}
        if (yearChanged) try { tag.setField(FieldKey.YEAR, year); } catch (Exception ignored) {}
        if (trackChanged) try { tag.setField(FieldKey.TRACK, track); } catch (Exception ignored) {}
        if (trackTotalChanged) try { tag.setField(FieldKey.TRACK_TOTAL, trackTotal); } catch (Exception ignored) {}
        if (discNoChanged) try { tag.setField(FieldKey.DISC_NO, discNo); } catch (Exception ignored) {}
        if (discTotalChanged) try { tag.setField(FieldKey.DISC_TOTAL, discTotal); } catch (Exception ignored) {}
        if (lyricsChanged) try { tag.setField(FieldKey.LYRICS, lyrics); } catch (Exception ignored) {}
        if (commentChanged) try { tag.setField(FieldKey.COMMENT, comment); } catch (Exception ignored) {}
        // The artwork is loaded from the file before the old picture is deleted, so an unreadable
        // path throws early and the existing artwork stays. Only a failure in the final setField
        // would leave the tag without artwork.
        if(artworkChanged) try {
            Artwork artwork = ArtworkFactory.createArtworkFromFile(new File(artworkPath));
            tag.deleteArtworkField();
            tag.setField(artwork);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
