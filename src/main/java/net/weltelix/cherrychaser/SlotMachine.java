/*
 * Plays a three-reel fruit machine on libGDX. Coins move from a bank into credits, and each Start
 * spins the reels. Matching reels 0 and 1 win a prize on a ladder that can be gambled, and
 * cherries gathered in a 3×3 grid arm five features: Nudge, StoppaWin, Chase, SteppaWin and
 * WinSpins. create loads assets and restores saved state through readPreferences, resize sets the
 * scale the touch handlers divide by, and touchDown and touchUp turn touches into press flags or
 * panel toggles. Lamps, reels, cherryGrid, prizeLamp and spinCount are shared by every state, and
 * LightId ordinals tie lamps, hit boxes and sprites together. Gems pay for bonuses, and save
 * writes state to Preferences on pause, dispose and after wins.
 */
package net.weltelix.cherrychaser;

import c7.CoinTray;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

import java.util.Date;
import java.util.Locale;

import platform.GameServices;

/**
 * Runs the whole machine from render(): each frame advances the timers, steps the game state
 * machine once, pays out pending credits and coins, then draws. Input arrives as the coinPressed,
 * startPressed, cancelPressed and holdPressed fields. Each handler clears its own flag, so a press
 * left set is seen again next frame.
 */
public class SlotMachine implements ApplicationListener, InputProcessor
{
	/**
	 * A rectangle in the 640-wide touch space, with y growing downward from the top of the machine
	 * image. It serves both for hit tests and, in create and layoutLights, as the atlas region of
	 * the matching lamp.
	 */
	public class HitBox
	{
		int x, y, width, height;

		HitBox(int x, int y, int w, int h)
		{
			this.x = x;
			this.y = y;
			width = w;
			height = h;
		}

		/**
		 * Widens the box by expand on the left, right and top, and by three times expand on the
		 * bottom edge, where larger y is lower on screen. Edges are inclusive. Example: with
		 * expand 4 the START box (512, 556, 96, 64) accepts x from 508 to 612 and y from 552 to
		 * 632.
		 */
		public boolean contains(int pointX, int pointY, int expand)
		{
			if (pointX >= x - expand && pointX <= x + width + expand)
				if (pointY >= y - expand && pointY <= y + height + expand * 3)
					return true;
			return false;
		}
	}

	/**
	 * Ordinals matter. NUDGEWAIT searches target symbols by ordinal from 1 to 7, so CHERRY at 0 is
	 * never a nudge target, and MELON at 7 is tried last and so wins over lower fruit when both
	 * are reachable.
	 */
	enum Symbol
	{
		CHERRY, LEMON, ORANGE, PLUM, PEAR, GRAPES, BELL, MELON;
	}

	enum GameState
	{
		PASSIVE, GAMEACTIVE, SPINNING, CASHWIN, NUDGESELECT, NUDGEWAIT, NUDGEMOVE, WINSPINSELECT, WINSPINWAIT,
		WINSPINMOVE, STEPPASELECT, STEPPAMOVE, STOPPAWINWAIT, STOPPAWINMOVE, CHERRYCHASEWAIT, CHERRYCHASEMOVE, COPYRIGHT,
		SUSPENDED, RESPINTOUR, RESPINNUDGE
	}

	/**
	 * Static, and the constructor overwrites it, so the last SlotMachine built decides which
	 * services every instance calls.
	 */
	public static GameServices services;
	Sprite gem;
	Sprite button;
	Sprite shopHeaderOff;
	Sprite infoButton;
	long tuneSoundId;
	long lastSoundId;
	Sprite reelAreaB;
	Sprite poundWinsRight;
	Sprite coinBarMid;
	Sprite rateButton;
	Sprite panel;
	/**
	 * Screen pixels per virtual pixel, set in resize. touchDown and touchUp divide raw coordinates
	 * by these to get the fixed 640×960 space.
	 */
	float scaleX;
	float scaleY;
	/**
	 * Rises 50 units a second and wraps to 0 once it passes 8. The frame on which it is exactly 0
	 * is the shared tick for lamp blinking, payouts and credit transfers, about six times a
	 * second.
	 */
	float blinkTimer;
	float gamePlayTimer;
	OrthographicCamera camera;
	SpriteBatch batch;
	Texture atlas;
	BitmapFont titleFont;
	Texture boostSheet;
	boolean resetBank;
	BitmapFont textFont;
	BitmapFont buyFont; // small font for buy button
	Texture shopTexture;
	Texture reelTexture;
	Sprite achievementCard;
	boolean resumeGame;
	Sprite bottomStrip;
	boolean autoSpin;
	Sprite euroWinsRight;
	boolean featureHeld;
	Sprite bottomEdge;
	boolean showHint;
	boolean dailyJustAwarded;
	Sprite divider;
	int highlightTimer;
	Sprite poundLadder;
	int totalTimer;
	Sprite fullArea;
	/**
	 * In PASSIVE this is a lamp index walking downward for the attract display. In GAMEACTIVE it
	 * is the LightId ordinal, NUDGEWIN to WINSPINS, of the feature lamp that Cancel will start.
	 */
	int highlightIndex;
	Sprite dropDownCard;
	/**
	 * Gem balance spent in the bonus menu. It is raised by startSpin and by the time-away award in
	 * readPreferences, and saved under "gems".
	 */
	int gemCount;
	Sprite arrowRight;
	/**
	 * LightId ordinal of the current prize lamp. It runs from 31 (ONEHUNDRED) to 38 (TWO), is 39
	 * (LOSE) after a lost gamble, and is 0 for no prize. One lower is the next prize up.
	 */
	int prizeLamp;
	/**
	 * Symbol that StoppaWin and WinSpins spins steer every reel onto. It comes from rollSymbol, or
	 * is forced to MELON at the end of the tour and by cheat code 8.
	 */
	Symbol targetSymbol;
	Sprite poundWinsLeft;
	/**
	 * Reused by each feature: nudges left, StoppaWin or WinSpins spins left, or chase goes left.
	 * In SteppaWin it holds the index of the reel the player picked. SPINS1 + spinCount is the
	 * lamp just past the lit ones.
	 */
	int spinCount;
	GameState state;
	/**
	 * Coins won but not yet in bank. render moves one per blink tick, and writePreferences and the
	 * submitted score both add it to the bank.
	 */
	int pendingPayout;
	GameState pausedState;
	Sprite buyButton;
	/**
	 * Plays available, one taken by each Start. The coin slot feeds it from bank up to 10 at a
	 * time, and pendingCredits feeds it one at a time.
	 */
	int credits;
	Sprite shopPanel;
	/**
	 * Gems granted on the latest load or by startSpin. It is -1 when the clock reads earlier than
	 * the saved time, which stops writePreferences from storing the time.
	 */
	int gemsAwarded;
	Sprite euroWinsLeft;
	boolean isBuying;
	Sprite background;
	/**
	 * Indexed by load order in create. Example: 15 + holdPressed picks hold1 to hold3, 14 plays on
	 * achievements and 0 on each reel stop.
	 */
	Sound[] sounds = new Sound[20];
	Sprite[] menuIcons = new Sprite[6];
	Sprite[] dailyMarks = new Sprite[5];
	Sprite[] cardEdges = new Sprite[4];
	Sprite[] achievementIcons = new Sprite[9];
	Sprite[] menuBarIcons = new Sprite[9];
	CharSequence[] menuLabels = new CharSequence[] { "Trophies", "Currency", "Sound", "Scores", "Credits", "Help" };
	Sprite[] coinSprites = new Sprite[6];
	int spinSpeed = 1200;
	float deltaTime = 0;
	public float adTimer = 0;
	public int adCount = 0;
	/**
	 * cherryGrid[reel][row]. Row 0 is the symbol above the line (strip index − 1), 1 the one on
	 * the line and 2 the one below (index + 1). It is mirrored into lamp CHERRYTL + reel*3 + row.
	 */
	boolean[][] cherryGrid = new boolean[3][3];
	boolean coinPressed = false;
	boolean startPressed = false;
	boolean cancelPressed = false;
	/**
	 * 0 for no hold, or 1 to 3 for the hold button touched. touchDown sets it, and touchUp or the
	 * handler in render clears it.
	 */
	int holdPressed = 0;
	/**
	 * A countdown for the fireworks effect: 1000 after a 100 prize and 500 after cheat codes 3 and
	 * 4. While it is positive, button presses also call fireworks.highlight.
	 */
	public int creditCount = 0;
	/**
	 * For each of the eight hold sequences, how many of its values have been matched in order so
	 * far.
	 */
	int[] holdProgress = new int[8];
	/**
	 * The 1-based index of the hold sequence just completed, acted on at the end of render. 0
	 * means none, and every touchDown resets it.
	 */
	int cheatCode = 0;
	int scrollLines = 0;
	int scrollTimer = 0;
	int[] scrollY = new int[20];
	/**
	 * While true, the top menu row is neither drawn nor touchable, and the help panel shows the
	 * offline page with a buy button instead of the instructions.
	 */
	public boolean menuLocked = true;
	float idleTimer = 0;
	/**
	 * Currency layout. 1 draws the euroLadder artwork, 2 the poundLadder artwork and 3 neither. 0
	 * appears only until create picks a value. It also selects lamp regions in layoutLights and
	 * the currency glyph in layoutDigits.
	 */
	public int bankAmount = 0;
	public boolean premium = false;
	public boolean soundEnabled = true;
	public boolean musicEnabled = true;
	public boolean easterEggFound = false;
	public boolean helpOpen = false;
	public boolean achievementsOpen = false;
	public boolean bonusOpen = false;
	public boolean gemShopOpen = false;
	public boolean confirmOpen = false;
	public boolean confirmShown = false;
	public boolean adPanelOpen = false;
	public boolean tunePlayed = false;
	boolean[] achievementUnlocked = { false, false, false, false, false, false, false, false };
	/**
	 * Achievement index plus one whose popup is showing, or 0 for none. It also picks the icon and
	 * the infoText[3] lines drawn.
	 */
	int achievementPopup = 0;
	/**
	 * Set by the 10, 25 and 100 gem bonuses. While set, features use fixed goes and coin and Start
	 * are ignored. It is cleared when a feature ends with bonusLevel 0.
	 */
	boolean bonusRunning = false;
	/**
	 * 0 outside the tour. The 100-gem bonus sets it to 1, and each finished feature adds one.
	 * RESPINTOUR reads it to set up the next feature, and ends the tour once it passes 5.
	 */
	int bonusLevel = 0;
	/**
	 * Set to 1 once a cheat code above 4 is entered. From then on it blocks the achievements that
	 * check it, and save returns without writing anything.
	 */
	int cheatMode = 0;
	/**
	 * Counts the first coin and Start presses, up to 4. At 0 the pulsing insert-coin prompt is
	 * drawn. From 1 to 3, a release near the top of the screen opens the gem shop.
	 */
	int introStep = 0;
	float insertCoinPulse = 1;
	boolean pulseShrinking = true;
	CharSequence startText = "Start Here";
	CharSequence coinText = "Insert Coin";
	CharSequence buyPremiumText = "Buy premium to show coin tray";
	/**
	 * Pages by index: 0 and 1 scroll for cheat codes 1 and 2, 2 is the offline help, 3 the
	 * achievement names in groups of three lines, 4 the credits panel and 5 the instructions. Each
	 * page drawn reads 23 lines, and page 3 pairs each name with the line after it.
	 */
	CharSequence[][] infoText = { { "Congratulations", "", "You have found a", "secret Easter Egg!", "", "More Easter Eggs and",
			"Cheat modes can be found", "hidden behind other", "hold button sequences", "", "Try playing a tune...", "", "", "",
			"Maybe something like...", "", "", "", "Twinkle twinkle", "little star?", "", "", "" },
			{ "When the last tree", "has been cut down,", "", "the last fish caught,", "", "the last river poisoned,", "",
					"only then will we", "realize that one", "cannot eat money.", "", "", "We do not inherit", "the earth from",
					"our ancestors,", "", "we borrow it", "from our children", "", "", "", "", "" },
			{ "Offline Mode", "", "You are not signed in", "to Google Play", "", "Online features", "are not available", "", "",
					"", "", "", "", "", "", "", "", "", "", "", "", "", "" },
			{ "$100 Winner", "Collect $100 in your bank", "", "$500 Winner", "Collect $500 in your bank", "", "$1000 Winner",
					"Collect $1000 in your bank", "", "Ultimate Winner", "Collect $9999 in your bank", "", "Feature Master",
					"Win jackpot from a feature", "", "Hold Master", "Use a hold to win over $10", "", "Gamble Master",
					"Gamble a win up to $100", "", "Cherry Master", "Chase the cherries to $100" },
			{ "Cherry Chaser", "Slot Machine", "", "Copyright Alex &", "Sam Carter 2012", "", "Powered by LibGDX",
					"by Mario Zechner", "", "iOS version by RoboVM", "", "Thanks to Sam", "for all her support", "",
					"Tune of plenty:", "Incy, Wincy Spider", "", "", "", "", "", "", "" },
			{ "- Nudges -", "Automatic nudge to", "nearest best win.", "", "- StoppaWin -", "Choose your win, collect",
					"what you see or wait for", "a better win line.", "", "- SteppaWin -", "Step down the reels to",
					"match the reel that", "you choose.", "", "- WinSpins -", "The reels keep spinning", "wins, and the machine",
					"keeps paying out.", "", "- Cherry Chaser -", "Chase the cherry from reel", "to reel for a big money",
					"payout." } };
	/**
	 * Hit boxes indexed by LightId ordinal. Each box also gives its lamp's atlas region and,
	 * flipped in render, its screen position.
	 */
	HitBox[] buttons;
	Sprite[] lightSprites;
	Sprite[] bottomSpritesLit;
	Sprite[] bottomSprites;
	/**
	 * On or off for every lamp, indexed by LightId ordinal. render draws other lamps only when
	 * their entry is true. The five bottom buttons always draw, using either the lit or the unlit
	 * sprite.
	 */
	boolean[] lightStates;
	Reel[] reels;
	/**
	 * Nudges still to make on each reel. A negative value moves the reel toward lower strip
	 * indices and a positive one toward higher indices; NUDGEWAIT takes one unit per step.
	 */
	int[] nudgeOffsets;
	final Symbol[][] reelStrips; // symbol order on each of the three reel strips
	final int[][] holdSequences; // fixed sequences of values 1-3, padded with zeros

	Texture dailyTexture;
	Texture rewardSheet;
	Texture idleSheet;
	Texture noshrink;
	BitmapFont agency64Font;
	BitmapFont agency32Font;
	BitmapFont infoPanel;
	Sprite euroLadder;
	Sprite coin;
	Sprite coinBarTop;
	Sprite currencyButton;
	Sprite dailyHeader;
	Sprite overlay;
	Sprite reelShade;
	Sprite reelTop;
	Sprite reelBottom;
	Sprite bubbleSmall;
	Sprite bubbleMedium;
	Sprite bubbleLarge;
	Sprite bubbleCloud;
	Sprite[] digitSprites = new Sprite[6];
	Sprite[] streakFrames = new Sprite[25];
	Sprite[] effectFrames = new Sprite[4];
	CoinTray coinTray;
	Effects fireworks;
	/**
	 * Pacing timer shared by the states and reset when a state needs a fresh start. Its rate
	 * differs by state: deltaTime×50 in most, ×20 in the chase and ×10 between StoppaWin and
	 * WinSpins spins.
	 */
	float stepTimer;
	/**
	 * Coins held outside play. It feeds credits through the coin slot and receives every payout
	 * from pendingPayout.
	 */
	int bank;
	/**
	 * Credits bought with a gem, moved into credits one per blink tick.
	 */
	int pendingCredits;
	/**
	 * With the four flags below, marks features won but not yet started. When Cancel is pressed,
	 * the one at highlightIndex is played and all five are cleared.
	 */
	boolean nudgePending;
	boolean stoppaWinPending;
	boolean chasePending;
	boolean steppaWinPending;
	boolean winSpinsPending;

	/**
	 * Builds only the arrays and the fixed strip and sequence tables. Textures, sounds and saved
	 * state wait for create.
	 */
	public SlotMachine(GameServices services)
	{
		LightId lightCount = LightId.LIGHTCOUNT;
		// LIGHTCOUNT's ordinal, 61, is the number of real lamps before it, so these arrays hold
		// one entry per lamp.
		buttons = new HitBox[lightCount.ordinal()];
		lightSprites = new Sprite[lightCount.ordinal()];
		bottomSpritesLit = new Sprite[5];
		bottomSprites = new Sprite[5];
		lightStates = new boolean[lightCount.ordinal()];
		reels = new Reel[3];
		nudgeOffsets = new int[3];
		Symbol[][] strips = new Symbol[3][];
		// Each strip has 22 entries, which matches the wrap between 21 and 0 used by every reel
		// step and neighbour lookup.
		Symbol[] firstStrip = new Symbol[22];
		Symbol melon = Symbol.MELON;
		firstStrip[0] = melon;
		Symbol orange = Symbol.ORANGE;
		firstStrip[1] = orange;
		Symbol pear = Symbol.PEAR;
		firstStrip[2] = pear;
		Symbol lemon = Symbol.LEMON;
		firstStrip[3] = lemon;
		Symbol cherry = Symbol.CHERRY;
		firstStrip[4] = cherry;
		Symbol plum = Symbol.PLUM;
		firstStrip[5] = plum;
		firstStrip[6] = orange;
		firstStrip[7] = pear;
		Symbol grapes = Symbol.GRAPES;
		firstStrip[8] = grapes;
		firstStrip[9] = cherry;
		firstStrip[10] = lemon;
		firstStrip[11] = plum;
		Symbol bell = Symbol.BELL;
		firstStrip[12] = bell;
		firstStrip[13] = orange;
		firstStrip[14] = lemon;
		firstStrip[15] = pear;
		firstStrip[16] = orange;
		firstStrip[17] = grapes;
		firstStrip[18] = lemon;
		firstStrip[19] = cherry;
		firstStrip[20] = lemon;
		firstStrip[21] = plum;
		strips[0] = firstStrip;
		strips[1] = new Symbol[] { lemon, cherry, orange, bell, cherry, pear, orange, lemon, plum, cherry, lemon, orange, grapes,
				plum, bell, cherry, pear, melon, lemon, grapes, orange, plum };
		// The same sequence as strips[0]. Reels 0 and 2 at equal indices show identical symbols,
		// which the cherry chase code in render has to work around.
		strips[2] = new Symbol[] { melon, orange, pear, lemon, cherry, plum, orange, pear, grapes, cherry, lemon, plum, bell,
				orange, lemon, pear, orange, grapes, lemon, cherry, lemon, plum };
		reelStrips = strips;
		// Every row ends in at least one 0. A fully matched row therefore always meets a 0, and
		// holdProgress never indexes past 11.
		holdSequences = new int[][] { { 3, 2, 1, 3, 2, 1, 0, 0, 0, 0, 0, 0 }, { 1, 2, 3, 1, 1, 2, 3, 1, 0, 0, 0, 0 },
				{ 1, 1, 2, 1, 3, 2, 0, 0, 0, 0, 0, 0 }, { 1, 1, 2, 2, 3, 3, 2, 0, 0, 0, 0, 0 },
				{ 1, 2, 1, 3, 3, 2, 1, 2, 1, 0, 0, 0 }, { 1, 1, 1, 2, 3, 2, 1, 3, 2, 2, 1, 0 },
				{ 1, 3, 3, 2, 1, 2, 3, 1, 1, 0, 0, 0 }, { 1, 1, 1, 2, 3, 3, 2, 1, 2, 3, 1, 0 } };
		// Stored in the static field that create, render and the touch handlers call through.
		SlotMachine.services = services;
	}

