/*
 * Singleton that holds app-wide resources (typefaces, theme colours, the vibrator, keyboard key
 * labels) and helpers that read and write the app's own content providers (favourites, recent
 * list, options, song stats, scenes) and the MediaStore (audio files and playlists). init must run
 * first, because it is the only place the instance is created and getInstance returns null until
 * then. initResources and loadThemeColors then fill the fields that the getters, vibrate and the
 * pro dialog read later. Most data helpers run one query, read the first row or count the rows,
 * and close the cursor before returning.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.umass.lastfm.cache.FileSystemCache;

import com.melnotec.R;
import com.melnotec.UI.MaterialDialog;
import com.melnotec.contentprovider.FavouriteListContentProvider;
import com.melnotec.contentprovider.OptionsContentProvider;
import com.melnotec.contentprovider.RecentListContentProvider;
import com.melnotec.contentprovider.SceneManagerContentProvider;
import com.melnotec.contentprovider.SongsStatsContentProvider;
import com.melnotec.service.PlaybackService;
import com.melnotec.utils.FolderIndex;
import com.melnotec.utils.MediaStoreHelper;
import com.melnotec.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only init creates an instance, and the constructor is private, so all callers share the object
 * returned by getInstance.
 */
public class MediaRepository {
    public static int pageSize = 20;
       public static int bufferSize = 2048;


    /**
     * Used by copyIdsToPlaylist to read the largest existing play order of a playlist.
     */
    private static final String[] playlistMemberProjection = new String[] { "", MediaStore.Audio.Playlists.Members.PLAY_ORDER};
    /**
     * Used by collectMissingMediaIds, which only checks whether the MediaStore query returns any
     * row, so the column contents are never read.
     */
    private static final String[] audioIdProjection = new String[] {""};
    public static float[] sampleOffsets = {5,12, 7, 2, 9, 4,
            11, 6, 1, 8, 3, 10,
            8.5f, 3.5f, 10.5f, 5.5f, 12.5f, 7.5f, 2.5f, 9.5f, 4.5f, 11.5f, 6.5f, 1.5f};
    /**
     * Starts at 2 and is overwritten on every init call; isWithinGlesLevel and hasActiveScenes
     * compare against it.
     */
    public static int glesVersion=2;

    /**
     * Stays null until init runs and is never replaced afterwards.
     */
    private static MediaRepository instance;
    /**
     * Created in init; read by bindPromoView for scrollbar styling and by reloadOptions for the
     * layoutSuspended flag.
     */
    public ThemeManager themeManager;

    /**
     * The typefaces are loaded by initResources and stay null before it runs.
     */
    private Typeface thinTypeface;
    public Typeface regularTypeface;
    private Typeface condensedTypeface;
    /**
     * Loaded only when debugEnabled is false, so it stays null in debug runs.
     */
    private Typeface symbolTypeface;

    /**
     * Obtained in initResources; vibrate relies on it.
     */
    private android.os.Vibrator vibrator;
    /**
     * Passed to Vibrator.vibrate, which takes milliseconds, so the default is a 20 ms pulse.
     */
    private int vibrateDuration=20;
    private boolean vibrationEnabled=true;
    public MediaUtils dataCache;
    /**
     * The three labels are assigned in init, only when the instance is first created.
     */
    public static String primaryLabel;
    public static String secondaryLabel;
    public static String tertiaryLabel;

    //color dependant variables
    private int buttonColor;
    /**
     * These colours are filled by loadThemeColors from theme attributes and consumed by
     * buildGoProDialog and bindPromoView, so loadThemeColors must run before the dialog is shown
     * or they remain 0.
     */
    private int titleColor;
    private int promoTextColor;
    private int dialogTextColor;
    private int dialogDividerColor;
    private int dialogHintColor;
    private int dialogAltColor;
    private int selectedTextColor;
    int keyboardBackground;
    /**
     * Reused by buildTabIds, which clears it on each call before adding ids.
     */
    private List<Integer> tabIds;
     /**
      * Static and shared across calls; collectMusicPaths only adds paths to it and never resets
      * it, so paths from earlier scans stay part of the common-path result.
      */
     public static FolderIndex musicPathCollector = new FolderIndex();
     /**
      * Filled once by initResources; getKeyLabels hands out this same map, so changes made by
      * callers are seen by every other reader.
      */
     private final Map<String, String> keyLabels;

    //region+ private methods
    private MediaRepository()
    {
        // The collections are created here so initResources and buildTabIds can add to them
        // without null checks.
        dataCache = new MediaUtils();
        keyLabels=new HashMap<>();
        tabIds=new ArrayList<>();

    }

