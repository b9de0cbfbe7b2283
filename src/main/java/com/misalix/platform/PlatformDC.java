/*
 * Keeps one shared game-wide data container, reached through static init, get and destroy, that
 * holds settings, preferences, the ad policy, the sound player, the loaders and the level tables
 * parsed from CSV. Startup runs in order: init creates the instance and stamps the start time,
 * init1 builds the background atlas loader, and init2 opens the preferences, builds settings, then
 * chooses the ad policy and loads the spinner and level data that depend on those settings. Server
 * time is tracked as a stored start time plus the platform's elapsed clock. It also offers a typed
 * key-value store, a message hub and a reusable Bundle.
 */
package com.misalix.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.entry.AdPolicy;
import com.misalix.entry.AdPolicyImpl;
import com.misalix.entry.SoundPlayer;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.WorldData;
import com.misalix.spinner.DynamicAtlasLoader;
import com.misalix.spinner.Helper;
import com.misalix.spinner.SpinnerData;
import com.misalix.spinner.SpinnerTextureLoader;
import com.misalix.spinner.TimeLevelData;
import com.misalix.spinner.UnlockOptimizer;
import com.misalix.spinner.flappy.FlappyLevelData;
import com.misalix.spinner.jump.JumpLevelData;
import com.misalix.spinner.ui.LtsData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * data container
 */
public class PlatformDC {
	
	/**
	 * Needs init2 to have run, because the sound player is created only there; afterwards get
	 * returns null until init is called again.
	 */
	public static void destroy() {
		self_.player.dispose();
		self_ = null;
	}
	
	public static PlatformDC get() {
		return self_;
	}
	
	public static void init(Platform d) {
		self_ = new PlatformDC();
		self_.platform_ = d;
		// Adds the zone's raw offset to the epoch milliseconds, so the stored start time is local
		// wall-clock time, with daylight saving left out.
		long now = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		PlatformDC d2 = get();
		if (d2 != null)
			d2.setStartServerTime(now);
	}
	
	public AdPolicy getAdPolicy() {
		return ad_;
	}

	public DynamicAtlasLoader getBackgroundLoader() {
		return backgroundLoader;
	}

	public Bundle getBundle() {
		return pBundle;
	}

	/**
	 * Adds the elapsed-clock time since setStartServerTime to the stored start. For example, a
	 * start of 1,000,000 stamped at elapsed 500 and queried at elapsed 2,500 gives 1,002,000. It
	 * returns -1 while no start has been set.
	 */
	public long getCurrentServerTime() {
		if (startServerTime < 0) {
			return -1;
		}
		long dT = PlatformUtils.queryElapsedTime() - elapsedClockTime;
		return startServerTime + dT;
	}

	public Preferences getDB() {
		return db_;
	}

	@SuppressWarnings("unchecked")
	public <T> T getData(String key, Class<T> clazz) {
		Object v = data_map.get(key);
		if (v == null) {
			return null;
		}
		// The same runtime-class check as Bundle.get applies; a key stored with a null value also
		// returns null.
		if (clazz.isAssignableFrom(v.getClass())) {
			return (T) v;
		}
		throw new IllegalArgumentException("bad type for " + clazz);
	}

	public List<FlappyLevelData> getFlappyLevelDataList() {
		return flappyLevelDataList;
	}

	public Hub<Bundle> getHub() {
		return hub;
	}

	public List<LtsData> getLTS() {
		return ltsDataArray;
	}

	public List<JumpLevelData> getLavaLevelDataList() {
		return lavaLevelDataList;
	}
	
	public SoundPlayer getPlayer() {
		return player;
	}
	
	public Settings getSettings() {
		return this.settings;
	}

	/**
	 * Parsed once and cached; the first call needs the atlas "ui.atlas" to be available through
	 * Utils.load_get.
	 */
	public SkeletonData getSkeletonDataCoins() {
		if (skeletonData_coins != null) {
			return skeletonData_coins;
		}
		skeletonData_coins = new SkeletonBinary(Utils.load_get("ui.atlas")).readSkeletonData(Gdx.files.internal("jinbi.skel"));
		return skeletonData_coins;
	}


	public List<SpinnerData> getSpinnerDataArray() {
		return spinnerDataArray;
	}

	public SpinnerTextureLoader getSpinnerLoader() {
		return spinnerLoader;
	}

	public String getSpinnerRubeFileName(int n) {
		SpinnerData t = spinnerDataArray.get(n);
		return t.getRubeName();
	}

	public long getStartServerTime() {
		return startServerTime;
	}

	public List<TimeLevelData> getTimeLevelDataList() {
		return timeLevelDataList;
	}

	public UnlockOptimizer getUnlockOptimizer() {
		return unlockOptimizer;
	}

	public Array<WorldData> getWorldDataArray() {
		return worldDataArray;
	}

	public void init1() {
		init_bg_loader();
	}

	public void init2() {
		// Settings must exist before the ad policy choice and init_spinner_data, since both read
		// or write it.
		Preferences db = db_ = Gdx.app.getPreferences(DB_TAG);
		this.settings = new Settings();
		settings.init(db);
		
		if (settings.isAdFree()) {
			ad_ = new AdPolicy.AdFree();
		} else {
			ad_ = new AdPolicyImpl();
		}
		
		this.player = new SoundPlayer();
		init_spinner_data();
		unlockOptimizer = new UnlockOptimizer();
	}

