/*
 * Helpers for the UI: HTML text to Spanned through MediaRepository, a cached screen height, and
 * search highlighting that ignores case and diacritics. highlightMatches folds the rendered text
 * with foldForMatch, which yields one char per input char, so offsets found in the folded string
 * apply directly to the Spanned.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import java.text.Normalizer;
import java.util.Locale;

public class UiUtils {
	/**
	 * 0 means the height has not been measured yet.
	 */
	private static int screenHeight;

	public static Spanned toSpanned(String s) {
		if (s == null)
			s = "";

		// A null string becomes empty, so fromHtml always gets text.
		return MediaRepository.getInstance().fromHtml(s);
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Measured only while the cache is 0; after that every call returns the first value.
		if (screenHeight == 0 && wm != null) {
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenHeight = size.y;
		}
		return screenHeight;
	}

	/**
	 * Null text gives "", and a null or empty query returns the plain text unchanged; otherwise
	 * the rendered HTML comes back, with spans when the query matches. The query itself is not
	 * folded, so it only matches if it is already lower case and without accents.
	 */
	public static CharSequence highlightMatches(@Nullable CharSequence query, String text,
												ForegroundColorSpan foregroundColorSpan, BackgroundColorSpan backgroundColorSpan) {
		if (text == null) {
			return "";
		} else if (query == null) {
			return text;
		} else if (query.length() == 0) {
			return text;
		}
		int textLength = text.length();
		int queryLength = query.length();

		final String queryString = query.toString();

		// Match against the text without diacritics and in lower case
		String stripCaseDiacritics = foldForMatch(UiUtils.toSpanned(text));

		// Offsets come from the folded text, which keeps the spanned length, and are clamped to
		// it before spans are set.
		int foundAt = stripCaseDiacritics.indexOf(queryString);
		if (foundAt < 0) {
			return UiUtils.toSpanned(text);
		}
		CharSequence ss = UiUtils.toSpanned(text);
		Spannable spannable = new SpannableString(ss);
		while (foundAt >= 0) {
			int start = Math.min(foundAt, spannable.length());
			int end = Math.min(foundAt + queryLength, spannable.length());

			spannable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The next search starts at the end of this match, so matches never overlap: "aa" in
			// "aaaa" is found at 0 and then at 2.
			foundAt = stripCaseDiacritics.indexOf(queryString, end);
		}
		return spannable;
	}

	/**
	 * Each char is decomposed with NFD and its combining marks are stripped; for example 'É'
	 * becomes "E" and then 'e'. When more than one char remains, the original char is kept, so the
	 * output is always as long as the input.
	 */
	private static String foldForMatch(CharSequence cs) {
		StringBuilder sb = new StringBuilder(cs.length());
		for (int i = 0; i < cs.length(); i++) {
			char c = cs.charAt(i);
			String n = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
			sb.append(Character.toLowerCase(n.length() == 1 ? n.charAt(0) : c));
		}
		return sb.toString();
	}
}
