/*
 * Loads a web page on a background loader thread, parses it with Jsoup and lets a subclass fill in
 * the result object it was given. In one-pass mode the single response goes to parseSingle. In
 * two-pass mode the fetcher reconnects, and the first and second documents go together to
 * parseMerged. The last delivered value is cached, so starting again forces no new load unless a
 * content change was flagged, and cancelling a load sets the fetcher's cancel flag.
 */
package app.ui.tracker;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import html.JsoupHelper;

import org.jsoup.nodes.Document;

public abstract class DocumentLoader<D> extends AsyncTaskLoader<D>
{
    /**
     * Every load returns this same object, failed ones included, and the parse methods fill it in
     * place.
     */
    public D result;

    /**
     * While this is null, loadInBackground returns result untouched and does no network work.
     */
    protected HttpFetcher fetcher;

    private ByteArrayOutputStream responseBuffer;

    private D cachedResult;

    private final boolean useTwoPass;

    public DocumentLoader(Context context, D result, Boolean twoPass)
    {
        super(context);
        this.useTwoPass = twoPass;
        this.result = result;
    }

    public abstract void parseSingle(Document doc, D result);

    public abstract void parseMerged(Document header, Document body, D result);

    /**
     * Close stream.
     */
    private void closeBuffer()
    {
        try
        {
            if (responseBuffer != null)
                responseBuffer.close();
            responseBuffer = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final D loadInBackground()
    {
        try
        {
            if (fetcher == null)
                return result;

            // Clears any cancel flag left by an earlier onCanceled before reading again.
            fetcher.resume();

            responseBuffer = fetcher.readResponse();

            if (responseBuffer == null)
                return result;

            Document document = JsoupHelper.parseWithBaseUri(responseBuffer.toString("UTF-8"), "UTF-8");
            if (!useTwoPass)
            {
                parseSingle(document, result);
            }
            else
            {
                // The second response replaces the buffer. If it is null, parseMerged is skipped
                // and result stays as the constructor gave it, because parseSingle never runs in
                // this branch.
                fetcher.connect();
                responseBuffer = fetcher.readResponse();

                if (responseBuffer != null)
                {
                    Document url = JsoupHelper.parseWithBaseUri(responseBuffer.toString("UTF-8"), "UTF-8");
                    parseMerged(document, url, result);
                }
            }
        }
        catch (Exception ex)
        {
            // A failure while fetching or parsing is only printed, and the result, possibly half
            // filled, is still returned.
            ex.printStackTrace();
        }
        finally
        {
            closeBuffer();
        }

        return result;
    }

    @Override
    public void onCanceled(final D data)
    {
        if (fetcher != null)
            fetcher.cancel();
    }

    @Override
    public void deliverResult(final D data)
    {
        if (isReset() && data != null)
            closeBuffer();

        D oldData = cachedResult;
        cachedResult = data;

        if (isStarted())
            super.deliverResult(data);

        if (oldData != null)
            closeBuffer();
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        onStopLoading();

        if (cachedResult != null)
        {
            closeBuffer();
            cachedResult = null;
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (takeContentChanged() || cachedResult == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }
}
