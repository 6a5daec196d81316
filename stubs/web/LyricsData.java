// Stand-in data for the lyrics services (ChartLyrics, lyrics.ovh, Qianqian, LyricsNMusic): each service's
// songs are the files "<Artist> - <Title>.txt" (or .lrc) in lyrics/<service>/ of the web stand-in's data folder.
package web;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class LyricsData {
    /** One song a service knows: its artist, title and lyrics file. */
    static final class Song {
        final String artist, title;
        final File file;

        Song(String artist, String title, File file) {
            this.artist = artist;
            this.title = title;
            this.file = file;
        }

        String text() throws IOException {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
    }

    private LyricsData() {
    }

    /** The songs of one service, sorted by file name (their index is their id). */
    static List<Song> songs(File data, String service) {
        List<Song> songs = new ArrayList<>();
        File[] files = new File(new File(data, "lyrics"), service).listFiles();
        if (files == null) return songs;
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            int dash = name.indexOf(" - ");
            if (dot < 0 || dash < 0 || dash > dot) continue;
            songs.add(new Song(name.substring(0, dash), name.substring(dash + 3, dot), f));
        }
        return songs;
    }

    static String fold(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    /** The first song whose artist and title equal the given ones, ignoring case; null if none. */
    static Song find(List<Song> songs, String artist, String title) {
        for (Song s : songs) {
            if (fold(s.artist).equals(fold(artist)) && fold(s.title).equals(fold(title))) return s;
        }
        return null;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
