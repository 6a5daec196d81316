/*
 * App widget for the pro build, showing the current title, artist, cover art and playback buttons.
 * PlaybackServicePro sends an "updating" broadcast. onReceive copies its extras into static
 * MusicWidget fields and calls onUpdate, which picks the art and rebuilds the RemoteViews for
 * every widget instance. Local playback (type 0) loads art synchronously and shows rewind,
 * play/pause and forward. Any other type uses the radio layout and fetches art from a URL on a
 * background CoverArtTask. The static lastAlbumId, hasArt and blankArt fields are shared between
 * onUpdate and the task, and record which URL's art is currently loaded.
 */
package com.melnotec.pro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.melnotec.R;
import com.melnotec.pro.MainActivityPro;
import com.melnotec.pro.service.PlaybackServicePro;

import app.util.LiquidApplication;
import app.widget.MusicWidget;

public class MelnoTecWidgetProviderPro extends MusicWidget {
    /**
     * Holds the RemoteViews and widget id of one update. It loads a bitmap off the main thread,
     * and then applies it to that widget in onPostExecute on the main thread.
     */
    private static class CoverArtTask extends AsyncTask<String, Void, Bitmap> {
        RemoteViews views;
        AppWidgetManager manager;
        int widgetId;
        String url;

        CoverArtTask(RemoteViews views, AppWidgetManager manager, int widgetId) {
            this.views = views;
            this.manager = manager;
            this.widgetId = widgetId;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String uri = params[0];
            // The requested URL is kept so onPostExecute can check whether it is still the current
            // one.
            url = uri;
            if (uri == null) return null;
            return loadArt(uri);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                if (views == null) return;
                if (result == null) return;
                // Drops stale results. If loading for URL A starts and lastAlbumId then moves to
                // B, A's bitmap arrives, fails this check and is discarded, so an older download
                // cannot replace newer art.
                if (url == null || !url.equals(lastAlbumId)) return;
                // Caching the bitmap lets a later onUpdate with the same artUrl and hasArt true
                // reuse it without loading it again.
                blankArt = result;
                views.setImageViewBitmap(R.id.coverart, blankArt);
                manager.updateAppWidget(widgetId, views);
                hasArt = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing these sends the next onUpdate back to the placeholder and triggers a
                // new load.
                hasArt = false;
                blankArt = null;
            }
        }
    }

    /**
     * "main" opens MainActivityPro. "playback", "rewind" and "forward" send a key-up media event
     * to PlaybackServicePro under the action com.melnotec.widget.ACTION_MEDIA_BUTTON. Any other id
     * returns null.
     */
    protected PendingIntent createPendingIntent(Context context, String buttonID) {
        if (buttonID.equals("main")) {
            Intent mainIntent = new Intent(context, MainActivityPro.class);
            // FLAG_IMMUTABLE exists only from API 23 (M), so older releases pass the flags without
            // it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT  );
            } else {
                return PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else {
            Intent intent = new Intent(context, PlaybackServicePro.class);
            if (buttonID.equals("playback")) {
                intent.setAction("com.melnotec.widget.ACTION_MEDIA_BUTTON");
                // The play/pause button sends KEYCODE_HEADSETHOOK rather than a dedicated play or
                // pause key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request codes 3, 4 and 5 differ because the three intents share a component
                    // and an action and differ only in their extra. PendingIntent matching ignores
                    // extras, so equal codes would collapse all three buttons into one
                    // PendingIntent.
                    return PendingIntent.getService(context, 3, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    return PendingIntent.getService(context, 3, intent, 0);
                }
            } else if (buttonID.equals("rewind")) {
                intent.setAction("com.melnotec.widget.ACTION_MEDIA_BUTTON");
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return PendingIntent.getService(context, 4, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    return PendingIntent.getService(context, 4, intent, 0);
                }
            } else if (buttonID.equals("forward")) {
                intent.setAction("com.melnotec.widget.ACTION_MEDIA_BUTTON");
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return PendingIntent.getService(context, 5, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    return PendingIntent.getService(context, 5, intent, 0);
                }
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), MelnoTecWidgetProviderPro.class));
        // A null id array stops here. An empty array means no widget of this class is placed, so
        // the broadcast goes to the base class unchanged.
        if (appWidgetIds == null) return;
        if (appWidgetIds.length < 1) {
            super.onReceive(context, intent);
            return;
        }
        if (intent.getAction() != null) {
            if (intent.getAction().equals("updating")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The "status" value is stored in textSize and "type" in iconSize, and
                    // onUpdate reads them under those names. Broadcasts with any other action keep
                    // the previous values and still trigger a redraw below.
                    MusicWidget.artSource = bundle.getString("newID");
                    MusicWidget.artUrl = bundle.getString("urlID");
                    MusicWidget.currentTitle = bundle.getString("title");
                    MusicWidget.currentArtist = bundle.getString("artist");
                    MusicWidget.textSize = bundle.getInt("status");
                    MusicWidget.iconSize = bundle.getInt("type");
                }
            }
        }
        onUpdate(context, appWidgetManager, appWidgetIds);

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The placeholder is built only while defaultCover is null, so later updates reuse it.
        if (defaultCover == null) {
            setupStyle(context);
            final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            int imageSize = 80;
            float density = LiquidApplication.density;
            Bitmap placeholderTemp = BitmapFactory.decodeResource(context.getResources(), R.drawable.artist);
            // Converts 80 dp to pixels: with a density of 2.0 the cover becomes a 160×160 px
            // square.
            int actualCoverSize = (int) ((float) imageSize * density);
            Bitmap scaledPlaceholder = Bitmap.createScaledBitmap(placeholderTemp, actualCoverSize, actualCoverSize, false);
            defaultCover = Bitmap.createBitmap(scaledPlaceholder.getWidth(), scaledPlaceholder.getHeight(), conf);
            Canvas comboImage = new Canvas(defaultCover);
            // The backing colour is textColor when iconColor equals noColor, and noColor
            // otherwise. The scaled artist drawable is then drawn on top.
            comboImage.drawColor(iconColor == noColor ? textColor : noColor);
            comboImage.drawBitmap(scaledPlaceholder, 0f, 0f, null);
            // createScaledBitmap can return its source when the size already matches, so the
            // scaled copy is recycled only when it is a separate object. The decoded source is
            // recycled in either case.
            if (scaledPlaceholder != placeholderTemp) {
                scaledPlaceholder.recycle();
            }
            placeholderTemp.recycle();
            // circleCrop turns the square cover into the round placeholderArt used whenever real
            // art is missing.
            placeholderArt = circleCrop(density, defaultCover);
        }

        Bitmap thisArt = null;
        // Type 0 resets the radio art state and loads local art synchronously from artSource. For
        // other types, the cached blankArt is shown only when it exists, artUrl is set, artUrl
        // equals lastAlbumId and hasArt is true. In every other case the placeholder is shown
        // until CoverArtTask delivers.
        if (iconSize == 0) {
            lastAlbumId = "";
            hasArt = false;
            blankArt = null;
            thisArt = updateAlbumArt(context, artSource);
        } else if (blankArt == null) {
            thisArt = placeholderArt;
        } else if (artUrl == null) {
            thisArt = placeholderArt;
        } else if (!artUrl.equals(lastAlbumId)) {
            thisArt = placeholderArt;
        } else if (!hasArt) {
            thisArt = placeholderArt;
        } else {
            thisArt = blankArt;
        }

        // Each placed widget gets its own RemoteViews and click intents.
        for (int widgetId : appWidgetIds) {

            RemoteViews remoteViews;
            if (iconSize == 0) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.melnotec_widget);
                remoteViews.setTextColor(R.id.songtitle, iconColor);
                remoteViews.setTextViewText(R.id.songtitle, currentTitle);
                remoteViews.setTextColor(R.id.songartist, iconColor);
                remoteViews.setTextViewText(R.id.songartist, currentArtist);
                remoteViews.setImageViewBitmap(R.id.coverart, thisArt);
                // A status of 0 shows the pause icon; any other status shows the play icon.
                if (textSize == 0) {
                    remoteViews.setImageViewBitmap(R.id.playback, pauseIcon);
                } else {
                    remoteViews.setImageViewBitmap(R.id.playback, playIcon);
                }
                remoteViews.setImageViewBitmap(R.id.forward, nextIcon);
                remoteViews.setImageViewBitmap(R.id.rewind, prevIcon);
                remoteViews.setOnClickPendingIntent(R.id.mainwidgetid,
                        createPendingIntent(context, "main"));
                remoteViews.setOnClickPendingIntent(R.id.rewind,
                        createPendingIntent(context, "rewind"));
                remoteViews.setOnClickPendingIntent(R.id.playback,
                        createPendingIntent(context, "playback"));
                remoteViews.setOnClickPendingIntent(R.id.forward,
                        createPendingIntent(context, "forward"));
            } else {
                // The radio layout has only the main and playback click targets, with no rewind or
                // forward buttons.
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.melnotec_radiowidget);
                remoteViews.setTextColor(R.id.songtitle, iconColor);
                remoteViews.setTextViewText(R.id.songtitle, currentTitle);
                remoteViews.setTextColor(R.id.songartist, iconColor);
                remoteViews.setTextViewText(R.id.songartist, currentArtist);
                remoteViews.setImageViewBitmap(R.id.coverart, thisArt);
                if (textSize == 0) {
                    remoteViews.setImageViewBitmap(R.id.playback, pauseIcon);
                } else {
                    remoteViews.setImageViewBitmap(R.id.playback, playIcon);
                }
                remoteViews.setOnClickPendingIntent(R.id.mainwidgetid,
                        createPendingIntent(context, "main"));
                remoteViews.setOnClickPendingIntent(R.id.playback,
                        createPendingIntent(context, "playback"));
                // A new URL updates lastAlbumId and starts a load. When the URL is unchanged, a
                // load starts only if hasArt is false. With two widgets and a new URL, the first
                // sets lastAlbumId and the second finds hasArt false, so each widget gets its own
                // task.
                if (artUrl != null) {
                    if (!artUrl.equals(lastAlbumId)) {
                        lastAlbumId = artUrl;
                        hasArt = false;
                        new CoverArtTask(remoteViews, appWidgetManager, widgetId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, artUrl);
                    } else {
                        if (!hasArt) {
                            new CoverArtTask(remoteViews, appWidgetManager, widgetId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, artUrl);
                        }

                    }
                }
            }
            // If the push fails, the art state is reset so the next update shows the placeholder
            // and reloads.
            try {
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } catch (Exception e) {
                e.printStackTrace();
                hasArt = false;
                blankArt = null;
            }
        }
    }

}
