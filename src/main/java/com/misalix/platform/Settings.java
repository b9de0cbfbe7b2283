/*
 * Keeps the player's persistent game state (sound and ad flags, best scores, coins, level and
 * experience, spinner and backdrop unlock states) in fields mirrored into a libGDX Preferences
 * store. init must run first: it binds the store, loads each field with its default and builds the
 * spinner and backdrop arrays with slot 0 forced unlocked. Each mutator updates its field and puts
 * the new value, but only some of them flush; the rest stay in memory until a later flush call
 * writes them. New records and level-ups are announced on PlatformDC's message hub.
 */
package com.misalix.platform;

import com.badlogic.gdx.Preferences;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.SpinnerData;
import com.misalix.spinner.SpinnerState;

public class Settings {
	private static final String AD_FREE = "wtf";
	private static final String S_SOUND = "soundOn";
	private static final String S_MUSIC = "musicOn";
	private static final String FIRST_MAIN_SCREEN = "FM";
	private static final String HAS_RATE = "rat";
	private static final String FIRST_PLAY = "FP";
	private static final String FIRST_WIN = "FW";
	private static final String NOTIFICATION = "NOT";
	/**
	 * Per-slot prefixes: init and the spinner setters append the slot index, so slot 3's state is
	 * stored under "spinSt3" and its level under "spinLv3"; backdrops use BACKDROP_ the same way.
	 */
	private static final String SPIN_STATE = "spinSt";
	private static final String SPIN_LV = "spinLv";
	public static final String BACKDROP_ = "backDS";
	public static final String EQ_BACKDROP = "eqBD";
	public static final String DAILY_BONUS_TIME = "dbT";
	public static final String DAILY_BONUS_DAY = "dbay";
	public static final String FREE_BEST_SCORE = "hs";
	public static final String TIMED_BEST_SCORE = "tBest";
	public static final String TOSS_BEST_SCORE = "toHs";
	
	public static final String LTS_PENDING_INDEX = "ltsI";
	public static final String LTS_LAST_START_TIME = "ltsT";
	
	public static final String TUTORIAL_TOST = "tutT";
	public static final String LEVEL_TIME = "lvTime";
	public static final String LEVEL_JUMP = "lvJump";
	public static final String LEVEL_FLAPPY = "lvFlappy";
	
	public static final String LAST_OFFLINE = "Lof";
	public static final String PLAY_COUNT = "ccnt";
	public static final String COINS = "ccs";
	public static final String CURRENT_LV = "clv";
	public static final String CURRENT_EXP = "cexp";	
	public static final String USER_NAME = "username";
	public static final String WIN_COUNT = "wincc";
	public static final String LOSE_COUNT = "losecc";
	
	public static final String GUIDE_UPGRADE_STATE = "guideUpgradeState";
	
	/**
	 * Sizes spinnerStates; the spinner getters, putSpinState, putEquipIndex and tryUpgradeSpinner
	 * index the array directly, so callers must pass 0..74.
	 */
	public static final int SPINNER_NUMBER = 75;//tong so spinner hien tai
	/**
	 * Sizes backdropStates; unlike the spinner methods, the backdrop methods check this bound and
	 * return -1 or do nothing when it is out of range.
	 */
	public static final int BACKDROP_NUMBER = 8;
	
	
	/** exp needed to pass each level; past the end of the table every level needs 3000 more */
	private int[] exp_table =  {	1000 , 3000 , 5000 , 10000,					
									15000 , 20000 , 25000 , 30000 , 35000 , 40000,
									45000 , 50000 , 55000 , 60000 , 65000 , 70000,
									75000 , 80000 , 82000 , 84000 , 86000 , 88000,
									90000 , 92000 , 94000 , 96000 , 98000 ,100000,
									102000 , 104000 , 106000 , 108000 , 110000 , 112000,
									114000 , 116000 , 118000 , 120000 , 122000 , 124000,
									126000 , 128000 , 130000 , 132000 , 134000 , 136000,
									138000 , 140000 , 142000 , 144000 , 146000 , 149000,
									151000 , 154000 , 156000 , 159000 , 161000 , 164000,
									166000 , 169000 , 171000 , 174000 , 176000 , 179000,
									181000 , 184000 , 186000 , 189000 , 191000 , 194000,
									196000 , 199000 , 201000 , 204000 , 206000 , 209000,
									211000 , 214000 , 216000 , 219000 , 221000 , 224000,
									226000 , 229000 , 231000 , 234000 , 236000 , 239000,
									241000 , 244000 , 246000 , 249000 , 251000 , 254000,
									256000 , 259000 , 261000 , 264000 , 266000 , 269000,
									271000 , 274000 , 276000 , 279000 , 281000 , 284000,
									286000 , 289000 , 291000 , 294000 , 296000 , 299000,
									301000 , 304000 , 306000 , 309000 , 311000 , 314000,
									316000 , 319000 , 321000 , 324000 , 326000 , 329000,
									331000 , 334000 , 336000 , 339000 , 341000 , 344000,
									346000 , 349000 , 351000 , 354000 , 356000 , 359000,
									361000 , 364000 , 366000 , 369000 , 371000 , 374000,
									376000 , 379000 , 381000 , 384000 , 386000 , 389000,
									391000 , 394000 };
	
