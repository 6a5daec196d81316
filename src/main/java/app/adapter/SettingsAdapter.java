/*
 * Builds the app's settings screen as a RecyclerView section adapter and applies each change as it
 * is made. The constructor calls loadSettings, which reads every stored option from the
 * MediaRepository singleton and fills a TreeMap with 42 rows, keyed by adapter position, in five
 * sections. Switch, seek-bar, action, detail and header clicks come back through the listener
 * interfaces this class implements. Each handler updates the row's model object, vibrates, calls
 * into MainActivity, its playback fragment or the static playback service, and stores the value
 * with setLongOption or setTextOption. Many handlers cast the context to MainActivity, so the
 * adapter expects to be built with that activity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.TextBinder;
import app.items.CoverItem;
import app.items.HeaderItem;
import app.items.ImageItem;
import app.items.LinkItem;
import app.items.MenuItem2;
import app.items.SeekBarItem;
import app.items.SongItem;
import app.items.SwitchItem;
import app.items.TextItem;
import app.model.GSlot;
import app.model.ItemGroup;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.Fragments.AbstractCoverFragment;
import com.melnotec.Fragments.GLFragment;
import com.melnotec.R;
import com.melnotec.UI.HintDiscreteSeekBar;
import com.melnotec.service.HeadPhoneDetectorService;
import com.melnotec.viewholder.ActionHeaderViewHolder;
import com.melnotec.viewholder.DetailViewHolder;
import com.melnotec.viewholder.HeaderViewHolder;
import com.melnotec.viewholder.SectionHeaderViewHolder;
import com.melnotec.viewholder.SeekBarViewHolder;
import com.melnotec.viewholder.SwitchViewHolder;
import com.melnotec.viewholder.TextPairViewHolder;

import prefs.PreferencesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rows are GSlot values grouped into sections by hasItem and getItemType. View holders report user
 * actions back through the interface callbacks below, and each callback carries the row's position
 * plus an item id set in loadSettings.
 */