	@Override
	public void create() {
		// Registering as the input processor sends touches and keys to touchDown, touchUp, keyDown
		// and keyUp on the render thread.
		Gdx.input.setInputProcessor(this);
		services.onCreate();
		
		sounds[0] = Gdx.audio.newSound(Gdx.files.internal("data/bump.wav"));
		sounds[1] = Gdx.audio.newSound(Gdx.files.internal("data/bang.wav"));
		sounds[2] = Gdx.audio.newSound(Gdx.files.internal("data/fheld.wav"));
		sounds[3] = Gdx.audio.newSound(Gdx.files.internal("data/fwin.wav"));
		sounds[4] = Gdx.audio.newSound(Gdx.files.internal("data/insert.wav"));
		sounds[5] = Gdx.audio.newSound(Gdx.files.internal("data/lightup.wav"));
		sounds[6] = Gdx.audio.newSound(Gdx.files.internal("data/lose.wav"));
		sounds[7] = Gdx.audio.newSound(Gdx.files.internal("data/payout.wav"));
		sounds[8] = Gdx.audio.newSound(Gdx.files.internal("data/win.wav"));
		sounds[9] = Gdx.audio.newSound(Gdx.files.internal("data/start.wav"));
		sounds[10] = Gdx.audio.newSound(Gdx.files.internal("data/high.wav"));
		sounds[11] = Gdx.audio.newSound(Gdx.files.internal("data/low.wav"));
		sounds[12] = Gdx.audio.newSound(Gdx.files.internal("data/cancel.wav"));
		sounds[13] = Gdx.audio.newSound(Gdx.files.internal("data/jackpot.wav"));
		sounds[14] = Gdx.audio.newSound(Gdx.files.internal("data/highscr.wav"));
		sounds[15] = Gdx.audio.newSound(Gdx.files.internal("data/fcol.wav"));
		sounds[16] = Gdx.audio.newSound(Gdx.files.internal("data/hold1.wav"));
		sounds[17] = Gdx.audio.newSound(Gdx.files.internal("data/hold2.wav"));
		sounds[18] = Gdx.audio.newSound(Gdx.files.internal("data/hold3.wav"));
		sounds[19] = Gdx.audio.newSound(Gdx.files.internal("data/boom.wav"));
		
		atlas = new Texture(Gdx.files.internal("data/ccta.png"));
		boostSheet = new Texture(Gdx.files.internal("data/boosts.png"));
		shopTexture = new Texture(Gdx.files.internal("data/shop.png"));
		dailyTexture = new Texture(Gdx.files.internal("data/daily.png"));
		rewardSheet = new Texture(Gdx.files.internal("data/purchase.png"));
		idleSheet = new Texture(Gdx.files.internal("data/paused.png"));
		// The machine image is the 640×864 region at the atlas origin. Lit lamp images sit 864
		// pixels lower, which layoutLights uses as its default offset.
		background = new Sprite(atlas, 0, 0, 640, 864);
		euroLadder = new Sprite(atlas, 809, 1115, 135, 263);
		poundLadder = new Sprite(atlas, 809, 583, 135, 263);
		euroWinsLeft = new Sprite(atlas, 811, 179, 134, 199);
		euroWinsRight = new Sprite(atlas, 946, 182, 68, 196);
		poundWinsLeft = new Sprite(atlas, 811, 381, 134, 199);
		poundWinsRight = new Sprite(atlas, 946, 384, 68, 196);
		coin = new Sprite(atlas, 891, 0, 82, 116);
		reelTop = new Sprite(atlas, 807, 0, 84, 82);
		reelBottom = new Sprite(atlas, 807, 82, 84, 82);
		coinBarMid = new Sprite(atlas, 0, 1952, 640, 14);
		coinBarTop = new Sprite(atlas, 0, 1966, 640, 64);
		bottomEdge = new Sprite(atlas, 0, 2030, 640, 18);
		bubbleSmall = new Sprite(atlas, 404, 1826, 16, 16);
		bubbleMedium = new Sprite(atlas, 424, 1826, 18, 16);
		bubbleLarge = new Sprite(atlas, 444, 1826, 24, 16);
		bubbleCloud = new Sprite(atlas, 382, 1760, 100, 64);
		buyButton = new Sprite(atlas, 494, 1760, 117, 60);
		panel = new Sprite(atlas, 352, 1902, 80, 32);
		reelShade = new Sprite(atlas, 232, 1736, 16, 16);
		arrowRight = new Sprite(atlas, 264, 1736, 16, 16);
		rateButton = new Sprite(atlas, 0, 1888, 96, 64);
		// layoutLights later rebuilds every lightSprites entry, this one included, from the hit
		// boxes.
		lightSprites[0] = new Sprite(atlas, 506, 868, 102, 54);

		int i;
		for (i = 0; i < 6; ++i) {
			// Placeholders only. layoutDigits replaces each entry before every number is drawn.
			digitSprites[i] = new Sprite(atlas, 0, 1729, 16, 32);

		}
		
		// render flips these boxes with 864 − y + 96 − height. Example: the coin slot box at y 4,
		// height 54 draws at y 902.
		buttons[LightId.COINSLOT.ordinal()] = new HitBox(506, 4, 102, 54);
		buttons[LightId.FEATHELD.ordinal()] = new HitBox(72, 224, 72, 20);
		buttons[LightId.NUDGEWIN.ordinal()] = new HitBox(230, 22, 154, 34);
		buttons[LightId.STOPPAWIN.ordinal()] = new HitBox(230, 68, 224, 34);
		buttons[LightId.CHERRYCH.ordinal()] = new HitBox(230, 114, 410, 48);
		buttons[LightId.STEPPAWIN.ordinal()] = new HitBox(230, 174, 224, 34);
		buttons[LightId.WINSPINS.ordinal()] = new HitBox(230, 222, 198, 34);
		buttons[LightId.CHERRYTL.ordinal()] = new HitBox(18, 48, 54, 54);
		buttons[LightId.CHERRYML.ordinal()] = new HitBox(18, 102, 54, 54);
		buttons[LightId.CHERRYBL.ordinal()] = new HitBox(18, 158, 54, 54);
		buttons[LightId.CHERRYTC.ordinal()] = new HitBox(80, 48, 54, 54);
		buttons[LightId.CHERRYMC.ordinal()] = new HitBox(80, 102, 54, 54);
		buttons[LightId.CHERRYBC.ordinal()] = new HitBox(80, 158, 54, 54);
		buttons[LightId.CHERRYTR.ordinal()] = new HitBox(142, 48, 54, 54);
		buttons[LightId.CHERRYMR.ordinal()] = new HitBox(142, 102, 54, 54);
		buttons[LightId.CHERRYBR.ordinal()] = new HitBox(142, 158, 54, 54);
		buttons[LightId.CREDITS.ordinal()] = new HitBox(500, 190, 116, 20);
		buttons[LightId.NUDGES.ordinal()] = new HitBox(18, 516, 122, 24);
		buttons[LightId.SPINS.ordinal()] = new HitBox(34, 276, 88, 24);
		buttons[LightId.SPINS1.ordinal()] = new HitBox(8, 456, 46, 46);
		buttons[LightId.SPINS2.ordinal()] = new HitBox(54, 456, 46, 46);
		buttons[LightId.SPINS3.ordinal()] = new HitBox(100, 456, 46, 46);
		buttons[LightId.SPINS4.ordinal()] = new HitBox(8, 408, 46, 46);
		buttons[LightId.SPINS5.ordinal()] = new HitBox(54, 408, 46, 46);
		buttons[LightId.SPINS6.ordinal()] = new HitBox(100, 408, 46, 46);
		buttons[LightId.SPINS7.ordinal()] = new HitBox(8, 360, 46, 46);
		buttons[LightId.SPINS8.ordinal()] = new HitBox(54, 360, 46, 46);
		buttons[LightId.SPINS9.ordinal()] = new HitBox(100, 360, 46, 46);
		buttons[LightId.SPINS10.ordinal()] = new HitBox(8, 312, 46, 46);
		buttons[LightId.SPINS11.ordinal()] = new HitBox(54, 312, 46, 46);
		buttons[LightId.SPINS12.ordinal()] = new HitBox(100, 312, 46, 46);
		// The ladder boxes run top-down from ONEHUNDRED at y 282 to TWO at y 478, so a lower
		// ordinal means higher on screen and a bigger prize.
		buttons[LightId.ONEHUNDRED.ordinal()] = new HitBox(490, 282, 132, 42);
		buttons[LightId.FIFTY.ordinal()] = new HitBox(490, 332, 68, 30);
		buttons[LightId.TWENTYFIVE.ordinal()] = new HitBox(556, 356, 68, 30);
		buttons[LightId.FIFTEEN.ordinal()] = new HitBox(490, 384, 68, 30);
		buttons[LightId.TEN.ordinal()] = new HitBox(556, 412, 68, 30);
		buttons[LightId.EIGHT.ordinal()] = new HitBox(490, 432, 46, 30);
		buttons[LightId.FOUR.ordinal()] = new HitBox(556, 462, 46, 30);
		buttons[LightId.TWO.ordinal()] = new HitBox(490, 478, 44, 30);
		buttons[LightId.LOSE.ordinal()] = new HitBox(530, 514, 96, 26);
		buttons[LightId.CANCEL.ordinal()] = new HitBox(32, 556, 96, 64);
		buttons[LightId.HOLD1.ordinal()] = new HitBox(158, 556, 96, 64);
		buttons[LightId.HOLD2.ordinal()] = new HitBox(268, 556, 96, 64);
		buttons[LightId.HOLD3.ordinal()] = new HitBox(380, 556, 96, 64);
		buttons[LightId.START.ordinal()] = new HitBox(512, 556, 96, 64);
		buttons[LightId.MELONS.ordinal()] = new HitBox(36, 644, 154, 48);
		buttons[LightId.MELONWIN.ordinal()] = new HitBox(208, 648, 132, 42);
		buttons[LightId.BELLS.ordinal()] = new HitBox(356, 638, 144, 52);
		buttons[LightId.BELLSWIN.ordinal()] = new HitBox(520, 652, 70, 30);
		buttons[LightId.GRAPES.ordinal()] = new HitBox(38, 700, 146, 46);
		buttons[LightId.GRAPESWIN.ordinal()] = new HitBox(212, 708, 70, 30);
		buttons[LightId.PEARS.ordinal()] = new HitBox(358, 698, 140, 52);
		buttons[LightId.PEARSWIN.ordinal()] = new HitBox(520, 710, 70, 30);
		buttons[LightId.PLUMS.ordinal()] = new HitBox(36, 756, 158, 44);
		buttons[LightId.PLUMSWIN.ordinal()] = new HitBox(212, 764, 70, 30);
		buttons[LightId.ORANGES.ordinal()] = new HitBox(354, 754, 146, 46);
		buttons[LightId.ORANGESWIN.ordinal()] = new HitBox(520, 766, 46, 30);
		buttons[LightId.LEMONS.ordinal()] = new HitBox(34, 814, 158, 36);
		buttons[LightId.LEMONSWIN.ordinal()] = new HitBox(212, 816, 46, 30);
		buttons[LightId.ANYPAIR.ordinal()] = new HitBox(364, 810, 140, 38);
		buttons[LightId.ANYPAIRWIN.ordinal()] = new HitBox(520, 816, 46, 30);

		for (i = 0; i < 5; ++i) {
			// This relies on CANCEL, HOLD1, HOLD2, HOLD3 and START being five consecutive
			// constants in LightId; reordering the enum would pair the sprites with the wrong hit
			// boxes.
			final int index = LightId.CANCEL.ordinal() + i;
			// The lit image of each bottom button is its unlit region moved 864 pixels down the
			// atlas.
			bottomSpritesLit[i] = new Sprite(atlas, buttons[index].x, buttons[index].y + 864, buttons[index].width, buttons[index].height);
			bottomSprites[i] = new Sprite(atlas, buttons[index].x, buttons[index].y, buttons[index].width, buttons[index].height);
		}
		batch = new SpriteBatch();
		agency64Font = new BitmapFont(Gdx.files.internal("data/agency64.fnt"), Gdx.files.internal("data/agency64.png"), false);
		agency32Font = new BitmapFont(Gdx.files.internal("data/agency32.fnt"), Gdx.files.internal("data/agency32.png"), false);
		buyFont = new BitmapFont(Gdx.files.internal("data/dialog36bold.fnt"), Gdx.files.internal("data/dialog36bold.png"), false);
		fireworks = new Effects(512);
		effectFrames[0] = new Sprite(atlas, 982, 50, 32, 32);
		effectFrames[1] = new Sprite(atlas, 974, 84, 48, 48);
		effectFrames[2] = new Sprite(atlas, 974, 0, 48, 48);
		effectFrames[3] = new Sprite(atlas, 990, 140, 16, 16);
		fireworks.setSprites(effectFrames[3], effectFrames[0]);
		coinTray = new CoinTray();

		int j;
		// Only four of the six coinSprites entries are filled here, so entries 4 and 5 are still
		// null when the array goes to coinTray.setFrames.
		for (i = 0; i < 4; ++i) {
			coinSprites[i] = new Sprite(atlas, 64 * i + 97, 1888, 64, 64);
		}

		coinTray.setFrames(coinSprites);
		for (i = 0; i < 3; ++i) {
			// Reel is an inner class whose constructor cuts its sprite from atlas, so the atlas
			// has to be loaded first.
			reels[i] = new Reel(i);
			reels[i].symbolIndex = 0;
			reels[i].stepsLeft = 0;
			
			reels[i].draw();
		}

		for (i = 0; i < 3; ++i) {
			for (j = 0; j < 3; ++j) {
				final int index = i * 3 + j;
				// The index i * 3 + j runs column by column: i picks the x column on a 100
				// pixel pitch and j the y row on a 76 pixel pitch.
				achievementIcons[index] = new Sprite(atlas, i * 100 + 168, j * 76 + 1156, 98, 74);
			}
		}
		for (i = 0; i < 3; ++i) {
			for (j = 0; j < 3; ++j) {
				final int index = i * 3 + j;
				// Here i is the row on a 72 pixel pitch and j the column on a 100 pixel pitch,
				// so the index i * 3 + j runs row by row.
				menuBarIcons[index] = new Sprite(atlas, j * 100 + 190, i * 72 + 298, 63, 72);
			}
		}
		divider = new Sprite(atlas, 469, 290, 2, 120);
		
		shopPanel = new Sprite(shopTexture, 0, 0, 564, 850);
		shopHeaderOff = new Sprite(shopTexture, 0, 851, 564, 60);

		currencyButton = new Sprite(shopTexture, 0, 910, 564, 60);
		bottomStrip = new Sprite(shopTexture, 0, 970, 564, 60);
		dailyHeader = new Sprite(dailyTexture, 0, 0, 564, 394);

		for (i = 0; i < 5; ++i) {
			for (j = 0; j < 5; ++j) {
				final int index = i * 5 + j;
				// A 5×5 grid of 100-pixel frames, indexed row*5 + column. The gems dialog picks
				// one per gem with (lastSaveMinutes + i) % 25.
				streakFrames[index] = new Sprite(dailyTexture, j * 100, i * 100 + 395, 100, 100);
			}
		}
		for (i = 0; i < 5; ++i)
			dailyMarks[i] = new Sprite(dailyTexture, 510, i * 64 + 446, 48, 64);
			
		// Timers and press flags are cleared before load, so no stale press is acted on in the
		// first frame.
		blinkTimer = 0;
		stepTimer = 0;
		highlightIndex = 0;
		creditCount = 0;
		coinPressed = false;
		startPressed = false;
		cancelPressed = false;
		holdPressed = 0;

		// load has to run before the bankAmount, state and reel setup below, because all of them read
		// values it restores.
		load(false);
		
		// bankAmount is 0 only when load left it unset; a loaded nonzero value is kept and the country
		// lookup is skipped.
		if (bankAmount == 0){
			// Still unset: choose a value by the device's country
			String country = Locale.getDefault().getCountry().toLowerCase();
			// The country comes from the default Locale, lower-cased to match these two-letter
			// codes; an empty or unknown country falls through to bankAmount = 3.
			if (country.equals("gb") || country.equals("gi") || country.equals("sh") || country.equals("im") || country.equals("gi") || country.equals("fk"))
				bankAmount = 2;
			else if (country.equals("at") || country.equals("be") || country.equals("cy") || country.equals("ee") || country.equals("fi")  || country.equals("fr")
					|| country.equals("de")|| country.equals("gr") || country.equals("ie") || country.equals("it") || country.equals("lv") || country.equals("lt")
					|| country.equals("lu") || country.equals("mt") || country.equals("nl") || country.equals("pt") || country.equals("sk") || country.equals("si") || country.equals("es")
					|| country.equals("dk") || country.equals("no") || country.equals("dk") || country.equals("pl") || country.equals("se") || country.equals("ch") || country.equals("cz"))
				bankAmount = 1;
			else
				bankAmount = 3;
		}
		services.onLoaded();
		// Runs after bankAmount is settled because the lamp regions depend on it. It also switches
		// every lamp off, and the code below relights the cherry lamps.
		layoutLights();
		// Start in PASSIVE only when nothing is staked or credited and introStep is positive;
		// any credit, paid or pending, resumes straight into GAMEACTIVE.
		state = (credits == 0 && pendingCredits == 0 && introStep > 0) ? GameState.PASSIVE : GameState.GAMEACTIVE;
		pausedState = state;
		
		// A player with no credits and an empty bank is topped up to 20 coins, so an empty saved game
		// never leaves them unable to play.
		if (credits == 0 && bank == 0){
			// Applies after loading, so a save with zero credits and zero bank starts the next
			// session with 20.
			bank = 20;
		}
		
		// Copy cherry machine states
		for (i = 0; i < 3; ++i) {
			for (j = 0; j < 3; ++j)
				lightStates[LightId.CHERRYTL.ordinal() + (i * 3 + j)] = cherryGrid[i][j];
			// Reels count as shaded only in PASSIVE; in any other state they are marked unshaded
			// so play can carry on from the restored position.
			if (state == GameState.PASSIVE)
				reels[i].shaded = true;
			else
				reels[i].shaded = false;
		}
		
		for (i = 0; i < 3; ++i) {
			if (state == GameState.PASSIVE)
				reels[i].shaded = true;
			else
				reels[i].shaded = false;
		}

		// With gems awarded after loading, the gems dialog is opened and the state saved
		// at once, so the dialog stays pending even if the app is closed before it is answered.
		if (gemsAwarded > 0){
			confirmOpen = true;
			save(true);
		}
	}

	/**
	 * Uses a fixed 640×960 virtual screen with the camera centred so that (0,0) is bottom-left.
	 * Example: a 1080×1920 display gives scaleX 1.6875 and scaleY 2.0.
	 */
	@Override
	public void resize(final int width, final int height) {
		camera = new OrthographicCamera(640.0f,960.0f);
		camera.translate(640.0f / 2.0f, 960.0f / 2.0f, 0.0f);
		camera.update();
		batch.getProjectionMatrix().set(camera.projection);
		batch.getTransformMatrix().set(camera.view);
		scaleY = Gdx.graphics.getHeight();
		scaleX = Gdx.graphics.getWidth() / 640.0f;
		scaleY /= 960.0f;
	}

	@Override
	public void render() {
		// Only colour is cleared. Each frame redraws the whole screen.
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Seconds since the last frame. Every timer below scales it, so game speed follows time
		// rather than frame rate, apart from fractions lost in int casts.
		deltaTime = Gdx.graphics.getDeltaTime();

		// At 60 fps this adds about 0.83 per frame, so blinkTimer passes 8 on the tenth frame. The
		// 0 tick then comes six times a second.
		blinkTimer += deltaTime * 50;
		if (blinkTimer > 8) {
			blinkTimer = 0;
		}

		// idle timer: after a while without an open panel, ask the player and show an advert
		idleTimer += deltaTime;
		// idleTimer counts seconds here. The idle panel only opens when no other panel or
		// achievement dialog is showing.
		if (idleTimer > 30 && !helpOpen && !easterEggFound && !achievementsOpen && !bonusOpen && !gemShopOpen
				&& !confirmOpen && !confirmShown && achievementPopup == 0) {
			adPanelOpen = true;
		}
		// While the idle panel is open, an interstitial is shown once between 35 and 40 seconds,
		// because the timer jumps to 40. After 45 the timer restarts at 0. touchUp also resets it,
		// so any release restarts the whole cycle.
		if (idleTimer > 35 && adPanelOpen) {
			if (idleTimer < 40) {
				services.showInterstitial();
				idleTimer = 40;
			} else if (idleTimer > 45) {
				idleTimer = 0;
			}
		}

		// Runs only after the gem shop's ad row sets it to 1. At 50 units a second it passes 600
		// after about 12 s. The first pass calls adTimerElapsed and restarts the count at 1, and
		// the second pass clears both adTimer and adCount.
		if (adTimer > 0) {
			adTimer += deltaTime * 50;
			if (adTimer > 600) {
				if (adCount < 1) {
					services.adTimerElapsed();
				}
				adCount++;
				if (adCount > 1) {
					adTimer = 0;
					adCount = 0;
				} else {
					adTimer = 1;
				}
			}
		}

		switch (state) {
		case PASSIVE:
			// Attract display. Each tick toggles the coin slot lamp and one other lamp, walking
			// highlightIndex down from 60 to 0 and then wrapping.
			if (blinkTimer == 0) {
				if (lightStates[LightId.COINSLOT.ordinal()]) {
					lightStates[LightId.COINSLOT.ordinal()] = false;
				} else {
					lightStates[LightId.COINSLOT.ordinal()] = true;
				}

				if (highlightIndex == 0) {
					highlightIndex = LightId.LIGHTCOUNT.ordinal();
				}
				highlightIndex--;
				if (lightStates[highlightIndex]) {
					lightStates[highlightIndex] = false;
				} else {
					lightStates[highlightIndex] = true;
				}
			}

			// introStep is capped at 4. It counts the first few presses, which drive the
			// "Insert Coin" prompt drawn further down.
			if (coinPressed) {
				if (introStep < 4) {
					introStep++;
				}

				// A coin moves up to 10 from bank to credits. Example: bank 7 gives 7 credits and
				// empties the bank. Lamps below MELONS go off, the fruit table lights and the
				// saved cherry grid shows again.
				if (bank > 0) {
					for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {
						if (i < LightId.MELONS.ordinal()) {
							lightStates[i] = false;
						} else {
							lightStates[i] = true;
						}
					}
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = cherryGrid[i][j];
						}
						reels[i].shaded = false;
					}
					if (bank > 9) {
						credits = credits + 10;
						bank = bank - 10;
					} else {
						credits = credits + bank;
						bank = 0;
					}
					state = GameState.GAMEACTIVE;
					if (soundEnabled) {
						lastSoundId = sounds[4].play();
					}
					bonusRunning = false;

				}
				else
				{
					// With an empty bank a coin does not start play. It shows an interstitial and
					// refills the bank to 10, and the next coin press starts the game.
					services.showInterstitial();
					idleTimer = 0;
					bank = 10;
				}
				coinPressed = false;
			}