	boolean sound_on;
	boolean music_on;
	boolean has_tutorial_tost;
	boolean notification_on;
	
	boolean has_rate;
	boolean adFree;
	
	String username;
	
	private long free_best_score;
	private long timed_best_score;
	private long toss_best_score;
	private int lts_pending_index;
	private long lts_last_start_time;
	private int daily_bonus_day;
	private long daily_bonus_time;
	private int lv_time;
	private int lv_jump;
	private int lv_flappy;

	private long lastOffline;
	private int play_count;
	private long coins;
	private int lv;
	private long exp;
	private int win_count;
	private int lose_count;
	
	private int guideUpgradeState;
	
	/**
	 * Assigned only by init; every getter-backed mutator writes through it, so each must be called
	 * after init.
	 */
	Preferences db;
	
	/**
	 * Per-slot state and level: init leaves state at -1 unless stored, and equipping sets it to 1.
	 */
	private SpinnerState[] spinnerStates;
	private int equip_index;
	private String eqTAG = "eqSpin";
	
	// - backdrop index
	private int[]backdropStates;
	private int current_backdrop_index;
	
	public void adFree(){
		if(!adFree){
			adFree = true;
			db.putBoolean(AD_FREE, adFree);
			db.flush();
		}
	}
	/**
	 * Adds without a floor or a flush; a negative amount can push the balance below zero, whereas
	 * tryUseCoins refuses that.
	 */
	public long addCoins(int a){
		coins += a;
		db.putLong(COINS , coins);
		return coins;
	}
	/**
	 * Carries surplus exp through as many levels as it covers: at lv 0 with exp 900, adding 2500
	 * gives 3400, which passes 1000 to reach lv 1 with 2400 left, below the 3000 needed next. The
	 * store is flushed and onUpgrade fires once only if at least one level was gained.
	 */
	public void addScore(long d){
		long need_exp = currentNeedExpAt();
		boolean dirty = false;
		exp += d;
		while(exp >= need_exp){
			lv++;
			exp -= need_exp;
			need_exp = needExpAt(lv);
			dirty = true;
		}
		db.putLong(CURRENT_EXP , exp);
		if(dirty){
			db.putInteger(CURRENT_LV , lv);
			this.flush();
			onUpgrade();
		}
	}
	
	/**
	 * A record needs a strictly higher score; the hub message carries the old best in l and the
	 * new one in l2. The play count rises and the store is flushed whether or not a record was
	 * set.
	 */
	public void checkoutFinalScore_free(long d){
		long best_score = this.getFreeBestScore();
		if(d > best_score){
			this.free_best_score = d;
			this.getPreferences().putLong(FREE_BEST_SCORE, d);
			
			PlatformDC dc = PlatformDC.get();
			Bundle bundle = dc.getBundle();
			bundle.l = best_score;
			bundle.l2 = d;			
			dc.getHub().sendMessage(bundle, MessageChannels.NEW_RECORD);
		}
		db.putInteger(PLAY_COUNT, ++this.play_count);
		this.flush();
	}
	
