package lyrics;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import app.util.MediaRepository;
import com.melnotec.utils.parsers.lrcparser.LyricLines;
import com.melnotec.utils.parsers.lrcparser.LyricLoader;
import html.JsoupHelper;

/**
 * Fetches LRC lyrics from the Qianqian lyrics service.
 */
@SuppressLint("DefaultLocale")
public class QianqianLyricsSource extends LyricsSource {
	/**
	 * Indexed by a 4-bit value, 0 to 15, giving the upper-case hex that toHex promises.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F' };
	private LyricLines lrc;
	/** The service's base address (a setting; the start and tests point it elsewhere). */
	public static String baseUrl = "http://ttlrcct.qianqian.com";

	QianqianLyricsSource(String artist, String title) {
		super(artist, title);
	}

	/**
	 * Searches the service and picks the result whose artist and title match
	 * the given ones most closely.
	 * 
	 * @param artist the original artist of the track
	 * @param title  the original title of the track
	 * @return element the best matching xml node from the qianqian API, or null
	 */
	@SuppressLint("DefaultLocale")
	private static Element findBestMatch(String artist, String title) {
		Element result = null;
		String address = baseUrl + "/dll/lyricsvr.dll?sh?Artist=" + toHex(artist) + "&Title="
				+ toHex(title) + "&Flags=0";
		try {
			Connection.Response response = JsoupHelper.connect(address.replaceAll(" ", "%20"))
					.newRequest().method(org.jsoup.Connection.Method.GET).timeout(10000).execute();
			Element element = JsoupHelper.parseWithParser(response.parse().body().html(), "", Parser.xmlParser());
			Elements elements = element.select("lrc");
			// -1 means no candidate has been accepted yet. The comparison is strict, so on equal
			// distance the earlier element stays.
			int currentDistance = -1;
			for (Element e : elements) {
				String eArtist = e.attr("artist");
				String eTitle = e.attr("title");
				eArtist = stripBrackets(eArtist);
				eTitle = stripBrackets(eTitle);
				// Entries whose artist or title is empty after stripping can never be chosen.
				if (eArtist == null || eArtist.length() <= 0 || eTitle == null || eTitle.length() <= 0)
					continue;
				try {
					// quote makes every name match literally, so regex characters in titles do not
					// change the test.
					Pattern p1 = Pattern.compile("(" + Pattern.quote(eArtist.toLowerCase(Locale.getDefault())) + ")");
					Pattern p2 = Pattern.compile("(" + Pattern.quote(eTitle.toLowerCase(Locale.getDefault())) + ")");
					Pattern p3 = Pattern.compile("(" + Pattern.quote(artist.toLowerCase(Locale.getDefault())) + ")");
					Pattern p4 = Pattern.compile("(" + Pattern.quote(title.toLowerCase(Locale.getDefault())) + ")");

					Matcher m1 = p1.matcher(artist.toLowerCase(Locale.getDefault()));
					Matcher m2 = p2.matcher(title.toLowerCase(Locale.getDefault()));
					Matcher m3 = p3.matcher(eArtist.toLowerCase(Locale.getDefault()));
					Matcher m4 = p4.matcher(eTitle.toLowerCase(Locale.getDefault()));
					boolean contain1 = m1.find(), contain2 = m2.find(), contain3 = m3.find(), contain4 = m4.find();

					// Accepted when, for artist and for title, either side contains the other.
					if ((contain1 && contain2) || (contain1 && contain4) || (contain3 && contain2)
							|| (contain3 && contain4)) {
						// Length difference only. Example: "abc" against "abcd" plus "song"
						// against "song" gives 1 + 0 = 1.
						int distance = Math.abs(artist.toLowerCase(Locale.getDefault()).length()
								- eArtist.toLowerCase().length())
								+ Math.abs(title.toLowerCase(Locale.getDefault()).length() - eTitle.toLowerCase().length());
						if (distance < currentDistance || currentDistance == -1) {
							currentDistance = distance;
							result = e;
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Get the string encoded as UTF-16LE in Hex string (upper case). This method
	 * removes punctuation and spaces and converts text to lower case, then encode to UTF-16LE.
	 * 
	 * @param str source string
	 * @return Hex string of the encoded string. Upper case.
	 */
	private static String toHex(String str) {
		try {
			// Null is treated as empty, giving an empty hex string.
			if (str == null)
				str = "";

			// remove all punctuations and spaces
			str = str.replaceAll("[\\p{P} ]", "");
			str = str.toLowerCase(Locale.getDefault());

			byte[] data;
			// If "utf-16le" is rejected, the platform default charset is used, which yields
			// different hex.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				data = str.getBytes(StandardCharsets.UTF_16LE);
			} else {
				try {
					data = str.getBytes("utf-16le");
				} catch (Exception e) {
					e.printStackTrace();
					data = str.getBytes();
				}
			}

			char[] out = new char[2];
			StringBuilder r = new StringBuilder();
			for (byte b : data) {
				// A byte is sign-extended before >>>, so the mask keeps only the high nibble.
				// Example: "A b!" becomes "ab", with bytes 61 00 62 00 and output "61006200".
				out[0] = HEX_DIGITS[(b >>> 4) & 0x0F];
				out[1] = HEX_DIGITS[b & 0x0F];
				r.append(out);
			}
			return r.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String downloadLyrics(String id, String code) {
		String address = baseUrl + "/dll/lyricsvr.dll?dl?Id=" + id + "&Code=" + code;
		MediaRepository.log(Log.VERBOSE, this, address);
		try {
			Connection.Response response = JsoupHelper.connect(address.replaceAll(" ", "%20"))
					.newRequest().method(org.jsoup.Connection.Method.GET).timeout(10000).execute();
			// The body goes through cleanHtml before LRC parsing. Null on any failure.
			return cleanHtml(response.body());
		} catch (IOException e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Remove all brackets, parentheses and question marks from a text
	 * 
	 * @param str The text to clean
	 * @return the text without those characters
	 */
	private static String stripBrackets(String str) {
		if (str == null)
			return null;

		// Example: "Song (Live) [Edit]?" becomes "Song Live Edit".
		String[] keywords = { "\\[", "\\]", "\\(", "\\)", "\\?" };
		for (String keyword : keywords)
			str = str.replaceAll(keyword, "");

		return str;
	}

	/**
	 * Computes the download code the service expects for a search result.
	 * 
	 * @param artist   artist of the search result
	 * @param track    title of the search result
	 * @param duration id of the search result
	 * @return the code, or an empty string on failure
	 */
	private static String computeSign(String artist, String track, int duration) {
		// A null artist is treated as empty. A null track only logs and yields "".
		if (artist == null)
			artist = "";
		if (track != null) {
			byte[] data;
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					data = (artist + track).getBytes(StandardCharsets.UTF_8);
				} else {
					data = (artist + track).getBytes("utf-8");
				}
			} catch (Exception e) {
				return "";
			}
			try {
				// Copied unsigned; both loops turn values of 128 and above back into negative
				// signed bytes.
				int[] temp = new int[data.length];
				int t;
				for (int i = 0; i < data.length; i++)
					temp[i] = data[i] & 0xFF;
				t = duration;

				// Reorders the bytes of the id into a key
				int second = (t & 0xFF00) >> 8;
				int third = t & 0xFF0000;
				// A zero second byte is replaced by the complement of the first, and a zero top
				// byte by the complement of the lowest. Example: t = 1 gives g = 0x01FF00FE.
				int g = ((second & 0xFF | ((third == 0 ? ~second : third >> 16) & 0xFF | (t & 0xFF) << 8) << 8) << 8)
						| (((~0xFFFFFF & t) == 0 ? ~t : t >> 24) & 0xFF);

				// a folds from the last byte to the first, shifting by 4 at even indexes and 5 at
				// odd ones. b goes forward with shifts of 3 and 4. int overflow wraps silently and
				// is part of the result.
				int s = data.length - 1;
				int a = 0;
				while (s >= 0) {
					int c = temp[s];
					if (c >= 128)
						c = c - 256;
					int d = c + a;
					a = (a << (s % 2 + 4)) + d;
					s -= 1;
				}

				s = 0;
				int b = 0;
				while (s <= data.length - 1) {
					int c = temp[s];
					if (c >= 128)
						c = c - 256;
					int d = c + b;
					b = (b << (s % 2 + 3)) + d;
					s += 1;
				}

				// The product may be negative, so the code can carry a minus sign. Empty input
				// gives a = b = 0, so (g + t) * g * t.
				return String.valueOf(((a ^ g) + (b | t)) * (b | g) * (a ^ t));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				throw new IllegalArgumentException("Track name cannot be null!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	@Override
	public String[] getLyrics() {
		try {
			loadLrc();
			if (lrc == null)
				return null;
			String[] texts = lrc.getTexts();
			// A file that parses to no text lines is returned as the raw download in a single
			// entry.
			return texts.length == 0 ? new String[] { lyrics } : texts;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void loadLrc() {
		try {
			Node best = findBestMatch(artist, title);
			if (best != null) {
				// A non-numeric id throws here and is only logged. The raw attributes are signed,
				// not the bracket-stripped forms used for matching.
				String code = computeSign(best.attr("artist"), best.attr("title"), Integer.parseInt(best.attr("id")));
				lyrics = downloadLyrics(best.attr("id"), code);

				if (lyrics != null) {
					BufferedReader in = new BufferedReader(new StringReader(lyrics));
					lrc = null;
					try {
						lrc = LyricLoader.load(in);
					} catch (IOException e) {
						e.printStackTrace();
						lrc = null;
					}
				} else
					lrc = null;
			} else
				lrc = null;
		} catch (Exception e) {
			MediaRepository.log(Log.INFO, this, e.getMessage());
			e.printStackTrace();
		}
	}

}