public class SettingsAdapter
        extends SectionAdapter<ItemGroup<GSlot>, GSlot>
        implements
        SwitchViewHolder.SwitchListener,
        HintDiscreteSeekBar.TrackingListener,
        SeekBarViewHolder.SeekBarActionListener,
        ActionHeaderViewHolder.OnItemActionListener,
        DetailViewHolder.DetailClickListener,
        HeaderViewHolder.HeaderClickListener,
        TextBinder {

    /**
     * Created once from the context in the constructor and used by onCreateViewHolder to inflate
     * every row layout.
     */
    private final LayoutInflater inflater;
    /**
     * Keys are adapter positions 0 to 41, added in a contiguous run, so the TreeMap's ascending
     * key order is also the display order returned by getItems.
     */
    private final Map<Integer, GSlot> items = new TreeMap<>();
    /**
     * Kept for resources, option storage and intents, and cast to MainActivity in most handlers,
     * where any other Context type would throw ClassCastException.
     */
    private final Context context;
    /**
     * Sleep duration in minutes, overwritten from the "sleepmode" option in loadSettings and from
     * the seek bar in onSeekChanged; the playback service is given it in seconds.
     */
    private int sleepMinutes = 60;
    /**
     * Absolute directory for stream recordings, read from "recordpath" at load time and replaced
     * by setRecordPath; onDetailClick opens this directory.
     */
    private String recordPath = null;

	/**
	 * Rows are built here rather than on attach, so getItemCount is correct before the
	 * RecyclerView first asks for it.
	 */
	public SettingsAdapter(Context context) {
		this.context = context;
        inflater = LayoutInflater.from(context);
		loadSettings();
	}

    /**
     * Rebuilds the tab id list from MediaRepository and posts it to the playback fragment after a
     * tab visibility switch changes. Any exception, including a ClassCastException from a context
     * that is not MainActivity, is printed and swallowed, so a failed refresh leaves the stored
     * option already written.
     */
    private void reloadPlaylists() {
        try {
            ((MainActivity) context).playbackFragment.postEqualizerUpdate(MediaRepository.getInstance().buildTabIds(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every row a chance to release its content through GSlot.clear before the map is
     * emptied.
     */
    private void clearItems() {
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            // Integer keys are looked up by loop index, which works because loadSettings numbers
            // keys from 0 without gaps; a null result is skipped.
            GSlot mi = items.get(i);
            if (mi != null)
                mi.clear();

            // Removing key i inside the loop does not disturb later lookups, since the bound was
            // fixed before the loop and every key is fetched by value, not by iterator.
            items.remove(i);
        }
        // Removes anything that was not keyed 0 to count minus 1, so the map ends up empty in
        // every case.
        items.clear();
    }

	/**
	 * Reads each option once, then appends rows in display order with a running key. Switch rows
	 * carry ids 0 to 20 that match the cases in onSwitchToggled, and seek-bar rows carry ids 0 to
	 * 8 that match onSeekChanged, where id 0 falls to the default case. Headers sit at keys 0, 4,
	 * 12, 22 and 32, the values hardcoded in hasItem and getItemType, so inserting or removing a
	 * row means updating both methods and the key 10 used by setRecordPath.
	 */
	private void loadSettings() {
	    boolean emptyrecent				= MediaRepository.getInstance().getOptionBoolean(context, "emptyrecent");
	    boolean emptydiskcache			= MediaRepository.getInstance().getOptionBoolean(context, "emptydiskcache");
	    boolean emptymemorycache		= MediaRepository.getInstance().getOptionBoolean(context, "emptymemorycache");
	    boolean enablemixmode			= MediaRepository.getInstance().getOptionBoolean(context, "enablemixmode");
	    int mixmodevalue				= MediaRepository.getInstance().getOptionInt(context, "mixmodevalue");
	    int fifosizevalue				= MediaRepository.getInstance().getOptionInt(context, "fifosizevalue");
	    boolean enableaudiocontrol		= MediaRepository.getInstance().getOptionBoolean(context, "enableaudiocontrol");
	    boolean ENABLE_VOLUME_EFFECT	= MediaRepository.getInstance().getOptionBoolean(context, "enableVolumeFade");
	    boolean enablevibration			= MediaRepository.getInstance().getOptionBoolean(context, "enablevibration");
	    int vibeduration				= MediaRepository.getInstance().getOptionInt(context, "vibeduration");
	    boolean enablefullscreen		= MediaRepository.getInstance().getOptionBoolean(context, "enablefullscreen");
	    boolean dynamictextures			= MediaRepository.getInstance().getOptionBoolean(context, "dynamictextures");
	    int beatsensitivity				= MediaRepository.getInstance().getOptionInt(context, "beatsensitivity");
	    int transitiontime				= MediaRepository.getInstance().getOptionInt(context, "transitiontime");
	    int scenetime					= MediaRepository.getInstance().getOptionInt(context, "Scenetime");
	    boolean activatesleepmode		= MediaRepository.getInstance().getOptionBoolean(context, "activatesleepmode");
	    // Assigned to the field, not a local, because the sleep-mode switch and seek bar need it
	    // later to compute the service's sleep time.
	    sleepMinutes					= MediaRepository.getInstance().getOptionInt(context, "sleepmode");
	    // Assigned to the field so onDetailClick can open it and setRecordPath can replace it.
	    recordPath					    = MediaRepository.getInstance().getOptionText(context, "recordpath");
	    boolean drawFPS					= MediaRepository.getInstance().getOptionBoolean(context, "drawFPS");
        boolean antialias               = MediaRepository.getInstance().getOptionBoolean(context, "antialias");
        int fpsValue                    = MediaRepository.getInstance().getOptionInt(context, "fpsValue");
        boolean batterylevelcontrol     = MediaRepository.getInstance().getOptionBoolean(context, "Batterylevelcontrol");
        int minBatterylevel             = MediaRepository.getInstance().getOptionInt(context, "minimumBatterylevel");
        boolean headPlugDetectRunning   = MediaRepository.getInstance().getOptionBoolean(context, "HeadPhoneDetector");
        boolean artistsPos              = MediaRepository.getInstance().getOptionBoolean(context, "ArtistsPos");
        boolean playlistsPos            = MediaRepository.getInstance().getOptionBoolean(context, "PlaylistsPos");
        boolean albumsPos               = MediaRepository.getInstance().getOptionBoolean(context, "AlbumsPos");
        boolean foldersPos              = MediaRepository.getInstance().getOptionBoolean(context, "FoldersPos");
        boolean radiosPos               = MediaRepository.getInstance().getOptionBoolean(context, "RadiosPos");
        boolean recognitionPos          = MediaRepository.getInstance().getOptionBoolean(context, "RecognitionPos");
        boolean ALLAUDIOFILES           = MediaRepository.getInstance().getOptionBoolean(context, "showAllAudioFiles");

	    // Emptied before rebuilding so the keys restart at 0 and stay equal to adapter positions.
	    items.clear();

        // Post-incremented after each put, so the first header gets key 0 and the last row gets
        // key 41.
        int key = 0;
        String title = context.getResources().getString(R.string.Songs_managment);
        MenuItem2 item = new HeaderItem(title);
        // Every row uses GSlot group 0; the section split comes from hasItem and getItemType, not
        // from the slot.
        GSlot slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.CleanRecentlistonexit);
        // The third argument is the id onSwitchToggled switches on; 0 stores "emptyrecent".
        item = new SwitchItem(title, emptyrecent, 0, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Cleandiskcacheonexit);
        item = new SwitchItem(title, emptydiskcache, 1, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Cleanmemorycacheonexit);
        item = new SwitchItem(title, emptymemorycache, 2, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getResources().getString(R.string.Sound_properties);
        item = new HeaderItem(title);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Enablemixmode);
        item = new SwitchItem(title, enablemixmode, 3, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Mixseekbar);
        // The number after the unit is the id passed to onSeekChanged; this row has id 0, which
        // has no case there and is handled by the default branch that sets the mix time.
        item = new SeekBarItem(title, mixmodevalue, 2, 30, "s", 0, LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Enableaudiovolumecontrol);
        item = new SwitchItem(title, enableaudiocontrol, 4, LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Enableaudiovolumefade);
        item = new SwitchItem(title, ENABLE_VOLUME_EFFECT, 5, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Shoutcastbuffersize);
        // Id 1 maps to case 1 in onSeekChanged, which sends the value to SetFifoTime and stores
        // "fifosizevalue".
        item = new SeekBarItem(title, fifosizevalue, 3, 30, "s", 1,  LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Shoutcastrecordpath);
        // Lands at key 10, the position setRecordPath reads back; its id 0 makes onDetailClick
        // open the recording directory.
        item = new SongItem(title, recordPath, 0);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.enableAllAudio);
        // Id 20 is the last switch case, which enables all audio files in the service and
        // refreshes the playlist fragment.
        item = new SwitchItem(title, ALLAUDIOFILES, 20, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getResources().getString(R.string.UI_properties);
        item = new HeaderItem(title);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.EnableFullscreeninterface);
        item = new SwitchItem(title, enablefullscreen, 6, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.EnableVibration);
        item = new SwitchItem(title, enablevibration, 7, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Vibeduration);
        // Id 2 maps to the vibration-duration case in onSeekChanged, which updates MediaRepository
        // before storing "vibeduration".
        item = new SeekBarItem(title, vibeduration, 10, 50, "ms", 2,  true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.artistsTab);
        item = new SwitchItem(title, artistsPos, 8, LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.plstTab);
        item = new SwitchItem(title, playlistsPos, 9,  LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.albumsTab);
        item = new SwitchItem(title, albumsPos, 10,  LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.folderLstTab);
        item = new SwitchItem(title, foldersPos, 11,  LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.radiosTab);
        item = new SwitchItem(title, radiosPos, 12,  LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.recognitionTab);
        item = new SwitchItem(title, recognitionPos, 13,  LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getResources().getString(R.string.Visual_properties);
        item = new HeaderItem(title);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.batterycontrol);
        item = new SwitchItem(title, batterylevelcontrol, 14, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.minimumBatterylevel);
        // Id 3 maps to the case in onSeekChanged that passes the level to
        // MainActivity.setMinBatteryLevel.
        item = new SeekBarItem(title, minBatterylevel, 10, 50, "%", 3,  true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.antialias);
        item = new SwitchItem(title, antialias, 15, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.DisplayFPS);
        item = new SwitchItem(title, drawFPS, 16, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.fpsvalue);
        // Id 4 maps to the case in onSeekChanged that stores "fpsValue" and forwards it to the
        // playback fragment.
        item = new SeekBarItem(title, fpsValue, 24, 60,  "fps", 4,  true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Dynamicgltextures);
        item = new SwitchItem(title, dynamictextures, 17, true);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Beatdetectionsensitivity);
        item = new SeekBarItem(title, beatsensitivity, 10, 50, "ms", 5,  LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Transitiontime);
        item = new SeekBarItem(title, transitiontime, 1, 5, "s", 6, LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.Scenetime);
        item = new SeekBarItem(title, scenetime, 10, 240, "s", 7, LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getResources().getString(R.string.Infos);
        item = new HeaderItem(title);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.activateSleepMode);
        item = new SwitchItem(title, activatesleepmode, 18, LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.sleepmode);
        // Id 8 maps to the sleep case in onSeekChanged, which multiplies the minutes by 60 for the
        // service, for example 30 becomes 1800.
        item = new SeekBarItem(title, sleepMinutes, 30, 600, "min", 8,   LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.activateheadPlugMode);
        item = new SwitchItem(title, headPlugDetectRunning, 19, LiquidApplication.debugEnabled);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.EmptyThumbslist);
        // TextItem ids 0, 1 and 2 line up with the cases in onAction: media refresh, last-played
        // reset and showcase reset.
        item = new TextItem(title, 0);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.EmptyFavouritelist);
        item = new TextItem(title, 1);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.IP);
        // Id 1 is handled by neither onHeaderClick nor onDetailClick, which only react to id 0.
        item = new CoverItem(title, context.getString(R.string.noIP), MediaRepository.getInstance().themeManager.headerBitmap, 1);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.resetshowcase);
        item = new TextItem(title, 2);
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.version);
        item = new LinkItem(title, "2.85");
        slot = new GSlot(0, item);
        items.put(key++, slot);

        title = context.getString(R.string.mailUs);
        // Id 0 makes onHeaderClick open the feedback email chooser.
        item = new ImageItem(title, MediaRepository.getInstance().themeManager.mailIcon, 0);
        slot = new GSlot(0, item);
        items.put(key++, slot);
	}

    /**
     * The view type comes from the row's own MenuItem2.getType, so onCreateViewHolder and
     * onBindViewHolder must agree on the meaning of each number.
     */
    @Override
    public int getItemViewType(int position) {
        GSlot val = items.get(position);
        if (val != null)
            return val.getValue().getType();

        // A position with no row falls back to type 0, the section-header layout.
        return 0;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link RecyclerView.ViewHolder} to reflect the item at the given
     * position.
     * <p/>
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p/>
     * Override {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read through the superclass's getItemAt rather than the map.
        final GSlot mi = getItem(position);
        // Each case casts the holder to the class onCreateViewHolder made for that type, so the
        // two switches must stay in step. A type outside 0 to 6 gets a DetailViewHolder there but
        // is not bound here.
        switch (getItemViewType(position)) {
            case 0:
                ((SectionHeaderViewHolder) holder).bind(mi);
                break;
            case 1:
                ((SwitchViewHolder) holder).bind(mi, position);
                break;
            case 2:
                ((SeekBarViewHolder) holder).bind(mi, position);
                break;
            case 3:
                ((ActionHeaderViewHolder) holder).bind(mi, position);
                break;
            case 4:
                ((DetailViewHolder) holder).bind(mi, position);
                break;
            case 5:
                ((TextPairViewHolder) holder).bind(mi);
                break;
            case 6:
                ((HeaderViewHolder) holder).bind(mi, position);
        }
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     * <p/>
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items of
     * the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p/>
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)}. Since it will be re-used to display
     * different
     * items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter is passed as the listener for every holder that reports user input;
        // SeekBarViewHolder receives it twice, covering both its action and tracking callbacks.
        switch (viewType) {
            case 3:
                return new ActionHeaderViewHolder(inflater.inflate(R.layout.button2optionsitem, parent, false), this);
            case 0:
                return new SectionHeaderViewHolder(inflater.inflate(R.layout.titleoptionsitem, parent, false));
            case 1:
                return new SwitchViewHolder(inflater.inflate(R.layout.switcheroptionsitem, parent, false), this);
            case 2:
                return new SeekBarViewHolder(inflater.inflate(R.layout.seekbaroptionsitem, parent, false), this, this);
            case 4:
                return new DetailViewHolder(inflater.inflate(R.layout.infooptionsitem, parent, false), this);
            case 6:
                return new HeaderViewHolder(inflater.inflate(R.layout.imageoptionsitem, parent, false), this);
            case 5:
                return new TextPairViewHolder(inflater.inflate(R.layout.textoptionsitem, parent, false));
            // Unknown types fall back to the detail row layout so creation never returns null.
            default:
                return new DetailViewHolder(inflater.inflate(R.layout.infooptionsitem, parent, false), this);
        }

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {

        // Empties the rows when the list lets go of the adapter. onAttachedToRecyclerView does
        // nothing and loadSettings only runs from the constructor, so a reattached instance shows
        // no rows.
        clearItems();
    }

    @Override
    public List<GSlot> getItems() {

        // Returns a fresh list in ascending key order, so index i holds the row at key i and
        // callers cannot change the map through it.
        return new ArrayList<>(items.values());
    }

    /**
     * Delegates to the superclass, which resolves the position against the section data.
     */
    public GSlot getItem(int position) {
        return super.getItemAt(position);
    }

    @Override
    public int getItemCount() {
		// Counts only rows still in the map, which is 42 after loading and 0 after detach.
		return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

    }

    // Positions of the section headers.
    @Override
    public boolean hasItem(int position){
        // Header keys follow from loadSettings: 1 plus 3 rows gives 4, 4 plus 8 gives 12, 12 plus
        // 10 gives 22, 22 plus 10 gives 32.
        return position == 0 || position == 4 || position == 12 || position == 22 || position == 32;
    }

    // Header position of the section that holds the given position.
    @Override
    public int getItemType(int position) {
        // Each threshold is the next header's position, for example position 7 fails the first
        // test and passes the second, so it returns 4, and position 35 passes none and returns 32.
        if (position < 4)
            return 0;
        if (position < 12)
            return 4;
        if (position < 22)
            return 12;
        if (position < 32)
            return 22;

        return 32;
    }

    /**
     * Only id 0, the recording path row, acts, and it opens the current recordPath. Every click
     * vibrates first, whatever the id.
     */
    @Override
    public void onDetailClick(int position, int item) {

        MediaRepository.getInstance().vibrate();
        if (item == 0) {
            ((MainActivity)context).playbackFragment.showDirectory(recordPath);
        }

    }

    /**
     * Vibrates on every click, and only id 0, the mail row, goes on to open the email chooser.
     */
    @Override
    public void onHeaderClick(int position, int item) {
        MediaRepository.getInstance().vibrate();
        if (item == 0){
            sendFeedbackEmail();
        }
    }

    /**
     * Opens an email composer through the system chooser rather than sending anything itself.
     */
    public void sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto URI limits matching apps to email handlers. Each part is
        // passed through Uri.encode so spaces and reserved characters in the subject and body are
        // percent-encoded and do not break the query string.
        Intent intent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:"
                        + Uri.encode("feedback@mail.example")
                        + "?subject="
                        + Uri.encode("MelnoTec")
                        + "&body="
                        + Uri.encode("write something")));

        // Wrapping in createChooser shows the picker with the localized title each time instead of
        // using a default app.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.settings_email_chooser)));
    }

    /**
     * Sets the TextView from the row's HeaderItem text. A row at that position that is not a
     * HeaderItem throws ClassCastException on the cast.
     */
    @Override
    public void bindText(TextView t, int position) {
        final GSlot mi = getItem(position);
        HeaderItem item = (HeaderItem) mi.getValue();
        t.setText(item.text);
    }

    /**
     * The row at the given key gets its checked flag updated first, so a later rebind shows the
     * new state. Then, per switch id, the handler calls the matching MainActivity, fragment or
     * service method and stores the state as 1 or 0 with setLongOption.
     */
    @Override
    public void onSwitchToggled(int positions, boolean state, int item) {
        // A position with no row, for example after onDetachedFromRecyclerView cleared the map,
        // ends the call before any option is written.
        final GSlot mi = items.get(positions);
        if (mi == null)
            return;

        SwitchItem switchItem = (SwitchItem) mi.getValue();
        switchItem.checked = state;
        mi.setValue(switchItem);
        items.put(positions, mi);
        MediaRepository.getInstance().vibrate();
            // The id comes from the SwitchItem built in loadSettings, not from the position, so
            // reordering rows does not change which option a switch controls.
            switch (item) {
                case 0:
                    MediaRepository.getInstance().setLongOption(
                                context,
                                "emptyrecent",
                                (state) ? 1 : 0);
                    break;
                case 1:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "emptydiskcache",
                            (state) ? 1 : 0);
                    break;
                case 2:
                    MediaRepository.getInstance().setLongOption(
                                context,
                                "emptymemorycache",
                                (state) ? 1: 0);

                    break;
                case 3:
                    try {
                        // The service call comes first, so when it throws RemoteException the
                        // catch skips setLongOption and the stored option keeps its old value.
                        MainActivity.playbackService.enableMixMode(state);
                        MediaRepository.getInstance().setLongOption(
                                context,
                                "enablemixmode",
                                (state) ? 1 : 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Without debugEnabled this branch neither calls the service nor stores the
                    // option, so only the row's checked flag changes.
                    if (LiquidApplication.debugEnabled)
                        try{
                            MainActivity.playbackService.enableNormalizeMode(state);
                            MediaRepository.getInstance().setLongOption(
                                    context,
                                    "enableaudiocontrol",
                                    (state) ? 1 : 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    break;
                case 5:
                    if (LiquidApplication.debugEnabled)
                        try {
                            MainActivity.playbackService.enableVolumeFadeEffect(state);
                            MediaRepository.getInstance().setLongOption(
                                    context,
                                    "enableVolumeFade",
                                    (state) ? 1 : 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    break;
                // Applies fullscreen on MainActivity at once, then stores it so the next launch
                // reads the same state.
                case 6:
                    ((MainActivity)context).applyFullScreen(state);
                    MediaRepository.getInstance().setLongOption(
                                context,
                                "enablefullscreen",
                                (state) ? 1 : 0);

                    break;
                case 7:
                    MediaRepository.getInstance().setLongOption(
                                context,
                                "enablevibration",
                                (state) ? 1 : 0);
                    // Stored first, then passed to MediaRepository so later vibrate calls follow
                    // the new setting.
                    MediaRepository.getInstance().setVibrationEnabled(state);
                    break;
                case 8:
                    // Ids 8 to 13 each store one tab flag and then call reloadPlaylists, so the
                    // tabs are rebuilt from the updated options.
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "ArtistsPos",
                            (state) ? 1 : 0);
                    reloadPlaylists();
                    break;
                case 9:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "PlaylistsPos",
                            (state) ? 1 : 0);
                    reloadPlaylists();
                    break;
                case 10:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "AlbumsPos",
                            (state) ? 1 : 0);
                    reloadPlaylists();
                    break;
                case 11:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "FoldersPos",
                            (state) ? 1 : 0);
                    reloadPlaylists();
                    break;
                case 12:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "RadiosPos",
                            (state) ? 1 : 0);
                    reloadPlaylists();
                    break;
                case 13:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "RecognitionPos",
                            (state) ? 1 : 0);
                    reloadPlaylists();
                    break;
                // Battery control is applied on MainActivity before the option is stored.
                case 14:
                    ((MainActivity)context).setBatteryControlEnabled(state);
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "Batterylevelcontrol",
                            (state ? 1 : 0));
                    break;
                case 15:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "antialias",
                            (state ? 1 : 0));
                    // The GL and cover fragments may not exist, so each is checked for null and
                    // only the existing ones receive the change; the option is stored before
                    // either.
                    GLFragment fg = ((MainActivity)context).playbackFragment.getGlFragment();
                    if (fg != null)
                        fg.enableAntialias(state);
                    AbstractCoverFragment bfg = ((MainActivity)context).playbackFragment.getCoverFragment();
                    if (bfg != null)
                        bfg.enableAntialias(state);

                    break;
                case 16:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "drawFPS",
                            (state ? 1 : 0));
                    GLFragment gfg = ((MainActivity)context).playbackFragment.getGlFragment();
                    if (gfg != null)
                        gfg.showFPS(state);
                    AbstractCoverFragment abgfg = ((MainActivity)context).playbackFragment.getCoverFragment();
                    if (abgfg != null)
                        abgfg.showFPS(state);
                    break;
                case 17:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "dynamictextures",
                            (state ? 1 : 0));
                    GLFragment tfg = ((MainActivity)context).playbackFragment.getGlFragment();
                    if (tfg != null)
                        tfg.dynamicUpdateTextures(state);
                    AbstractCoverFragment tbfg = ((MainActivity)context).playbackFragment.getCoverFragment();
                    if (tbfg != null)
                        tbfg.dynamicUpdateTextures(state);
                    break;
                case 18:
                    // When enabling, the sleep time is sent in seconds before activation, for
                    // example 60 minutes becomes 3600; disabling skips setSleepTime and only
                    // deactivates.
                    if (LiquidApplication.debugEnabled)
                        try {
                            if (state)
                                MainActivity.playbackService.setSleepTime(sleepMinutes * 60);

                            MainActivity.playbackService.activateSleepMode(state);
                            MediaRepository.getInstance().setLongOption(
                                    context,
                                    "activatesleepmode",
                                    (state ? 1 : 0));
                        }catch (RemoteException e){
                            e.printStackTrace();}
                    break;
                case 19:
                    if (LiquidApplication.debugEnabled) {
                        MediaRepository.getInstance().setLongOption(
                                context,
                                "HeadPhoneDetector",
                                (state ? 1 : 0));
                        // Besides the "HeadPhoneDetector" option, the state is written as
                        // "serviceEnabled" in the PreferencesHelper preferences, which apply saves
                        // asynchronously.
                        SharedPreferences.Editor editor = PreferencesHelper.getPreferences(context).edit();
                        editor.putBoolean("serviceEnabled", state);
                        editor.apply();
                        // Turned off, the running service stops itself on the preference change.
                        if (state)
                            context.startService(new Intent(context, HeadPhoneDetectorService.class));
                    }
                    break;
                case 20:
                    try {
                        // A RemoteException here skips both the stored option and the playlist
                        // refresh.
                        MainActivity.playbackService.enableAllAudio(state);
                        MediaRepository.getInstance().setLongOption(
                                context,
                                "showAllAudioFiles",
                                (state ? 1 : 0));
                        ((MainActivity) context).refreshPlaylistFragment();
                    }catch (RemoteException r){r.printStackTrace();}
                    break;
            }

    }

    /**
     * Mirrors onSwitchToggled for seek bars: the row's progress is set, the device vibrates, and
     * the id chosen in loadSettings picks which component receives the value and which option
     * stores it.
     */
    @Override
    public void onSeekChanged(int positions, int seekValue, int item) {
        final GSlot mi = items.get(positions);
        if (mi == null)
            return;

        // The row is a SeekBarItem despite the local's name; a row of another type at that
        // position throws ClassCastException.
        SeekBarItem switchItem = (SeekBarItem) mi.getValue();

        // Stored on the model so a rebound row shows the dragged value.
        switchItem.progress = seekValue;
        mi.setValue(switchItem);
        items.put(positions, mi);
        // Vibrates on every change; the sleep case calls vibrate a second time after storing.
        MediaRepository.getInstance().vibrate();
    	   switch (item)
    	    {
    	    	case 1:
                 	try {
                         // Any exception from the service, not only RemoteException, is caught,
                         // and it skips storing "fifosizevalue".
                         MainActivity.playbackService.SetFifoTime(seekValue);
                         MediaRepository.getInstance().setLongOption(
                                         context,
                                         "fifosizevalue",
                                         seekValue);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
    	    		break;
                case 2:
                    // MediaRepository is updated before storing, so the new length applies to the
                    // next vibration.
                    MediaRepository.getInstance().setVibrateDuration(seekValue);
                    MediaRepository.getInstance().setLongOption(
                                context,
                                "vibeduration",
                                seekValue);
                    break;
                // Passed to MainActivity first so battery checks use the new level, then stored.
                case 3:
                    ((MainActivity)context).setMinBatteryLevel(seekValue);
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "minimumBatterylevel",
                            seekValue);
                    break;
                case 4:
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "fpsValue",
                            seekValue);
                    ((MainActivity)context).playbackFragment.setFpsValue(seekValue);

                    break;
                case 5:
                    // Beat sensitivity, transition time and scene time each go to whichever of the
                    // GL and cover fragments exist, then are stored.
                    GLFragment fg = ((MainActivity)context).playbackFragment.getGlFragment();
                    if (fg != null)
                        fg.updateBeatSensitivity(seekValue);
                    AbstractCoverFragment bfg = ((MainActivity)context).playbackFragment.getCoverFragment();
                    if (bfg != null)
                        bfg.updateBeatSensitivity(seekValue);
                    MediaRepository.getInstance().setLongOption(context,
                            "beatsensitivity",
                            seekValue);
                    break;
                case 6:
                    GLFragment tfg = ((MainActivity)context).playbackFragment.getGlFragment();
                    if (tfg != null)
                        tfg.SetTransitionTime(seekValue);
                    AbstractCoverFragment tbfg = ((MainActivity)context).playbackFragment.getCoverFragment();
                    if (tbfg != null)
                        tbfg.SetTransitionTime(seekValue);
                    MediaRepository.getInstance().setLongOption(context,
                                "transitiontime",
                                seekValue);
                    break;
                case 7:
                    GLFragment gfg = ((MainActivity)context).playbackFragment.getGlFragment();
                    if (gfg != null)
                        gfg.setNewSceneTime(seekValue);
                    AbstractCoverFragment bfgf = ((MainActivity)context).playbackFragment.getCoverFragment();
                    if (bfgf != null)
                        bfgf.setNewSceneTime(seekValue);
                    MediaRepository.getInstance().setLongOption(
                            context,
                            "Scenetime",
                            seekValue);
                    break;
                case 8:
                    try {
                        // The field is updated before the service call, so the sleep switch uses
                        // the new minutes even if the call throws.
                        sleepMinutes = seekValue;
                        // Minutes become seconds here, for example 90 becomes 5400.
                        MainActivity.playbackService.setSleepTime(sleepMinutes * 60);
                        MediaRepository.getInstance().setLongOption(
                                context,
                                "sleepmode",
                                seekValue);
                        MediaRepository.getInstance().vibrate();
                    }catch (RemoteException e){e.printStackTrace();}
                    break;
                // Catches id 0, the mix seek bar, and any other id without a case. The value is
                // taken as seconds and sent in milliseconds, for example 5 becomes 5000, then
                // stored unscaled as "mixmodevalue".
                default:
                    try {
                        MainActivity.playbackService.setMixTime(seekValue * 1000);
                        MediaRepository.getInstance().setLongOption(
                                context,
                                "mixmodevalue",
                                seekValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    /**
     * Unlocks the options fragment when a seek-bar drag ends, pairing with onTrackingStarted.
     */
    @Override
    public void onTrackingStopped() {
        ((MainActivity)context).playbackFragment.getOptionsFragment().setLocked(false);
    }

    /**
     * Locks the options fragment while a seek bar is dragged; onTrackingStopped releases it.
     */
    @Override
    public void onTrackingStarted() {
        ((MainActivity)context).playbackFragment.getOptionsFragment().setLocked(true);

    }

    /**
     * Called through the seek-bar tracking listener and only shows the dialog from
     * MediaRepository.
     */
    @Override
    public void onTimeout() {
        MediaRepository.getInstance().showGoProDialog(context);

    }

    /**
     * Vibrates, then runs the action picked by the row's id. Id 0 refreshes the media store,
     * clears and re-precaches images, then refreshes the songs list and the cover; the others
     * reset the last-played list or the showcases. Ids without a case do nothing after vibrating.
     */
    @Override
    public void onAction(int position, int item) {

        MediaRepository.getInstance().vibrate();
        switch (item) {
            // The image cache is cleared before the precache task starts, so precaching rebuilds
            // it from the refreshed media store, and the songs list and cover are refreshed last.
            case 0:
                ((MainActivity)context).refreshMediaStore();
                MediaRepository.getInstance().themeManager.clearGlideMemory(context);
                MediaRepository.getInstance().themeManager.runPrecacheTask(context);
                ((MainActivity)context).playbackFragment.getSongsFragment().refresh();
                ((MainActivity) context).updateCoverBitmap();
                break;
            case 1:
                ((MainActivity) context).resetLastPlayedList();
                break;
            case 2:
                ((MainActivity) context).resetShowcases();
                break;
        }
    }

    /**
     * Takes a directory chosen elsewhere and applies it in order: field, service, stored option,
     * then the row at key 10. A null argument throws NullPointerException at getAbsolutePath
     * before any state changes.
     */
    public void setRecordPath(File recordpath){
        recordPath = recordpath.getAbsolutePath();
        // A RemoteException is printed and the method carries on, so the option and the row still
        // change even when the service kept the old path.
        try {  MainActivity.playbackService.SetSavePath(recordPath);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Same absolute path as the field, computed again for the stored option and the row text.
        String title = recordpath.getAbsolutePath();
        MediaRepository.getInstance().setTextOption(
                context,
                "recordpath",
                title);

        // Key 10 is the SongItem added for the recording path in loadSettings; if rows before it
        // change, this key must change too.
        GSlot mi = items.get(10);
        if (mi == null)
            return;

        // The path goes into the SongItem's album field.
        SongItem songItem = (SongItem) mi.getValue();

        songItem.album = title;
        mi.setValue(songItem);
        items.put(10, mi);
        // Rebinds every row rather than just key 10.
        notifyDataSetChanged();
    }


}