	/**
	 * Same flow as the free mode, against the timed best score and key.
	 */
	public void checkoutFinalScore_time(long d){
		long best_score = this.getTimedBestScore();
		if(d > best_score){
			this.timed_best_score = d;
			this.getPreferences().putLong(TIMED_BEST_SCORE, d);
			
			PlatformDC dc = PlatformDC.get();
			Bundle bundle = dc.getBundle();
			bundle.l = best_score;
			bundle.l2 = d;			
			dc.getHub().sendMessage(bundle, MessageChannels.NEW_RECORD);
		}
		db.putInteger(PLAY_COUNT, ++this.play_count);
		this.flush();
	}
	
	/**
	 * Same flow as the free mode, against the toss best score and key.
	 */
	public void checkoutFinalScore_toss(long d){
		long best_score = this.getTossBestScore();
		if(d > best_score){
			this.toss_best_score = d;
			this.getPreferences().putLong(TOSS_BEST_SCORE, d);
			
			PlatformDC dc = PlatformDC.get();
			Bundle bundle = dc.getBundle();
			bundle.l = best_score;
			bundle.l2 = d;			
			dc.getHub().sendMessage(bundle, MessageChannels.NEW_RECORD);
		}
		db.putInteger(PLAY_COUNT, ++this.play_count);
		this.flush();
	}
	
	
	
	/**
	 * Stamps the claim with server time rather than the device clock; nothing is flushed here.
	 */
	public void claimDailyBonus(){
		daily_bonus_day++;
		daily_bonus_time = PlatformDC.get().getCurrentServerTime();
		
		db.putInteger(DAILY_BONUS_DAY, this.daily_bonus_day);
		db.putLong(DAILY_BONUS_TIME, this.daily_bonus_time);
	}
	
	public long currentNeedExpAt(){
		return needExpAt(lv);
	}
	
	public long exp() {
		return exp;
	}
	
	/**
	 * Preferences puts are only written to disk here, so callers of the non-flushing setters rely
	 * on this.
	 */
	public void flush() {
		
		db.flush();
	}
	
	/**
	 * Returns -1 both for an out-of-range index and for a backdrop never stored, since init
	 * defaults each slot to -1.
	 */
	public int getBackdropState (int i) {
		if(i < 0 || i >= BACKDROP_NUMBER){
			return -1;
		}
		else return backdropStates[i];
	}
	public int getBonusDay() {
		return daily_bonus_day;
	}
	
	public long getCoins() {
		return coins;
	}
	
	public int getCurrentBackdrop() {
		return this.current_backdrop_index;
	}
	
	public long getDailyBonusTime() {
		return daily_bonus_time;
	}
	
	public int getEquipIndex () {
		return this.equip_index;
	}
	
	public long getFreeBestScore() {
		return this.free_best_score;
	}
	
	public int getGuideUpgradeState () {
		return this.guideUpgradeState ;
	}
	public int getLTSindex(){
		return lts_pending_index;
	}
	
	public long getLTStime(){
		return lts_last_start_time;
	}
	
	public long getLastOffline() {
		return lastOffline;
	}
	public int getLoseCount () {
		return lose_count;
	}
	public int getLvFlappy() {
		return lv_flappy;
	}
	
	public int getLvJump() {
		return lv_jump;
	}
	
	public int getLvTime() {
		return lv_time;
	}
	/**
	 * Ignores index and returns 2 for every spinner.
	 */
	public int getMaxLv(int index) {
		return 2;
	}
	
	public int getPlayCount() {
		return play_count;
	}
	
	public Preferences getPreferences(){
		return db;
	}
	
	public int getSpinState (int i) {
		return this.spinnerStates[i].getState();
	}
	
	public int getSpinnerLv (int i) {
		return this.spinnerStates[i].getLv();
	}
	
	public long getTimedBestScore () {
		return this.timed_best_score;
	}
	
