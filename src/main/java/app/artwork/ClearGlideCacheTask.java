/*
 * Clears Glide's disk cache on a background thread, since Glide's clearDiskCache must not run on
 * the main thread. The task does nothing once the context has been collected.
 */
package app.artwork;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class ClearGlideCacheTask extends AsyncTask<Void, Void, Void>
{
    private final WeakReference<Context> context;

    /**
     * public constructor
     *
     * @param context the calling context
     */
    public ClearGlideCacheTask(Context context)
    {
        this.context = new WeakReference<>(context);

    }

    @Override
    protected Void doInBackground(final Void... params)
    {
        try
        {
            final Context context = this.context.get();

            if (context != null)
            {

                com.bumptech.glide.Glide.get(context).clearDiskCache();

            }
        } catch (Exception e)
        {
            // Errors are printed and swallowed, so the task always finishes normally and returns
            // null.
            e.printStackTrace();
        }

        return null;
    }
}