			break;
		case GAMEACTIVE:
			// On each tick with credits, Start blinks unless a bonus runs. When holds are offered,
			// Cancel and each hold lamp blink, except that a held reel's lamp stays lit.
			if (blinkTimer == 0) {
				if (credits > 0) {
					if (!bonusRunning) {
						// Toggle START light
						if (lightStates[LightId.START.ordinal()]) {
							lightStates[LightId.START.ordinal()] = false;
						} else {
							lightStates[LightId.START.ordinal()] = true;
						}
					}

					if (autoSpin) {
						// A reel already held (held set) keeps its hold light lit. Otherwise
						// the light toggles with the blink.
						if (lightStates[LightId.HOLD1.ordinal()] && reels[0].held == 0) {
							lightStates[LightId.HOLD1.ordinal()] = false;
						} else {
							lightStates[LightId.HOLD1.ordinal()] = true;
						}

						if (lightStates[LightId.HOLD2.ordinal()] && reels[1].held == 0) {
							lightStates[LightId.HOLD2.ordinal()] = false;
						} else {
							lightStates[LightId.HOLD2.ordinal()] = true;
						}

						if (lightStates[LightId.HOLD3.ordinal()] && reels[2].held == 0) {
							lightStates[LightId.HOLD3.ordinal()] = false;
						} else {
							lightStates[LightId.HOLD3.ordinal()] = true;
						}

						if (lightStates[LightId.CANCEL.ordinal()]) {
							lightStates[LightId.CANCEL.ordinal()] = false;
						} else {
							lightStates[LightId.CANCEL.ordinal()] = true;
						}
					}
				} else {
					// With no credits, Start and the holds go dark. When no feature is pending as
					// well and the bank is empty, the machine falls back to PASSIVE.
					lightStates[LightId.START.ordinal()] = false;

					lightStates[LightId.HOLD1.ordinal()] = false;

					lightStates[LightId.HOLD2.ordinal()] = false;

					lightStates[LightId.HOLD3.ordinal()] = false;

					if (!nudgePending && !stoppaWinPending && !chasePending
							&& !steppaWinPending && !winSpinsPending) {
						lightStates[LightId.CANCEL.ordinal()] = false;
						if (bank == 0) {
							state = GameState.PASSIVE;
						}
					}
				}

				if (bank > 0) {
					if (!bonusRunning) {
						if (lightStates[LightId.COINSLOT.ordinal()]) {
							lightStates[LightId.COINSLOT.ordinal()] = false;
						} else {
							lightStates[LightId.COINSLOT.ordinal()] = true;
						}

					}
				}

				// While any feature waits, Cancel blinks, and so does the feature lamp at
				// highlightIndex.
				if (nudgePending || stoppaWinPending || chasePending || steppaWinPending || winSpinsPending) {
					if (lightStates[LightId.CANCEL.ordinal()]) {
						lightStates[LightId.CANCEL.ordinal()] = false;
					} else {
						lightStates[LightId.CANCEL.ordinal()] = true;
					}

					if (highlightIndex == LightId.NUDGEWIN.ordinal()) {
						if (lightStates[LightId.NUDGEWIN.ordinal()]) {
							lightStates[LightId.NUDGEWIN.ordinal()] = false;
						} else {
							lightStates[LightId.NUDGEWIN.ordinal()] = true;
						}
					}
					if (highlightIndex == LightId.STOPPAWIN.ordinal()) {
						if (lightStates[LightId.STOPPAWIN.ordinal()]) {
							lightStates[LightId.STOPPAWIN.ordinal()] = false;
						} else {
							lightStates[LightId.STOPPAWIN.ordinal()] = true;
						}
					}
					if (highlightIndex == LightId.CHERRYCH.ordinal()) {
						if (lightStates[LightId.CHERRYCH.ordinal()]) {
							lightStates[LightId.CHERRYCH.ordinal()] = false;
						} else {
							lightStates[LightId.CHERRYCH.ordinal()] = true;
						}
					}
					if (highlightIndex == LightId.STEPPAWIN.ordinal()) {
						if (lightStates[LightId.STEPPAWIN.ordinal()]) {
							lightStates[LightId.STEPPAWIN.ordinal()] = false;
						} else {
							lightStates[LightId.STEPPAWIN.ordinal()] = true;
						}
					}
					if (highlightIndex == LightId.WINSPINS.ordinal()) {
						if (lightStates[LightId.WINSPINS.ordinal()]) {
							lightStates[LightId.WINSPINS.ordinal()] = false;
						} else {
							lightStates[LightId.WINSPINS.ordinal()] = true;
						}
					}

					// Every 10 units (0.2 s) the highlight moves to the next pending feature in
					// the order Nudge, StoppaWin, Chase, SteppaWin, WinSpins. The skip checks run
					// twice to cover the wrap. Example: with only chasePending and the highlight
					// at CHERRYCH (4), it goes 5, 6, wraps to 2, then 3, and stops at 4.
					stepTimer += (deltaTime * 50f);
					if (stepTimer > 10) {
						stepTimer = 0;
						lightStates[LightId.NUDGEWIN.ordinal()] = false;
						lightStates[LightId.STOPPAWIN.ordinal()] = false;
						lightStates[LightId.CHERRYCH.ordinal()] = false;
						lightStates[LightId.STEPPAWIN.ordinal()] = false;
						lightStates[LightId.WINSPINS.ordinal()] = false;

						highlightIndex++;

						if (highlightIndex > LightId.WINSPINS.ordinal()) {
							highlightIndex = LightId.NUDGEWIN.ordinal();
						}

						if (highlightIndex == LightId.NUDGEWIN.ordinal() && !nudgePending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.STOPPAWIN.ordinal() && !stoppaWinPending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.CHERRYCH.ordinal() && !chasePending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.STEPPAWIN.ordinal() && !steppaWinPending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.WINSPINS.ordinal() && !winSpinsPending) {
							highlightIndex = LightId.NUDGEWIN.ordinal();
						}
						if (highlightIndex == LightId.NUDGEWIN.ordinal() && !nudgePending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.STOPPAWIN.ordinal() && !stoppaWinPending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.CHERRYCH.ordinal() && !chasePending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.STEPPAWIN.ordinal() && !steppaWinPending) {
							highlightIndex++;
						}
					}

				}

			}