	public long getTossBestScore () {
		return toss_best_score;
	}
	public String getUsername() {
		return username;
	}
	public int getWinCount () {
		return win_count;
	}
	public boolean hasRate() {
		return has_rate;
	}
	public boolean hasTutorialFor(){
		return has_tutorial_tost;
	}
	/**
	 * Advances the pending index by one and puts it, leaving the write to a later flush.
	 */
	public void incLTSindex(){
		lts_pending_index++;
		db.putInteger(LTS_PENDING_INDEX, lts_pending_index);
	}
	
	public void incLoseCount () {
		lose_count++;
		db.putInteger(LOSE_COUNT , lose_count);
	}
	
	public int incPlayCount(){
		this.play_count++;
		db.putInteger(PLAY_COUNT, this.play_count);
		return play_count;
	}
	
	public void incWinCount() {
		this.win_count++;
		db.putInteger(WIN_COUNT, this.win_count);
	}
	/**
	 * Returns this so construction and loading can be chained. First-run defaults: 1000 coins, -1
	 * for the stored times and the guide state, and true for sound, music, notifications and the
	 * tutorial.
	 */
	public Settings init(Preferences db){
		
		this.db = db;
		
		username = db.getString(Settings.USER_NAME, "");
		sound_on = db.getBoolean(S_SOUND, true);
		music_on = db.getBoolean(S_MUSIC, true);
		adFree = db.getBoolean(AD_FREE, false);
		has_rate = db.getBoolean(HAS_RATE, false);
		has_tutorial_tost = db.getBoolean(TUTORIAL_TOST, true);
		notification_on = db.getBoolean(NOTIFICATION, true);
		lts_pending_index = db.getInteger(LTS_PENDING_INDEX, 0);
		lts_last_start_time = db.getLong(LTS_LAST_START_TIME, -1);
		daily_bonus_day = db.getInteger(DAILY_BONUS_DAY , 0);
		daily_bonus_time = db.getLong(DAILY_BONUS_TIME, -1);
		lv = db.getInteger(CURRENT_LV , 0);
		lv_time = db.getInteger(LEVEL_TIME, 0);
		lv_jump = db.getInteger(LEVEL_JUMP, 0);
		lv_flappy = db.getInteger(LEVEL_FLAPPY, 0);
		lastOffline = db.getLong(LAST_OFFLINE, -1);
		play_count = db.getInteger(PLAY_COUNT, 0);
		exp = db.getLong(CURRENT_EXP , 0);
		coins = db.getLong(COINS, 1000);
		free_best_score = db.getLong(FREE_BEST_SCORE, 0);
		equip_index = db.getInteger(eqTAG, 0);
		timed_best_score = db.getLong(TIMED_BEST_SCORE, 0);
		toss_best_score = db.getLong(TOSS_BEST_SCORE, 0);
		this.guideUpgradeState = db.getInteger(GUIDE_UPGRADE_STATE, -1);
		win_count = db.getInteger(Settings.WIN_COUNT, 0);
		lose_count = db.getInteger(Settings.LOSE_COUNT, 0);
		
		
		// Builds one SpinnerState per slot from its stored state and level.
		spinnerStates = new SpinnerState [Settings.SPINNER_NUMBER];
		for(int i = 0; i < Settings.SPINNER_NUMBER; i++){
			spinnerStates [i] = new SpinnerState ();
			spinnerStates [i].setState(db.getInteger(SPIN_STATE + i, -1));
			spinnerStates [i].setLv(db.getInteger(SPIN_LV + i, 0));
		}
		// spinner mac dinh luon mo
		spinnerStates[0].setState(1);
		
		
		backdropStates = new int [Settings.BACKDROP_NUMBER];
		for(int i = 0; i < Settings.BACKDROP_NUMBER; i++) {
			backdropStates[i] = db.getInteger(BACKDROP_ + i, -1);
		}
		// Backdrop 0 is unlocked in memory only; it is never put into the store here.
		backdropStates[0] = 1;
		// Read back without the range check that setCurrentBackdrop applies.
		this.current_backdrop_index = db.getInteger(EQ_BACKDROP, 0);
		return this;
	}
	public boolean isAdFree() {
		return this.adFree;
	}
	
