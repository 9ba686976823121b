package net.weltelix.cherrychaser;

import com.badlogic.gdx.k_2;

import platform.GameServices;
import platform.ServiceHandler;
import v0.n_2;

public class SlotMachine implements com.badlogic.gdx.d_2, k_2
{
	/**
	 * Axis-aligned rectangle in integer screen coordinates, used for touch testing of buttons and
	 * lights.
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
		 * Tests whether a point lies inside the box grown by expand on every side, except the
		 * bottom edge, which grows by three times expand. With x=10, width=20, y=50, height=30 and
		 * expand=2, x passes from 8 to 32 and y from 48 to 86. Both bounds are inclusive, and a
		 * negative expand shrinks the box.
		 */
		public boolean contains(int pointX, int pointY, int expand)
		{
			if (pointX >= x - expand && pointX <= x + width + expand)
				if (pointY >= y - expand && pointY <= y + height + expand * 3)
					return true;
			return false;
		}
	}

	enum Symbol
	{
		CHERRY, LEMON, ORANGE, PLUM, PEAR, GRAPES, BELL, MELON;
	};

	enum GameState
	{
		PASSIVE, GAMEACTIVE, SPINNING, CASHWIN, NUDGESELECT, NUDGEWAIT, NUDGEMOVE, WINSPINSELECT, WINSPINWAIT,
		WINSPINMOVE, STEPPASELECT, STEPPAMOVE, STOPPAWINWAIT, STOPPAWINMOVE, CHERRYCHASEWAIT, CHERRYCHASEMOVE, COPYRIGHT,
		SUSPENDED, RESPINTOUR, RESPINNUDGE
	}

	public static GameServices services;
	w0.g_2 gem;
	w0.g_2 button;
	w0.g_2 shopHeaderOff;
	w0.g_2 infoButton;
	long tuneSoundId;
	GameSupport support;
	ServiceHandler serviceHandler;
	long lastSoundId;
	w0.g_2 reelAreaB;
	w0.g_2 bonusBadge;
	w0.g_2 altHintRight;
	w0.g_2 arrowLeft;
	w0.g_2 coinBarMid;
	w0.g_2 reelAreaD;
	w0.g_2 helpButton;
	w0.g_2 panel;
	float scaleX;
	float scaleY;
	float blinkTimer;
	float gamePlayTimer;
	v0.k_2 camera;
	w0.e_2 batch;
	n_2 atlas;
	w0.b_2 titleFont;
	n_2 boostSheet;
	boolean resetBank;
	w0.b_2 textFont;
	n_2 gameAtlas;
	w0.b_2 buyFont; // small font for buy button
	n_2 buttonAtlas;
	n_2 lightsTexture;
	n_2 reelTexture;
	w0.g_2 achievementCard;
	boolean resumeGame;
	w0.g_2 bottomStrip;
	boolean autoSpin;
	w0.g_2 buttonUpCap;
	boolean featureSpin;
	w0.g_2 bottomEdge;
	boolean showHint;
	w0.g_2 copyrightArea;
	boolean dailyJustAwarded;
	w0.g_2 divider;
	int highlightTimer;
	w0.g_2 altHintTop;
	int totalTimer;
	w0.g_2 fullArea;
	int highlightIndex;
	w0.g_2 dropDownCard;
	int cherryCount;
	w0.g_2 arrowRight;
	int bonusCount;
	Symbol targetSymbol;
	w0.g_2 altHintLeft;
	int spinCount;
	GameState state;
	w0.g_2 reelAreaC;
	int coinsInserted;
	GameState nextState;
	w0.g_2 buyButton;
	int credits;
	w0.g_2 closeButton;
	int holdCount;
	w0.g_2 buttonUp;
	boolean isBuying;
	w0.g_2 background;
	u0.d_2[] sounds = new u0.d_2[20];
	w0.g_2[] menuIcons = new w0.g_2[6];
	w0.g_2[] buttonAreas = new w0.g_2[25];
	w0.g_2[] dailyMarks = new w0.g_2[5];
	w0.g_2[] cardEdges = new w0.g_2[4];
	w0.g_2[] achievementIcons = new w0.g_2[9];
	w0.g_2[] lineAreas = new w0.g_2[9];
	CharSequence[] menuLabels = new CharSequence[] { "Trophies", "Currency", "Sound", "Scores", "Credits", "Help" };
	w0.g_2[] frameSprites = new w0.g_2[6];
	int screenWidth = 1200;
	float deltaTime = 0;
	public float adTimer = 0;
	public int adCount = 0;
	boolean[][] cherryGrid = new boolean[3][3];
	boolean bonusPressed = false;
	boolean startPressed = false;
	boolean cancelPressed = false;
	int frameCounter = 0;
	public int creditCount = 0;
	/**
	 * Per-sequence progress counters, one for each of the eight holdSequences rows.
	 */
	int[] holdProgress = new int[8];
	int cheatCode = 0;
	int nudgeTicks = 0;
	int popupTimer = 0;
	int[] payTable = new int[20];
	public boolean menuLocked = true;
	float dragOffset = 0;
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
	/**
	 * One flag per achievement, eight in all, matching the eight title and description entries in
	 * the fourth infoText page.
	 */
	boolean[] achievementUnlocked = { false, false, false, false, false, false, false, false };
	int dialogDepth = 0;
	boolean autoNudge = false;
	int bonusLevel = 0;
	int cheatMode = 0;
	int attractIndex = 0;
	float insertCoinPulse = 1;
	boolean animating = true;
	CharSequence startText = "Start Here";
	CharSequence coinText = "Insert Coin";
	CharSequence buyPremiumText = "Buy premium to show coin tray";
	/**
	 * Each page holds 23 lines, and blank strings pad the shorter pages so all of them have the
	 * same length.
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
	HitBox[] buttons;
	w0.g_2[] lightSprites;
	w0.g_2[] lightSpritesOn;
	w0.g_2[] bottomSprites;
	boolean[] lightStates;
	Reel[] reels;
	int[] nudgeOffsets;
	final Symbol[][] reelStrips; // symbol order on each of the three reel strips
	final int[][] holdSequences; // fixed sequences of values 1-3, padded with zeros

	public SlotMachine(GameServices services)
	{
		LightId lightCount = LightId.LIGHTCOUNT;
		// The buttons, lightSprites and lightStates arrays are sized by the ordinal of the
		// LIGHTCOUNT constant, so they hold one slot per LightId value declared before it. A new
		// light must be declared ahead of LIGHTCOUNT, or indexing by its ordinal will go out of
		// bounds.
		buttons = new HitBox[lightCount.ordinal()];
		lightSprites = new w0.g_2[lightCount.ordinal()];
		// Only five on-state light sprites and five bottom sprites are allocated, independent of
		// the light count.
		lightSpritesOn = new w0.g_2[5];
		bottomSprites = new w0.g_2[5];
		lightStates = new boolean[lightCount.ordinal()];
		reels = new Reel[3];
		nudgeOffsets = new int[3];
		// Each of the three reels gets a strip of 22 symbols. Positions index into these arrays,
		// so reel arithmetic should wrap modulo the strip length.
		Symbol[][] strips = new Symbol[3][];
		// Filled element by element with shared local symbol references. The third strip is built
		// later from these same locals in the same order, so the first and third reels carry
		// identical strips.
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
		// The second strip is the only one with a different order; it has three bells and a single
		// melon.
		strips[1] = new Symbol[] { lemon, cherry, orange, bell, cherry, pear, orange, lemon, plum, cherry, lemon, orange, grapes,
				plum, bell, cherry, pear, melon, lemon, grapes, orange, plum };
		strips[2] = new Symbol[] { melon, orange, pear, lemon, cherry, plum, orange, pear, grapes, cherry, lemon, plum, bell,
				orange, lemon, pear, orange, grapes, lemon, cherry, lemon, plum };
		reelStrips = strips;
		// There are eight sequences, each twelve entries long. A value of 0 marks the end of a
		// sequence, so the real lengths run from 6 to 11 steps. Their count matches the
		// eight-entry holdProgress and achievementUnlocked arrays.
		holdSequences = new int[][] { { 3, 2, 1, 3, 2, 1, 0, 0, 0, 0, 0, 0 }, { 1, 2, 3, 1, 1, 2, 3, 1, 0, 0, 0, 0 },
				{ 1, 1, 2, 1, 3, 2, 0, 0, 0, 0, 0, 0 }, { 1, 1, 2, 2, 3, 3, 2, 0, 0, 0, 0, 0 },
				{ 1, 2, 1, 3, 3, 2, 1, 2, 1, 0, 0, 0 }, { 1, 1, 1, 2, 3, 2, 1, 3, 2, 2, 1, 0 },
				{ 1, 3, 3, 2, 1, 2, 3, 1, 1, 0, 0, 0 }, { 1, 1, 1, 2, 3, 3, 2, 1, 2, 3, 1, 0 } };
		// The services object is stored in a static field, so the last SlotMachine constructed
		// replaces it for every instance.
		SlotMachine.services = services;
	}
}
