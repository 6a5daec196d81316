/*
 * Fetches lyrics on a background thread, with the title in params[0] and the artist in params[1],
 * and reports them to a RetrieveCallback. A LyricsScraper returns the lines, which are stored in a
 * map under "txt". onPostExecute joins the lines into text with <br> breaks and passes it to
 * onLyricsResult. A null result, whatever its cause, ends in onLyricsNotFound.
 */
package app.artwork;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melnotec.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import lyrics.LyricsScraper;
import app.recognition.LyricRetriever;
import app.util.MediaRepository;

public class LyricsTask extends AsyncTask<String, Integer, Map<String, Object>>
{
    private final WeakReference<Context> context;
    private final WeakReference<LyricRetriever.RetrieveCallback> listener;
    /**
     * public constructor
     *
     * @param context the calling context
     * @param listener the listener interface
     */
    public LyricsTask(final Context context, LyricRetriever.RetrieveCallback listener)
    {
        this.context = new WeakReference<>(context);
        this.listener = new WeakReference<>(listener);
    }

    private LyricsScraper createLyricsFetcher(final String artist, final String title)
    {
        return new LyricsScraper(artist, title);
    }

    @Override
    protected Map<String, Object> doInBackground(final String... params)
    {
        MediaRepository.log(Log.VERBOSE, this, "doInBackground");

        final Map<String, Object> result = new HashMap<>();

        try
        {
            final Context context = this.context.get();

            if (context != null)
            {
                if (MediaRepository.getInstance().dataCache.isNetworkAvailable(context))
                {
                    MediaRepository.log(Log.VERBOSE, this, "getting lyrics");

                    // createLyricsFetcher takes artist first, so params[1] goes before params[0].
                    LyricsScraper lyricsScraper = createLyricsFetcher(params[1], params[0]);

                    final String[] lines = lyricsScraper.getLyrics();
                    // A null result means no lyrics. It takes the same path as no network, no
                    // context or an exception, and the callback receives onLyricsNotFound.
                    if (lines == null)
                    {
                        return null;
                    } else
                    {
                        result.put("txt", lines);
                        return result;
                    }
                } else
                {
                    MediaRepository.log(Log.DEBUG, this, "no network");

                    // The progress value is a string resource id, which the callback receives
                    // through onLyricsResult.
                    this.publishProgress(R.string.nonetwork);
                }
            }
        } catch (Exception e)
        {
            MediaRepository.log(Log.INFO, this, e.getMessage());

            e.printStackTrace();
            return null;
        }

        // Reached after a cleared context or the no-network branch, so a no-network run delivers
        // the resource id and then onLyricsNotFound.
        return null;
    }

    @Override
    protected void onPostExecute(final Map<String, Object> result)
    {

        // A cancelled task delivers nothing to the callback, not even onLyricsNotFound.
        if (isCancelled()) return;

        try
        {
            LyricRetriever.RetrieveCallback l = listener.get();

            if (l!=null)
            {
                if (result != null)
                {
                    MediaRepository.log(Log.DEBUG, this, "onPostExecute");

                    StringBuilder lyricText = new StringBuilder();
                    // The callback receives this empty string before the lines are read, so a
                    // successful result produces two onLyricsResult calls.
                    l.onLyricsResult(lyricText.toString());

                    final String[] temp = (String[]) result.get("txt");

                    // With no "txt" entry, only the empty string is delivered.
                    if (temp == null) return;

                    final int count = temp.length;

                    for (int i = 0; i < count; i++)
                    {

                        // Newlines inside a line become <br> as well; for example, lines {"a\nb",
                        // "c"} give "a<br>b<br>c<br>".
                        String line = temp[i].replace("\n", "<br>");

                        lyricText.append(line).append("<br>");
                    }

                    l.onLyricsResult(lyricText.toString());
                }
                else
                {
                    l.onLyricsNotFound();
                    MediaRepository.log(Log.DEBUG, this, "listener lyricsNotFound");

                }

            }
            else
            {
                MediaRepository.log(Log.DEBUG, this, "listener is null");

            }

        } catch (Exception e)
        {
            // Exceptions thrown by the callback are logged and swallowed, so later callback calls
            // for this result are skipped.
            MediaRepository.log(Log.INFO, this, e.getMessage());
        }
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected void onProgressUpdate(final Integer... s)
    {
        final LyricRetriever.RetrieveCallback l = listener.get();
        if (l != null)
        {
            l.onLyricsResult(s[0]);
        }
    }
}