			// Cancel starts the feature at highlightIndex. All pending flags, the holds and the
			// cherry grid are cleared first, so other features won on the same spin are dropped.
			if (cancelPressed && (nudgePending || stoppaWinPending || chasePending || steppaWinPending || winSpinsPending)) {
				if (soundEnabled) {
					lastSoundId = sounds[15].play();
				}

				if (nudgePending) {
					lightStates[LightId.NUDGEWIN.ordinal()] = true;
				}
				if (stoppaWinPending) {
					lightStates[LightId.STOPPAWIN.ordinal()] = true;
				}
				if (chasePending) {
					lightStates[LightId.CHERRYCH.ordinal()] = true;
				}
				if (steppaWinPending) {
					lightStates[LightId.STEPPAWIN.ordinal()] = true;
				}
				if (winSpinsPending) {
					lightStates[LightId.WINSPINS.ordinal()] = true;
				}

				cancelPressed = false;

				nudgePending = false;
				stoppaWinPending = false;
				chasePending = false;
				steppaWinPending = false;
				winSpinsPending = false;

				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 3; j++) {
						cherryGrid[i][j] = false;
					}
				}

				autoSpin = false;
				lightStates[LightId.HOLD1.ordinal()] = false;
				lightStates[LightId.HOLD2.ordinal()] = false;
				lightStates[LightId.HOLD3.ordinal()] = false;

				for (int i = 0; i < 3; i++) {
					reels[i].held = 0;
				}

				if (highlightIndex == LightId.NUDGEWIN.ordinal()) {
					if (!bonusRunning) {
						// Outside a feature spin the nudge count comes from MathUtils.random(1, 4). Inside
						// one it is a fixed 5, or 12 on a bonus tour level.
						spinCount = MathUtils.random(1, 4);
					} else {
						if (bonusLevel > 0) {
							spinCount = 12;
						} else {
							spinCount = 5;
						}
					}
					for (int i = LightId.SPINS1.ordinal(); i < LightId.SPINS1.ordinal() + spinCount; i++) {
						lightStates[i] = true;
					}

					// When reels 0 and 1 already match, RESPINNUDGE spins them 20, 25 and 30 steps
					// first. It keeps reel 1 off reel 0's symbol before the nudge gamble begins.
					if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
						reels[0].stepsLeft = 20;
						reels[1].stepsLeft = 25;
						reels[2].stepsLeft = 30;

						state = GameState.RESPINNUDGE;
					}
					else
					{
						state = GameState.NUDGESELECT;
					}
					// Swaps the Cancel button artwork to another 96×64 atlas region while the
					// feature runs. The region is rebuilt from its hit box when the feature ends.
					bottomSpritesLit[0].setRegion(96, 1760, 96, 64);
					bottomSprites[0].setRegion(96, 1824, 96, 64);

					lightStates[LightId.NUDGES.ordinal()] = true;

				} else if (highlightIndex == LightId.STOPPAWIN.ordinal()) {
					if (!bonusRunning) {
						spinCount = MathUtils.random(3, 8);
					} else {
						if (bonusLevel > 0) {
							spinCount = 12;
						} else {
							spinCount = 8;
						}
					}

					for (int i = LightId.SPINS1.ordinal(); i < LightId.SPINS1.ordinal() + spinCount; i++) {
						lightStates[i] = true;
					}

					// StoppaWin goes straight into a spin. Each reel gets 22 steps, one full
					// strip, and STOPPAWINMOVE then stretches each reel so it lands on
					// targetSymbol.
					state = GameState.STOPPAWINMOVE;
					bottomSpritesLit[0].setRegion(96, 1760, 96, 64);
					bottomSprites[0].setRegion(96, 1824, 96, 64);

					targetSymbol = rollSymbol();
					for (int i = 0; i < 3; i++) {
						reels[i].stepsLeft = 22;
					}
				} else if (highlightIndex == LightId.WINSPINS.ordinal()) {
					if (!bonusRunning) {
						spinCount = MathUtils.random(1, 3);
					} else {
						if (bonusLevel > 0) {
							spinCount = 12;
						} else {
							spinCount = 5;
						}
					}

					for (int i = LightId.SPINS1.ordinal(); i < LightId.SPINS1.ordinal() + spinCount; i++) {
						lightStates[i] = true;
					}

					state = GameState.WINSPINSELECT;
					bottomSpritesLit[0].setRegion(96, 1760, 96, 64);
					bottomSprites[0].setRegion(96, 1824, 96, 64);

					lightStates[LightId.SPINS.ordinal()] = true;

				} else if (highlightIndex == LightId.STEPPAWIN.ordinal()) {
					// SteppaWin has no count of goes. spinCount is reused in STEPPASELECT to hold
					// the reel the player picks.
					spinCount = 0;

					state = GameState.STEPPASELECT;
					bottomSpritesLit[0].setRegion(96, 1760, 96, 64);
					bottomSprites[0].setRegion(96, 1824, 96, 64);
				} else if (highlightIndex == LightId.CHERRYCH.ordinal()) {
					if (!bonusRunning) {
						// Cherry chase gets 4 plus MathUtils.random(0, 2) goes outside a feature spin.
						spinCount = MathUtils.random(0, 2) + 4;
					} else {
						if (bonusLevel > 0) {
							spinCount = 12;
						} else {
							spinCount = 6;
						}
					}

					state = GameState.CHERRYCHASEMOVE;
					// During the chase the three hold buttons use another atlas region. They are
					// rebuilt from their hit boxes when the chase ends in CASHWIN.
					for (int i = 1; i < 4; i++) {
						bottomSpritesLit[i].setRegion(192, 1760, 96, 64);
						bottomSprites[i].setRegion(192, 1824, 96, 64);
					}

					lightStates[LightId.HOLD1.ordinal()] = true;
					lightStates[LightId.HOLD2.ordinal()] = true;
					lightStates[LightId.HOLD3.ordinal()] = true;
					// The chase starts on the TWO prize lamp. prizeLamp is a LightId ordinal, not
					// a coin amount.
					prizeLamp = LightId.TWO.ordinal();
					lightStates[prizeLamp] = true;

					// All reels get the same 23 to 32 steps, so they move together.
					// CHERRYCHASEMOVE then adjusts where they stop.
					int speed = MathUtils.random(0, 9) + 23;
					for (int i = 0; i < 3; i++) {
						reels[i].stepsLeft = speed;
					}

					// When reels 0 and 2 sit at indices equal modulo 5, reel 2 is moved on one
					// place before the chase spins, wrapping from 21 to 0.
					if (reels[0].symbolIndex % 5 == reels[2].symbolIndex % 5) {
						// Strips 0 and 2 are identical and hold cherries only at 4, 9 and 19, all
						// 4 mod 5. With indices equal mod 5 and equal steps, a cherry on reel 0
						// can line up with one on reel 2, for example at 9 and 4. Moving reel 2
						// one place breaks that alignment.
						reels[2].symbolIndex++;
						if (reels[2].symbolIndex > 21) {
							reels[2].symbolIndex = 0;
						}
					}
				}
			}
			// Coins feed credits only while the bank holds coins and no bonus runs. Otherwise the
			// press stays set until touchUp clears it.
			if (coinPressed) {
				if (bank > 0 && !bonusRunning) {
					if (introStep < 4) {
						introStep++;
					}
					if (bank > 9) {
						credits = credits + 10;
						bank = bank - 10;
					} else if (bank > 0) {
						credits = credits + bank;
						bank = 0;
					}
					if (soundEnabled) {
						lastSoundId = sounds[4].play();
					}
					coinPressed = false;
				}
			}

			// Holds, Cancel and Start are handled only with credits left. A hold press needs
			// autoSpin; it lights its lamp, marks the reel held and feeds the hold-sequence
			// matcher.
			if (credits > 0) {
				// holdPressed is 1, 2 or 3 for the hold button pressed. Holds only apply when
				// autoSpin has offered them.
				if (holdPressed > 0 && autoSpin) {
					if (creditCount > 0) {
						switch (holdPressed) {
						case 1:
							fireworks.highlight(buttons[LightId.HOLD1.ordinal()], Color.WHITE);
							break;
						case 2:
							fireworks.highlight(buttons[LightId.HOLD2.ordinal()], Color.WHITE);
							break;
						case 3:
							fireworks.highlight(buttons[LightId.HOLD3.ordinal()], Color.WHITE);
							break;
						}
					}
					if (soundEnabled) {
						lastSoundId = sounds[15 + holdPressed].play();
					}
					// The hold lamps follow CANCEL in LightId, so CANCEL + holdPressed is the hold
					// lamp for that reel.
					lightStates[LightId.CANCEL.ordinal() + holdPressed] = true;
					// A non-zero value marks the reel as held. Start then leaves its step
					// count alone.
					reels[holdPressed - 1].held = 1;

					// hold-button sequences unlock the cheat codes
					for (int i = 0; i < 8; i++) {
						// A press advances every sequence that expects it next. A sequence that
						// does not restarts, counting this press as its first value when it
						// matches. Example: progress 2 on {3,2,1,...} with a press of 3 drops to
						// 0, then becomes 1.
						if (holdSequences[i][holdProgress[i]] == holdPressed) {
							holdProgress[i]++;
							// Reaching the 0 padding means the whole sequence was entered. break
							// stops checking the rest, whose progress was just cleared.
							if (holdSequences[i][holdProgress[i]] == 0) {
								if (soundEnabled) {
									lastSoundId = sounds[3].play();
								}
								cheatCode = i + 1;
								for (int j = 0; j < 8; j++) {
									holdProgress[j] = 0;
								}
								scrollLines = 0;
								scrollTimer = 0;
								creditCount = 0;
								if (cheatCode > 4) {
									cheatMode = 1;
								}

								break;
							}
						} else {
							holdProgress[i] = 0;
							if (holdSequences[i][0] == holdPressed) {
								holdProgress[i] = 1;
							}
						}

					}

					holdPressed = 0;
				}

				// Cancel while holds are offered releases all three holds, and every hold lamp
				// lights again to show they are free.
				if (cancelPressed && autoSpin) {
					if (creditCount > 0) {
						fireworks.highlight(buttons[LightId.CANCEL.ordinal()], Color.GOLD);
					}

					if (soundEnabled) {
						lastSoundId = sounds[12].play();
					}

					lightStates[LightId.HOLD1.ordinal()] = true;
					lightStates[LightId.HOLD2.ordinal()] = true;
					lightStates[LightId.HOLD3.ordinal()] = true;

					for (int i = 0; i < 3; i++) {
						reels[i].held = 0;
					}
				}

				// Outside RESPINNUDGE, Cancel also wipes cheat-code progress and any scrolling
				// page.
				if (cancelPressed) {
					if (state != GameState.RESPINNUDGE) {
						cheatCode = 0;

						scrollLines = 0;
						scrollTimer = 0;
						for (int i = 0; i < 8; i++) {
							holdProgress[i] = 0;
						}
						cancelPressed = false;
					}
				}

				// Each unheld reel gets a cumulative count: 16 plus 5 to 10 per reel in order, so
				// the reels stop left to right. Example: no holds and randoms 0, 3 and 5 give 21,
				// 29 and 39 steps. A held reel keeps 0 steps and adds nothing to the delay.
				if (startPressed && !bonusRunning) {
					if (introStep < 4) {
						introStep++;
					}
					if (creditCount > 0) {
						fireworks.highlight(buttons[LightId.START.ordinal()], Color.GOLD);
					}

					if (soundEnabled) {
						lastSoundId = sounds[9].play();
					}

					// credits is positive here because of the check above, so a spin never takes
					// it below 0.
					credits--;
					prizeLamp = 0;

					int delay = 16;
					if (reels[0].held == 0) {
						delay += MathUtils.random(0, 5) + 5;
						reels[0].stepsLeft = delay;
					}
					if (reels[1].held == 0) {
						delay += MathUtils.random(0, 5) + 5;
						reels[1].stepsLeft = delay;
					}
					if (reels[2].held == 0) {
						delay += MathUtils.random(0, 5) + 5;
						reels[2].stepsLeft = delay;
					}

					lightStates[LightId.START.ordinal()] = true;
					state = GameState.SPINNING;

					startPressed = false;

					for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {
						if (i < LightId.MELONS.ordinal()) {
							lightStates[i] = false;
						} else {
							lightStates[i] = true;
						}
					}

					// The MathUtils.random(0, 1) result decides whether cherries marked in cherryGrid carry
					// over to this spin. When they do not carry over, the cells are cleared.
					if (MathUtils.random(0, 1) == 1) {
						featureHeld = true;
						spinCount = 0;
					} else {
						featureHeld = false;
					}

					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							if (featureHeld) {
								lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = cherryGrid[i][j];

								// Any carried cherry sets spinCount to 1 so that FEATHELD lights.
								// If none carries over, featureHeld is dropped just below.
								if (cherryGrid[i][j]) {
									spinCount = 1;

									if (soundEnabled) {
										lastSoundId = sounds[5].play();
									}
								}
							} else {
								cherryGrid[i][j] = false;
							}
						}
					}

					if (spinCount == 0) {
						featureHeld = false;
					}

					if (featureHeld) {
						lightStates[LightId.FEATHELD.ordinal()] = true;

						if (soundEnabled) {
							lastSoundId = sounds[2].play();
						}
					}
				}
			}

			break;
		case SPINNING: {
			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].stepsLeft > 0) {
					// advance returns 1 whenever it is called with steps left, even on the call
					// that uses the last one. reelsSpinning stays 1 until a frame begins with
					// every reel stopped.
					reelsSpinning = reels[i].advance(spinSpeed, deltaTime);
					reels[i].draw();
				}
			}

			if (reelsSpinning == 0) {
				state = GameState.GAMEACTIVE;
				prizeLamp = 0;

				// A win needs reels 0 and 1 to match, and reel 2 then decides the prize. A
				// different symbol pays the any-pair prize (TWO), and the same symbol pays that
				// fruit's lamp. Example: PEAR PEAR PEAR lights FIFTEEN, LEMON LEMON PLUM lights
				// TWO and three cherries pay nothing.
				if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							cherryGrid[i][j] = false;
						}
					}

					Symbol secondSymbol = reelStrips[1][reels[1].symbolIndex];
					Symbol thirdSymbol = reelStrips[2][reels[2].symbolIndex];

					if (secondSymbol != thirdSymbol) {
						prizeLamp = LightId.TWO.ordinal();
					} else if (thirdSymbol == Symbol.LEMON) {
						prizeLamp = LightId.FOUR.ordinal();
					} else if (thirdSymbol == Symbol.ORANGE) {
						prizeLamp = LightId.EIGHT.ordinal();
					} else if (thirdSymbol == Symbol.PLUM) {
						prizeLamp = LightId.TEN.ordinal();
					} else if (thirdSymbol == Symbol.PEAR) {
						prizeLamp = LightId.FIFTEEN.ordinal();
					} else if (thirdSymbol == Symbol.GRAPES) {
						prizeLamp = LightId.TWENTYFIVE.ordinal();
					} else if (thirdSymbol == Symbol.BELL) {
						prizeLamp = LightId.FIFTY.ordinal();
					} else if (thirdSymbol == Symbol.MELON) {
						prizeLamp = LightId.ONEHUNDRED.ordinal();
					} else {
						prizeLamp = 0;
					}


					if (prizeLamp > 0) {
						state = GameState.CASHWIN;
						lightStates[prizeLamp] = true;
						// Prize lamps are ordered with ONEHUNDRED lowest and TWO highest. A
						// smaller ordinal is a bigger prize, and prizeLamp - 1 is the next prize
						// up.
						if (prizeLamp > LightId.ONEHUNDRED.ordinal()) {
							// Lighting the next prize up alongside the won one starts the CASHWIN
							// gamble. Cancel and Start switch to other atlas regions for the
							// gamble.
							lightStates[prizeLamp - 1] = true;
							bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
							bottomSprites[0].setRegion(0, 1824, 96, 64);
							bottomSpritesLit[4].setRegion(288, 1760, 96, 64);
							bottomSprites[4].setRegion(288, 1824, 96, 64);
						}

						for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT
								.ordinal(); i++) {
							lightStates[i] = false;
						}

						if (prizeLamp == LightId.ONEHUNDRED.ordinal()) {
							lightStates[LightId.MELONS.ordinal()] = true;
							lightStates[LightId.MELONWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.FIFTY.ordinal()) {
							lightStates[LightId.BELLS.ordinal()] = true;
							lightStates[LightId.BELLSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.TWENTYFIVE
								.ordinal()) {
							lightStates[LightId.GRAPES.ordinal()] = true;
							lightStates[LightId.GRAPESWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.FIFTEEN.ordinal()) {
							lightStates[LightId.PEARS.ordinal()] = true;
							lightStates[LightId.PEARSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.TEN.ordinal()) {
							lightStates[LightId.PLUMS.ordinal()] = true;
							lightStates[LightId.PLUMSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.EIGHT.ordinal()) {
							lightStates[LightId.ORANGES.ordinal()] = true;
							lightStates[LightId.ORANGESWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.FOUR.ordinal()) {
							lightStates[LightId.LEMONS.ordinal()] = true;
							lightStates[LightId.LEMONSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.TWO.ordinal()) {
							lightStates[LightId.ANYPAIR.ordinal()] = true;
							lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
						}

						// prizeLamp below TEN covers the prizes of 15 and above. The achievement
						// needs one of those won with at least one reel held.
						if (prizeLamp < LightId.TEN.ordinal()) {
							boolean anyReelHeld = false;
							for (int i = 0; i < 3; i++) {
								if (reels[i].held != 0) {
									anyReelHeld = true;
								}
							}

							if (anyReelHeld && !achievementUnlocked[5] && cheatMode == 0) {
								achievementUnlocked[5] = true;
								achievementPopup = 6;
								if (soundEnabled) {
									lastSoundId = sounds[14].play();
								}
								services.unlockAchievement(5);
							}
						}
					}
				}

				// On a losing spin each reel marks cherries above, on and below the line. The wrap
				// makes index −1 read entry 21 and index 22 read entry 0. Marks add to a grid
				// carried from earlier spins.
				if (prizeLamp == 0) {
					for (int i = 0; i < 3; i++) {
						int index = reels[i].symbolIndex - 1;
						if (index < 0) {
							index = 21;
						}
						Symbol symbolBeforeOnReel = reelStrips[i][index];

						if (symbolBeforeOnReel == Symbol.CHERRY) {
							cherryGrid[i][0] = true;
						}
						Symbol symbolOnReel = reelStrips[i][reels[i].symbolIndex];

						if (symbolOnReel == Symbol.CHERRY) {
							cherryGrid[i][1] = true;
						}

						index = reels[i].symbolIndex + 1;
						if (index > 21) {
							index = 0;
						}

						if (reelStrips[i][index] == Symbol.CHERRY) {
							cherryGrid[i][2] = true;
						}

						for (int j = 0; j < 3; j++) {
							lightStates[LightId.CHERRYTL.ordinal() + i
									* 3 + j] = cherryGrid[i][j];
						}
					}

					nudgePending = false;
					stoppaWinPending = false;
					chasePending = false;
					steppaWinPending = false;
					winSpinsPending = false;

					// Three cherries in a pattern arm a feature: rising diagonal BL, MC, TR for
					// Nudge, top row for StoppaWin, middle row for Chase, bottom row for
					// SteppaWin, and falling diagonal TL, MC, BR for WinSpins. Several can match
					// at once, and the last match sets highlightIndex.
					if (lightStates[LightId.CHERRYBL.ordinal()]
							&& lightStates[LightId.CHERRYMC
									.ordinal()]
							&& lightStates[LightId.CHERRYTR
									.ordinal()]) {
						nudgePending = true;
						highlightIndex = LightId.NUDGEWIN.ordinal();
						if (soundEnabled) {
							lastSoundId = sounds[3].play();
						}
					}

					if (lightStates[LightId.CHERRYTL.ordinal()]
							&& lightStates[LightId.CHERRYTC
									.ordinal()]
							&& lightStates[LightId.CHERRYTR
									.ordinal()]) {
						stoppaWinPending = true;
						highlightIndex = LightId.STOPPAWIN.ordinal();
						if (soundEnabled) {
							lastSoundId = sounds[3].play();
						}
					}

					if (lightStates[LightId.CHERRYML
							.ordinal()]
							&& lightStates[LightId.CHERRYMC
									.ordinal()]
							&& lightStates[LightId.CHERRYMR
									.ordinal()]) {
						chasePending = true;
						highlightIndex = LightId.CHERRYCH.ordinal();
						if (soundEnabled) {
							lastSoundId = sounds[3].play();
						}
					}

					if (lightStates[LightId.CHERRYBL.ordinal()]
							&& lightStates[LightId.CHERRYBC
									.ordinal()]
							&& lightStates[LightId.CHERRYBR
									.ordinal()]) {
						steppaWinPending = true;
						highlightIndex = LightId.STEPPAWIN.ordinal();
						if (soundEnabled) {
							lastSoundId = sounds[3].play();
						}
					}

					if (lightStates[LightId.CHERRYTL.ordinal()]
							&& lightStates[LightId.CHERRYMC
									.ordinal()]
							&& lightStates[LightId.CHERRYBR
									.ordinal()]) {
						winSpinsPending = true;
						highlightIndex = LightId.WINSPINS.ordinal();
						if (soundEnabled) {
							lastSoundId = sounds[3].play();
						}
					}
				}
				lightStates[LightId.FEATHELD.ordinal()] = false;

				for (int i = 0; i < 3; i++) {
					reels[i].held = 0;
				}

				autoSpin = false;
				// autoSpin offers holds on the next game. It is never offered while a feature
				// waits. After a win the chance shrinks as prizeLamp rises.
				if (nudgePending || stoppaWinPending || chasePending || steppaWinPending || winSpinsPending) {
					bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
					bottomSprites[0].setRegion(0, 1824, 96, 64);
				} else {
					if (prizeLamp == 0) {
						// Example: after a loss, holds are offered one time in three. After a win
						// the chance is 1 in prizeLamp, so 1 in 38 after TWO and 1 in 31 after
						// ONEHUNDRED.
						if (MathUtils.random(1, 3) == 3) {
							autoSpin = true;
						}
					} else {
						if (MathUtils.random(1, prizeLamp) == 1) {
							autoSpin = true;
						}
					}
				}

				// A spin that leaves no credits, no prize and no feature returns to PASSIVE. Every
				// lamp goes off, the reels are shaded and the attract walk restarts.
				if (credits == 0 && prizeLamp == 0 && !nudgePending && !stoppaWinPending && !chasePending && !steppaWinPending && !winSpinsPending) {
					state = GameState.PASSIVE;

					for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {
						lightStates[i] = false;
					}

					for (int i = 0; i < 3; i++) {
						reels[i].shaded = true;
					}

					highlightIndex = 0;
				}
			}
		}

			break;
		case CASHWIN: {
			// Only ordinals 31 (ONEHUNDRED) to 38 (TWO) stay in the gamble. Any other value, such
			// as LOSE (39) after a lost gamble, returns to GAMEACTIVE, yet the rest of this frame
			// still runs with that value.
			if (prizeLamp > LightId.TWO.ordinal() || prizeLamp < LightId.ONEHUNDRED
					.ordinal()) {
				state = GameState.GAMEACTIVE;
				bonusRunning = false;
			}

			boolean skipBlink = false;
			stepTimer += (deltaTime * 50);
			lightStates[prizeLamp] = true;

			if (prizeLamp == LightId.ONEHUNDRED.ordinal()) {
				skipBlink = true;
			}

			if (!skipBlink) {
				if (blinkTimer == 0) {
					if (lightStates[LightId.START.ordinal()]) {
						lightStates[LightId.START.ordinal()] = false;
						lightStates[LightId.CANCEL.ordinal()] = true;
					} else {
						lightStates[LightId.START.ordinal()] = true;
						lightStates[LightId.CANCEL.ordinal()] = false;
					}
				}

				// The gamble alternates between the lamp above (prizeLamp - 1) and the lamp below
				// (prizeLamp + 1). Dwell on the higher lamp depends on the lamp ordinal, and
				// dwell on the lower lamp is 8 units.
				if ((lightStates[prizeLamp - 1] && (stepTimer > (prizeLamp - 30))) || (lightStates[prizeLamp + 1] && stepTimer > 8) || (!lightStates[prizeLamp + 1] && !lightStates[prizeLamp - 1])) {
					// Reached when the dwell runs out. Example: for TWO (38) the upper lamp, FOUR,
					// stays lit 8 units and the lower lamp, LOSE, 8 units. For FIFTY (32) the
					// upper lamp, ONEHUNDRED, stays only 2 units, because stepTimer grows 50 a
					// second.
					stepTimer = 0;
					if (lightStates[prizeLamp + 1]) {
						if (soundEnabled) {
							lastSoundId = sounds[10].play();
						}

						lightStates[prizeLamp + 1] = false;
						lightStates[prizeLamp - 1] = true;
					} else {
						if (soundEnabled) {
							lastSoundId = sounds[11].play();
						}

						lightStates[prizeLamp + 1] = true;
						lightStates[prizeLamp - 1] = false;
					}
				}

				// Start takes the gamble. If the upper lamp is lit at that moment the prize moves
				// up one; otherwise it moves down one. TWO going down becomes LOSE, and the round
				// then ends with nothing added to pendingPayout.
				if (startPressed) {
					lightStates[prizeLamp] = false;

					// For prizes above 4, the MathUtils.random(0, 2) result can switch the lit lamp to the
					// lower one at the moment of the press.
					if (prizeLamp < LightId.FOUR.ordinal()) {
						if (MathUtils.random(0, 2) == 0) {
							lightStates[prizeLamp + 1] = true;
							lightStates[prizeLamp - 1] = false;
						}
					}
					if (lightStates[prizeLamp - 1]) {
						prizeLamp--;

						if (soundEnabled) {
							lastSoundId = sounds[8].play();
						}

						// After a win the timer restarts at 0 to 4. Below 3, which is three
						// chances in five, the lower lamp is lit next.
						stepTimer = MathUtils.random(0, 4);

						if (stepTimer < 3) {
							lightStates[prizeLamp + 1] = true;
							lightStates[prizeLamp - 1] = false;
						}

						if (prizeLamp == LightId.ONEHUNDRED.ordinal() && !achievementUnlocked[6] && cheatMode == 0) {
							achievementUnlocked[6] = true;
							achievementPopup = 7;
							if (soundEnabled) {
								lastSoundId = sounds[14].play();
							}
							services.unlockAchievement(6);
						}
					} else if (lightStates[prizeLamp + 1]) {
						prizeLamp++;
						if (soundEnabled) {
							lastSoundId = sounds[6].play();
						}

						skipBlink = true;
					}
					startPressed = false;
				}
				// Cancel collects the prize now showing, with both neighbour lamps cleared.
				if (cancelPressed) {
					lightStates[prizeLamp + 1] = false;
					lightStates[prizeLamp - 1] = false;

					cancelPressed = false;
					if (soundEnabled) {
						lastSoundId = sounds[8].play();
					}

					skipBlink = true;
				}
			}

			// Prizes are added to pendingPayout and move into the bank one per blink further down.
			// This spreads the payout out instead of crediting it at once.
			if (skipBlink) {
				if (prizeLamp == LightId.ONEHUNDRED.ordinal()) {
					pendingPayout += 100;
					if (soundEnabled) {
						lastSoundId = sounds[13].play();
					}
					creditCount = 1000;
					fireworks.start(effectFrames[3], effectFrames[0]);
				}

				if (prizeLamp == LightId.FIFTY.ordinal()) {
					pendingPayout += 50;
				}
				if (prizeLamp == LightId.TWENTYFIVE.ordinal()) {
					pendingPayout += 25;
				}
				if (prizeLamp == LightId.FIFTEEN.ordinal()) {
					pendingPayout += 15;
				}
				if (prizeLamp == LightId.TEN.ordinal()) {
					pendingPayout += 10;
				}
				if (prizeLamp == LightId.EIGHT.ordinal()) {
					pendingPayout += 8;
				}
				if (prizeLamp == LightId.FOUR.ordinal()) {
					pendingPayout += 4;
				}
				if (prizeLamp == LightId.TWO.ordinal()) {
					pendingPayout += 2;
				}

				// Rebuilds all five bottom buttons from their hit boxes, which undoes any region
				// swaps made for the feature or gamble.
				for (int i = 0; i < 5; i++) {
					HitBox button = buttons[LightId.CANCEL.ordinal() + i];
					bottomSpritesLit[i] = new Sprite(atlas, button.x, button.y + 864, button.width, button.height);
					bottomSprites[i] = new Sprite(atlas, button.x, button.y, button.width, button.height);
				}

				if (bonusLevel == 0) {
					bonusRunning = false;
					state = GameState.GAMEACTIVE;
				} else {
					bonusLevel++;
					reels[0].stepsLeft = 20;
					reels[1].stepsLeft = 25;
					reels[2].stepsLeft = 30;
					state = GameState.RESPINTOUR;
				}
				// Saving right after the win stores the prize, folded into the saved bank, in case
				// the app is stopped during the payout.
				if (pendingPayout > 0) {
					save(true);
				}
			}
		}
			break;
		// A gamble for extra nudges. The lamp past the lit ones (SPINS1 + spinCount) blinks, lit
		// for 13 − spinCount units and dark for 8. Cancel while it is lit adds a nudge; Cancel
		// while it is dark starts with the current count. Example: with 3 nudges the lamp stays
		// lit 10 units (0.2 s).
		case NUDGESELECT:
			stepTimer += (deltaTime * 50f);

			if (spinCount == 12) {
				state = GameState.NUDGEWAIT;
			} else {
				if ((!lightStates[LightId.SPINS1.ordinal()
						+ spinCount] && (stepTimer > 8))
						|| (lightStates[LightId.SPINS1.ordinal()
								+ spinCount] && stepTimer > (13 - spinCount))) {
					stepTimer = 0;

					if (lightStates[LightId.SPINS1.ordinal() + spinCount]) {
						lightStates[LightId.SPINS1.ordinal() + spinCount] = false;

						lightStates[LightId.CANCEL.ordinal()] = true;
					} else {
						lightStates[LightId.SPINS1.ordinal() + spinCount] = true;

						lightStates[LightId.CANCEL.ordinal()] = false;
						if (soundEnabled) {
							lastSoundId = sounds[11].play();
						}
					}
				}

				if (cancelPressed) {
					// Restarting the timer at a random 0 to 5 shifts the phase of the next blink.
					stepTimer = MathUtils.random(0, 5);

					if (lightStates[LightId.SPINS1.ordinal()
							+ spinCount]) {
						spinCount++;
						if (soundEnabled) {
							lastSoundId = sounds[8].play();
						}

					} else {
						state = GameState.NUDGEWAIT;
					}
					cancelPressed = false;
				}
			}

			// Entered once the count is settled. The search below runs only on this frame.
			if (state == GameState.NUDGEWAIT) {
				// find the nudges that line up a symbol within the available nudge count
				int mostSymbols = 0;

				// Tries each non-cherry symbol by ordinal, LEMON (1) to MELON (7). For each reel
				// not already showing it, the nearest copy within the nudges left is found,
				// searching backward first and forward only when strictly closer. cost sums the
				// distances across reels.
				for (int i = 1; i < 8; i++) {
					int[] offsets = new int[3];
					int cost = 0;

					for (int j = 0; j < 3; j++) {
						// distance starts one above the budget, so a reel with no copy in range
						// pushes cost past spinCount and stops the search for this symbol.
						int distance = spinCount + 1;

						if (reelStrips[j][reels[j].symbolIndex].ordinal() != i) {
							for (int k = 1; k <= (spinCount - cost); k++) {
								// Java's % keeps the sign, so a negative result is moved into
								// range. Example: index 1 minus 3 gives −2, which is read as entry
								// 20.
								int index = (reels[j].symbolIndex - k) % 22;
								if (index < 0) {
									index = 22 + index;
								}
								if ((reelStrips[j][index].ordinal() == i)) {
									offsets[j] = (0 - k);
									distance = k;
									break;
								}
							}

							for (int k = 1; k <= (spinCount - cost); k++) {
								int index = (reels[j].symbolIndex + k) % 22;
								if (index < 0) {
									index = 22 + index;
								}
								if ((reelStrips[j][index].ordinal() == i) && k < distance) {
									offsets[j] = k;
									distance = k;
									break;
								}
							}

							cost += distance;
							if (cost > spinCount) {
								break;
							}
						}

						// A match on reels 0 and 1 alone, the any-pair prize, is kept only until a
						// full line is found. Reel 2 then stays where it is.
						if (cost <= spinCount && j == 1) {
							if (mostSymbols < 2) {
								nudgeOffsets[0] = offsets[0];
								nudgeOffsets[1] = offsets[1];
								nudgeOffsets[2] = 0;
								mostSymbols = 1;
							}
						}

					}

					// Later symbols overwrite earlier ones, so the highest-ordinal line within
					// budget wins. mostSymbols becomes i + 1, from 2 to 8.
					if (cost <= spinCount && i != 0) {
						mostSymbols = i + 1;
						nudgeOffsets[0] = offsets[0];
						nudgeOffsets[1] = offsets[1];
						nudgeOffsets[2] = offsets[2];
					}

				}

				// When neither a pair nor a line can be reached, the nudge feature is lost, LOSE
				// lights and the bottom buttons are restored.
				if (mostSymbols == 0) {
					if (bonusLevel == 0) {
						bonusRunning = false;
						state = GameState.GAMEACTIVE;
					} else {
						bonusLevel++;
						reels[0].stepsLeft = 6;
						reels[1].stepsLeft = 8;
						reels[2].stepsLeft = 10;
						state = GameState.RESPINTOUR;
					}
					if (soundEnabled) {
						lastSoundId = sounds[6].play();
					}
					lightStates[LightId.LOSE.ordinal()] = true;
					for (int i = 0; i < 5; i++) {
						HitBox button = buttons[LightId.CANCEL.ordinal() + i];
						bottomSpritesLit[i] = new Sprite(atlas, button.x, button.y + 864, button.width, button.height);
						bottomSprites[i] = new Sprite(atlas, button.x, button.y, button.width, button.height);
					}

				}

				lightStates[LightId.CANCEL.ordinal()] = false;
			}
			break;
		case NUDGEWAIT:
			stepTimer += (deltaTime * 50f);

			// Each nudge begins after 16 units, about 0.32 s.
			if (stepTimer > 16) {
				stepTimer = 0;

				int cursor;
				// Reel 2 is nudged first, then reel 1, then reel 0, one step per visit. Each step
				// uses one nudge and turns off the highest lit SPINS lamp.
				if (nudgeOffsets[2] == 0) {
					if (nudgeOffsets[1] == 0) {
						cursor = 0;
					} else {
						cursor = 1;
					}
				} else {
					cursor = 2;
				}

				if (nudgeOffsets[cursor] != 0) {
					spinCount--;
					lightStates[LightId.SPINS1.ordinal()
							+ spinCount] = false;

					state = GameState.NUDGEMOVE;

					// A negative offset steps with a limit of 1, and a positive one with -1. The
					// sign of stepsLeft gives the direction.
					if (nudgeOffsets[cursor] < 0) {
						reels[cursor].stepsLeft = 1;
						nudgeOffsets[cursor] += 1;
					} else {
						reels[cursor].stepsLeft = -1;
						nudgeOffsets[cursor] -= 1;
					}
				}
			}
			break;
		case NUDGEMOVE: {
			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].stepsLeft != 0) {
					// Nudges move at speed 300, a quarter of the normal spin speed, and count
					// reels stepping either way.
					reelsSpinning = reels[i].advance(300, deltaTime);
					reels[i].draw();
				}
			}

			if (reelsSpinning == 0) {
				if (spinCount > 0) {
					state = GameState.NUDGEWAIT;
				} else {
					if (bonusLevel == 0) {
						bonusRunning = false;
						state = GameState.GAMEACTIVE;
					} else {
						bonusLevel++;
						reels[0].stepsLeft = 6;
						reels[1].stepsLeft = 8;
						reels[2].stepsLeft = 10;
						state = GameState.RESPINTOUR;
					}
				}

				prizeLamp = 0;

				// Once every offset is used up, lamps for unused nudges go out and the resulting
				// line is paid through CASHWIN.
				if (nudgeOffsets[0] == 0 && nudgeOffsets[1] == 0 && nudgeOffsets[2] == 0) {
					for (int i = 0; i < spinCount; i++) {
						lightStates[LightId.SPINS1.ordinal() + i] = false;
					}

					if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
						state = GameState.CASHWIN;
						// The cash win moves a bonus tour on when it ends, so the move made above
						// for the last nudge is taken back.
						if (spinCount == 0 && bonusLevel > 0) bonusLevel--;
						bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
						bottomSprites[0].setRegion(0, 1824, 96, 64);
						bottomSpritesLit[4].setRegion(288, 1760, 96, 64);
						bottomSprites[4].setRegion(288, 1824, 96, 64);

						Symbol secondSymbol = reelStrips[1][reels[1].symbolIndex];
						Symbol thirdSymbol = reelStrips[2][reels[2].symbolIndex];

						if (secondSymbol != thirdSymbol) {
							prizeLamp = LightId.TWO.ordinal();
						} else if (thirdSymbol == Symbol.LEMON) {
							prizeLamp = LightId.FOUR.ordinal();
						} else if (thirdSymbol == Symbol.ORANGE) {
							prizeLamp = LightId.EIGHT.ordinal();
						} else if (thirdSymbol == Symbol.PLUM) {
							prizeLamp = LightId.TEN.ordinal();
						} else if (thirdSymbol == Symbol.PEAR) {
							prizeLamp = LightId.FIFTEEN.ordinal();
						} else if (thirdSymbol == Symbol.GRAPES) {
							prizeLamp = LightId.TWENTYFIVE.ordinal();
						} else if (thirdSymbol == Symbol.BELL) {
							prizeLamp = LightId.FIFTY.ordinal();
						} else if (thirdSymbol == Symbol.MELON) {
							prizeLamp = LightId.ONEHUNDRED.ordinal();
							if (!achievementUnlocked[4]) {
								achievementUnlocked[4] = true;
								achievementPopup = 5;
								if (soundEnabled) {
									lastSoundId = sounds[14].play();
								}
								services.unlockAchievement(4);
							}
						}
					}

					lightStates[prizeLamp] = true;
					if (prizeLamp > LightId.ONEHUNDRED.ordinal()) {
						lightStates[prizeLamp - 1] = true;
					}

					if (state == GameState.GAMEACTIVE || state == GameState.CASHWIN) {
						lightStates[LightId.NUDGES.ordinal()] = false;
						for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
							lightStates[i] = false;
						}

						if (prizeLamp == LightId.ONEHUNDRED.ordinal()) {
							lightStates[LightId.MELONS.ordinal()] = true;
							lightStates[LightId.MELONWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.FIFTY.ordinal()) {
							lightStates[LightId.BELLS.ordinal()] = true;
							lightStates[LightId.BELLSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.TWENTYFIVE.ordinal()) {
							lightStates[LightId.GRAPES.ordinal()] = true;
							lightStates[LightId.GRAPESWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.FIFTEEN.ordinal()) {
							lightStates[LightId.PEARS.ordinal()] = true;
							lightStates[LightId.PEARSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.TEN.ordinal()) {
							lightStates[LightId.PLUMS.ordinal()] = true;
							lightStates[LightId.PLUMSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.EIGHT.ordinal()) {
							lightStates[LightId.ORANGES.ordinal()] = true;
							lightStates[LightId.ORANGESWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.FOUR.ordinal()) {
							lightStates[LightId.LEMONS.ordinal()] = true;
							lightStates[LightId.LEMONSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.TWO.ordinal()) {
							lightStates[LightId.ANYPAIR.ordinal()] = true;
							lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
						}
					}

				}
			}

			break;
		}

		// StoppaWin pause between spins. Cancel blinks to offer collecting what is showing.
		case STOPPAWINWAIT:
			if (blinkTimer == 0) {
				if (lightStates[LightId.CANCEL.ordinal()]) {
					lightStates[LightId.CANCEL.ordinal()] = false;
				} else {
					lightStates[LightId.CANCEL.ordinal()] = true;
				}
			}

			// Cancel collects the line on the reels. When spinCount reaches 0 the collection
			// happens without a press.
			if (cancelPressed || spinCount == 0) {
				cancelPressed = false;
				if (soundEnabled) {
					lastSoundId = sounds[8].play();
				}
				state = GameState.CASHWIN;
				bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
				bottomSprites[0].setRegion(0, 1824, 96, 64);

				bottomSpritesLit[4].setRegion(288, 1760, 96, 64);
				bottomSprites[4].setRegion(288, 1824, 96, 64);

				Symbol secondSymbol = reelStrips[1][reels[1].symbolIndex];
				Symbol thirdSymbol = reelStrips[2][reels[2].symbolIndex];

				if (secondSymbol != thirdSymbol) {
					prizeLamp = LightId.TWO.ordinal();
				} else if (thirdSymbol == Symbol.LEMON) {
					prizeLamp = LightId.FOUR.ordinal();
				} else if (thirdSymbol == Symbol.ORANGE) {
					prizeLamp = LightId.EIGHT.ordinal();
				} else if (thirdSymbol == Symbol.PLUM) {
					prizeLamp = LightId.TEN.ordinal();
				} else if (thirdSymbol == Symbol.PEAR) {
					prizeLamp = LightId.FIFTEEN.ordinal();
				} else if (thirdSymbol == Symbol.GRAPES) {
					prizeLamp = LightId.TWENTYFIVE.ordinal();
				} else if (thirdSymbol == Symbol.BELL) {
					prizeLamp = LightId.FIFTY.ordinal();
				} else if (thirdSymbol == Symbol.MELON) {
					prizeLamp = LightId.ONEHUNDRED.ordinal();
					if (!achievementUnlocked[4]) {
						achievementUnlocked[4] = true;
						achievementPopup = 5;
						if (soundEnabled) {
							lastSoundId = sounds[14].play();
						}
						services.unlockAchievement(4);
					}
				}

				lightStates[prizeLamp] = true;
				if (prizeLamp > LightId.ONEHUNDRED.ordinal()) {
					lightStates[prizeLamp - 1] = true;
				}

				for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
					lightStates[i] = false;
				}

				if (prizeLamp == LightId.ONEHUNDRED.ordinal()) {
					lightStates[LightId.MELONS.ordinal()] = true;
					lightStates[LightId.MELONWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.FIFTY.ordinal()) {
					lightStates[LightId.BELLS.ordinal()] = true;
					lightStates[LightId.BELLSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.TWENTYFIVE
						.ordinal()) {
					lightStates[LightId.GRAPES
							.ordinal()] = true;
					lightStates[LightId.GRAPESWIN
							.ordinal()] = true;
				} else if (prizeLamp == LightId.FIFTEEN.ordinal()) {
					lightStates[LightId.PEARS.ordinal()] = true;
					lightStates[LightId.PEARSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.TEN.ordinal()) {
					lightStates[LightId.PLUMS.ordinal()] = true;
					lightStates[LightId.PLUMSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.EIGHT.ordinal()) {
					lightStates[LightId.ORANGES.ordinal()] = true;
					lightStates[LightId.ORANGESWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.FOUR.ordinal()) {
					lightStates[LightId.LEMONS.ordinal()] = true;
					lightStates[LightId.LEMONSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.TWO.ordinal()) {
					lightStates[LightId.ANYPAIR.ordinal()] = true;
					lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
				}
			}

			// At 10 units a second the next spin comes after about a second without Cancel. Each
			// reel gets 24 to 26 steps toward a newly rolled target.
			stepTimer += (deltaTime * 10);
			if (stepTimer > 10) {
				stepTimer = 0;

				targetSymbol = rollSymbol();

				for (int i = 0; i < 3; i++) {
					reels[i].stepsLeft = i + 24;
				}

				lightStates[LightId.CANCEL.ordinal()] = true;
				state = GameState.STOPPAWINMOVE;
			}

			break;
		case STOPPAWINMOVE: {
			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].stepsLeft > 0) {
					reelsSpinning = reels[i].advance(spinSpeed, deltaTime);
					reels[i].draw();
					int index = reels[i].symbolIndex - 1;
					if (index < 0) {
						index = 21;
					}

					// A reel about to make its last step gets one more whenever the symbol it
					// would land on isn't the target; that symbol is at index − 1, since each step
					// lowers the index. Every strip holds every symbol, so each reel ends on
					// targetSymbol.
					if (reelStrips[i][index] != targetSymbol) {
						if (reels[i].stepsLeft == 1) {
							reels[i].stepsLeft = 2;
						}
					}
				}
			}

			if (reelsSpinning == 0) {
				// Each finished spin uses one of spinCount and turns its lamp off before the
				// pause.
				spinCount--;
				lightStates[LightId.SPINS1.ordinal()
						+ spinCount] = false;
				state = GameState.STOPPAWINWAIT;
				stepTimer = 0;
			}
		}

			break;
		// The WinSpins count gamble: the next SPINS lamp blinks, Cancel while it is lit adds a
		// spin, and Cancel while it is dark starts spinning. Reaching 12 starts at once.
		case WINSPINSELECT:
			stepTimer += (deltaTime * 50);

			for (int i = LightId.SPINS1.ordinal(); i < LightId.SPINS1
					.ordinal()
					+ spinCount; i++) {
				lightStates[i] = true;
			}

			if (spinCount == 12) {
				state = GameState.WINSPINMOVE;
			} else {
				// The nudge-count gamble uses a different timing here: 4 units of stepTimer lit,
				// then the blinkTimer threshold dark.
				if ((stepTimer > 4 && lightStates[LightId.SPINS1.ordinal()
						+ spinCount])
						|| (blinkTimer > 6 && !lightStates[LightId.SPINS1
								.ordinal()
								+ spinCount])) {
					stepTimer = 0;

					if (lightStates[LightId.SPINS1.ordinal() + spinCount]) {
						lightStates[LightId.SPINS1.ordinal() + spinCount] = false;
					} else {
						lightStates[LightId.SPINS1.ordinal() + spinCount] = true;

						if (lightStates[LightId.CANCEL.ordinal()]) {
							lightStates[LightId.CANCEL.ordinal()] = false;
						} else {
							lightStates[LightId.CANCEL.ordinal()] = true;
						}
						if (soundEnabled) {
							lastSoundId = sounds[11].play();
						}
					}
				}

				if (cancelPressed) {
					if (lightStates[LightId.SPINS1.ordinal()
							+ spinCount]) {
						spinCount++;

						if (soundEnabled) {
							lastSoundId = sounds[8].play();
						}
					} else {
						state = GameState.WINSPINMOVE;
					}
					cancelPressed = false;
				}
			}

			if (state == GameState.WINSPINMOVE) {
				lightStates[LightId.CANCEL.ordinal()] = false;

				targetSymbol = rollSymbol();

				for (int i = 0; i < 3; i++) {
					reels[i].stepsLeft = i + 24;
				}
			}
			break;
		case WINSPINWAIT:
			// Spins follow each other about a second apart. After the last one the feature ends,
			// or the tour moves to its next level.
			stepTimer += (deltaTime * 10);

			if (stepTimer > 10) {
				stepTimer = 0;
				if (spinCount == 0) {

					if (bonusLevel == 0) {
						bonusRunning = false;
						state = GameState.GAMEACTIVE;
					} else {
						bonusLevel++;
						reels[0].stepsLeft = 6;
						reels[1].stepsLeft = 8;
						reels[2].stepsLeft = 10;
						state = GameState.RESPINTOUR;
					}
					lightStates[LightId.SPINS.ordinal()] = false;
					for (int i = 0; i < 5; i++) {
						HitBox button = buttons[LightId.CANCEL.ordinal() + i];
						bottomSpritesLit[i] = new Sprite(atlas, button.x, button.y + 864, button.width, button.height);
						bottomSprites[i] = new Sprite(atlas, button.x, button.y, button.width, button.height);
					}

				} else {
					state = GameState.WINSPINMOVE;

					targetSymbol = rollSymbol();

					for (int i = 0; i < 3; i++) {
						reels[i].stepsLeft = i + 24;
					}
				}
			}

			break;
		case WINSPINMOVE: {
			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].stepsLeft > 0) {
					reelsSpinning = reels[i].advance(spinSpeed, deltaTime);
					reels[i].draw();

					int index = reels[i].symbolIndex - 1;
					if (index < 0) {
						index = 21;
					}

					if (reelStrips[i][index] != targetSymbol) {
						if (reels[i].stepsLeft == 1) {
							reels[i].stepsLeft = 2;
						}
					}

					// Outside bonuses, once reels 0 and 1 sit on the target, a fresh target is
					// rolled for reel 2 alone. Unless the roll repeats, reel 2 lands elsewhere and
					// the spin pays the any-pair prize.
					if (reelStrips[0][reels[0].symbolIndex] == targetSymbol) {
						if (reels[0].stepsLeft == 0 && reels[1].stepsLeft == 0) {
							if (!bonusRunning) {
								targetSymbol = rollSymbol();
							}
						}
					}
				}
			}

			if (reelsSpinning == 0) {
				state = GameState.WINSPINWAIT;
				stepTimer = 0;

				lightStates[prizeLamp] = false;

				Symbol secondSymbol = reelStrips[1][reels[1].symbolIndex];
				Symbol thirdSymbol = reelStrips[2][reels[2].symbolIndex];

				if (secondSymbol != thirdSymbol) {
					prizeLamp = LightId.TWO.ordinal();
				} else if (thirdSymbol == Symbol.LEMON) {
					prizeLamp = LightId.FOUR.ordinal();
				} else if (thirdSymbol == Symbol.ORANGE) {
					prizeLamp = LightId.EIGHT.ordinal();
				} else if (thirdSymbol == Symbol.PLUM) {
					prizeLamp = LightId.TEN.ordinal();
				} else if (thirdSymbol == Symbol.PEAR) {
					prizeLamp = LightId.FIFTEEN.ordinal();
				} else if (thirdSymbol == Symbol.GRAPES) {
					prizeLamp = LightId.TWENTYFIVE.ordinal();
				} else if (thirdSymbol == Symbol.BELL) {
					prizeLamp = LightId.FIFTY.ordinal();
				} else if (thirdSymbol == Symbol.MELON) {
					prizeLamp = LightId.ONEHUNDRED.ordinal();
					if (!achievementUnlocked[4] && cheatMode == 0) {
						achievementUnlocked[4] = true;
						achievementPopup = 5;
						if (soundEnabled) {
							lastSoundId = sounds[14].play();
						}
						services.unlockAchievement(4);
					}
				}

				// Each WinSpins spin adds its prize straight to pendingPayout, with no gamble.
				if (prizeLamp == LightId.ONEHUNDRED.ordinal()) {
					pendingPayout += 100;

					if (soundEnabled) {
						lastSoundId = sounds[13].play();
					}
					creditCount = 1000;
					fireworks.start(effectFrames[3], effectFrames[0]);
				}

				if (prizeLamp == LightId.FIFTY.ordinal()) {
					pendingPayout += 50;
				}
				if (prizeLamp == LightId.TWENTYFIVE.ordinal()) {
					pendingPayout += 25;
				}
				if (prizeLamp == LightId.FIFTEEN.ordinal()) {
					pendingPayout += 15;
				}
				if (prizeLamp == LightId.TEN.ordinal()) {
					pendingPayout += 10;
				}
				if (prizeLamp == LightId.EIGHT.ordinal()) {
					pendingPayout += 8;
				}
				if (prizeLamp == LightId.FOUR.ordinal()) {
					pendingPayout += 4;
				}
				if (prizeLamp == LightId.TWO.ordinal()) {
					pendingPayout += 2;
				}

				lightStates[prizeLamp] = true;

				if (soundEnabled) {
					lastSoundId = sounds[8].play();
				}
				spinCount--;
				// The last spin saves, storing the winnings in the saved bank.
				if (spinCount == 0) {
					save(true);
				}
				lightStates[LightId.SPINS1.ordinal()
						+ spinCount] = false;

				for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
					lightStates[i] = false;
				}

				if (prizeLamp == LightId.ONEHUNDRED.ordinal()) {
					lightStates[LightId.MELONS.ordinal()] = true;
					lightStates[LightId.MELONWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.FIFTY.ordinal()) {
					lightStates[LightId.BELLS.ordinal()] = true;
					lightStates[LightId.BELLSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.TWENTYFIVE
						.ordinal()) {
					lightStates[LightId.GRAPES
							.ordinal()] = true;
					lightStates[LightId.GRAPESWIN
							.ordinal()] = true;
				} else if (prizeLamp == LightId.FIFTEEN.ordinal()) {
					lightStates[LightId.PEARS.ordinal()] = true;
					lightStates[LightId.PEARSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.TEN.ordinal()) {
					lightStates[LightId.PLUMS.ordinal()] = true;
					lightStates[LightId.PLUMSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.EIGHT.ordinal()) {
					lightStates[LightId.ORANGES.ordinal()] = true;
					lightStates[LightId.ORANGESWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.FOUR.ordinal()) {
					lightStates[LightId.LEMONS.ordinal()] = true;
					lightStates[LightId.LEMONSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.TWO.ordinal()) {
					lightStates[LightId.ANYPAIR.ordinal()] = true;
					lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
				}
			}

			break;
		}
		// Each tick moves the shade so that one reel is unshaded, cycling reel 2, reel 0, reel 1;
		// the first tick leaves two reels unshaded. Cancel picks the first unshaded reel and
		// stores its index in spinCount.
		case STEPPASELECT:
			if (blinkTimer == 0) {
				if (soundEnabled) {
					lastSoundId = sounds[5].play();
				}

				if (!reels[0].shaded) {
					reels[0].shaded = true;
					reels[1].shaded = false;
				} else if (reels[1].shaded) {
					reels[2].shaded = true;
					reels[0].shaded = false;
				}
				else {
					reels[1].shaded = true;
					reels[2].shaded = false;
				}

				if (lightStates[LightId.CANCEL.ordinal()]) {
					lightStates[LightId.CANCEL.ordinal()] = false;
				} else {
					lightStates[LightId.CANCEL.ordinal()] = true;
				}
			}

			if (cancelPressed) {
				if (!reels[0].shaded) {
					spinCount = 0;
				}
				else if (!reels[1].shaded) {
					spinCount = 1;
				}
				else if (!reels[2].shaded){
					spinCount = 2;
				}

				// Every reel is set to step once. A non-cherry choice freezes the chosen reel and
				// any reel already showing its symbol, and all reels are unshaded.
				for (int i=0; i<3; i++) {
					reels[i].stepsLeft = 1;
				}

				if (reelStrips[spinCount][reels[spinCount].symbolIndex] != Symbol.CHERRY) {
					reels[spinCount].stepsLeft = 0;
					for (int i=0; i<3; i++) {
						if (reelStrips[spinCount][reels[spinCount].symbolIndex] == reelStrips[i][reels[i].symbolIndex]) {
							reels[i].stepsLeft = 0;
						}
						reels[i].shaded = false;
					}
				}

				state = GameState.STEPPAMOVE;
				cancelPressed = false;

				if (soundEnabled) {
					lastSoundId = sounds[0].play();
				}
			}

			break;
		case STEPPAMOVE: {
			// Steps run every 20 units, about 0.4 s, one symbol at a time at speed 400.
			stepTimer += (deltaTime * 50);

			if (stepTimer > 20) {

				int reelsSpinning = 0;

				for (int i = 0; i < 3; i++) {
					if (reels[i].stepsLeft > 0) {
						reelsSpinning = reels[i].advance(400, deltaTime);
						reels[i].draw();
					}
				}

				if (reelsSpinning == 0) {
					stepTimer = 0;

					for (int i = 0; i < 3; i++) {
						// After each step, reels showing the chosen non-cherry symbol stop and the
						// rest step again. A chosen cherry keeps all three stepping. Play ends as
						// soon as reels 0 and 1 match on a non-cherry symbol.
						if  (reelStrips[spinCount][reels[spinCount].symbolIndex] == reelStrips[i][reels[i].symbolIndex] && reelStrips[spinCount][reels[spinCount].symbolIndex] != Symbol.CHERRY) {
							reels[i].stepsLeft = 0;
						}
						else
						{
							reels[i].stepsLeft = 1;
						}
					}

					prizeLamp = 0;
					if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex] && reelStrips[0][reels[0].symbolIndex] != Symbol.CHERRY) {
						state = GameState.CASHWIN;
						bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
						bottomSprites[0].setRegion(0, 1824, 96, 64);

						bottomSpritesLit[4].setRegion(288, 1760, 96, 64);
						bottomSprites[4].setRegion(288, 1824, 96, 64);

						for (int i = 0; i < 3; i++) {
							reels[i].shaded = false;
						}

						Symbol secondSymbol = reelStrips[1][reels[1].symbolIndex];
						Symbol thirdSymbol = reelStrips[2][reels[2].symbolIndex];

						if (secondSymbol != thirdSymbol) {
							prizeLamp = LightId.TWO.ordinal();
						} else if (thirdSymbol == Symbol.LEMON) {
							prizeLamp = LightId.FOUR.ordinal();
						} else if (thirdSymbol == Symbol.ORANGE) {
							prizeLamp = LightId.EIGHT.ordinal();
						} else if (thirdSymbol == Symbol.PLUM) {
							prizeLamp = LightId.TEN.ordinal();
						} else if (thirdSymbol == Symbol.PEAR) {
							prizeLamp = LightId.FIFTEEN.ordinal();
						} else if (thirdSymbol == Symbol.GRAPES) {
							prizeLamp = LightId.TWENTYFIVE.ordinal();
						} else if (thirdSymbol == Symbol.BELL) {
							prizeLamp = LightId.FIFTY.ordinal();
						} else if (thirdSymbol == Symbol.MELON) {
							prizeLamp = LightId.ONEHUNDRED.ordinal();
							if (!achievementUnlocked[4] && cheatMode == 0) {
								achievementUnlocked[4] = true;
								achievementPopup = 5;
								if (soundEnabled) {
									lastSoundId = sounds[14].play();
								}
								services.unlockAchievement(4);
							}
						}

						if (prizeLamp > LightId.ONEHUNDRED.ordinal()) {
							lightStates[prizeLamp - 1] = true;
						}

						for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
							lightStates[i] = false;
						}

						if (prizeLamp == LightId.ONEHUNDRED.ordinal()) {
							lightStates[LightId.MELONS.ordinal()] = true;
							lightStates[LightId.MELONWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.FIFTY.ordinal()) {
							lightStates[LightId.BELLS.ordinal()] = true;
							lightStates[LightId.BELLSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.TWENTYFIVE
								.ordinal()) {
							lightStates[LightId.GRAPES
									.ordinal()] = true;
							lightStates[LightId.GRAPESWIN
									.ordinal()] = true;
						} else if (prizeLamp == LightId.FIFTEEN.ordinal()) {
							lightStates[LightId.PEARS.ordinal()] = true;
							lightStates[LightId.PEARSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.TEN.ordinal()) {
							lightStates[LightId.PLUMS.ordinal()] = true;
							lightStates[LightId.PLUMSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.EIGHT.ordinal()) {
							lightStates[LightId.ORANGES.ordinal()] = true;
							lightStates[LightId.ORANGESWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.FOUR.ordinal()) {
							lightStates[LightId.LEMONS.ordinal()] = true;
							lightStates[LightId.LEMONSWIN.ordinal()] = true;
						} else if (prizeLamp == LightId.TWO.ordinal()) {
							lightStates[LightId.ANYPAIR.ordinal()] = true;
							lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
						}
					}

					lightStates[prizeLamp] = true;

					if (prizeLamp < LightId.ONEHUNDRED.ordinal()) {
						lightStates[prizeLamp + 1] = true;
					}

				}
			}

		}
			break;
		// Waits for the player to pick the reel showing a cherry, while the hold lamps and the
		// next prize up blink together.
		case CHERRYCHASEWAIT:
			if (blinkTimer == 0) {
				if (lightStates[LightId.HOLD1.ordinal()]) {
					lightStates[LightId.HOLD1.ordinal()] = false;
					lightStates[LightId.HOLD2.ordinal()] = false;
					lightStates[LightId.HOLD3.ordinal()] = false;

					// In the chase, prizeLamp - 1 is the next prize up. It blinks together with
					// the hold lamps.
					lightStates[prizeLamp - 1] = false;
				} else {
					lightStates[LightId.HOLD1.ordinal()] = true;
					lightStates[LightId.HOLD2.ordinal()] = true;
					lightStates[LightId.HOLD3.ordinal()] = true;

					lightStates[prizeLamp - 1] = true;
				}
			}

			// The hold under the reel with a cherry on the line moves the prize up one. The wrong
			// hold ends the chase at the current prize.
			if (holdPressed > 0) {
				int holdIndex = holdPressed - 1;
				holdPressed = 0;

				if (reelStrips[holdIndex][reels[holdIndex].symbolIndex] == Symbol.CHERRY) {
					if (soundEnabled) {
						lastSoundId = sounds[8].play();
					}
					prizeLamp--;
					lightStates[prizeLamp] = true;
					lightStates[prizeLamp + 1] = false;

					if (spinCount == 0 || prizeLamp == LightId.ONEHUNDRED.ordinal()) {
						state = GameState.CASHWIN;
					} else {
						state = GameState.CHERRYCHASEMOVE;
					}
				} else {
					if (soundEnabled) {
						lastSoundId = sounds[6].play();
					}
					lightStates[prizeLamp] = true;
					lightStates[prizeLamp + 1] = false;
					state = GameState.CASHWIN;
				}
			} else {
				stepTimer += (deltaTime * 20);
				// The window shrinks as the prize rises. stepTimer grows 20 a second, so TWO (38)
				// allows 12 units, 0.6 s, and FIFTY (32) only 0.3 s. A miss spins again while goes
				// remain.
				if (stepTimer > (prizeLamp - 26)) {
					if (soundEnabled) {
						lastSoundId = sounds[6].play();
					}
					stepTimer = 0;
					if (spinCount == 0) {
						lightStates[prizeLamp] = true;
						lightStates[prizeLamp + 1] = false;

						state = GameState.CASHWIN;
					} else {
						state = GameState.CHERRYCHASEMOVE;
					}
				}
			}

			if (state == GameState.CHERRYCHASEMOVE) {
				lightStates[LightId.HOLD1.ordinal()] = true;
				lightStates[LightId.HOLD2.ordinal()] = true;
				lightStates[LightId.HOLD3.ordinal()] = true;

				lightStates[prizeLamp - 1] = false;

				spinCount--;
				// Each further chase spin takes one go and gets 4 to 20 steps.
				int newSpeed = MathUtils.random(0, 16) + 4;
				for (int i = 0; i < 3; i++) {
					reels[i].stepsLeft = newSpeed;
				}
			}

			if (state == GameState.CASHWIN) {
				bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
				bottomSprites[0].setRegion(0, 1824, 96, 64);
				bottomSpritesLit[4].setRegion(288, 1760, 96, 64);
				bottomSprites[4].setRegion(288, 1824, 96, 64);

				for (int i = 1; i < 4; i++) {
					HitBox button = buttons[LightId.CANCEL.ordinal() + i];
					bottomSpritesLit[i] = new Sprite(atlas, button.x, button.y + 864, button.width, button.height);
					bottomSprites[i] = new Sprite(atlas, button.x, button.y, button.width, button.height);
				}

				lightStates[LightId.HOLD1.ordinal()] = false;
				lightStates[LightId.HOLD2.ordinal()] = false;
				lightStates[LightId.HOLD3.ordinal()] = false;
				for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
					lightStates[i] = false;
				}

				if (prizeLamp == LightId.ONEHUNDRED.ordinal()) {
					if (!achievementUnlocked[4] && cheatMode == 0) {
						achievementUnlocked[4] = true;
						achievementPopup = 5;
						if (soundEnabled) {
							lastSoundId = sounds[14].play();
						}
						services.unlockAchievement(4);
					}
					if (!achievementUnlocked[7] && cheatMode == 0) {
						achievementUnlocked[7] = true;
						achievementPopup = 8;
						if (soundEnabled) {
							lastSoundId = sounds[14].play();
						}
						services.unlockAchievement(7);
					}
					lightStates[LightId.MELONS.ordinal()] = true;
					lightStates[LightId.MELONWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.FIFTY.ordinal()) {
					lightStates[LightId.BELLS.ordinal()] = true;
					lightStates[LightId.BELLSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.TWENTYFIVE.ordinal()) {
					lightStates[LightId.GRAPES.ordinal()] = true;
					lightStates[LightId.GRAPESWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.FIFTEEN.ordinal()) {
					lightStates[LightId.PEARS.ordinal()] = true;
					lightStates[LightId.PEARSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.TEN.ordinal()) {
					lightStates[LightId.PLUMS.ordinal()] = true;
					lightStates[LightId.PLUMSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.EIGHT.ordinal()) {
					lightStates[LightId.ORANGES.ordinal()] = true;
					lightStates[LightId.ORANGESWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.FOUR.ordinal()) {
					lightStates[LightId.LEMONS.ordinal()] = true;
					lightStates[LightId.LEMONSWIN.ordinal()] = true;
				} else if (prizeLamp == LightId.TWO.ordinal()) {
					lightStates[LightId.ANYPAIR.ordinal()] = true;
					lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
				}
			}

			break;
		case CHERRYCHASEMOVE: {
			int reelsSpinning = 0;

			// Just before reel 0's last step, the symbols about to land are checked. Unless
			// exactly one is a cherry, every reel gets another step, so the chase stops with a
			// single cherry on the line. Reel 2 is set one step short when it shares reel 0's
			// index, since those two strips are identical.
			if (reels[0].stepsLeft == 1) {
				int cherryCount = 0;
				for (int i = 0; i < 3; i++) {
					int index = reels[i].symbolIndex - 1;
					if (index < 0) {
						index = 21;
					}
					if (reelStrips[i][index] == Symbol.CHERRY) {
						cherryCount++;
					}
				}

				if (cherryCount != 1) {
					for (int i = 0; i < 3; i++) {
						reels[i].stepsLeft = 2;
					}

					if (reels[0].symbolIndex == reels[2].symbolIndex) {
						reels[2].stepsLeft = 1;
					}
				}
			}

			for (int i = 0; i < 3; i++) {
				if (reels[i].stepsLeft > 0) {
					reelsSpinning = reels[i].advance(spinSpeed, deltaTime);
					reels[i].draw();
				}
			}

			if (reelsSpinning == 0) {
				if (soundEnabled) {
					lastSoundId = sounds[0].play();
				}
				state = GameState.CHERRYCHASEWAIT;
				stepTimer = 0;
			}

		}
			break;

		case RESPINTOUR: {
			// Past level 5 the tour ends with one StoppaWin spin forced to MELON, which pays the
			// 100 prize.
			if (bonusLevel > 5) {
				bonusLevel = 0;
				bonusRunning = false;
				state = GameState.STOPPAWINMOVE;

				targetSymbol = Symbol.MELON;

				for (int i = 2; i >= 0; i--) {
					reels[i].stepsLeft = 22;
				}

				spinCount = 1;

				break;
			}

			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].stepsLeft > 0) {
					reelsSpinning = reels[i].advance(spinSpeed, deltaTime);
					reels[i].draw();
				}
			}

			// Whenever reel 1 stops on reel 0's symbol it gets two more steps, so a tour level
			// never starts on a pair.
			if (reels[1].stepsLeft == 0) {
				if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
					reels[1].stepsLeft = 2;
					reelsSpinning = 1;
				}
			}

			if (reelsSpinning == 0) {
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 3; j++) {
						cherryGrid[i][j] = false;
					}
				}

				for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {
					if (i < LightId.MELONS.ordinal()) {
						lightStates[i] = false;
					} else {
						lightStates[i] = true;
					}
				}

				// Levels 2 to 5 set up StoppaWin on the top row of cherries, Chase on the middle
				// row, SteppaWin on the bottom row and WinSpins on the falling diagonal. Each
				// returns to GAMEACTIVE, where Cancel starts it, and the 100-gem purchase sets up
				// level 1.
				switch (bonusLevel) {
				case 2:
					spinCount = 12;

					for (int i = 2; i >= 0; i--) {
						for (int j = 2; j >= 0; j--) {
							if (j == 0) {
								cherryGrid[i][j] = true;
							} else {
								cherryGrid[i][j] = false;
							}

							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = cherryGrid[i][j];
						}
					}

					lightStates[LightId.STOPPAWIN.ordinal()] = true;

					for (int i = 0; i < 12; i++) {
						lightStates[LightId.SPINS1.ordinal() + i] = true;
					}

					nudgePending = false;
					stoppaWinPending = true;
					chasePending = false;
					steppaWinPending = false;
					winSpinsPending = false;

					highlightIndex = LightId.STOPPAWIN.ordinal();
					if (soundEnabled) {
						lastSoundId = sounds[3].play();
					}

					bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
					bottomSprites[0].setRegion(0, 1824, 96, 64);

					state = GameState.GAMEACTIVE;
					break;
				case 3:
					spinCount = 12;

					for (int i = 2; i >= 0; i--) {
						for (int j = 2; j >= 0; j--) {
							if (j == 1) {
								cherryGrid[i][j] = true;
							} else {
								cherryGrid[i][j] = false;
							}

							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = cherryGrid[i][j];
						}
					}

					lightStates[LightId.CHERRYCH.ordinal()] = true;

					for (int i = 0; i < 12; i++) {
						lightStates[LightId.SPINS1.ordinal() + i] = true;
					}

					nudgePending = false;
					stoppaWinPending = false;
					chasePending = true;
					steppaWinPending = false;
					winSpinsPending = false;

					highlightIndex = LightId.CHERRYCH.ordinal();
					if (soundEnabled) {
						lastSoundId = sounds[3].play();
					}

					bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
					bottomSprites[0].setRegion(0, 1824, 96, 64);
					state = GameState.GAMEACTIVE;
					break;
				case 4:
					spinCount = 12;

					for (int i = 2; i >= 0; i--) {
						for (int j = 2; j >= 0; j--) {
							if (j == 2) {
								cherryGrid[i][j] = true;
							} else {
								cherryGrid[i][j] = false;
							}

							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = cherryGrid[i][j];
						}
					}

					lightStates[LightId.STEPPAWIN.ordinal()] = true;

					for (int i = 0; i < 12; i++) {
						lightStates[LightId.SPINS1.ordinal() + i] = false;
					}

					nudgePending = false;
					stoppaWinPending = false;
					chasePending = false;
					steppaWinPending = true;
					winSpinsPending = false;

					highlightIndex = LightId.STEPPAWIN.ordinal();
					if (soundEnabled) {
						lastSoundId = sounds[3].play();
					}

					bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
					bottomSprites[0].setRegion(0, 1824, 96, 64);
					state = GameState.GAMEACTIVE;
					break;
				case 5:
					spinCount = 12;
					for (int i = 2; i >= 0; i--) {
						for (int j = 2; j >= 0; j--) {
							if (i == j) {
								cherryGrid[i][j] = true;
							} else {
								cherryGrid[i][j] = false;
							}

							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = cherryGrid[i][j];
						}
					}

					lightStates[LightId.WINSPINS.ordinal()] = true;

					for (int i = 0; i < 12; i++) {
						lightStates[LightId.SPINS1.ordinal() + i] = true;
					}

					nudgePending = false;
					stoppaWinPending = false;
					chasePending = false;
					steppaWinPending = false;
					winSpinsPending = true;

					highlightIndex = LightId.WINSPINS.ordinal();
					if (soundEnabled) {
						lastSoundId = sounds[3].play();
					}

					bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
					bottomSprites[0].setRegion(0, 1824, 96, 64);
					state = GameState.GAMEACTIVE;
					break;
				}

				if (bonusLevel == 0) {
					for (int i = 0; i < 3; i++) {
						int index = reels[i].symbolIndex - 1;
						if (index < 0) {
							index = 21;
						}
						Symbol symbolBeforeOnReel = reelStrips[i][index];

						if (symbolBeforeOnReel == Symbol.CHERRY) {
							cherryGrid[i][0] = true;
						}
						Symbol symbolOnReel = reelStrips[i][reels[i].symbolIndex];

						if (symbolOnReel == Symbol.CHERRY) {
							cherryGrid[i][1] = true;
						}

						index = reels[i].symbolIndex + 1;
						if (index > 21) {
							index = 0;
						}

						if (reelStrips[i][index] == Symbol.CHERRY) {
							cherryGrid[i][2] = true;
						}

						for (int j = 0; j < 3; j++) {
							lightStates[LightId.CHERRYTL.ordinal() + i
									* 3 + j] = cherryGrid[i][j];
						}
					}
				}

				lightStates[LightId.FEATHELD.ordinal()] = false;

				for (int i = 0; i < 3; i++) {
					reels[i].held = 0;
				}
			}

			break;
		}

		case RESPINNUDGE: {
			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].stepsLeft > 0) {
					reelsSpinning = reels[i].advance(spinSpeed, deltaTime);
					reels[i].draw();
				}
			}

			if (reels[1].stepsLeft == 0) {
				if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
					reels[1].stepsLeft = 2;
					reelsSpinning = 1;
				}
			}

			if (reelsSpinning == 0) {
				// Turning off the lamp past the lit nudges makes a waiting Cancel stop the gamble
				// at once in NUDGESELECT. touchUp leaves cancelPressed set during this state for
				// that.
				lightStates[LightId.SPINS1.ordinal() + spinCount] = false;

				state = GameState.NUDGESELECT;
			}
			break;
		}
		case COPYRIGHT:
			break;
		case SUSPENDED:
			break;
		}

		// One pending credit moves per tick, and it also wakes a PASSIVE machine.
		if (pendingCredits > 0 && blinkTimer == 0) {
			pendingCredits--;
			credits++;

			if (soundEnabled) {
				lastSoundId = sounds[5].play();
			}
			if (state == GameState.PASSIVE) {
				state = GameState.GAMEACTIVE;
			}
		}

		// One coin per tick moves from pendingPayout to bank. Example: a 50 prize takes 50 ticks,
		// about 8 s at 60 fps. The payout sound plays on every second coin.
		if (pendingPayout > 0 && blinkTimer == 0) {
			pendingPayout--;
			bank++;

			if (premium) {
				coinTray.addCoin(MathUtils.random(0, 3));
			}

			if (pendingPayout % 2 == 0) {
				if (soundEnabled) {
					lastSoundId = sounds[7].play();
				}
			}

			// Bank thresholds unlock achievements 0 to 3 at 100, 500, 1000 and 9999.
			if (bank > 99) {
				if (!achievementUnlocked[0] && cheatMode == 0) {
					achievementUnlocked[0] = true;
					achievementPopup = 1;
					if (soundEnabled) {
						lastSoundId = sounds[14].play();
					}
					services.unlockAchievement(0);
				}
			}
			if (bank > 499) {
				if (!achievementUnlocked[1] && cheatMode == 0) {
					achievementUnlocked[1] = true;
					achievementPopup = 2;
					if (soundEnabled) {
						lastSoundId = sounds[14].play();
					}
					services.unlockAchievement(1);
				}
			}
			if (bank > 999) {
				if (!achievementUnlocked[2] && cheatMode == 0) {
					achievementUnlocked[2] = true;
					achievementPopup = 3;
					if (soundEnabled) {
						lastSoundId = sounds[14].play();
					}
					services.unlockAchievement(2);
				}
			}
			if (bank > 9998) {
				if (!achievementUnlocked[3] && cheatMode == 0) {
					achievementUnlocked[3] = true;
					achievementPopup = 4;
					if (soundEnabled) {
						lastSoundId = sounds[14].play();
					}
					services.unlockAchievement(3);
				}
			}
		}

		batch.begin();
		batch.setColor(Color.WHITE);

		batch.enableBlending();

		int labelIndex;
		// The menu row draws five icons 128 pixels apart above the machine, with dividers between
		// them.
		if (!menuLocked) {
			for (int i = 0; i < 5; i++) {
				// bankAmount 1 or 2 swaps the currency tab icon for menuBarIcons 6 or 7, and sound
				// off uses menuBarIcons 8.
				if (i == 1 && bankAmount > 0 && bankAmount < 3) {
					batch.draw(menuBarIcons[5 + bankAmount], 38 + i * 128, 995);
				} else {
					if (i == 2 && !soundEnabled) {
						batch.draw(menuBarIcons[8], 38 + i * 128, 995);
					} else {
						batch.draw(menuBarIcons[i], 38 + i * 128, 995);
					}
				}
				agency32Font.setColor(0.3f, 1, 1, 1f);
				if (menuLocked) {
					labelIndex = i;
				} else {
					labelIndex = i == 3 ? 5 : i;
				}
				agency32Font.draw(batch, menuLabels[labelIndex], 4 + i * 128, 1000, 128, Align.center, true);
				if (i < 4) {
					batch.draw(divider, 130 + i * 128, 960);
				}
			}
		}

		// The coin tray strip below the machine is drawn for premium players and while the gem
		// shop is open.
		if (premium || gemShopOpen) {
			batch.draw(coinBarTop, 0, 18);
			coinTray.draw(batch, bankAmount, deltaTime);
			batch.draw(coinBarMid, 0, 82);
			batch.draw(bottomEdge, 0, 0);
		}

		// Blending is off for the opaque machine, ladder and reels, then back on for lamps and
		// overlays.
		batch.disableBlending();

		batch.draw(background, 0, 96);

		if (bankAmount == 1) {
			batch.draw(euroLadder, 489, 419);
			batch.draw(euroWinsLeft, 206, 116);
			batch.draw(euroWinsRight, 518, 115);
		}

		if (bankAmount == 2) {
			batch.draw(poundLadder, 489, 419);
			batch.draw(poundWinsLeft, 206, 116);
			batch.draw(poundWinsRight, 518, 115);
		}

		batch.draw(reels[0].sprite, reels[0].screenX, 438);
		batch.draw(reels[1].sprite, reels[1].screenX, 438);
		batch.draw(reels[2].sprite, reels[2].screenX, 438);

		// Credits draw without the currency glyph and bank with it, as six digit sprites 20 pixels
		// apart.
		layoutDigits(credits, false);
		for (int i = 0; i < 6; i++) {
			batch.draw(digitSprites[i], 506 + i * 20, 704);
		}

		layoutDigits(bank, true);
		for (int i = 0; i < 6; i++) {
			batch.draw(digitSprites[i], 506 + i * 20, 860);
		}

		batch.enableBlending();

		int drawY;
		for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {
			// Flips the top-down hit box into batch y. Example: START at y 556, height 64 draws at
			// y 340.
			drawY = 864 - buttons[i].y + 96 - buttons[i].height;

			if ((i >= LightId.CANCEL.ordinal() && (i <= LightId.START
					.ordinal()))) {
				int button = i - LightId.CANCEL.ordinal();

				if (lightStates[i]) {
					batch.draw(bottomSpritesLit[button], buttons[i].x, drawY);
				} else {
					batch.draw(bottomSprites[button], buttons[i].x, drawY);
				}
			} else {
				if (lightStates[i]) {
					batch.draw(lightSprites[i], buttons[i].x, drawY);
				}
			}
		}

		// A shaded reel gets two 16-pixel shade tiles, top and bottom, before the reel top and
		// bottom frames are drawn.
		for (int i = 0; i < 3; i++) {
			if (reels[i].shaded) {
				batch.draw(reelShade, reels[i].screenX - 1, 554);
				batch.draw(reelShade, reels[i].screenX - 1, 438);
			}

			batch.draw(reelTop, reels[i].screenX - 1, 586);
			batch.draw(reelBottom, reels[i].screenX - 1, 438);
		}

		// The creditCount countdown falls 50 a second from its start value. At 5 or below it jumps
		// to 2. After the batch ends, 2 plays the last sound once and becomes 1, and 1 lasts until
		// fireworks.draw returns false.
		if (creditCount > 0) {
			if (!fireworks.draw(batch, deltaTime)) {
				if (creditCount == 1) {
					creditCount = 0;
				}
			}
			if (creditCount > 5) {
				creditCount = (int) (creditCount - deltaTime * 50f);
			} else if (creditCount > 1) {
				creditCount = 2;
			}
		}

		// At introStep 0 the coin and text slide between 40 and 100 pixels right, at half a unit a
		// second. From 0.9 the pulse snaps to 1 and reverses. Steps 1 to 3 keep the pulse running
		// without drawing it.
		if (introStep == 0) {
			if (pulseShrinking) {
				insertCoinPulse -= (deltaTime / 2f);
				if (insertCoinPulse < 0.4f) {
					insertCoinPulse = 0.4f;
					pulseShrinking = false;
				}
			} else {
				insertCoinPulse += (deltaTime / 2f);
				if (insertCoinPulse > 0.9f) {
					insertCoinPulse = 1f;
					pulseShrinking = true;
				}
			}

			batch.draw(coin, 370 + (100 * insertCoinPulse), 902);
			agency64Font.draw(batch, coinText, 150 + (100 * insertCoinPulse), 948);
		} else if (introStep < 4 && !premium) {
			if (pulseShrinking) {
				insertCoinPulse -= (deltaTime / 2f);
				if (insertCoinPulse < 0.4f) {
					insertCoinPulse = 0.4f;
					pulseShrinking = false;
				}
			} else {
				insertCoinPulse += (deltaTime / 2f);
				if (insertCoinPulse > 0.9f) {
					insertCoinPulse = 1f;
					pulseShrinking = true;
				}
			}
		}

		if (cheatMode > 0) {
			agency32Font.setColor(1, 1, 1, 1f);
			agency32Font.draw(batch, "Cheat Mode", 32, 944, 160, Align.left, true);
		}

		// Popup text comes from infoText[3], three lines per achievement: the name, then the
		// description.
		if (achievementPopup > 0) {
			batch.draw(panel, 40, 412, 560, 268);
			agency64Font.draw(batch, "New Achievement!", 60, 680, 520, Align.center, true);
			agency64Font.draw(batch, "x", 570, 690, 20, Align.center, true);
			int achievement = achievementPopup - 1;
			int row = achievement * 3;
			batch.draw(achievementIcons[achievement], 64, 520);
			agency32Font.setColor(1, 1, 1, 1f);
			agency32Font.draw(batch, infoText[3][row], 192, 590, 430, Align.left, true);
			agency32Font.draw(batch, infoText[3][row + 1], 192, 560, 430, Align.left, true);
			batch.draw(rateButton, 490, 424);
			agency32Font.draw(batch, "Please take a moment to rate", 60, 486, 408, Align.right, true);
			agency32Font.draw(batch, "this game on the Play Store:", 60, 456, 408, Align.right, true);
		}

		if (helpOpen) {
			batch.draw(panel, 40, 40, 560, 880);

			agency64Font.draw(batch, "x", 570, 920, 20, Align.center, true);
			if (!menuLocked) {
				agency64Font.draw(batch, "Instructions", 60, 900, 520, Align.center, true);
				for (int i = 0; i < 23; i++) {
					agency32Font.draw(batch, infoText[5][i], 60, 800 - i * 30, 520, Align.center, true);
				}
			} else {
				agency64Font.draw(batch, "Offline Mode", 60, 900, 520, Align.center, true);
				for (int i = 0; i < 23; i++) {
					agency32Font.draw(batch, infoText[2][i], 60, 800 - i * 30, 520, Align.center, true);
				}

				batch.draw(buyButton, 264, 500);
			}
		}
		if (easterEggFound) {
			batch.draw(panel, 40, 40, 560, 880);
			agency64Font.draw(batch, "x", 570, 920, 20, Align.center, true);
			agency64Font.draw(batch, "Credits", 60, 900, 520, Align.center, true);
			for (int i = 0; i < 23; i++) {
				agency32Font.draw(batch, infoText[4][i], 60, 800 - i * 30, 520, Align.center, true);
			}
		}
		if (achievementsOpen) {
			batch.draw(panel, 40, 40, 560, 880);
			agency64Font.draw(batch, "x", 570, 920, 20, Align.center, true);
			agency64Font.draw(batch, "Achievements", 60, 900, 520, Align.center, true);

			// The 23 lines map to achievements by i / 3. The icon is drawn on the first line of
			// each group, and a locked achievement uses icon 8 with faded text.
			for (int i = 0; i < 23; i++) {
				int achievement = i / 3;
				if (achievementUnlocked[achievement]) {
					if (i % 3 == 0) {
						batch.draw(achievementIcons[achievement], 64, 732 - i * 30);
					}
					agency32Font.setColor(1, 1, 1, 1f);
				} else {
					if (i % 3 == 0) {
						batch.draw(achievementIcons[8], 64, 732 - i * 30);
					}
					agency32Font.setColor(1, 1, 1, 0.2f);
				}
				agency32Font.draw(batch, infoText[3][i], 192, 800 - i * 30, 430, Align.left, true);
			}

			agency32Font.setColor(1, 1, 1, 1f);
		}

		// The gem shop shows one header for premium players, and for others a different header and
		// a bottom strip.
		if (gemShopOpen) {
			batch.draw(shopPanel, 38, 110);
			if (premium) {
				batch.draw(currencyButton, 38, 584);
			} else {
				batch.draw(shopHeaderOff, 38, 584);
				batch.draw(bottomStrip, 38, 142);
			}

			if (!premium) {
				if (blinkTimer == 0) {
					coinTray.addCoin(MathUtils.random(0, 3));
				}
			}

			// Prices for the three product ids come from services and are drawn on the three buy
			// rows.
			buyFont.draw(batch, services.getPrice("net.weltelix.cherrychaser.buy10gems"), 88, 530, 135, Align.center, false);
			buyFont.draw(batch, services.getPrice("net.weltelix.cherrychaser.buy100gems"), 88, 415, 135, Align.center, false);
			buyFont.draw(batch, services.getPrice("net.weltelix.cherrychaser.buy500gems"), 88, 285, 135, Align.center, false);

			// The bubbles appear in turn as adTimer cycles every 200 units, about 4 s, with the
			// cloud always shown.
			if (adTimer > 0) {
				if (adTimer % 200 > 20) {
					batch.draw(bubbleSmall, 300, 720, 40, 40);
				}
				if (adTimer % 200 > 85) {
					batch.draw(bubbleMedium, 310, 740, 50, 40);
				}
				if (adTimer % 200 > 150) {
					batch.draw(bubbleLarge, 340, 760, 60, 40);
				}
				batch.draw(bubbleCloud, 300, 780, 200, 150);
			}

		}

		if (bonusOpen) {
			batch.draw(boostSheet, 38, 110);

			// Only the last four digit sprites are drawn, so gem counts show up to 9999.
			layoutDigits(gemCount, false);
			for (int i = 2; i < 6; i++) {
				batch.draw(digitSprites[i], 308 + i * 20, 790);
			}

			// Rows are shaded when a bonus can't be bought: all rows outside GAMEACTIVE and
			// PASSIVE or while a feature is pending. Otherwise only rows whose cost exceeds
			// gemCount are shaded; from the bottom up the costs are 100, 25, 10, 5 and 1.
			if (!(state == GameState.GAMEACTIVE || state == GameState.PASSIVE) || nudgePending || stoppaWinPending
					|| chasePending || steppaWinPending || winSpinsPending) {
				batch.draw(reelShade, 79, 231, 470, 87);
				batch.draw(reelShade, 79, 341, 470, 87);
				batch.draw(reelShade, 79, 451, 470, 87);
				batch.draw(reelShade, 79, 561, 470, 87);
				batch.draw(reelShade, 79, 671, 470, 87);
			}

			if (gemCount < 100) {
				batch.draw(reelShade, 79, 231, 470, 87);
			}
			if (gemCount < 25) {
				batch.draw(reelShade, 79, 341, 470, 87);
			}
			if (gemCount < 10) {
				batch.draw(reelShade, 79, 451, 470, 87);
			}
			if (gemCount < 5) {
				batch.draw(reelShade, 79, 561, 470, 87);
			}
			if (gemCount == 0) {
				batch.draw(reelShade, 79, 671, 470, 87);
			}

			// Coins are added to the tray on each tick while the bonus menu is open.
			if (blinkTimer == 0) {
				coinTray.addCoin(MathUtils.random(0, 3));
			}
		}

		// The gems dialog shows marks for the days and one streak frame per gem awarded, then the
		// gem balance.
		if (confirmOpen) {
			batch.draw(dailyHeader, 38, 360);
			if (gemsAwarded == 1) {
				batch.draw(dailyMarks[0], 130, 578);
			} else if (gemsAwarded > 1) {
				batch.draw(dailyMarks[gemsAwarded - 1], 130, 580);
				batch.draw(dailyMarks[4], 308, 580);
			}

			for (int i = gemsAwarded - 1; i >= 0; i--) {
				batch.draw(streakFrames[((int)lastSaveMinutes + i) % 25], 350 + (i * 40), 536);
			}

			layoutDigits(gemCount, false);
			for (int i = 2; i < 6; i++) {
				batch.draw(digitSprites[i], 316 + i * 20, 484);
			}
		}

		if (confirmShown) {
			batch.draw(rewardSheet, 38, 360);

			layoutDigits(gemCount, false);
			for (int i = 2; i < 6; i++) {
				batch.draw(digitSprites[i], 316 + i * 20, 484);
			}
		}

		if (adPanelOpen) {
			batch.draw(idleSheet, 38, 360);

			if (idleTimer > 30 && !premium) {
				// Example: idleTimer 32.5 shows 3 seconds, and the count stops at 0 once it passes
				// 36.
				int secondsLeft = (int)(36 - idleTimer);
				if (secondsLeft < 0) {
					secondsLeft = 0;
				}
				agency64Font.draw(batch, "Advert will play\nin " + secondsLeft + " seconds", 70, 600, 500,
						Align.center, true);
			} else {
				agency64Font.draw(batch, "Are you still here?", 70, 600, 500, Align.center, true);
			}
		}

		batch.setColor(1, 1, 1, 1f);
		// scrolling text screens for the first two cheat codes
		if (cheatCode > 0 && cheatCode < 3) {
			batch.draw(panel, 40, 40, 560, 880);
			// A new line enters every 32 units, about 0.32 s, at y 100 and climbs 100 pixels a
			// second. Lines above 896 are dropped by setting them to 0. When the twentieth line
			// leaves, every panel closes.
			scrollTimer = (int) (scrollTimer + deltaTime * 100);
			if (scrollTimer > 32) {
				if (scrollLines < 20) {
					scrollY[scrollLines] = 100;
					scrollLines++;
				}

				scrollTimer = 0;
			}

			int page = cheatCode - 1;
			for (int i = 0; i < scrollLines; i++) {
				if (scrollY[i] < 100 || scrollY[i] > 896) {
					scrollY[i] = 0;
				} else {
					agency32Font.draw(batch, infoText[page][i], 60, scrollY[i], 520, Align.center, true);
					scrollY[i] = (int) (scrollY[i] + deltaTime * 100);
				}
			}
			if (scrollY[19] > 896) {
				cheatCode = 0;
				scrollLines = 0;
				scrollY[19] = 0;
				helpOpen = false;
				easterEggFound = false;
				achievementsOpen = false;
				gemShopOpen = false;
				bonusOpen = false;
				confirmOpen = false;
				confirmShown = false;
				adPanelOpen = false;
			}
		}

		batch.end();

		if (creditCount > 1) {
			if (creditCount == 2) {
				fireworks.update(musicEnabled, soundEnabled, sounds[19],
						1, deltaTime);
				creditCount = 1;
			} else {
				fireworks.update(musicEnabled, soundEnabled, sounds[1],
						creditCount, deltaTime);
			}
		}

		// Cheat codes 3 to 8 act once, here at the end of the frame they were entered, and are
		// then cleared. Codes 1 and 2 stay set while their text scrolls.
		if (cheatCode == 8) {
			state = GameState.STOPPAWINMOVE;

			targetSymbol = Symbol.MELON;

			for (int i = 2; i >= 0; i--) {
				reels[i].stepsLeft = 22;
			}

			spinCount = 1;
			cheatCode = 0;
		}

		if (cheatCode == 7) {
			credits = 9999;
			cheatCode = 0;
		}

		if (cheatCode == 6) {
			for (int i = 2; i >= 0; i--) {
				for (int j = 2; j >= 0; j--) {
					cherryGrid[i][j] = true;

					lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = cherryGrid[i][j];
				}
			}

			nudgePending = true;
			stoppaWinPending = true;
			chasePending = true;
			steppaWinPending = true;
			winSpinsPending = true;

			highlightIndex = LightId.NUDGEWIN.ordinal();
			if (soundEnabled) {
				lastSoundId = sounds[3].play();
			}

			bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
			bottomSprites[0].setRegion(0, 1824, 96, 64);

			cheatCode = 0;
		}

		if (cheatCode == 5) {
			pendingPayout = 500;
			cheatCode = 0;
		}

		if (cheatCode == 4) {
			creditCount = 500;
			fireworks.start(effectFrames[1], effectFrames[0]);
			// A larger spinSpeed is passed to every spin's advance call.
			spinSpeed = 5000;
			cheatCode = 0;
		}

		if (cheatCode == 3) {
			creditCount = 500;
			fireworks.start(effectFrames[2], effectFrames[0]);
			cheatCode = 0;
		}
	}

	/** Load (maybe on a background thread) */
	void load(boolean background) {
		// With background true the read runs on a new thread while render carries on. create
		// passes false so that values are in place before it uses them.
		if(background) new Thread(new Runnable() {
			public void run() {
				readPreferences();
			}
		}).start(); else {
			readPreferences();
		}
	}
	
	/** Full cleanup */
	@Override
	public void dispose() {

		// Saves synchronously before freeing textures, sounds and fonts. The sprites only
		// reference these textures and need no freeing of their own.
		save(false);

		atlas.dispose();
		boostSheet.dispose();
		shopTexture.dispose();
		dailyTexture.dispose();
		rewardSheet.dispose();
		idleSheet.dispose();

		for (int i = 0; i< 20;  i++) {
			sounds[i].dispose();
		}

		agency64Font.dispose();
		agency32Font.dispose();
		buyFont.dispose();

	}

	/**
	 * MathUtils.random(0, 100) includes both ends, giving 101 values. Out of 101 rolls MELON gets
	 * 1, BELL 2, GRAPES 4, PEAR 8, PLUM 16, ORANGE 32 and LEMON 38. CHERRY never comes up.
	 */
	Symbol rollSymbol() {

		int r = MathUtils.random(0, 100);

		if (r == 0) return Symbol.MELON;
		if (r < 3) return Symbol.BELL;
		if (r < 7) return Symbol.GRAPES;
		if (r < 15) return Symbol.PEAR;
		if (r < 31) return Symbol.PLUM;
		if (r < 63) return Symbol.ORANGE;

		return Symbol.LEMON;


	}

	/** Save the current game state */
	public void save(boolean background) {

		// With cheatMode set, neither the score nor the state is stored.
		if (cheatMode != 0) return;

		// The submitted score counts coins won but not yet banked, the same sum that is
		// written as "bank".
		services.submitScore(bank + pendingPayout);

		// Writes on a new thread when background is true. writePreferences is synchronized, so two
		// writes never run at once.
		if(background) new Thread(new Runnable() {
			public void run() {
				writePreferences();
			}
		}).start(); else {
			writePreferences();
		}
	}

	/**
	 * Grants v gems: adds them, plays a sound, and shows the single-gem dialog when v is 1 or less
	 * or the reward sheet when it is more. It then closes the shop, retires the intro prompt and
	 * saves.
	 */
	public void startSpin(int v) {
		gemsAwarded = v;
		gemCount += v;
		if (soundEnabled) lastSoundId = sounds[14].play();
		if (v > 1) confirmShown = true; else confirmOpen = true;
		gemShopOpen = false;
		introStep = 4;
		save(true);
	}

	void readPreferences() {

		Preferences prefs = Gdx.app.getPreferences(".cherry");

		boolean prem = prefs.getBoolean("prem",false);

		// A premium flag already true in memory is kept even if the stored value is false.
		if (!premium) premium = prem;

		credits = prefs.getInteger("cred",0);
		bank = prefs.getInteger("bank",0);

		gemCount = prefs.getInteger("gems", 0);

		for (int i = 0; i < 3; i++) { 
			reels[i].symbolIndex = prefs.getInteger("reel" + String.valueOf(i), 0);
			reels[i].draw();
		}

		// The cherry grid is restored only with credits left. Otherwise it keeps its values, which
		// are all false at start.
		if(credits > 0) {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					cherryGrid[i][j] = prefs.getBoolean("grid" + String.valueOf(i) + String.valueOf(j), false);
				}
			}
		}

		// The key names don't follow the fields they hold: "hold" keeps stoppaWinPending, "step"
		// keeps winSpinsPending and "vibr" keeps musicEnabled. writePreferences uses the same
		// pairs, so both must change together.
		stoppaWinPending = prefs.getBoolean("hold", false);
		nudgePending = prefs.getBoolean("nudg", false);
		steppaWinPending = prefs.getBoolean("stop", false);
		chasePending = prefs.getBoolean("chas", false);
		winSpinsPending = prefs.getBoolean("step", false);
		autoSpin = prefs.getBoolean("spin", false);

		musicEnabled = prefs.getBoolean("vibr", true);
		soundEnabled = prefs.getBoolean("soun", true);
		introStep = prefs.getInteger("help", 0);

		bankAmount = prefs.getInteger("curr", 0);

		for (int i = 0; i < 8; i++) {
			achievementUnlocked[i] = prefs.getBoolean("achi" + String.valueOf(i), false);
			if (achievementUnlocked[i] && cheatMode == 0) services.unlockAchievement(i);
		}


		long savedTime = prefs.getLong("time", 0);
		// Time in whole minutes since the epoch.
		long newtime = (new Date()).getTime() / 60000;
		lastSaveMinutes = newtime;

		// Gems for time away: one after 6 hours, one more per further day, at most 4
		if (savedTime != 0) {
			// Hours away are minutes / 60, and more than 6 earns gems. Example: 30 hours gives (30
			// − 6) / 24 + 1 = 2, and 7 hours gives 1. 200 hours would give 9, capped at 4. A first
			// run, with no saved time, gets 1.
			if ( (newtime - savedTime) / 60 > 6) {
				gemsAwarded = (int) ((( newtime - savedTime) / 60 - 6) / 24) + 1;
				if (gemsAwarded > 4) gemsAwarded = 4;
			}
		} else {
			gemsAwarded = 1;
		}

		if (newtime < savedTime) {
			// Clock is behind the saved time
			gemsAwarded = -1;
		}

		// When nothing is awarded the old saved time is kept, so time away keeps counting from the
		// last award rather than from each launch.
		if (gemsAwarded > 0) {
			gemCount += gemsAwarded;	
			services.incrementAchievement(0, gemsAwarded);
		} else lastSaveMinutes = savedTime;

	}


	/**
	 * Rebuilds every lamp sprite from its hit box plus an atlas offset chosen by bankAmount, and
	 * clears every lamp state. The default offset reads the region 864 pixels below. bankAmount 1
	 * and 2 move the ladder lamps, ONEHUNDRED to TWO, and the win-value lamps to other atlas
	 * areas.
	 */
	public void layoutLights() {

		for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {

			int ox = 0;
			int oy = 864;

			if (bankAmount == 1) {
				// For ladder lamps, bankAmount 1 replaces the offset with (320, 1104). bankAmount
				// 2 instead adds (320, −294) to the default, giving (320, 570).
				if (i >= LightId.ONEHUNDRED.ordinal() && i < LightId.LOSE.ordinal()) {
					ox = 320;
					oy = 1104;
				}

				if (i == LightId.MELONWIN.ordinal() ||
					i == LightId.GRAPESWIN.ordinal() ||
					i == LightId.PLUMSWIN.ordinal() ||
					i == LightId.LEMONSWIN.ordinal()) {
					ox += 602;
					oy += 138;
				}

				if (i == LightId.BELLSWIN.ordinal() ||
						i == LightId.PEARSWIN.ordinal() ||
						i == LightId.ORANGESWIN.ordinal() ||
						i == LightId.ANYPAIRWIN.ordinal()) {
					ox += 428;
					oy += 136;
				}
			}

			if (bankAmount == 2) {
				if (i >= LightId.ONEHUNDRED.ordinal() && i < LightId.LOSE.ordinal()) {
					ox += 320;
					oy -= 294;
				}

				if (i == LightId.MELONWIN.ordinal() ||
					i == LightId.GRAPESWIN.ordinal() ||
					i == LightId.PLUMSWIN.ordinal() ||
					i == LightId.LEMONSWIN.ordinal()) {
					ox += 602;
					oy += 340;
				}

				if (i == LightId.BELLSWIN.ordinal() ||
						i == LightId.PEARSWIN.ordinal() ||
						i == LightId.ORANGESWIN.ordinal() ||
						i == LightId.ANYPAIRWIN.ordinal()) {
					ox += 428;
					oy += 340;
				}
			}

			lightSprites[i] = new Sprite(
					atlas,
					buttons[i].x +ox,
					buttons[i].y + oy,
					buttons[i].width,
					buttons[i].height);

			lightStates[i] = false;
		}

	}

	/**
	 * Splits v into six decimal digits, most significant first. It sets each digitSprites entry to
	 * the 15×31 glyph at x 16 × digit in the atlas row at 1729. A million or more shows as 999999.
	 */
	void layoutDigits(int v, boolean withCurrency) {

		int d[] = new int[6];

		d[0] = v / 100000;
		v -= d[0] * 100000;
		d[1] = v / 10000;
		v -= d[1] * 10000;
		d[2] = v / 1000;
		v -= d[2] * 1000;
		d[3] = v / 100;
		v -= d[3] * 100;
		d[4] = v / 10;
		v -= d[4] * 10;
		d[5] = v;

		if (d[0] > 9) {	
			d[0] = 9;
			d[1] = 9;
			d[2] = 9;
			d[3] = 9;
			d[4] = 9;
			d[5] = 9;
		}
		// Leading zeros become index 10; when withCurrency is set, the last leading slot
		// becomes 11 instead, or 11 at d[4] when v is below 10.
		if (d[0] == 0) {
			d[0] = 10;
			if (d[1] == 0) {
				d[1] = 10;
				if (d[2] == 0) {
					d[2] = 10;
					if (d[3] == 0) {
						d[3] = 10;
						if (d[4] == 0) {
							if (withCurrency) d[4] = 11; else d[4] = 10;
						} else {
							if (withCurrency) d[3] = 11;
						}						
					} else {
						if (withCurrency) d[2] = 11;
					}
				} else {
					if (withCurrency) d[1] = 11;
				}
			} else {
				if (withCurrency) d[0] = 11;
			}
		}

		// Example: v 1234 with the currency glyph gives [10, 11, 1, 2, 3, 4]. bankAmount 1 shifts
		// the digits left by one, turning 11 into 10, and puts the glyph at x 208 last. bankAmount
		// 2 uses glyph 12 in place of 11.
		for (int i = 0; i < 6; i++) {
			if (bankAmount == 1 && withCurrency) {
				if (i == 5) {
					digitSprites[i] = new Sprite(atlas, 208, 1729, 15, 31);					
				} else {
					if (d[i+1] == 11) d[i+1] = 10;
					digitSprites[i] = new Sprite(atlas, 16 * d[i + 1], 1729, 15, 31);
				}
			} else {
				if (bankAmount == 2  && d[i] == 11 && withCurrency) d[i] = 12;
				digitSprites[i] = new Sprite(atlas, 16 * d[i], 1729, 15, 31);
			}
		}

	}


	/**
	 * Minutes since the epoch, written as "time". It is set at load and also picks the daily
	 * streak frames.
	 */
	long lastSaveMinutes;

	synchronized void writePreferences() {

		if (reels[0] == null) return;

		// The "time" key below is skipped while gemsAwarded is −1, so a clock that reads earlier
		// than the save does not overwrite the stored time.
		Preferences prefs = Gdx.app.getPreferences(".cherry");

		// Save last time played.
		if (gemsAwarded > -1) prefs.putLong("time", lastSaveMinutes);

		prefs.putBoolean("prem", premium);

		// Pending credits are saved back into the credits
		prefs.putInteger("cred", credits + pendingCredits);
		// Pending coins are folded into the stored bank, so they are not lost if the app stops
		// mid-game.
		prefs.putInteger("bank", bank + pendingPayout);

		prefs.putInteger("gems", gemCount);

		for (int i = 0; i < 3; i++) {
			prefs.putInteger("reel" + String.valueOf(i), reels[i].symbolIndex);
			for (int j = 0; j < 3; j++) {
				prefs.putBoolean("grid" + String.valueOf(i) + String.valueOf(j), cherryGrid[i][j]);
			}
		}

		prefs.putBoolean("hold", stoppaWinPending);
		prefs.putBoolean("nudg", nudgePending);
		prefs.putBoolean("stop", steppaWinPending);
		prefs.putBoolean("chas", chasePending);
		prefs.putBoolean("step", winSpinsPending);
		prefs.putBoolean("spin", autoSpin);

		prefs.putBoolean("vibr", musicEnabled);
		prefs.putBoolean("soun", soundEnabled);
		prefs.putInteger("help", introStep);

		prefs.putInteger("curr", bankAmount);

		for (int i = 0; i < 8; i++) {
			prefs.putBoolean("achi" + String.valueOf(i), achievementUnlocked[i]);
		}

		prefs.flush();
	}


	@Override
	public boolean keyDown(int keycode) {
		// With any panel or popup open, Back is caught, so keyUp can close the panels instead of
		// the platform handling the key.
		if (keycode == Keys.BACK && (easterEggFound || helpOpen || achievementsOpen ||
				bonusOpen || gemShopOpen || confirmOpen || confirmShown || adPanelOpen
				|| (achievementPopup > 0))) {
			Gdx.input.setCatchBackKey(true);
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {

		if (keycode == Keys.BACK && (easterEggFound || helpOpen || achievementsOpen ||
				bonusOpen || gemShopOpen || confirmOpen || confirmShown || adPanelOpen
				|| (achievementPopup > 0))) {
			easterEggFound = false;
			helpOpen = false;
			achievementsOpen = false;
			bonusOpen = false;
			// Closing the shop also re-lays the lamps, which switches all of them off, and tells
			// services the panel closed.
			if (gemShopOpen) { gemShopOpen = false; layoutLights(); services.panelClosed(); }
			confirmOpen = false;
			confirmShown = false;
			adPanelOpen = false;
			achievementPopup = 0;
			Gdx.input.setCatchBackKey(false);
			return true;
		}
		return false;

	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	/**
	 * Saves synchronously, then parks in SUSPENDED so render steps no state until resume restores
	 * the previous one.
	 */
	@Override
	public void pause() {
		save(false);
		pausedState = state;
		state = GameState.SUSPENDED;
	}

	@Override
	public void resume() {
		state = pausedState;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * The order carries meaning. Cherry lamps are CHERRYTL + reel*3 + row, SPINS1 + n is the
	 * (n+1)th spin lamp, the ladder runs ONEHUNDRED (31) to TWO (38) with LOSE (39) after it,
	 * CANCEL to START are the five bottom buttons, and the fruit table starts at MELONS.
	 * LIGHTCOUNT (61) is the size, not a lamp.
	 */
	enum LightId {
		COINSLOT, FEATHELD, NUDGEWIN, STOPPAWIN, CHERRYCH, STEPPAWIN, WINSPINS,
		CHERRYTL, CHERRYML, CHERRYBL, CHERRYTC, CHERRYMC, CHERRYBC, CHERRYTR, CHERRYMR, CHERRYBR,
		CREDITS, NUDGES, SPINS,
		SPINS1, SPINS2, SPINS3, SPINS4, SPINS5, SPINS6, SPINS7, SPINS8, SPINS9,
		SPINS10, SPINS11, SPINS12,
		ONEHUNDRED, FIFTY, TWENTYFIVE, FIFTEEN, TEN, EIGHT, FOUR, TWO, LOSE,
		CANCEL, HOLD1, HOLD2, HOLD3, START,
		MELONS, MELONWIN, BELLS, BELLSWIN, GRAPES, GRAPESWIN, PEARS, PEARSWIN, PLUMS,
		PLUMSWIN, ORANGES, ORANGESWIN, LEMONS, LEMONSWIN, ANYPAIR, ANYPAIRWIN,
		LIGHTCOUNT
	}

	/**
	 * One reel. symbolIndex is the strip position on the line, offset the pixel scroll within an
	 * 82-pixel symbol, stepsLeft the signed steps still to move, held nonzero while a hold keeps
	 * the reel still, and shaded whether render darkens it.
	 */
	private class Reel {
		private int stripX;
		private int offset = 0;
		public int symbolIndex = 0;
		public int held = 0;
		public int stepsLeft = 0;
		public boolean shaded = true;
		public int screenX;
		public Sprite sprite;
		
		Reel(int position) {
			stripX = 640;
			// Reels sit 98 pixels apart horizontally, starting at 178. Only the middle reel,
			// position 1, takes its strip from the column 82 pixels to the right.
			screenX = 178 + position * 98;
			if (position == 1) {
				final int middleOffset = 82;
				stripX = stripX + middleOffset;
				sprite = new Sprite(atlas, stripX, 0, 82, 230);
			} else {
				sprite = new Sprite(atlas, stripX, 0, 82, 230);
			}
		}
		
		/**
		 * Moves the reel by deltaTime scaled by speed and returns 1 while steps remain, 0 once
		 * stepsLeft is 0. Positive stepsLeft scrolls one way, negative the other; each 82-pixel
		 * crossing consumes one step. Example: offset 70 plus 20 gives 90, which wraps to 8 and
		 * counts one step.
		 */
		public int advance(int speed, float deltaTime) {
			// At speed 1200 and 60 fps this adds 20 pixels a frame, so one step takes about four
			// frames. The int cast drops any fraction.
			int left = stepsLeft;
			if (left > 0) {
				offset = (int) (offset + speed * deltaTime);
				if (offset >= 82) {
					offset = offset - 82;
					symbolIndex = symbolIndex - 1;
					stepsLeft = left - 1;
					if (symbolIndex < 0) {
						symbolIndex = 21;
					}
					// On the last step the scroll resets to 0, so the symbol sits exactly on the
					// line. A bump sound and a 50 ms vibration, the vibration gated by
					// musicEnabled, mark the stop.
					if (stepsLeft < 1) {
						offset = 0;
						if (soundEnabled) lastSoundId = sounds[0].play();
						if (musicEnabled) Gdx.input.vibrate(50);
					}
				}
			} else if (left < 0) {
				offset = (int) (offset - speed * deltaTime);
				if (offset < -82) {
					offset = offset + 82;
					symbolIndex = symbolIndex + 1;
					stepsLeft = left + 1;
					if (symbolIndex > 21) {
						symbolIndex = 0;
					}
					if (stepsLeft > -1) {
						offset = 0;
						if (soundEnabled) lastSoundId = sounds[0].play();
						if (musicEnabled) Gdx.input.vibrate(50);
					}
				}
			} else {
				return 0;
			}
			return 1;
		}
		
		
		/**
		 * The region starts at y = 82 − offset + index × 82 and spans 230 pixels, just under three
		 * symbols. Example: index 3 with offset 0 gives y 328. When moving backward at index 21
		 * with a negative offset, index −1 is used, so y becomes −offset.
		 */
		public void draw() {
			int index = symbolIndex;
			final boolean wrap = (offset < 0 && symbolIndex == 21);
			if (wrap) {
				index = -1;
			}
			sprite.setRegion(stripX, 82 - offset + index * 82, 82, 230);
		}
	} // Reel

	/**
	 * Converts the touch to virtual coordinates, then handles open popups and panels in order.
	 * Each open panel returns before the machine buttons are checked, and the menu row and machine
	 * buttons respond only when none is open.
	 */
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		x = (int)(x/scaleX);
		y = (int)(y/scaleY);
		int i;
		// Any touch clears cheatCode, which also ends a scrolling cheat page.
		cheatCode = 0;
		boolean buttonPressed = false;
		if (achievementPopup > 0) {
			// The rate button in the achievement popup opens the store page. The touch still goes
			// on to the checks below.
			if (new HitBox(490, 472, 96, 64).contains(x, y, 4)) {
				Gdx.net.openURI("https://play.google.com/store/apps/details?id=net.weltelix.cherrychaser");
			}
			
		}
		if (bonusOpen) {
			if (new HitBox(86, 750, 132, 73).contains(x, y, 4)) {
				bonusOpen = false;
			}
			else if (new HitBox(268, 750, 270, 73).contains(x, y, 4)){
				bonusOpen = false;
				gemShopOpen = true;
				services.onGemShopOpened();
			}
			else if (state == GameState.GAMEACTIVE || state == GameState.PASSIVE) {
				if (!nudgePending && !stoppaWinPending && !chasePending && !steppaWinPending && !winSpinsPending) {
					
					// First row: one gem buys 10 credits, fed in over ticks through
					// pendingCredits. From PASSIVE the machine switches on and the saved cherry
					// grid lights again.
					if (new HitBox(60, 190, 520, 110).contains(x, y, 4)) {
						if (gemCount > 0) {
							gemCount = gemCount - 1;
							pendingCredits = pendingCredits + 10;
							bonusOpen = false;
							if (state == GameState.PASSIVE) {
								// switch off all lights before the fruit table, keep the table lit
								for (i = 0; (i < LightId.LIGHTCOUNT.ordinal()); i++) {
									if (i < LightId.MELONS.ordinal()) {
										lightStates[i] = false;
									} else {
										lightStates[i] = true;
									}
								}
								// light up last configuration
								for (int x1 = 0; x1 < 3; x1++) {
									for (int y1 = 0; y1 < 3; y1++) {
										lightStates[LightId.CHERRYTL.ordinal() + x1 * 3
												+ y1] = cherryGrid[x1][y1];
									}
									// Marking each reel as unshaded makes it redraw and rejoin
									// the game.
									reels[x1].shaded = false;
								}
								
								state = GameState.GAMEACTIVE;
							}
							services.onBonusBought(1, 0);
						}
					}
					
					else if (new HitBox(60, 300, 520, 110).contains(x, y, 4)) {
						// Five gems buy five nudges on the rising-diagonal pattern. cancelPressed
						// is set and the lamp past the five is off, so NUDGESELECT skips the
						// gamble and starts at once.
						if (gemCount > 4) {
							// switch off all lights before the fruit table, keep the table lit
							for (i = 0; (i < LightId.LIGHTCOUNT.ordinal()); i++) {
								if (i < LightId.MELONS.ordinal()) {
									lightStates[i] = false;
								} else {
									lightStates[i] = true;
								}
							}
							gemCount = gemCount - 5;
							spinCount = 5;
							for (int x1 = 2; x1 >= 0; x1--) {
								for (int y1 = 2; y1 >= 0; y1--) {
									if (x1 == 2 - y1) {
										cherryGrid[x1][y1] = true;
									} else {
										cherryGrid[x1][y1] = false;
									}
									lightStates[LightId.CHERRYTL.ordinal() + x1 * 3 + y1] = cherryGrid[x1][y1];
								}
								reels[x1].shaded = false;
							}
							lightStates[LightId.NUDGEWIN.ordinal()] = true;
							for (i = 0; (i < 5); i++) {
								lightStates[LightId.SPINS1.ordinal() + i] = true;
							}
							if (soundEnabled) {
								lastSoundId = sounds[3].play();
							}
							// test nudge
							if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
								reels[0].stepsLeft = 20;
								reels[1].stepsLeft = 25;
								reels[2].stepsLeft = 30;
								cancelPressed = true;
								state = GameState.RESPINNUDGE;
							} else {
								cancelPressed = true;
								lightStates[LightId.SPINS1.ordinal() + spinCount] = false;
								state = GameState.NUDGESELECT;
							}
							
							bonusOpen = false;
							services.onBonusBought(2, 0);
						}
					}
					
					else if (new HitBox(60, 410, 520, 110).contains(x, y, 4)) {
						// Ten gems arm all five features at once under bonusRunning, with the full
						// grid lit, so each feature then uses its fixed number of goes.
						if (gemCount > 9) {
							// switch off all lights before the fruit table, keep the table lit
							for (i = 0; (i < LightId.LIGHTCOUNT.ordinal()); i++) {
								if (i < LightId.MELONS.ordinal()) {
									lightStates[i] = false;
								} else {
									lightStates[i] = true;
								}
							}
							gemCount = gemCount - 10;
							bonusRunning = true;
							for (int x1 = 2; x1 >= 0; x1--) {
								for (int y1 = 2; y1 >= 0; y1--) {
									cherryGrid[x1][y1] = true;
									lightStates[LightId.CHERRYTL.ordinal() + x1 * 3 + y1] = cherryGrid[x1][y1];
								}
								reels[x1].shaded = false;
							}
							
							nudgePending = true;
							stoppaWinPending = true;
							chasePending = true;
							steppaWinPending = true;
							winSpinsPending = true;
							highlightIndex = LightId.NUDGEWIN.ordinal();
							bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
							bottomSprites[0].setRegion(0, 1824, 96, 64);
							if (soundEnabled) {
								lastSoundId = sounds[3].play();
							}
							bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
							bottomSprites[0].setRegion(0, 1824, 96, 64);
							
							bonusOpen = false;
							state = GameState.GAMEACTIVE;
							services.onBonusBought(3, 0);
						}
					}
					
					else if (new HitBox(60, 520, 520, 110).contains(x, y, 4)) {
						// 25 gems buy WinSpins with all 12 spins. spinCount 12 sends WINSPINSELECT
						// straight to spinning.
						if (gemCount > 24) {
							// switch off all lights before the fruit table, keep the table lit
							for (i = 0; (i < LightId.LIGHTCOUNT.ordinal()); i++) {
								if (i < LightId.MELONS.ordinal()) {
									lightStates[i] = false;
								} else {
									lightStates[i] = true;
								}
							}
							gemCount = gemCount - 25;
							bonusRunning = true;
							for (int x1 = 2; x1 >= 0; x1--) {
								for (int y1 = 2; y1 >= 0; y1--) {
									if (x1 == y1) {
										cherryGrid[x1][y1] = true;
									} else {
										cherryGrid[x1][y1] = false;
									}
									lightStates[LightId.CHERRYTL.ordinal() + x1 * 3 + y1] = cherryGrid[x1][y1];
								}
								reels[x1].shaded = false;
							}
							
							lightStates[LightId.WINSPINS.ordinal()] = true;
							spinCount = 12;
							for (i = 0; (i < 12); i++) {
								lightStates[LightId.SPINS1.ordinal() + i] = true;
							}
							cancelPressed = true;
							state = GameState.WINSPINSELECT;
							bonusOpen = false;
							services.onBonusBought(4, 0);
						}
					}
					
					else if (new HitBox(60, 630, 520, 110).contains(x, y, 4)) {
						// 100 gems start the tour at bonusLevel 1 with a 12-nudge feature. Each
						// later feature end raises bonusLevel, and RESPINTOUR sets up the next
						// feature.
						if (gemCount > 99) {
							// switch off all lights before the fruit table, keep the table lit
							for (i = 0; (i < LightId.LIGHTCOUNT.ordinal()); i++) {
								if (i < LightId.MELONS.ordinal()) {
									lightStates[i] = false;
								} else {
									lightStates[i] = true;
								}
							}
							gemCount = gemCount - 100;
							bonusRunning = true;
							state = GameState.GAMEACTIVE;
							bonusLevel = 1;
							spinCount = 12;
							autoSpin = false;
							for (int x1 = 2; x1 >= 0; x1--) {
								for (int y1 = 2; y1 >= 0; y1--) {
									if (x1 == 2 - y1) {
										cherryGrid[x1][y1] = true;
									} else {
										cherryGrid[x1][y1] = false;
									}
									lightStates[LightId.CHERRYTL.ordinal() + x1 * 3 + y1] = cherryGrid[x1][y1];
								}
								reels[x1].shaded = false;
							}
							lightStates[LightId.NUDGEWIN.ordinal()] = true;
							for (i = 0; (i < 12); i++) {
								lightStates[LightId.SPINS1.ordinal() + i] = true;
							}
							nudgePending = true;
							stoppaWinPending = false;
							chasePending = false;
							steppaWinPending = false;
							winSpinsPending = false;
							highlightIndex = LightId.NUDGEWIN.ordinal();
							if (soundEnabled) {
								lastSoundId = sounds[3].play();
							}
							bottomSpritesLit[0].setRegion(0, 1760, 96, 64);
							bottomSprites[0].setRegion(0, 1824, 96, 64);
							bonusOpen = false;
							services.onBonusBought(5, 0);
						}
					}
					
				}
			}
			
			
			return true;
		}
		if (gemShopOpen) {
			if (new HitBox(86, 750, 132, 73).contains(x, y, 4)) {
				gemShopOpen = false;
				adTimer = 0;
				adCount = 0;
				services.onGemShopClosed();
			}
			// The ad row starts an ad only when none is running. The purchase rows stop the ad
			// timer and hand the product id to services.
			if (new HitBox(60, 150, 520, 110).contains(x, y, 4)) {
				if (adTimer == 0) {
					adCount = 0;
					adTimer = 1;
					services.startAd();
				}
			}
			else if (new HitBox(60, 400, 520, 110).contains(x, y, 4)) {
				adTimer = 0;
				services.purchase("net.weltelix.cherrychaser.buy10gems");
				
			}
			else if (new HitBox(60, 510, 520, 110).contains(x, y, 4)) {
				adTimer = 0;
				services.purchase("net.weltelix.cherrychaser.buy100gems");
				
			}
			else if (new HitBox(60, 620, 520, 110).contains(x, y, 4)) {
				adTimer = 0;
				services.purchase("net.weltelix.cherrychaser.buy500gems");
			}
			return true;
		}
		
		if (confirmOpen || confirmShown) {
			if (new HitBox(86, 500, 132, 73).contains(x, y, 4)) {
				confirmOpen = false;
				confirmShown = false;
			}
			if (new HitBox(268, 500, 270, 73).contains(x, y, 4)){
				confirmOpen = false;
				bonusOpen = true;
				confirmShown = false;
			}
			
			return true;
		}
		
		
		if (adPanelOpen) {
			if (new HitBox(205, 500, 234, 73).contains(x, y, 4)) {
				adPanelOpen = false;
				idleTimer = 0;
			}
			
			
			
			return true;
		}
		
		if (easterEggFound) {
			if (new HitBox(205, 370, 234, 62).contains(x, y, 4)) {
				services.onAboutPressed();
			}
		}
		if (helpOpen || easterEggFound || achievementsOpen) {
			// The close box at the top right shuts whichever of the three info panels is open.
			if (new HitBox(540, 20, 80, 80).contains(x, y, 4)) {
				easterEggFound = false;
				helpOpen = false;
				achievementsOpen = false;
			}
			return true;
		}
		{
			// Button touches only set flags, which render acts on in its next frame.
			if (buttons[LightId.COINSLOT.ordinal()].contains(x, y, 4)) {
				coinPressed = true;
				buttonPressed = true;
			}
			if (buttons[LightId.START.ordinal()].contains(x, y, 4)) {
				startPressed = true;
				buttonPressed = true;
			}
			if (buttons[LightId.CANCEL.ordinal()].contains(x, y, 4)) {
				cancelPressed = true;
				buttonPressed = true;
			}
			if (buttons[LightId.HOLD1.ordinal()].contains(x, y, 4)) {
				holdPressed = 1;
				buttonPressed = true;
			}
			if (buttons[LightId.HOLD2.ordinal()].contains(x, y, 4)) {
				holdPressed = 2;
				buttonPressed = true;
			}
			if (buttons[LightId.HOLD3.ordinal()].contains(x, y, 4)) {
				holdPressed = 3;
				buttonPressed = true;
			}
			
			
			
			// This area only sets buttonPressed, which closes the achievement popup.
			if (new HitBox(640 - 100, 260, 80, 80).contains(x, y, 4)) {
				buttonPressed = true;
			}
			
			
			
			
			// The menu row is split into columns 128 wide: achievements, currency, sound, the
			// credits panel and help. The currency column cycles bankAmount 1, 2, 3, 1 for premium
			// players and opens the shop for others.
			if (!menuLocked && y < -24) {
				if (x < 128) {
					achievementsOpen = !achievementsOpen;
					easterEggFound = false;
					helpOpen = false;
				} else if (x < 256) {
					if (premium) {
						bankAmount ++;
						if (bankAmount > 3) {
							bankAmount = 1;
						}
						layoutLights();
					} else {
						gemShopOpen = !gemShopOpen;
					}
					easterEggFound = false;
					achievementsOpen = false;
					helpOpen = false;
				} else
				if (x >= 384 && x < 512) {
					easterEggFound = !easterEggFound;
					achievementsOpen = false;
					helpOpen = false;
				} else if (x >= 512) {
					helpOpen = !helpOpen;
					easterEggFound = false;
					achievementsOpen = false;
				} else {
					soundEnabled = !soundEnabled;
					easterEggFound = false;
					achievementsOpen = false;
					helpOpen = false;
				}
			}
			
			if (buttonPressed) {
				achievementPopup = 0;
			}
			
			return true;
		}
		
	}
	
	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		return false;
	}
	
	/**
	 * Clears the press flags on release, except cancelPressed during RESPINNUDGE. While introStep
	 * is 1 to 3, a release in the band from 920 to 984 down from the top opens the gem shop. Every
	 * release restarts the idle timer.
	 */
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		y = (int)(y/scaleY);
		coinPressed = false;
		startPressed = false;
		if (state != GameState.RESPINNUDGE) {
			cancelPressed = false;
		}
		holdPressed = 0;
		if (introStep > 0 && introStep < 4) {
			if (y < 1024-40 && y > 1024-104) {
				gemShopOpen = true;
				services.onGemShopOpened();
			}
		}
		idleTimer = 0;
		return true;
	}
}