	public boolean isMusicOn() {
		return music_on;
	}
	public boolean isNotificationOn() {
		return notification_on;
	}
	
	public boolean isSoundOn() {
		return sound_on;
	}
	
	public int lv(){
		return lv;
	}
	
	/**
	 * Levels inside the 150-entry table read it directly; beyond it the cost grows 3000 per level
	 * from the last entry, so lv 150 needs 397000 and lv 151 needs 400000. A negative level
	 * returns Long.MAX_VALUE, so addScore can never level from there.
	 */
	public long needExpAt(int lv){
		if(lv < 0) return Long.MAX_VALUE;
		if(lv < exp_table.length)
			return exp_table[lv];
		return (long) exp_table[ exp_table.length - 1] 
				+ (lv - exp_table.length + 1) * 3000;
	}
	
	
	
	/**
	 * Puts the new level in both l and i of the bundle, then logs an analytics event named "lv_"
	 * plus the level.
	 */
	void onUpgrade(){
		PlatformDC dc =  PlatformDC.get();
		Bundle bundle = dc.getBundle();
		bundle.l = bundle.i = lv;
		dc.getHub().sendMessage(bundle, MessageChannels.LV_GRADE);
		PlatformUtils.flurry(FlurryMessage.create(FlurryMessage.E_LEVEL,
			"lv_player",
				"lv_" + lv));
	}
	
	/**
	 * Equipping a spinner also marks it unlocked, and both keys are flushed together.
	 */
	public void putEquipIndex (int i) {
		this.equip_index = i;
		spinnerStates[i].setState(1);
		db.putInteger(eqTAG, i);
		db.putInteger(SPIN_STATE + i, 1);
		this.flush();
	}
	
	/**
	 * Not flushed.
	 */
	public void putLastOffline(long lastOffline) {
		this.lastOffline = lastOffline;
		db.putLong(LAST_OFFLINE, lastOffline);
	}
	/**
	 * Flushes at once, unlike the backdrop setter.
	 */
	public void putSpinState (int i, int state) {
		this.spinnerStates[i].setState(state);
		db.putInteger(SPIN_STATE + i, state);
		this.flush();
	}
	
	
	/**
	 * Not flushed; an out-of-range index is ignored.
	 */
	public void setBackdropState(int i, int state) {
		if(i < 0 || i >= BACKDROP_NUMBER) return;
		else{
			backdropStates[i] = state;
			db.putInteger(BACKDROP_ + i, state);
		}
	}
	
	/**
	 * Selecting a backdrop also unlocks it through setBackdropState; an invalid index changes
	 * nothing.
	 */
	public void setCurrentBackdrop(int index){
		if(index < 0 || index >= BACKDROP_NUMBER) return;
		else {
			current_backdrop_index = index;
			db.putInteger(EQ_BACKDROP, index);
			this.setBackdropState(index, 1);
		}
	}
	
	public void setGuideUpgradeState (int state) {
		this.guideUpgradeState = state;
		db.putInteger(GUIDE_UPGRADE_STATE, this.guideUpgradeState);
	}
	/**
	 * A negative time removes the key, so the next init reads the -1 default, while the field
	 * keeps the value passed in.
	 */
	public void setLTStime(long l) {
		if(l < 0) db.remove(LTS_LAST_START_TIME);
		else db.putLong(LTS_LAST_START_TIME, l);
		this.lts_last_start_time = l;
	}
	
	/**
	 * Skips the put when nothing changed; not flushed.
	 */
	public void setMusic(boolean music){
		if(this.music_on == music) return;
		this.music_on = music;
		db.putBoolean(S_MUSIC, music);
	}
	
	public void setNotification(boolean on_off){
		this.notification_on = on_off;
		db.putBoolean(NOTIFICATION, this.notification_on);
	}
	public void setRate(){
		if(!has_rate){
			has_rate = true;
			db.putBoolean(HAS_RATE, true);
			db.flush();
		}
	}
	
	public void setSound(boolean sound){
		if(this.sound_on == sound) return;
		this.sound_on = sound;
		db.putBoolean(S_SOUND, sound);
	}
	