    /**
     * Appends every row's id from the given cursor to the end of a MediaStore playlist. It first
     * finds the current largest play order, then gives the new members consecutive orders after
     * it; for example, if the highest existing order is 7 and the cursor has three rows, they get
     * 8, 9 and 10. An empty playlist starts at 0. The caller's cursor is moved but not closed
     * here.
     */
    private void copyIdsToPlaylist(Cursor cursor,Context context,int playlist_id,String idColumn){
        int offset=0;
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = null;
        try{
            final int size = cursor.getCount();
            final int idcolumn = cursor.getColumnIndex(idColumn);
            final ContentValues values[] = new ContentValues[size];
            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
            // DEFAULT_SORT_ORDER for playlist members is the play order, so sorting it descending
            // puts the largest play order in the first row.
            cur = resolver.query(uri, playlistMemberProjection, null,null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER+" DESC ");
            if(cur != null && cur.moveToFirst()){
                int playOrderIndex = cur.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                // One past the highest used order, so new members never reuse an existing
                // position.
                offset = cur.getInt(playOrderIndex)+1;
            }

            ContentProviderClient client = resolver.acquireContentProviderClient(uri);
            // Every slot of the values array is filled when moveToPosition succeeds, with one
            // ContentValues per source row in cursor order.
            for (int i=0;i < size;i++) {
                if(cursor.moveToPosition(i)){
                    values[i] = new ContentValues();
                    values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID,cursor.getLong(idcolumn));
                    values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,offset++);
                }

            }
            // One bulk insert writes all members at once instead of issuing one insert per row.
            resolver.bulkInsert(uri, values);
            if (client != null)
            {
                // ContentProviderClient.close exists only from API 24; older releases need release
                // to free the client.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                }
                else {
                    client.release();
                }
            }

        }catch (Throwable e){
            e.printStackTrace();
        }finally{
            if(cur != null)
                cur.close();
        }


    }
    /**
     * Builds and shows the pro dialog. Colours come from loadThemeColors and the typeface from
     * initResources, so both must have run first. The content view is filled by bindPromoView once
     * it is inflated, and dismissing the dialog calls reloadOptions. Any exception during building
     * or showing is printed and the dialog is simply not shown.
     */
    private void buildGoProDialog(final Context context){
        try {
            // getInstance returns this same singleton, so mixing instance fields and getInstance
            // fields in this chain reads one set of colours.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context).setTitleBackgroundColor(MediaRepository.getInstance().titleColor)
                    .setTitleColor(MediaRepository.getInstance().dialogTextColor)
                    .setContentBackgroundColor(MediaRepository.getInstance().buttonColor)
                    .setButtonTextColor(dialogDividerColor)
                    .setButtonColor(dialogHintColor,dialogAltColor)
                    .setContentView3(R.layout.pro_dialog)
                    .setTypeface(MediaRepository.getInstance().regularTypeface)
                    .setContentReadyListener(view-> bindPromoView(context,view))
                    .setTitle(R.string.gopro)
                    .setMaxWidth(600)
                    .setButtonsVisible(true)
                    .setPositiveVisible(false);

            final Dialog prodialog=builder.create();

            // Reapplies full-screen state after the dialog closes, because reloadOptions reads the
            // current theme manager flag.
            prodialog.setOnDismissListener(diallog->onGoProDialogDismissed(context,diallog));
            prodialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //endregion

    //region+ getters and setters
    public static MediaRepository getInstance() {
        // Returns null if init has not been called yet.
        return instance;
    }

    /**
     * Scans the DATA column of every external audio row that passes the audio filter and feeds
     * each non-null path into the shared FolderIndex. It returns that index's common path,
     * computed over all paths collected so far, including those from earlier calls. If reading the
     * cursor throws, the cursor is closed and the same throwable propagates to the caller.
     */
    public static String collectMusicPaths(Context context){
        log(2, MediaRepository.class.getName(), "getMusicRootPath ");

        final String projMediaItem[] = {MediaStore.Audio.AudioColumns.DATA};
        // A null selection, returned when all audio is enabled, means the query applies no filter
        // at all.
        final String selection = getAudioFilterSelection();

        Cursor mediaCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projMediaItem,selection,null,null);

        if(mediaCursor != null ) {
            try{
                if(mediaCursor.moveToFirst()){
                    final int dataColumn = mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                    do{
                        String filepath=mediaCursor.getString(dataColumn);
                        if(filepath != null)
                        {
                            musicPathCollector.addPath(filepath);
                        }
                    }while (mediaCursor.moveToNext());
                }
                mediaCursor.close();
            }catch(Throwable t){
                // A failure while closing is ignored so that the original exception is the one
                // rethrown.
                try {mediaCursor.close();} catch (Throwable ignored) {}
                // Rethrowing a caught Throwable compiles without a throws clause because the try
                // block throws no checked exceptions.
                throw t;

            }
        }
       if(mediaCursor!=null)
       {
           mediaCursor.close();
       }
       return musicPathCollector.getCommonPath();
    }


    /**
     * Counts the members of the given playlist that pass the audio filter. It returns 0 when the
     * query fails, returns no cursor or has no rows; exceptions are printed, not thrown.
     */
    private int countPlaylistMembers(int playlist_id, Context contex) {
        Cursor mediaCursor=null;
        int numTracks = 0;
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
        if(uri != null) {
            try {
                final String selection = getAudioFilterSelection();
                mediaCursor = contex.getContentResolver().query(uri, new String[] {MediaStore.Audio.Playlists.Members.AUDIO_ID},selection,null, null);
                if(mediaCursor != null && mediaCursor.getCount() > 0){
                    numTracks  = mediaCursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(mediaCursor != null)
                    mediaCursor.close();
            }
        }
        return numTracks;
    }

    /**
     * The parameter is matched against the playlist NAME column, not an id column. The method
     * returns the requested column of the first match, or an empty string when the cursor is null
     * or nothing matches.
     */
    private String getPlaylistName(String playlist_id, Context context) {
        final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        final String selection = MediaStore.Audio.Playlists.NAME + "=? ";
        final String[] selectionArgs = new String[] { playlist_id };
        final String[] projectionplay = new String[] {"", MediaStore.Audio.Playlists.NAME };
        Cursor cursor = context.getContentResolver().query(uri, projectionplay, selection, selectionArgs, null);
        String playlistname="";
        if(cursor != null)
        {
            if(cursor.getCount() > 0 && cursor.moveToFirst())
                playlistname = cursor.getString(cursor.getColumnIndex(""));

            cursor.close();
        }
        return playlistname;
    }

    private int getVibrateDuration(){
        return vibrateDuration;
    }

    /**
     * Synchronized so that two threads cannot both see a null instance and create two singletons.
     * glesVersion is refreshed on every call, while the instance, theme manager and labels are set
     * up only on the first call.
     */
    public static synchronized void init(Context context){
        context.getResources().getString(R.string.timeLeft);
        glesVersion=LiquidApplication.getGlesLevel(context);

        if(instance == null) {
            instance = new MediaRepository();
            instance.themeManager=new ThemeManager();
            if(LiquidApplication.debugEnabled)
            {
                primaryLabel="";
                secondaryLabel="";
                tertiaryLabel = "";
            }else{
                primaryLabel="";
                secondaryLabel="";
                tertiaryLabel ="";
            }
            new LiquidDatabaseHelper(context);

        }

    }

    /**
     * True when the requested level does not exceed the device level recorded by init; with
     * glesVersion 3, a request for 2 or 3 is true, and with glesVersion 2, a request for 3 is
     * false.
     */
    public static Boolean isWithinGlesLevel(int glesVLevel){
        if(glesVLevel<=glesVersion)
            return true;

        return false;
    }

    private boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * Fills the promo layout: HTML promo text with working links, a clickable image that opens the
     * store page, and themed scrollbars. The view must contain the promotext, prolink and scroll
     * ids, or findViewById returns null and the calls that follow throw.
     */
    private void bindPromoView(Context context, View view) {
        String promotext = context.getResources().getString(R.string.promotiontext);
        TextView textPro = view.findViewById(R.id.promotext);
        ImageView imagelink = view.findViewById(R.id.prolink);

        textPro.setText(fromHtml(promotext));
        textPro.setTextColor(MediaRepository.getInstance().promoTextColor);
        textPro.setTypeface(MediaRepository.getInstance().regularTypeface);
        // Without LinkMovementMethod the links produced by fromHtml would show but not respond to
        // taps.
        textPro.setMovementMethod(LinkMovementMethod.getInstance());

        imagelink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore(context,view);
            }
        });
        ScrollView scrollView=view.findViewById(R.id.scroll);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(scrollView);
    }

    private void onGoProDialogDismissed(Context context,DialogInterface diallog) {
        // The dialog itself is not used; only the context is passed on.
        reloadOptions(context);
    }

    /**
     * Opens the store listing through a market URI. When no installed app handles that URI,
     * startActivity throws and a short toast is shown instead.
     */
    private static void openPlayStore(Context context,View view) {
        final String appPackageName = "com.melnotec";

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            Toast.makeText(context, R.string.playStore_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback for the media scan started by scanMusicFile. It reads the file's duration in
     * milliseconds, converts it to whole seconds and marks the MediaStore row with the same
     * absolute path as music only when the result is above 5. For example, 5999 ms gives 5 s and
     * false, while 6000 ms gives 6 s and true. It then posts message 12 to the playback service,
     * so context must be a PlaybackService.
     */
    private static void onMediaScanned(String filePathName, Context context, File videoFile, String path, Uri uri) {
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(filePathName);
            long duration = 0;
            String durationMeta = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file without duration metadata keeps 0 and is therefore marked as not music.
            if(durationMeta != null)
                duration = Long.parseLong(durationMeta) /1000L;
            metaRetriever.release();

            ContentResolver resolver = context.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC,(duration > 5) );
            resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.MediaColumns.DATA + "=?", new String[]{videoFile.getAbsolutePath()});
            ((PlaybackService)context).sendMessage(12,null);
        } catch (Throwable t) {

            // Any failure, including a checked one or a failed cast to PlaybackService, leaves
            // unchanged; the throw keyword only tells the compiler that the method ends here.
            throw sneakyThrow(t);
        }

    }

    /**
     * Returns null when the playback service reports that all audio is enabled, so callers query
     * without a filter; otherwise, or when the service call throws RemoteException, the initial
     * selection is returned.
     */
    public static String getAudioFilterSelection() {
        String selection="";
        try {
            if(MainActivity.playbackService.isAllAudiosEnabled())
                selection= null;
        } catch (RemoteException ignored) {
        }
        return selection;
    }

    /**
     * Copies the listed assets from assetRoot into a folder under the app's private directory. The
     * output folder and each listed subfolder are created first, because FileOutputStream does not
     * create parent directories; a name such as Scenes/index0.lua needs Scenes to exist already. A
     * failed copy of one file is printed and the loop moves on to the next file.
     */
    private void copyAssetsToDir(Context context,List<String> resourceFiles,String resDirectory,String[] outSubDirectories,String assetRoot){
        String outDir = context.getDir("",Context.MODE_PRIVATE).getPath() + File.separator + resDirectory;

        File dirInfo= new File(outDir);
        // mkdir creates a single level, which is enough here because getDir already returns an
        // existing parent.
        if(!dirInfo.exists())
            dirInfo.mkdir();
        if(outSubDirectories!=null)
            for(String subdir:outSubDirectories) {
                String subdirectory = context.getDir("",Context.MODE_PRIVATE).getPath() + File.separator+resDirectory+File.separator+subdir;
                File subdir_info = new File(subdirectory);
                if (!subdir_info.exists())
                    subdir_info.mkdir();
            }

        for (int i=0;i<resourceFiles.size();i++)
        {
            String infopath =  outDir + File.separator + resourceFiles.get(i);
            try{
                copyAssetFile(context,assetRoot+ File.separator +resourceFiles.get(i),infopath);
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }


 //endregion

    //region+ static methods

    private void reloadOptions(Context context){
        // Works only when context is a MainActivity; with any other context the cast fails and the
        // exception is printed.
        try {
            ((MainActivity) context).applyFullScreen(MediaRepository.getInstance().themeManager.layoutSuspended);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Removes favourites whose media id no longer matches any audio in the MediaStore. Rows with a
     * blank mediaID, which toggleFavourite writes for URL-only entries, are excluded from the
     * check. The cursor is closed before the deletes run, and each missing id is deleted with its
     * own call.
     */
    public static void clearFavouriteMedia(Context context){
        final Cursor favouritesCursor = context.getContentResolver().query(FavouriteListContentProvider.contentUri,
                new String[]{"mediaID"},
                "mediaID!=''",null,null);
        List<String> toremove =null;
        if(favouritesCursor != null) {
            toremove= collectMissingMediaIds(favouritesCursor,context);
            favouritesCursor.close();
        }
        if(toremove != null) {
            for (int i = 0; i < toremove.size(); i++) {
                context.getContentResolver().delete(FavouriteListContentProvider.contentUri, "mediaID=?", new String[]{toremove.get(i)});
            }
        }

    }

    /**
     * For each row of the given cursor, queries the MediaStore with that row's media id as the
     * only argument and collects the ids that return zero rows. An ID whose query returns a null
     * cursor is kept, not listed. An empty input cursor gives an empty list. The input cursor is
     * moved but not closed here.
     */
    private static List<String> collectMissingMediaIds(Cursor favouritesCursor, Context context) {
        int idColumn;
        String mediaId;
        List<String> toremove = new ArrayList<String>();
        Cursor mediaCursor ;
        if (favouritesCursor.moveToFirst()) {
            idColumn=favouritesCursor.getColumnIndex("mediaID");
            Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();
            String selection = "";

            //we add all audio filter here

            if(!context.getSharedPreferences("OpPrefs", Context.MODE_PRIVATE).getBoolean("allAudio", false))
                selection="is_music != 0 AND ";

            do {
                String itemSelection = selection + "";
                mediaId = favouritesCursor.getString(idColumn);
                String[] selectionArgs = new String[]{mediaId};
                mediaCursor = contentResolver.query(Uri.parse(baseUri.toString()), audioIdProjection,itemSelection, selectionArgs, null);
                if (mediaCursor != null) {
                    if (mediaCursor.getCount() == 0) {
                        toremove.add(favouritesCursor.getString(idColumn));
                    }
                    mediaCursor.close();
                }
            }
            while (favouritesCursor.moveToNext());
        }
        return toremove;
    }

    /**
     * Removes recent entries whose media no longer exists, using the same check as the favourites
     * cleanup. When a removed entry is the last-played item, the lastplayedID option is reset to
     * -1. For example, with a stored last-played id of 42 and "42" in the removal list, that row
     * is deleted and the option becomes -1. If no option row exists, lastid stays -1 and is
     * compared as "-1".
     */
    public static void removeRecentMedia(Context context) {
        if(context==null)
            return;

        Cursor cursor = context.getContentResolver().query(RecentListContentProvider.recentListUri,
                new String[]{"mediaID"},
                null,null,"");
        List<String> toremove =null;
        if(cursor != null) {
            toremove= collectMissingMediaIds(cursor,context);
            cursor.close();
        }

        long lastid=-1;
        Cursor lastplayedCursor=context.getContentResolver().query(OptionsContentProvider.optionsUri,
                new String[]{"value"},
                "typename=?",
                new String[]{"lastplayedID"},
                null);
        if(lastplayedCursor!=null){
            if(lastplayedCursor.moveToFirst()) {
                lastid=lastplayedCursor.getLong(lastplayedCursor.getColumnIndexOrThrow("value"));
            }
            lastplayedCursor.close();
        }
        if(toremove != null) {
            for (int i = 0; i < toremove.size(); i++) {
                context.getContentResolver().delete(RecentListContentProvider.recentListUri, "mediaID=?", new String[]{toremove.get(i)});
                // The stored id is a long while list entries are strings, so the comparison uses
                // its decimal text.
                if(toremove.get(i).equals(String.valueOf(lastid))){
                    ContentValues values= new ContentValues();
                    values.put("value",-1);
                    context.getContentResolver().update(OptionsContentProvider.optionsUri,
                            values,"typename=?",new String[]{"lastplayedID"});

                }
            }
        }
    }

    /**
     * Opens the named asset, streams it into the destination file through copyStream, then flushes
     * and closes both streams.
     */
    private void copyAssetFile(Context context,String assetname,String toPath) throws IOException {
        InputStream inf = context.getAssets().open(assetname);
        OutputStream outf =  new FileOutputStream(toPath);
        copyStream(inf, outf);
        outf.flush();
        outf.close();
        inf.close();
    }

    /**
     * Copies the script assets from luascript into the app's private directory, and then the
     * preview images from sceneShot. Debug runs also copy the scene scripts index5 to index10. The
     * subdirectory list must name every folder that appears in a script path so copyAssetsToDir
     * can create it before writing.
     */
    private void copyLuaScripts(Context context) {
        List<String> scriptnames = new ArrayList<>();
        //base files
        scriptnames.add("");
        scriptnames.add("inspect.lua");
        scriptnames.add("tween.lua");
        //scene scripts
        scriptnames.add("Scenes/baseIndex.lua");
        scriptnames.add("Scenes/index0.lua");
        scriptnames.add("Scenes/index1.lua");
        scriptnames.add("Scenes/index2.lua");
        scriptnames.add("Scenes/index3.lua");
        scriptnames.add("Scenes/index4.lua");


        if(LiquidApplication.debugEnabled)
        {

            scriptnames.add("Scenes/index5.lua");
            scriptnames.add("Scenes/index6.lua");
            scriptnames.add("Scenes/index7.lua");
            scriptnames.add("Scenes/index8.lua");
            scriptnames.add("Scenes/index9.lua");
            scriptnames.add("Scenes/index10.lua");
        }
        //other scripts

        scriptnames.add("ShaderManager/InternalShaders.lua");
        scriptnames.add("ShaderManager/ShaderManager.lua");
        scriptnames.add("ProgramManager/InternalScenes.lua");
        scriptnames.add("ProgramManager/ProgramManager.lua");
        scriptnames.add("TextureManager/InternalTextures.lua");
        scriptnames.add("TextureManager/TextureManager.lua");
        scriptnames.add("JavaSceneCollector/JavaSceneCollector.lua");
        scriptnames.add("Utils/GLES20.lua");
        // Adding a script in a new folder requires adding that folder here; otherwise its copy
        // fails with an IOException, which is printed and skipped.
        String subdirs[]={"Scenes","ShaderManager","ProgramManager","TextureManager","JavaSceneCollector","Utils"};

        String assetdir="luascript";
        String outdir="";
        copyAssetsToDir(context,scriptnames, outdir,subdirs,assetdir);

        // The same list is reused for the image batch, so it must be cleared to avoid copying
        // scripts again.
        scriptnames.clear();
         scriptnames.add("colormovement.webp");
        scriptnames.add("");
         scriptnames.add("");
        scriptnames.add("metaball.webp");
        scriptnames.add("particles.webp");
        scriptnames.add("plasma.webp");
        scriptnames.add("rubber.webp");
        scriptnames.add("tentacles.webp");
        scriptnames.add("texturedlight.webp");
        scriptnames.add("tunnel.webp");
        scriptnames.add("");
        copyAssetsToDir(context,scriptnames,"sceneShot",null,"sceneShot");
    }

    /**
     * Copies in 5 KB chunks until read returns no more data; a 12 KB asset is written as 5120,
     * 5120 and 2048 bytes, and the next read returns -1, which ends the loop.
     */
    private void copyStream(InputStream inf, OutputStream outf) throws IOException {
        byte[] buffer = new byte[5*1024];
        int data = inf.read(buffer);
        while(data>0){

            outf.write(buffer,0,data);
            data = inf.read(buffer);
        }
    }

    public static void log(int bclass,Object sender,String message,Object ... arguments)
    {

        // With logging disabled, the message is never built and the file logger is never touched.
        if(!LiquidApplication.loggingEnabled)
            return;
        try{
            // Level 0 is verbose, 1 debug, 2 info, 3 warn and 4 error; any other value logs
            // nothing. Each message is prefixed with the runtime class name of sender, and logger
            // exceptions are printed instead of thrown.
            switch(bclass) {
                //verbose
                case 0:
                    com.bosphere.filelogger.FL.v(sender.getClass().getName()+" "+message,arguments);
                    break;
                //debug
                case 1:
                    com.bosphere.filelogger.FL.d(sender.getClass().getName()+""+message,arguments);
                    break;
                case 2:
                    com.bosphere.filelogger.FL.i(sender.getClass().getName()+" "+message,arguments);
                    break;
                case 3:
                    com.bosphere.filelogger.FL.w(sender.getClass().getName()+" "+message,arguments);
                    break;
                case 4:
                    com.bosphere.filelogger.FL.e(sender.getClass().getName()+" "+message,arguments);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Must run after init, since every step goes through getInstance. It sets up the Last.fm
     * client, copies the scripts and images, loads the typefaces from assets, gets the vibrator
     * service and fills the keyboard label map. Synchronized so that two callers cannot run the
     * asset copying and map filling at the same time.
     */
    @SuppressLint({"WrongConstant"})
    static synchronized void initResources(Context context){
        initLastFm(context);
        //copy lua scripts and scene shots from the assets to the app data directory
        MediaRepository.getInstance().copyLuaScripts(context);


        MediaRepository.getInstance().thinTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        MediaRepository.getInstance().regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        MediaRepository.getInstance().condensedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
        // The symbol font is skipped in debug runs, so getSymbolTypeface returns null there.
        if(!LiquidApplication.debugEnabled)
            MediaRepository.getInstance().symbolTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/symbols.ttf");
        MediaRepository.getInstance().vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);




        //keyboard keys labels
        MediaRepository.getInstance().keyLabels.put("1","1");
        // Digit key codes map to their own digit, and negative codes map to punctuation and space:
        // -3 to @, -1 to a hyphen, -4 to a period and -6 to a space.
        MediaRepository.getInstance().keyLabels.put("2","2");
        MediaRepository.getInstance().keyLabels.put("3","3");
        MediaRepository.getInstance().keyLabels.put("4","4");
        MediaRepository.getInstance().keyLabels.put("5","5");
        MediaRepository.getInstance().keyLabels.put("6","6");
        MediaRepository.getInstance().keyLabels.put("7","7");
        MediaRepository.getInstance().keyLabels.put("8","8");
        MediaRepository.getInstance().keyLabels.put("9","9");
        MediaRepository.getInstance().keyLabels.put("0","0");
        MediaRepository.getInstance().keyLabels.put("11","");
        MediaRepository.getInstance().keyLabels.put("12","");
        MediaRepository.getInstance().keyLabels.put("13","");
        MediaRepository.getInstance().keyLabels.put("14","");
        MediaRepository.getInstance().keyLabels.put("15","");
        MediaRepository.getInstance().keyLabels.put("16","");
        MediaRepository.getInstance().keyLabels.put("17","");
        MediaRepository.getInstance().keyLabels.put("18","");
        MediaRepository.getInstance().keyLabels.put("19","");
        MediaRepository.getInstance().keyLabels.put("10","");
        MediaRepository.getInstance().keyLabels.put("21","");
        MediaRepository.getInstance().keyLabels.put("22","");
        MediaRepository.getInstance().keyLabels.put("23","");
        MediaRepository.getInstance().keyLabels.put("24","");
        MediaRepository.getInstance().keyLabels.put("25","");
        MediaRepository.getInstance().keyLabels.put("26","");
        MediaRepository.getInstance().keyLabels.put("27","");
        MediaRepository.getInstance().keyLabels.put("28","");
        MediaRepository.getInstance().keyLabels.put("29","");
        MediaRepository.getInstance().keyLabels.put("31","");
        MediaRepository.getInstance().keyLabels.put("32","");
        MediaRepository.getInstance().keyLabels.put("33","");
        MediaRepository.getInstance().keyLabels.put("34","");
        MediaRepository.getInstance().keyLabels.put("35","");
        MediaRepository.getInstance().keyLabels.put("36","");
        MediaRepository.getInstance().keyLabels.put("37","");
        MediaRepository.getInstance().keyLabels.put("-3","@");
        MediaRepository.getInstance().keyLabels.put("-2","");
        MediaRepository.getInstance().keyLabels.put("-1","-");
        MediaRepository.getInstance().keyLabels.put("-4",".");
        MediaRepository.getInstance().keyLabels.put("-6"," ");
    }

    /**
     * Sets up the shared Last.fm caller with a file cache in the app cache directory and a user
     * agent built from the version name, SDK level and default locale. If the package lookup
     * fails, the version falls back to "unknown". If installing the cache throws, the setup is
     * repeated with no cache, so the user agent and debug mode are still applied.
     */
    private static void initLastFm(Context context) {
        String version = "unknown";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            de.umass.lastfm.Caller.getInstance().setCache(new FileSystemCache(new File(context.getCacheDir().getAbsolutePath())));
            de.umass.lastfm.Caller.getInstance().setUserAgent("Melnotec/" + version + " (Linux;" + Build.VERSION.SDK_INT + ";" + Locale.getDefault() + ") libcurl/7.46.0");
            de.umass.lastfm.Caller.getInstance().setDebugMode(false);
        } catch (Exception e) {
            de.umass.lastfm.Caller.getInstance().setCache(null);
            de.umass.lastfm.Caller.getInstance().setUserAgent("Melnotec/" + version + " (Linux;" + Build.VERSION.SDK_INT + ";" + Locale.getDefault() + ") libcurl/7.46.0");
            de.umass.lastfm.Caller.getInstance().setDebugMode(false);
        }
    }

    /**
     * Flips the favourite state and returns true only when a row was inserted. An existing
     * favourite is deleted by mediaID when one is given, otherwise by urlID, and the result is
     * false. A new entry with no MediaID outside debug runs is treated as a URL favourite with a
     * limit: false when urlID is null, and false with a toast and the pro dialog when the urlID
     * query already returns 3 or more rows. With 2 rows, the insert goes ahead and the result is
     * true.
     */
    public boolean toggleFavourite(Context context, String MediaID,String urlID,String artistName, String songName) {
        boolean isFavourite=isFavourite(context,MediaID,urlID);

        boolean pushIntoFavourites=true;

        if(isFavourite){
            String selection;
            String[] selectionArgs;
            if(MediaID!=null) {
                selection = "mediaID=?";
                selectionArgs = new String[]{MediaID};
            } else {
                selection = "urlID=?";
                selectionArgs = new String[]{urlID};
            }
            context.getContentResolver().delete(FavouriteListContentProvider.contentUri,selection, selectionArgs);
            pushIntoFavourites=false;
        } else {
            if(!LiquidApplication.debugEnabled && MediaID == null){
                int radiocount=0;
                if (urlID!=null)
                {
                    Cursor cursor = context.getContentResolver().query(FavouriteListContentProvider.contentUri,
                            new String[]{"urlID"},
                            "urlID != ?",new String[]{""},null);


                    if(cursor != null) {
                        radiocount=cursor.getCount();
                        cursor.close();
                    }

                    if (radiocount >= 3)
                    {
                        Toast.makeText(context, R.string.proavailibilityfavradio,Toast.LENGTH_LONG).show();
                        showGoProDialog(context);
                        pushIntoFavourites=false;
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("type", 1);
                        values.put("mediaID", "");
                        values.put("urlID", urlID);
                        values.put("Name", artistName == null ? "" : artistName);
                        values.put("", songName == null ? "" : songName);
                        context.getContentResolver().insert(FavouriteListContentProvider.contentUri, values);
                    }

                }else
                    pushIntoFavourites=false;

            }else{

                ContentValues values = new ContentValues();
                // Type 0 marks a media-library favourite and 1 a URL-only favourite, matching the
                // type written in the limited branch above.
                values.put("type", MediaID == null ? 1 : 0);
                values.put("mediaID", MediaID == null ? "" : MediaID);
                values.put("urlID", urlID == null ? "" : urlID);
                values.put("Name", artistName == null ? "" : artistName);
                values.put("", songName == null ? "" : songName);
                context.getContentResolver().insert(FavouriteListContentProvider.contentUri, values);
            }
        }
        return pushIntoFavourites;
    }

    /**
     * Radio entries keep their stream URL in the mediaID column, so the URL is matched there to
     * update that recent row's title and artist.
     */
    public void updateRecentMetadata(Context context,String radiourl,String title,String artist ){
        ContentValues values=new ContentValues();
        values.put("TITLE",title);
        values.put("ARTIST", artist);

        context.getContentResolver().update(RecentListContentProvider.recentListUri,
                values,
                "mediaID=?",new String[]{radiourl});
    }

    /**
     * The stored value is looked up first with getPlaylistName, and that value, not the given id,
     * is the single argument of the delete.
     */
    public void deletePlaylistByName(String id,Context context) {
        String[] args = new String[] { getPlaylistName(id,context) };

        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                "",
                args);
    }

    /**
     * Passes the given id straight through as the single argument of the delete.
     */
    public void deletePlaylistById(String id,Context context) {
        String[] args = new String[] { id };

        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                "",
                args);
    }
//endregion

    //region+ getter setter

    public Typeface getThinTypeface() {
        // Each typeface getter returns null until initResources has run.
        return thinTypeface;
    }

    public Typeface getCondensedTypeface() {
        return condensedTypeface;
    }

    public Typeface getSymbolTypeface() {
        return symbolTypeface;
    }


    public int getSelectedTextColor() {
        // getInstance is this same object, so this returns the colour set by loadThemeColors.
        return getInstance().selectedTextColor;
    }


    /**
     * Returns the value column of the named option, or -1 when there is no cursor or no row. A
     * stored -1, such as the reset lastplayedID, cannot be told apart from a missing row. The
     * finally block closes the cursor even on the early return.
     */
    public int getOptionInt(Context context,String headerName) {
        Cursor cursor=null;
        try{
            cursor=context.getContentResolver().query(
                    OptionsContentProvider.optionsUri,
                    new String[]{"value"},
                    "typename=?",
                    new String[]{headerName},
                    null);
            if(cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("value"));
            }
        }finally{
            if(cursor != null)
                cursor.close();
        }

        return -1;
    }

    /**
     * Any non-zero stored value means true; a missing option or a null cursor gives false.
     */
    public boolean getOptionBoolean(Context context,String headerName) {
        boolean bval=false;
        Cursor cursor=context.getContentResolver().query(
                OptionsContentProvider.optionsUri,
                new String[]{"value"},
                "typename=?",
                new String[]{headerName},
                null);
        if(cursor != null){
            if(cursor.moveToFirst()) {
                 bval=cursor.getInt(cursor.getColumnIndex("value")) == 0 ? false : true;
            }
            cursor.close();
        }
        return bval;
    }

    /**
     * Reads the text column valueT, which setTextOption writes, and returns null when the option
     * is missing.
     */
    public String getOptionText(Context context,String headerName) {
        String optionText=null;
        Cursor cursor=context.getContentResolver().query(
                OptionsContentProvider.optionsUri,
                new String[]{"valueT"},
                "typename=?",
                new String[]{headerName},
                null);
        if(cursor != null){
            if(cursor.moveToFirst()) {
                optionText=cursor.getString(cursor.getColumnIndex("valueT"));
            }
            cursor.close();
        }
        return optionText;
    }

    /**
     * Reports whether any scene row passes the filters. Outside debug runs, only active non-pro
     * scenes count, and on devices below GLES 3 the scenes requiring GLES3 are excluded. For
     * example, a non-debug run on GLES 2 builds "sceneManager.active=1 AND sceneModels.scenePro=0
     * AND sceneManager.requireGLES3=0", a debug run on GLES 2 builds only the GLES clause, and a
     * debug run on GLES 3 adds no condition at all.
     */
    public boolean hasActiveScenes(Context context) {
        String projSceneModels[] = {"sceneModels.sceneID","sceneModels.scenePro",
                "sceneManager.active"};
        String selectionScenes="";
        if(!LiquidApplication.debugEnabled)
            selectionScenes += "sceneManager.active=1" + " AND "+"sceneModels.scenePro=0";
        if (MediaRepository.glesVersion < 3) {
             // AND is inserted only when a condition is already present, so the clause never
             // starts with a dangling AND.
             selectionScenes += (selectionScenes.isEmpty() ? "" : " AND ") + "sceneManager.requireGLES3=0";
        }
        Cursor cscene = context.getContentResolver().query(SceneManagerContentProvider.sceneManagerUri,
                projSceneModels,
                selectionScenes,
                null,
                "sceneManager._id ASC" );
        boolean retVal=false;
        if(cscene != null){
            retVal = (cscene.getCount()>0);
            cscene.close();
        }
        return retVal;
    }

    /**
     * Asks the system media scanner to index the file as MP3 and hands the result to
     * onMediaScanned, which later requires context to be a PlaybackService. The catch covers only
     * starting the scan; exceptions from the callback happen later and are not caught here.
     */
    public void scanMusicFile(String filePathName, Context context) {
        try{
            final File videoFile = new File(filePathName);
            // Update the database with this new file
            MediaScannerConnection.scanFile(context,
                    new String[] { videoFile.getAbsolutePath() },
                    new String[] { "audio/mpeg","audio/x-mpeg-3" },
                    (path,uri) -> MediaRepository.onMediaScanned(filePathName,context,videoFile,path,uri));



        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Resolves six theme attributes and stores them on the singleton; the fallback applies when
     * the theme lacks an attribute. Some fields share an attribute: dialogAltColor uses index 0
     * like buttonColor, promoTextColor uses index 3 like dialogDividerColor, and selectedTextColor
     * uses index 4 like dialogHintColor.
     */
    void loadThemeColors(Context context){
        int attrs[]=new int[]{R.attr.color4,
                R.attr.color1,
                R.attr.color18,
                R.attr.color29,
                R.attr.color10,
                R.attr.keyboardbg
        };
        TypedArray arr=context.getTheme().obtainStyledAttributes(attrs);

        MediaRepository.getInstance().buttonColor=arr.getColor(0,0xffffffff);
        MediaRepository.getInstance().titleColor=arr.getColor(1,0xff0000ff);
        MediaRepository.getInstance().dialogTextColor=arr.getColor(2,0xffffffff);
        MediaRepository.getInstance().dialogDividerColor =arr.getColor(3,0xdd000000);
        MediaRepository.getInstance().dialogHintColor=arr.getColor(4,0xffffffff);
        MediaRepository.getInstance().dialogAltColor=arr.getColor(0,0xffffffff);
        MediaRepository.getInstance().promoTextColor=arr.getColor(3,0xffffffff);
        MediaRepository.getInstance().selectedTextColor=arr.getColor(4,0xffffffff);
        MediaRepository.getInstance().keyboardBackground=arr.getColor(5,0xffffffff);


        // TypedArray instances are pooled, so the array must be recycled and must not be read
        // after this point.
        arr.recycle();
    }

    /**
     * Appends every recent-list media id to the playlist whose MediaStore id is index, after its
     * existing members.
     */
    public void copyRecentToPlaylist(Context context, int index) {
        final Cursor mediaCursor = context.getContentResolver().query(
                RecentListContentProvider.recentListUri, new String[]{"mediaID"}, null , null, "");
        if(mediaCursor != null) {
            copyIdsToPlaylist(mediaCursor,context,index,"mediaID");
            mediaCursor.close();
        }
    }

    public void setVibrateDuration(int duration){
        vibrateDuration=duration;
    }

    public void setVibrationEnabled(boolean status){
        vibrationEnabled=status;
    }

    public void showGoProDialog(Context context) {
            buildGoProDialog(context);
    }

    /**
     * Only updates an existing option row; when no row has this typename, nothing is written and
     * no row is created.
     */
    public void setLongOption(final Context context, final String typeName, long longVal) {
        ContentValues values=new ContentValues();
        values.put("value", longVal);
        context.getContentResolver().update(OptionsContentProvider.optionsUri, values,
                "typename=?", new String[]{typeName});
    }

    /**
     * Same rule as setLongOption, but writes the text column valueT read by getOptionText.
     */
    public void setTextOption(final Context context, final String typeName, String textVal) {
        ContentValues values=new ContentValues();
        values.put("valueT", textVal);
        context.getContentResolver().update(OptionsContentProvider.optionsUri, values,
                "typename=?", new String[]{typeName});
    }

    /**
     * Does nothing when vibration is disabled; any exception from the vibrator call is ignored, so
     * a failed vibration never reaches the caller.
     */
    public void vibrate() {
        if(MediaRepository.getInstance().isVibrationEnabled())
            try {
                vibrator.vibrate(MediaRepository.getInstance().getVibrateDuration());
            } catch (Exception ignored) {

            }
    }

    /**
     * Returns true when at least one favourite row matches. When urlID is non-null, the lookup
     * uses it even if mediaID is also given; when both are null, the result is false without a
     * query.
     */
    public boolean isFavourite(Context context,String mediaID,String urlID){
        if (mediaID==null && urlID==null)
            return false;
        String selection="";
        String[] selectionArgs;
        ContentResolver res = context.getContentResolver();
        if(res != null){
            String projection[] = {"mediaID","urlID"};

            if (urlID==null) {
                selection = "mediaID =? ";
                selectionArgs = new String[]{mediaID};
            }
            else {
                selection = "urlID =? ";
                selectionArgs = new String[]{urlID};
            }


            Cursor cursor = res.query(FavouriteListContentProvider.contentUri,
                    projection,
                    selection,
                    selectionArgs,
                    null);
            if(cursor == null)
                return false;
            if(!cursor.moveToFirst()){
                cursor.close();
                return false;
            }
            else{
                cursor.close();
                return true;
            }
        }
        return false;
    }

    /**
     * Outside debug runs, this shows the pro dialog and saves nothing. Otherwise it replaces the
     * lyrics file for MediaID in the private lyrics folder, then records its path in the song
     * stats: the existing stats row is updated when one exists, or a new row is inserted. If the
     * stats query returns null, the file is written but no path is stored.
     */
    public void saveLyrics(Context context, String lyricString, String MediaID) {
        if(LiquidApplication.debugEnabled)
        {
            String outDir = context.getDir("",Context.MODE_PRIVATE).getPath() + File.separator+"lyrics";
            File dirInfo= new File(outDir);
            if(!dirInfo.exists())
                dirInfo.mkdir();
            String infopath = outDir + File.separator+MediaID+"";

            File f = new File(infopath);
            if (f.exists())
            {
                f.delete();
            }
            String selection = "mediaID=?";
            String args[] = {MediaID};
             Cursor statsCursor=null;
            try {
                statsCursor = context.getContentResolver().query(SongsStatsContentProvider.contentUri,
                        new String[]{""},
                        selection,
                        args,
                        null);
                OutputStream op = new FileOutputStream(infopath);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] lyricBytes = lyricString.getBytes();
                op.write(lyricBytes, 0, lyricBytes.length);
                op.close();

                if (statsCursor != null) {
                    if (statsCursor.moveToFirst()) {
                        int id = statsCursor.getInt(statsCursor.getColumnIndexOrThrow(""));
                        ContentValues values = new ContentValues();
                        values.put("lyricspath", infopath);
                        values.put("mediaID", MediaID);
                        context.getContentResolver().update(SongsStatsContentProvider.contentUri, values, "" + id, null);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("lyricspath", infopath);
                        values.put("mediaID", MediaID);
                        context.getContentResolver().insert(SongsStatsContentProvider.contentUri, values);
                    }
                }
            }catch (IOException | SQLException e){
                e.printStackTrace();
            }finally {
                try {if(statsCursor != null) statsCursor.close(); }catch (Throwable ignored) {}
            }
        }else
            showGoProDialog(context);
    }

    /**
     * Inserts a playlist with the given name and the current time, then queries the returned row
     * URI and reads its id from the last row. The result is -1 when the insert returns no URI or
     * the query returns no cursor.
     */
    public int createPlaylist(String playlistName,Context context) {
        int result=-1;
        final String projection[] = new String[] {"", MediaStore.Audio.Playlists.NAME,MediaStore.Audio.Playlists.DATA};
        Uri uri;
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Playlists.NAME, playlistName);
        cv.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
        cv.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
        final String orderby = MediaStore.Audio.Playlists.DATE_MODIFIED;
        final Cursor rescursor;
        ContentResolver resolver=context.getContentResolver();
        uri=resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv);
        if(uri != null){
            rescursor=resolver.query(uri, projection, null,null,orderby);
            if(rescursor !=null ){
                rescursor.moveToLast();
                result=rescursor.getInt(rescursor.getColumnIndexOrThrow(""));
                rescursor.close();
            }
        }
        return result;
    }


    /**
     * Builds a path for the given name under the app's folder in shared storage. mkdirs creates
     * any missing parents, and the outcome is logged either way. The path is returned even when
     * creation failed, so callers must not assume the directory exists.
     */
    public String getAppSubdir(String name){
        String MyFile=LiquidApplication.getStorageDir().getPath()+File.separator+"melnotec"+File.separator+name;
        File dir = new File(MyFile);

        if (!dir.exists()) {
            boolean result=dir.mkdirs();
            if(!result)
                LiquidApplication.logShareImage(MediaRepository.class.getName()+" unable to create "+name+"directory !!");
            else
                LiquidApplication.logShareImage(MediaRepository.class.getName()+" new directory at :"+dir.getAbsolutePath()+" was created successfully");

        }
        return MyFile;
    }

    /**
     * Returns the stored info file path for the media id, or null when context is null, nothing
     * matches or the query returns no cursor.
     */
    public String getInfoPath(String mediaID,Context context) {
        if (context==null)
            return null;
        String path=null;
        String selection="mediaID=?";
        String[] args={mediaID};
        Cursor L =context.getContentResolver().query(SongsStatsContentProvider.contentUri,
                new String[]{"infopath"},selection,args,null);
        if(L!=null)
        {
            if (L.moveToFirst()){

                path=L.getString(L.getColumnIndexOrThrow("infopath"));

            }
            L.close();
        }
        return path;
    }

     Map<String,String> getKeyLabels() {
        return keyLabels;
    }

    /**
     * Same lookup as getInfoPath but for the lyrics path written by saveLyrics; a null result is
     * also logged at info level.
     */
    public String getLyricsPath(String mediaID, Context context) {
        if (context==null)
            return null;
        String path=null;
        String selection="mediaID=?";
        String[] args={mediaID};
        Cursor L =context.getContentResolver().query(SongsStatsContentProvider.contentUri,
                new String[]{"lyricspath"},selection,args,null);
        if(L!=null)
        {
            if (L.moveToFirst()){

                path=L.getString(L.getColumnIndexOrThrow("lyricspath"));

            }
            L.close();
        }
        if (path==null)
            Log.i(MediaRepository.class.getName(), "null lyric returned");
        return  path;
    }


    /**
     * FROM_HTML_MODE_LEGACY on API 24 and newer parses the same way as the single-argument
     * fromHtml used on older releases.
     */
    public Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Tabs 0 and 1 are always present; tabs 2 to 7 follow in fixed order, each only when its
     * option is true. For example, with only AlbumsPos and RadiosPos enabled, the result is [0, 1,
     * 4, 6]. A new array is returned on each call, but the backing list is shared and rebuilt
     * every time.
     */
    public int[] buildTabIds(Context context) {
        tabIds.clear();
        tabIds.add(0);
        tabIds.add(1);
        if(MediaRepository.getInstance().getOptionBoolean(context, "ArtistsPos"))
            tabIds.add(2);
        if(MediaRepository.getInstance().getOptionBoolean(context, "PlaylistsPos"))
            tabIds.add(3);
        if(MediaRepository.getInstance().getOptionBoolean(context, "AlbumsPos"))
            tabIds.add(4);
        if(MediaRepository.getInstance().getOptionBoolean(context, "FoldersPos"))
            tabIds.add(5);
        if(MediaRepository.getInstance().getOptionBoolean(context, "RadiosPos"))
            tabIds.add(6);
        if(MediaRepository.getInstance().getOptionBoolean(context, "RecognitionPos"))
            tabIds.add(7);

            int[] array=new int[tabIds.size()];
            for(int i=0;i<tabIds.size();i++){
                array[i]=tabIds.get(i);
            }
        return array;
    }


    /**
     * Outside debug runs, this only shows the pro dialog. Otherwise it writes the info text to a
     * file under infos/textinfo and stores its path in the song stats, updating the existing row
     * or inserting a new one. It then saves the artist image through MediaStoreHelper. The image
     * step runs even if the text step failed, because each step catches and prints its own
     * exceptions.
     */
    public void saveInfoText(Context context, Bitmap bitmap, String infoText, String MediaID) {
        if(LiquidApplication.debugEnabled) {
            try {
                String outDir = context.getDir("", Context.MODE_PRIVATE).getPath() + File.separator + "infos";
                File dirInfo = new File(outDir);
                if (!dirInfo.exists())
                    dirInfo.mkdir();

                String infofolder=outDir + File.separator + "textinfo";
                File dirsubInfo = new File(infofolder);
                if (!dirsubInfo.exists())
                    dirsubInfo.mkdir();

                Cursor statsCursor=null;
                try {
                    String infopath = infofolder + File.separator + MediaID + "";
                    String selection = "mediaID=?";
                    String args[] = {MediaID};
                    statsCursor=context.getContentResolver().query(SongsStatsContentProvider.contentUri,
                            new String[]{""},
                            selection,
                            args,
                            null);
                    OutputStream op = new FileOutputStream(infopath);
                    byte[] infoBytes = infoText.getBytes();
                    op.write(infoBytes, 0, infoBytes.length);
                    op.close();

                    if (statsCursor != null) {
                        if (statsCursor.moveToFirst()) {
                            int id = statsCursor.getInt(statsCursor.getColumnIndexOrThrow(""));
                            ContentValues values = new ContentValues();
                            values.put("infopath", infopath);
                            values.put("mediaID", MediaID);
                            context.getContentResolver().update(SongsStatsContentProvider.contentUri, values, "" + id, null);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("infopath", infopath);
                            values.put("mediaID", MediaID);
                            context.getContentResolver().insert(SongsStatsContentProvider.contentUri, values);
                        }
                    }
                } catch (IOException | SQLException e) {
                    e.printStackTrace();
                } finally {
                    try {if(statsCursor != null) statsCursor.close(); }catch (Throwable ignored) {}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new MediaStoreHelper(context).saveArtistArt(MediaID, bitmap);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }else
            showGoProDialog(context);
    }

    //endregion

    // rethrows any throwable unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails at run time. At the call site T is inferred
        // as RuntimeException, which lets a checked exception leave a method that declares none.
        // Nothing is ever returned; the return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
