package lyrics;

import android.util.Log;

import app.util.MediaRepository;

/**
 * Looks up the lyrics of a track by asking several online sources in turn.
 */
public class LyricsScraper {
	/**
	 * Sources are queried by array index, not by construction order: Qianqian, ChartLyrics,
	 * lyrics.ovh, then LyricsNMusic.
	 */
	private final LyricsSource[] parsers = new LyricsSource[4];

	/**
	 * Runs the given source and returns its result.
	 * 
	 * @param source The lyrics source to query
	 * @return The lyrics found by the source, or null if it found none
	 */
	private String[] tryParser(LyricsSource source) {
		// A source of any type other than these four yields null.
		String[] res = null;

		if (source instanceof ChartLyricsSource) {
			MediaRepository.log(Log.DEBUG, this, "GetLyrics chartLyricsParser");
			res = source.getLyrics();
		}

		if (source instanceof LyricsOvhSource) {
			MediaRepository.log(Log.DEBUG, this, "GetLyrics LyricsOvhParser");
			res = source.getLyrics();
		}

		if (source instanceof LyricsNMusicSource) {
			MediaRepository.log(Log.DEBUG, this, "GetLyrics LyricsnMusicParser");
			res = source.getLyrics();
		}

		if (source instanceof QianqianLyricsSource) {
			MediaRepository.log(Log.DEBUG, this, "GetLyrics qianqianLyricsParser");
			res = source.getLyrics();
		}

		// An empty array is reported as null, so callers can rely on at least one entry.
		if (res != null && res.length > 0) {
			return res;
		}
		MediaRepository.log(Log.DEBUG, this, "result is null");
		return null;
	}

	public LyricsScraper(String artist, String title) {
		parsers[3] = new LyricsNMusicSource(artist, title);
		parsers[2] = new LyricsOvhSource(artist, title);
		parsers[1] = new ChartLyricsSource(artist, title);
		parsers[0] = new QianqianLyricsSource(artist, title);
	}

	/**
	 * Tries each source in turn and returns the first non-empty result.
	 * 
	 * @return The lyrics of the track, or null if no source found any
	 */
	public String[] getLyrics() {
		MediaRepository.log(Log.DEBUG, this, "GetLyrics");
		for (LyricsSource source : parsers) {
			String[] result = tryParser(source);
			// Safe to index 0 because tryParser never returns an empty array; an empty first entry
			// falls through to the next source.
			if (result != null && result[0].length() > 0) {
				return result;
			}
		}
		return null;
	}
}