	/**
	 * A null or empty name keeps the previous one.
	 */
	public void setUsername(String u) {
		if(u == null || u.length() == 0) return;
		this.username = u;
		db.putString(USER_NAME, this.username);
		
	}
	
	
	/**
	 * True only the first time for a given index (key "FP" + index), after which it is cleared;
	 * the cleared flag lasts past a restart only once something flushes.
	 */
	public boolean testAndSetFirstPlay(int index){
		boolean ret = db.getBoolean(FIRST_PLAY + index, true); 
		if(ret)
			db.putBoolean(FIRST_PLAY + index, false);
		return ret;		
	}
	public boolean testAndSetFirstWon(int index){
		boolean ret = db.getBoolean(FIRST_WIN + index, true); 
		if(ret)
			db.putBoolean(FIRST_WIN + index, false);
		return ret;
	}
	
	/**
	 * With set_false false this only peeks; with true it clears the flag and flushes at once.
	 */
	public boolean tryFirstMainScreen(boolean set_false){
		boolean ret = db.getBoolean(FIRST_MAIN_SCREEN, true);
		if(set_false && ret){
			db.putBoolean(FIRST_MAIN_SCREEN, false);
			db.flush();
		}
		return ret;
	}

	/**
	 * Unlike checkoutFinalScore_time, this sends no record message and leaves the play count
	 * alone.
	 */
	public boolean tryPutTimedBestScore (long d) {
		if(d > this.timed_best_score){
			this.timed_best_score = d;
			db.putLong(TIMED_BEST_SCORE, d);
			this.flush();
			
			return true;
		}
		return false;
	}
	/** get and remove after use*/
	public boolean tryRetrieveTutorial () {
		boolean ret = this.has_tutorial_tost;
		// Flushes so the tutorial stays off after a restart.
		if(ret){
			this.has_tutorial_tost = false;
			db.putBoolean(TUTORIAL_TOST, this.has_tutorial_tost);
			this.flush();
		}
		return ret;
	}
	
	/**
	 * Advances by exactly one whenever index reaches the current level: at lv_flappy 3, index 3 or
	 * 5 both give 4, and index 2 does nothing. Not flushed.
	 */
	public void tryUpgradeLvFlappy(int index){
		if(index >= lv_flappy){
			db.putInteger(LEVEL_FLAPPY, ++this.lv_flappy);
		}
	}
	
	/**
	 * Same one-step rule as tryUpgradeLvFlappy, for the jump level.
	 */
	public void tryUpgradeLvJump(int index){
		if(index >= lv_jump){
			db.putInteger(LEVEL_JUMP, ++this.lv_jump);
		}
	}
	
	/**
	 * Same one-step rule, for the time level.
	 */
	public void tryUpgradeLvTime(int index){
		if(index >= lv_time){
			db.putInteger(LEVEL_TIME, ++this.lv_time);
		}
	}
	
	/**
	 * Returns -1 when the next level would reach the spinner's lvN, 0 when coins fall short of
	 * getUpgradeCoins, otherwise the new level (at least 1). Coins and level are put and flushed
	 * together, so they cannot be saved apart.
	 */
	public int tryUpgradeSpinner (int index) {
		System.out.printf("try upgrade spinner %d\n", index);
		SpinnerState ss = spinnerStates[index];
		int new_lv = ss.getLv() + 1;
		
		SpinnerData sd = PlatformDC.get().getSpinnerDataArray().get(index);
		if(new_lv >= sd.lvN()) return -1;
		long needCoins = sd.getUpgradeCoins();
		if(needCoins > coins) return 0;
		coins -= needCoins;
		
		ss.setLv(new_lv);
		db.putLong(COINS, coins);
		db.putInteger(SPIN_LV + index, new_lv);
		this.flush();
		
		return new_lv;
	}
	
	/**
	 * Deducts only when the balance covers n; the new balance is put but not flushed.
	 */
	public boolean tryUseCoins (int n) {
		if(coins >= n){
			coins -= n;
			db.putLong(COINS, coins);
			return true;
		}
		return false;
	}
}