	void init_bg_loader() {
		DynamicAtlasLoader dal = new DynamicAtlasLoader();
		// Index i maps to "bg/back" + i + ".atlas", so index 3 loads "bg/back3.atlas".
		dal.setBlackCapacity(2);
		dal.setNameMapper(new DynamicAtlasLoader.NameMapper() {
			
			@Override
			public String index2name(int i) {
				return "bg/back" + i + ".atlas";
			}
		});
		setBackgroundLoader(dal);
	}

	void init_spinner_data() {
		// spinner.csv must have at least Settings.SPINNER_NUMBER rows, or get(i) throws.
		spinnerDataArray = Helper.loadCSV(SpinnerData.class, "csv/spinner.csv");
		for (int i = 0; i < Settings.SPINNER_NUMBER; i++) {
			SpinnerData t = spinnerDataArray.get(i);
			t.init();
		}
		// Clearing first keeps worldDataArray index-aligned with spinnerDataArray if this runs
		// again, so world i is spinner i's RUBE file.
		worldDataArray.clear();
		for (int i = 0; i < Settings.SPINNER_NUMBER; i++) {
			String file_name = spinnerDataArray.get(i).getRubeName();
			WorldData t = JsonLoader.load(file_name);
			worldDataArray.add(t);
		}
		timeLevelDataList  = Helper.loadCSV(TimeLevelData.class , "csv/level_time.csv");
		lavaLevelDataList  = Helper.loadCSV(JumpLevelData.class , "csv/level_lava.csv");
		flappyLevelDataList= Helper.loadCSV(FlappyLevelData.class, "csv/level_flappy.csv");
		
		int ns = Settings.SPINNER_NUMBER;
		for (int i = 0; i < ns; i++){
			SpinnerData t = spinnerDataArray.get(i);
			// A free spinner with no recorded state (negative) is marked with state 0; spinners
			// that already have a state keep it.
			if (settings.getSpinState(i) < 0 && t.isFree()) {
				settings.putSpinState(i, 0);
			}
		}
		if (settings.getEquipIndex() < 0) {
			settings.putEquipIndex(0);
		}
		
		ltsDataArray = Helper.loadCSV(LtsData.class, "csv/lts.csv");
		
		// Persists the default spin states and equip index written above.
		settings.flush();
	}
	
	public boolean isNetOpen() {
		// Strictly positive, so the -1 sentinel and a start of 0 both count as not open.
		return startServerTime > 0;
	}
	
	public Platform platform() {
		return platform_;
	}
	
	public void putData(String key, Object value) {
		data_map.put(key, value);
	}
	
	public void setBackgroundLoader(DynamicAtlasLoader backgroundLoader) {
		this.backgroundLoader = backgroundLoader;
	}
	
	public PlatformDC setDB(Preferences c) {
		db_ = c;
		return this;
	}
	
	public void setSpinnerLoader(SpinnerTextureLoader spinnerLoader) {
		this.spinnerLoader = spinnerLoader;
	}

	public void setStartServerTime(long startServerTime) {
		this.startServerTime = startServerTime;
		elapsedClockTime = PlatformUtils.queryElapsedTime();
	}
	
	public BitmapFont tryGetBMF(String k) {
		AssetManager am = Utils.getAssetManager();
		// Returns null, without loading, when the font is not fully loaded in the shared
		// AssetManager.
		if (am.isLoaded(k, BitmapFont.class)) {
			return am.get(k, BitmapFont.class);
		}
		return null;
	}
	
	public void tryGetServerTime() {
		// Requests only while no positive start time is stored.
		if (startServerTime <= 0) {
			PlatformUtils.call0(30);
		}
	}

	/** Scores of csv/rank.csv (column A, sorted descending), read once. */
	public int[] getRankLines() {
		// The array is built on the first call and the same instance is returned afterwards, so
		// callers that change it change it for everyone.
		if (rankLines == null) {
			List<com.misalix.spinner.RankItem> items = Helper.loadCSV(com.misalix.spinner.RankItem.class, "csv/rank.csv");
			int[] lines = new int[items.size()];
			for (int i = 0; i < lines.length; i++) {
				lines[i] = items.get(i).score;
			}
			rankLines = lines;
		}
		return rankLines;
	}
	private int[] rankLines;

	private static final String DB_TAG = "spinner";
	private static PlatformDC self_;
	private final Bundle pBundle = new Bundle();

	/* 当前全局消息     */
	private final Hub<Bundle> hub = new Hub<Bundle>();    
	/**
	 * An untyped store shared through putData and getData; a put with the same key overwrites the
	 * earlier value.
	 */
	final Map<String, Object> data_map = new HashMap<String, Object>();
	AdPolicy ad_;
	SoundPlayer player;
	private Preferences db_;
	/**
	 * -1 means unset; elapsedClockTime is the platform elapsed reading taken when the start was
	 * set.
	 */
	long startServerTime = -1;
	long elapsedClockTime = -1;
	SkeletonData skeletonData_coins;
	
	private List<SpinnerData> spinnerDataArray;
	private Array<WorldData> worldDataArray = new Array<WorldData>(12);
	private List<TimeLevelData> timeLevelDataList;
	private List<JumpLevelData> lavaLevelDataList;
	private Platform platform_;
	SpinnerTextureLoader spinnerLoader;
	DynamicAtlasLoader backgroundLoader;
	Settings settings = null;
	private List<FlappyLevelData> flappyLevelDataList;
	private List<LtsData> ltsDataArray;
	UnlockOptimizer unlockOptimizer;
	
	public int toMain = 0;
	public boolean firstRunning;
}
