/*
 * Builds and maintains the app's SQLite database. On first creation it makes the options, recent,
 * favourite, song statistics, recognition, tag and scene tables. Each time a connection opens it
 * seeds default options, equalizer presets and scene rows, and unique constraints decide whether
 * an existing row is kept or replaced. Upgrades check each version threshold in turn, so a
 * database at any older version gets only the steps it has not had. One static connection, opened
 * by getDatabase and released by close, is shared by every instance, and the reset methods rebuild
 * single tables on it.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.melnotec.R;

import java.io.File;

public class LiquidDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * onUpgrade has steps for versions 3 through 7; raising this number needs a matching step
	 * there.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String DATABASE_NAME = "Liquidtrixx.db";
	/**
	 * Static, so it outlives any one helper instance; getDatabase sets it and close clears it.
	 */
	private static SQLiteDatabase sharedDatabase;
	/**
	 * Used to read string resources and to build the private directory path for scene images.
	 */
	private final Context context;


	public LiquidDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}


	@Override
	public void close() {
		super.close();
		// After the helper's own connection closes, the shared one is also closed and nulled, so
		// the next getDatabase call opens a fresh connection.
		if (sharedDatabase != null) {
			sharedDatabase.close();
			sharedDatabase = null;
		}
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// No eqpresets table is made here; onOpen builds it, and it runs after onCreate.
		createOptionsTable(db);
		createRecentListTable(db);
		createFavouriteListTable(db);
		createSongsStatsTable(db);
		createRecognitionTable(db);
		createLiquidTagTable(db);
		createSceneTables(db);
	}


	@Override
	public void onOpen(SQLiteDatabase db) {
		// Runs on every open, so each insert must tolerate existing rows: options are ignored on a
		// duplicate typename, eqpresets is rebuilt, scene models are replaced and manager rows are
		// ignored.
		insertDefaultOptions(db);
		createEqPresetsTable(db);
		insertEqPresets(db);
		// The model count (11) is passed as the number of manager rows, so both tables hold
		// sceneIDs 0 to 10.
		insertSceneManagerRows(db, insertSceneModels(db));
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Records that the scene tables were already rebuilt in this pass. From 4 to 7, step 5
		// builds them and steps 6 and 7 skip it; from 5 to 7, step 6 builds them; from 6 to 7,
		// step 7 does.
		boolean flag=false;
		if (newVersion >= 3 && oldVersion < 3) {
			// Dropping before re-creating discards existing favourites, since the create uses IF
			// NOT EXISTS.
			db.execSQL("DROP TABLE IF EXISTS favouritelist;");
			createFavouriteListTable(db);
		}
		if (newVersion >= 4 && oldVersion < 4) {
			createRecognitionTable(db);
		}
		if (newVersion >= 5 && oldVersion < 5) {
			createLiquidTagTable(db);
			createSceneTables(db);
			flag=true;
		}
		if (newVersion >= 6 && oldVersion < 6) {
			if(!flag) {
				createSceneTables(db);
			}
			try {
				// SQLite refuses to add a column that already exists; the catch lets the upgrade
				// go on.
				db.execSQL("ALTER TABLE songsstats ADD keynameIndex INTEGER DEFAULT NULL;");
				db.execSQL("ALTER TABLE songsstats ADD danceability FLOAT DEFAULT NULL;");
				db.execSQL("ALTER TABLE songsstats ADD audioanalysisTime INTEGER DEFAULT NULL;");
			}
			catch(Exception e)
			{
				// columns may already exist
			}
			flag=true;
		}
		if (newVersion >= 7 && oldVersion < 7) {
			if(!flag) {
				createSceneTables(db);
			}
		}
	}


	private void createLiquidTagTable(SQLiteDatabase db) {
		// Dropping first clears all tag rows; within the table, a second row for the same songid
		// replaces the first.
		db.execSQL("DROP TABLE IF EXISTS liquidtag");
		db.execSQL("CREATE TABLE liquidtag ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "songid INTEGER," + "title VARCHAR,"
				+ "artistid INTEGER," + "albumid INTEGER,"
				+ "YEAR INTEGER,"
				+ "coverart VARCHAR," + "artistart VARCHAR,"
				+ "DATE_MODIFIED INTEGER,"
				+ "UNIQUE(songid) ON CONFLICT REPLACE);");
	}


	private void createEqPresetsTable(SQLiteDatabase db) {
		// Because onOpen calls this each time, the table afterwards holds only the rows
		// insertEqPresets adds.
		db.execSQL("DROP TABLE IF EXISTS eqpresets");
		db.execSQL("CREATE TABLE eqpresets ("
				+ "	_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "presetName VARCHAR," + "band1 INTEGER DEFAULT 0,"
				+ "band2 INTEGER DEFAULT 0," + "band3 INTEGER DEFAULT 0,"
				+ "band4 INTEGER DEFAULT 0," + "band5 INTEGER DEFAULT 0,"
				+ "UNIQUE(presetName) ON CONFLICT REPLACE);");
	}


	private void createFavouriteListTable(SQLiteDatabase db) {
		// A repeated mediaID and urlID pair is ignored, so the first stored row is kept.
		db.execSQL("CREATE TABLE IF NOT EXISTS favouritelist ("
				+ "	_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type INTEGER,"
				+ "mediaID VARCHAR,"
				+ "urlID VARCHAR,"
				+ "Name VARCHAR,"
				+ "UrlPic VARCHAR,"
				+ "UNIQUE(mediaID,urlID) ON CONFLICT IGNORE);");
	}


	private void createOptionsTable(SQLiteDatabase db) {
		// The unique typename with IGNORE keeps stored values when insertDefaultOptions runs again
		// on later opens.
		db.execSQL("CREATE TABLE IF NOT EXISTS options ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "typename VARCHAR NOT NULL,"
				+ "value INTEGER DEFAULT NULL,"
				+ "valueT VARCHAR DEFAULT NULL,"
				+ "UNIQUE(typename) ON CONFLICT IGNORE);");
	}


	private void createRecentListTable(SQLiteDatabase db) {
		// A mediaID already in the list is ignored rather than moved or duplicated.
		db.execSQL("CREATE TABLE IF NOT EXISTS recentlist ("
				+ "	_id INTEGER PRIMARY KEY AUTOINCREMENT," + "pos INTEGER,"
				+ "mediaID VARCHAR," + "TITLE VARCHAR," + "ARTIST VARCHAR,"
				+ "status INTEGER," + "UNIQUE(mediaID) ON CONFLICT IGNORE);");
	}


	private void createRecognitionTable(SQLiteDatabase db) {
		// The same title, album, artist and album URL combination is stored only once.
		db.execSQL("CREATE TABLE IF NOT EXISTS recognition ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " Title VARCHAR,"
				+ " Album VARCHAR,"
				+ " Artist VARCHAR,"
				+ " ALBUMURL VARCHAR DEFAULT NULL,"
				+ " UNIQUE(Title,Album,Artist,ALBUMURL) ON CONFLICT IGNORE);");
	}

	/**
	 * erzeugt zwei Tabellen sceneManager und sceneModels; die Spalte
	 * requireGLES3 bestimmt, ob die Szene OpenGL ES 3 benötigt.
	 */
	private void createSceneTables(SQLiteDatabase db) {
		// sceneManager refers to sceneModels, so it is dropped first.
		db.execSQL("DROP TABLE IF EXISTS sceneManager");
		db.execSQL("DROP TABLE IF EXISTS sceneModels");
		db.execSQL("CREATE TABLE sceneModels ("
				+ "	_id INTEGER PRIMARY KEY AUTOINCREMENT," + "sceneID INTEGER,"
				+ "sceneTitle VARCHAR," + "sceneDescription VARCHAR,"
				+ "sceneImagePath VARCHAR," + "scenePro INTEGER,"
				+ "UNIQUE(sceneID) ON CONFLICT REPLACE);");
		// The unique sceneID with IGNORE lets the rows inserted on each open leave an existing
		// active flag untouched.
		db.execSQL("CREATE TABLE  sceneManager ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT," + "sceneID INTEGER,"
				+ "active INTEGER," + "requireGLES3 INTEGER,"
				+ "FOREIGN KEY (sceneID) REFERENCES sceneModels(sceneID),"
				+ "UNIQUE(sceneID) ON CONFLICT IGNORE);");
	}


	private void createSongsStatsTable(SQLiteDatabase db) {
		// With REPLACE, inserting an existing mediaID deletes the old row, so any column not given
		// falls back to its default.
		db.execSQL("CREATE TABLE IF NOT EXISTS songsstats ("
				+ "	_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "mediaID VARCHAR," + "keynameIndex INTEGER DEFAULT NULL,"
				+ "counter INTEGER DEFAULT NULL," +
                "songtempo FLOAT DEFAULT NULL,"
                + "danceability FLOAT DEFAULT NULL,"
				+ "audioanalysisTime INTEGER DEFAULT NULL,"
				+ "echonestTitle VARCHAR DEFAULT NULL,"
				+ "echonestArtist VARCHAR DEFAULT NULL,"
				+ "rating INTEGER DEFAULT NULL,"
				+ "echonested INTEGER DEFAULT 0," + "lastfm INTEGER DEFAULT 0,"
				+ "lyricspath VARCHAR DEFAULT NULL,"
				+ "infopath VARCHAR DEFAULT NULL,"
				+ "lastfmImagePath VARCHAR DEFAULT NULL,"
				+ "UNIQUE(mediaID) ON CONFLICT REPLACE);");
	}


	private void insertDefaultOptions(SQLiteDatabase db) {
		// Its absolute path becomes the default recordpath option.
		final File musicFolder = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		// Builds e.g. INSERT INTO options (typename,value)  VALUES ('emptyrecent',0); a duplicate
		// typename is ignored.
		db.execSQL(prepareStringFormat("typename", "value", "emptyrecent", 0));
		db.execSQL(prepareStringFormat("typename", "value", "emptydiskcache", 0));
		db.execSQL(prepareStringFormat("typename", "value", "emptymemorycache", 0));
		db.execSQL(prepareStringFormat("typename", "value", "preloadthumbs", 1));
		db.execSQL(prepareStringFormat("typename", "value", "lastplayedID", -1));
		db.execSQL(prepareStringFormat("typename", "value", "lastplayedList", 0));
		// Text options are written directly, since the helper always puts an unquoted integer as
		// the second value.
		db.execSQL("INSERT INTO options (typename,valueT) VALUES ('lastplayedRadio','')");
		db.execSQL("INSERT INTO options (typename,valueT) VALUES ('lastplayedRadioName','')");
		db.execSQL("INSERT INTO options (typename,valueT) VALUES ('lastplayedRadioUrl','')");
		db.execSQL("INSERT INTO options (typename,valueT) VALUES ('lastplayedCloudUrl','')");
		db.execSQL(prepareStringFormat("typename", "value", "laststreamtype", 1));
		db.execSQL(prepareStringFormat("typename", "value", "enablemixmode", 1));
		db.execSQL(prepareStringFormat("typename", "value", "mixmodevalue", 20));
		db.execSQL(prepareStringFormat("typename", "value", "fifosizevalue", 10));
		db.execSQL(prepareStringFormat("typename", "value", "danceTimeValue", 60));
		db.execSQL(prepareStringFormat("typename", "value", "enableaudiocontrol", 0));
		db.execSQL(prepareStringFormat("typename", "value", "minimumBatterylevel", 20));
		db.execSQL(prepareStringFormat("typename", "value", "Batterylevelcontrol", 1));
		db.execSQL(prepareStringFormat("typename", "value", "lasttype", 0));
		db.execSQL(prepareStringFormat("typename", "value", "drawFPS", 1));
		db.execSQL(prepareStringFormat("typename", "value", "fpsValue", 40));
		db.execSQL(prepareStringFormat("typename", "value", "antialias", 0));
		db.execSQL("INSERT INTO options (typename,valueT) VALUES ('recordpath','" + musicFolder.getAbsolutePath() + "')");
		// Because of IGNORE, this holds the time of the first open, not of later starts.
		db.execSQL("INSERT INTO options (typename,valueT) VALUES ('laststarted','" + System.currentTimeMillis() + "')");
		db.execSQL(prepareStringFormat("typename", "value", "enablefullscreen", 1));
		db.execSQL(prepareStringFormat("typename", "value", "enablevibration", 1));
		db.execSQL(prepareStringFormat("typename", "value", "vibeduration", 20));
		db.execSQL(prepareStringFormat("typename", "value", "dynamictextures", 1));
		db.execSQL(prepareStringFormat("typename", "value", "beatsensitivity", 20));
		db.execSQL(prepareStringFormat("typename", "value", "transitiontime", 1));
		db.execSQL(prepareStringFormat("typename", "value", "Scenetime", 30));
		db.execSQL(prepareStringFormat("typename", "value", "activatesleepmode", 0));
		db.execSQL(prepareStringFormat("typename", "value", "sleepmode", 60));
		if (!LiquidApplication.debugEnabled) {
			// Here the integer 0 goes into the text column valueT, and only when debugging is off.
			db.execSQL(prepareStringFormat("typename", "valueT", "lastsaveddate", 0));
			db.execSQL(prepareStringFormat("typename", "valueT", "recordtime", 0));
		}
		db.execSQL(prepareStringFormat("typename", "value", "Shuffle", 0));
		db.execSQL(prepareStringFormat("typename", "value", "Repeat", 0));
		db.execSQL(prepareStringFormat("typename", "value", "RecentPos", 1));
		db.execSQL(prepareStringFormat("typename", "value", "AllsongsPos", 1));
		db.execSQL(prepareStringFormat("typename", "value", "ArtistsPos", 1));
		db.execSQL(prepareStringFormat("typename", "value", "PlaylistsPos", 1));
		db.execSQL(prepareStringFormat("typename", "value", "AlbumsPos", 1));
		db.execSQL(prepareStringFormat("typename", "value", "FoldersPos", 1));
		db.execSQL(prepareStringFormat("typename", "value", "RadiosPos", 1));
		db.execSQL(prepareStringFormat("typename", "value", "RecognitionPos", 1));
		db.execSQL(prepareStringFormat("typename", "value", "HeadPhoneDetector", 0));
		db.execSQL(prepareStringFormat("typename", "value", "danceabilityProcessed", 0));
		db.execSQL(prepareStringFormat("typename", "value", "enableVolumeFade", 0));
		db.execSQL(prepareStringFormat("typename", "value", "showAllAudioFiles", 0));
	}


	private void insertEqPresets(SQLiteDatabase db) {
		// Parallel to presets: presetNames[i] names the row presets[i].
		int[] presetNames = { R.string.Normal, R.string.Classical,
				R.string.Dance, R.string.Flat, R.string.Folk, R.string.Metal,
				R.string.HipHop, R.string.Jazz, R.string.Pop, R.string.Rock };
		// Each inner array has five gains, one per column band1 to band5, in order.
		int[][] presets = { { 300, 0, 0, 0, 300 }, { 500, 300, -200, 400, 400 },
				{ 600, 0, 200, -200, 100 }, { 0, 0, 0, 0, 0 },
				{ 200, 0, 0, 200, -100 }, { 400, 100, 900, 300, 0 },
				{ 500, 300, 0, 100, 300 }, { 400, 200, -200, 200, 500 },
				{ -100, 200, 500, 100, -200 }, { 500, 300, -100, 300, 500 }, };
		String[] fieldNames = { "band1", "band2", "band3", "band4", "band5" };
		ContentValues cv = new ContentValues();
		for (int i = 0; i < presetNames.length; i++) {
			cv.clear();
			cv.put("presetName",
					context.getResources().getString(presetNames[i]));
			for (int j = 0; j < fieldNames.length; j++)
				cv.put(fieldNames[j], presets[i][j]);
			db.insertWithOnConflict("eqpresets", null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}


	private void insertSceneManagerRows(SQLiteDatabase db, int nbrs) {
		// Indexed by sceneID; only scene 10 is flagged. nbrs must not exceed its 11 entries.
		int[] Opengl3Required = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
		ContentValues cv = new ContentValues();
		for (int i = 0; i < nbrs; i++) {
			cv.clear();
			cv.put("sceneID", i);
			cv.put("active", 1);
			cv.put("requireGLES3", Opengl3Required[i]);
			// IGNORE keeps an existing row and its active value on later opens.
			db.insertWithOnConflict("sceneManager", null, cv,
					SQLiteDatabase.CONFLICT_IGNORE);
		}
	}


	private int insertSceneModels(SQLiteDatabase db) {
		// Image paths point into a sceneShot folder under the app's private directory; the files
		// are not checked here.
		final String scenePath = context.getDir("", Context.MODE_PRIVATE)
				.getPath() + File.separator + "sceneShot" + File.separator;
		final String[] shotNames = { "plasma.webp", "cubes.webp",
				"tentacles.webp", "magma.webp", "metaball.webp",
				"colormovement.webp", "particles.webp", "rubber.webp",
				"tunnel.webp", "texturedlight.webp", "cloud.webp" };
		final int[] titles = { R.string.plasmaCubeTitle,
				R.string.lightningCubesTitle, R.string.tentcalesTitle,
				R.string.magmaballTitle, R.string.magicMetaballTitle,
				R.string.colormovementTitle, R.string.particlesInMotionTitle,
				R.string.rubberCubeTitle, R.string.morphingTunnelTitle,
				R.string.texturedLightTitle, R.string.cloudLightTitle };
		final int[] descriptions = { R.string.plasmaCubeDesciption,
				R.string.lightningCubesDesciption, R.string.tentcalesDesciption,
				R.string.magmaballDesciption, R.string.magicMetaballDesciption,
				R.string.colormovementDesciption,
				R.string.particlesInMotionDesciption,
				R.string.rubberCubeDesciption,
				R.string.morphingTunnelDesciption,
				R.string.texturedLightDesciption,
				R.string.cloudLightDesciption, };
		// First five scenes are 0, the other six are 1.
		final int[] scenePro = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1 };
		ContentValues cv = new ContentValues();
		// shotNames sets the count, so titles, descriptions and scenePro must have at least as
		// many entries.
		for (int i = 0; i < shotNames.length; i++) {
			cv.clear();
			cv.put("sceneID", i);
			cv.put("sceneTitle", context.getResources().getString(titles[i]));
			cv.put("sceneDescription", context.getResources().getString(descriptions[i]));
			cv.put("sceneImagePath", scenePath + shotNames[i]);
			cv.put("scenePro", scenePro[i]);
			// REPLACE refreshes title, description and path each open, e.g. after a language
			// change.
			db.insertWithOnConflict("sceneModels", null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
		// The count, 11, tells insertSceneManagerRows how many rows to add.
		return shotNames.length;
	}


	private String prepareStringFormat(String typename, String valuetype,
			String value, int valueI) {
		// value is quoted as text while valueI is put unquoted, as a number.
		return "INSERT INTO options (" + typename + "," + valuetype + ") "
				+ " VALUES ('" + value + "'," + valueI + ")";
	}


	public SQLiteDatabase getDatabase() {
		// Opens a writable connection when none exists or the last was closed, then reuses it.
		if (sharedDatabase == null || !sharedDatabase.isOpen())
			sharedDatabase = getWritableDatabase();
		return sharedDatabase;
	}


	public void resetRecentList() {
		SQLiteDatabase db = getDatabase();
		// Dropping and re-creating removes every row of the recent list.
		db.execSQL("DROP TABLE IF EXISTS recentlist;");
		createRecentListTable(db);
	}


	public void resetRecognition() {
		SQLiteDatabase db = getDatabase();
		// Same drop-and-recreate approach, clearing all recognition rows.
		db.execSQL("DROP TABLE IF EXISTS recognition;");
		createRecognitionTable(db);
	}


	void resetSceneTables() {
		SQLiteDatabase db = getDatabase();
		// Rebuilding drops both scene tables, so active flags return to 1 when the rows are
		// inserted again.
		createSceneTables(db);
		insertSceneManagerRows(db, insertSceneModels(db));
	}
}
