package net.weltelix.cherrychaser;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Locale;

public class SlotMachine implements ApplicationListener, InputProcessor{
	public static common.GameServices services;
	Sound[] sounds = new Sound[20];
	Texture atlas;
	Texture lightsTexture;
	Texture buttonSound;
	Texture buttonAtlas;
	Texture gameAtlas;
	w0.g_2 background;
	w0.g_2 hintTop;
	w0.g_2 altHintTop;
	w0.g_2 buttonUp;
	w0.g_2 buttonUpCap;
	w0.g_2 altHintLeft;
	w0.g_2 altHintRight;
	w0.g_2 coin;
	w0.g_2 reelAreaC;
	w0.g_2 reelAreaD;
	w0.g_2 coinBarMid;
	w0.g_2 coinBarTop;
	w0.g_2 bottomEdge;
	w0.g_2 gemIconSmall;
	w0.g_2 copyrightArea;
	w0.g_2 gemIconLarge;
	w0.g_2 bonusBadge;
	w0.g_2 buyButton;
	w0.g_2 closeButton;
	w0.g_2 arrowLeft;
	w0.g_2 arrowRight;
	w0.g_2 helpButton;
	w0.g_2 divider;
	w0.g_2 shopHeaderOff;
	w0.g_2 currencyButton;
	w0.g_2 bottomStrip;
	w0.g_2 dailyHeader;
	HitBox[] buttons;
	w0.g_2[] lightSprites;
	w0.g_2[] lightSpritesOn;
	w0.g_2[] creditDigits = new w0.g_2[6];
	w0.g_2[] buttonAreas = new w0.g_2[25];
	w0.g_2[] bottomSprites;
	w0.g_2[] effectFrames = new w0.g_2[4];
	w0.g_2[] achievementIcons = new w0.g_2[9];
	w0.g_2[] lineAreas = new w0.g_2[9];
	w0.g_2[] frameSprites = new w0.g_2[6];
	boolean[] lightStates;
	boolean bonusPressed = false;
	boolean startPressed = false;
	boolean cancelPressed = false;
	v0.k_2 camera;
	common.FrameAnimation animator;

	Glow gamble;
	w0.e_2 batch;
	BitmapFont agency64Font;
	BitmapFont agency32Font;
	BitmapFont buyFont;
	Texture boostSheet;
	float blinkTimer;
	float offsetY;
	float scaleX;
	float scaleY;
	int attractIndex = 0;
	int highlightIndex;
	int frameCounter = 0;
	public int creditCount = 0;
	int credits;
	int coins;
	public int bank = 0;
	public boolean confirmOpen = false;
	CharSequence buyPremiumText = "Buy premium to show coin tray";
	Reel[] reels;
	w0.g_2 panel;
	w0.g_2[] dailyMarks = new w0.g_2[5];
	int holdCount;
	
	public class HitBox{
		int x;
		int y;
		int width;
		int height;
		
		HitBox(int x, int y, int width, int height){
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
		
		public boolean contains(int x, int y, int margin){
			// The margin widens the box by one margin on the left, right and top, but by three
			// margins at the bottom, so a touch landing just below a button still counts.
			return (x >= this.x - margin && x <= this.x + width + margin && y >= this.y - margin && y <= this.y + height + (margin * 3));
		}
	}
	
	enum GameState{
		PASSIVE,GAMEACTIVE, SPINNING, CASHWIN, NUDGESELECT, NUDGEWAIT, NUDGEMOVE, WINSPINSELECT, WINSPINWAIT, WINSPINMOVE, STEPPASELECT, STEPPAMOVE, STOPPAWINWAIT, STOPPAWINMOVE, CHERRYCHASEWAIT, CHERRYCHASEMOVE, COPYRIGHT, SUSPENDED, RESPINTOUR, RESPINNUDGE
	};
	
	GameState state;
	GameState nextState;
	
	int bet;
	boolean[][] cherryGrid = new boolean[3][3];

	@Override
	public void create() {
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
		lightsTexture = new Texture(Gdx.files.internal("data/shop.png"));
		buttonSound = new Texture(Gdx.files.internal("data/daily.png"));
		buttonAtlas = new Texture(Gdx.files.internal("data/purchase.png"));
		gameAtlas = new Texture(Gdx.files.internal("data/paused.png"));
		background = new w0.g_2(atlas, 0, 0, 640, 864);
		hintTop = new w0.g_2(atlas, 809, 1115, 135, 263);
		altHintTop = new w0.g_2(atlas, 809, 583, 135, 263);
		buttonUp = new w0.g_2(atlas, 811, 179, 134, 199);
		buttonUpCap = new w0.g_2(atlas, 946, 182, 68, 196);
		altHintLeft = new w0.g_2(atlas, 811, 381, 134, 199);
		altHintRight = new w0.g_2(atlas, 946, 384, 68, 196);
		coin = new w0.g_2(atlas, 891, 0, 82, 116);
		reelAreaC = new w0.g_2(atlas, 807, 0, 84, 82);
		reelAreaD = new w0.g_2(atlas, 807, 82, 84, 82);
		coinBarMid = new w0.g_2(atlas, 0, 1952, 640, 14);
		coinBarTop = new w0.g_2(atlas, 0, 1966, 640, 64);
		bottomEdge = new w0.g_2(atlas, 0, 2030, 640, 18);
		gemIconSmall = new w0.g_2(atlas, 404, 1826, 16, 16);
		copyrightArea = new w0.g_2(atlas, 424, 1826, 18, 16);
		gemIconLarge = new w0.g_2(atlas, 444, 1826, 24, 16);
		bonusBadge = new w0.g_2(atlas, 382, 1760, 100, 64);
		buyButton = new w0.g_2(atlas, 494, 1760, 117, 60);
		closeButton = new w0.g_2(atlas, 352, 1902, 80, 32);
		arrowLeft = new w0.g_2(atlas, 232, 1736, 16, 16);
		arrowRight = new w0.g_2(atlas, 264, 1736, 16, 16);
		helpButton = new w0.g_2(atlas, 0, 1888, 96, 64);
		lightSprites[0] = new w0.g_2(atlas, 506, 868, 102, 54);

		int n2;
		for (n2 = 0; n2 < 6; ++n2) {
			// All six credit digit slots start on the same atlas cell, at (0, 1729).
			creditDigits[n2] = new w0.g_2(atlas, 0, 1729, 16, 32);

		}
		
		buttons[Light.COINSLOT.ordinal()] = new HitBox(506, 4, 102, 54);
		buttons[Light.FEATHELD.ordinal()] = new HitBox(72, 224, 72, 20);
		buttons[Light.NUDGEWIN.ordinal()] = new HitBox(230, 22, 154, 34);
		buttons[Light.STOPPAWIN.ordinal()] = new HitBox(230, 68, 224, 34);
		buttons[Light.CHERRYCH.ordinal()] = new HitBox(230, 114, 410, 48);
		buttons[Light.STEPPAWIN.ordinal()] = new HitBox(230, 174, 224, 34);
		buttons[Light.WINSPINS.ordinal()] = new HitBox(230, 222, 198, 34);
		buttons[Light.CHERRYTL.ordinal()] = new HitBox(18, 48, 54, 54);
		buttons[Light.CHERRYML.ordinal()] = new HitBox(18, 102, 54, 54);
		buttons[Light.CHERRYBL.ordinal()] = new HitBox(18, 158, 54, 54);
		buttons[Light.CHERRYTC.ordinal()] = new HitBox(80, 48, 54, 54);
		buttons[Light.CHERRYMC.ordinal()] = new HitBox(80, 102, 54, 54);
		buttons[Light.CHERRYBC.ordinal()] = new HitBox(80, 158, 54, 54);
		buttons[Light.CHERRYTR.ordinal()] = new HitBox(142, 48, 54, 54);
		buttons[Light.CHERRYMR.ordinal()] = new HitBox(142, 102, 54, 54);
		buttons[Light.CHERRYBR.ordinal()] = new HitBox(142, 158, 54, 54);
		buttons[Light.CREDITS.ordinal()] = new HitBox(500, 190, 116, 20);
		buttons[Light.NUDGES.ordinal()] = new HitBox(18, 516, 122, 24);
		buttons[Light.SPINS.ordinal()] = new HitBox(34, 276, 88, 24);
		buttons[Light.SPINS1.ordinal()] = new HitBox(8, 456, 46, 46);
		buttons[Light.SPINS2.ordinal()] = new HitBox(54, 456, 46, 46);
		buttons[Light.SPINS3.ordinal()] = new HitBox(100, 456, 46, 46);
		buttons[Light.SPINS4.ordinal()] = new HitBox(8, 408, 46, 46);
		buttons[Light.SPINS5.ordinal()] = new HitBox(54, 408, 46, 46);
		buttons[Light.SPINS6.ordinal()] = new HitBox(100, 408, 46, 46);
		buttons[Light.SPINS7.ordinal()] = new HitBox(8, 360, 46, 46);
		buttons[Light.SPINS8.ordinal()] = new HitBox(54, 360, 46, 46);
		buttons[Light.SPINS9.ordinal()] = new HitBox(100, 360, 46, 46);
		buttons[Light.SPINS10.ordinal()] = new HitBox(8, 312, 46, 46);
		buttons[Light.SPINS11.ordinal()] = new HitBox(54, 312, 46, 46);
		buttons[Light.SPINS12.ordinal()] = new HitBox(100, 312, 46, 46);
		buttons[Light.ONEHUNDRED.ordinal()] = new HitBox(490, 282, 132, 42);
		buttons[Light.FIFTY.ordinal()] = new HitBox(490, 332, 68, 30);
		buttons[Light.TWENTYFIVE.ordinal()] = new HitBox(556, 356, 68, 30);
		buttons[Light.FIFTEEN.ordinal()] = new HitBox(490, 384, 68, 30);
		buttons[Light.TEN.ordinal()] = new HitBox(556, 412, 68, 30);
		buttons[Light.EIGHT.ordinal()] = new HitBox(490, 432, 46, 30);
		buttons[Light.FOUR.ordinal()] = new HitBox(556, 462, 46, 30);
		buttons[Light.TWO.ordinal()] = new HitBox(490, 478, 44, 30);
		buttons[Light.LOSE.ordinal()] = new HitBox(530, 514, 96, 26);
		buttons[Light.CANCEL.ordinal()] = new HitBox(32, 556, 96, 64);
		buttons[Light.HOLD1.ordinal()] = new HitBox(158, 556, 96, 64);
		buttons[Light.HOLD2.ordinal()] = new HitBox(268, 556, 96, 64);
		buttons[Light.HOLD3.ordinal()] = new HitBox(380, 556, 96, 64);
		buttons[Light.START.ordinal()] = new HitBox(512, 556, 96, 64);
		buttons[Light.MELONS.ordinal()] = new HitBox(36, 644, 154, 48);
		buttons[Light.MELONWIN.ordinal()] = new HitBox(208, 648, 132, 42);
		buttons[Light.BELLS.ordinal()] = new HitBox(356, 638, 144, 52);
		buttons[Light.BELLSWIN.ordinal()] = new HitBox(520, 652, 70, 30);
		buttons[Light.GRAPES.ordinal()] = new HitBox(38, 700, 146, 46);
		buttons[Light.GRAPESWIN.ordinal()] = new HitBox(212, 708, 70, 30);
		buttons[Light.PEARS.ordinal()] = new HitBox(358, 698, 140, 52);
		buttons[Light.PEARSWIN.ordinal()] = new HitBox(520, 710, 70, 30);
		buttons[Light.PLUMS.ordinal()] = new HitBox(36, 756, 158, 44);
		buttons[Light.PLUMSWIN.ordinal()] = new HitBox(212, 764, 70, 30);
		buttons[Light.ORANGES.ordinal()] = new HitBox(354, 754, 146, 46);
		buttons[Light.ORANGESWIN.ordinal()] = new HitBox(520, 766, 46, 30);
		buttons[Light.LEMONS.ordinal()] = new HitBox(34, 814, 158, 36);
		buttons[Light.LEMONSWIN.ordinal()] = new HitBox(212, 816, 46, 30);
		buttons[Light.ANYPAIR.ordinal()] = new HitBox(364, 810, 140, 38);
		buttons[Light.ANYPAIRWIN.ordinal()] = new HitBox(520, 816, 46, 30);

		for (n2 = 0; n2 < 5; ++n2) {
			// This relies on CANCEL, HOLD1, HOLD2, HOLD3 and START being five consecutive
			// constants in Light; reordering the enum would pair the sprites with the wrong hit
			// boxes.
			final int n3 = Light.CANCEL.ordinal() + n2;
			// The lit sprite for each bottom button sits 864 pixels lower in the atlas than the
			// unlit one, at the same x, width and height as its hit box, since the unlit art lies
			// inside the 640 by 864 background.
			lightSpritesOn[n2] = new w0.g_2(atlas, buttons[n3].x, buttons[n3].y + 864, buttons[n3].width, buttons[n3].height);
			bottomSprites[n2] = new w0.g_2(atlas, buttons[n3].x, buttons[n3].y, buttons[n3].width, buttons[n3].height);
		}
		batch = new w0.e_2();
		agency64Font = new BitmapFont(Gdx.files.internal("data/agency64.fnt"), Gdx.files.internal("data/agency64.png"), false);
		agency32Font = new BitmapFont(Gdx.files.internal("data/agency32.fnt"), Gdx.files.internal("data/agency32.png"), false);
		buyFont = new BitmapFont(Gdx.files.internal("data/dialog36bold.fnt"), Gdx.files.internal("data/dialog36bold.png"), false);
		gamble = new Glow(512);
		effectFrames[0] = new w0.g_2(atlas, 982, 50, 32, 32);
		effectFrames[1] = new w0.g_2(atlas, 974, 84, 48, 48);
		effectFrames[2] = new w0.g_2(atlas, 974, 0, 48, 48);
		effectFrames[3] = new w0.g_2(atlas, 990, 140, 16, 16);
		gamble.setSprites(effectFrames[3], effectFrames[0]);
		animator = new common.FrameAnimation();

		int n4;
		// Only four of the six frameSprites entries are filled here, so entries 4 and 5 are still
		// null when the array goes to animator.setFrames.
		for (n2 = 0; n2 < 4; ++n2) {
			n4 = n2;
			// Frames are 64 pixels wide and start at x = 97, so frame 0 is at 97, frame 1 at 161,
			// frame 2 at 225 and frame 3 at 289.
			frameSprites[n4] = new w0.g_2(atlas, 64 * n4 + 97, 1888, 64, 64);
		}

		animator.setFrames(frameSprites);
		for (n2 = 0; n2 < 3; ++n2) {
			reels[n2] = new Reel(n2);
			// Each reel starts on symbol 0 with no steps left and is drawn once, so there is
			// something on screen before any saved state is applied.
			reels[n2].symbolIndex = 0;
			reels[n2].stepsLeft = 0;
			
			reels[n2].draw();
		}

		for (n2 = 0; n2 < 3; ++n2) {
			for (n4 = 0; n4 < 3; ++n4) {
				final int n3 = n2 * 3 + n4;
				// The index n2 * 3 + n4 runs column by column: n2 picks the x column on a 100
				// pixel pitch and n4 the y row on a 76 pixel pitch.
				achievementIcons[n3] = new w0.g_2(atlas, n2 * 100 + 168, n4 * 76 + 1156, 98, 74);
			}
		}
		for (n2 = 0; n2 < 3; ++n2) {
			for (n4 = 0; n4 < 3; ++n4) {
				final int n3 = n2 * 3 + n4;
				// Here n2 is the row on a 72 pixel pitch and n4 the column on a 100 pixel pitch,
				// so the index n2 * 3 + n4 runs row by row.
				lineAreas[n3] = new w0.g_2(atlas, n4 * 100 + 190, n2 * 72 + 298, 63, 72);
			}
		}
		divider = new w0.g_2(atlas, 469, 290, 2, 120);
		
		panel = new w0.g_2(lightsTexture, 0, 0, 564, 850);
		shopHeaderOff = new w0.g_2(lightsTexture, 0, 851, 564, 60);

		currencyButton = new w0.g_2(lightsTexture, 0, 910, 564, 60);
		bottomStrip = new w0.g_2(lightsTexture, 0, 970, 564, 60);
		dailyHeader = new w0.g_2(buttonSound, 0, 0, 564, 394);

		for (n2 = 0; n2 < 5; ++n2) {
			for (n4 = 0; n4 < 5; ++n4) {
				final int n3 = n2 * 5 + n4;
				// The 5 by 5 grid of 100 pixel tiles starts at y = 395, just below the 394 pixel
				// high dailyHeader taken from the same texture.
				buttonAreas[n3] = new w0.g_2(buttonSound, n4 * 100, n2 * 100 + 395, 100, 100);
			}
		}
		for (n2 = 0; n2 < 5; ++n2)
			dailyMarks[n2] = new w0.g_2(buttonSound, 510, n2 * 64 + 446, 48, 64);
			
		// These runtime counters and press flags are reset before load, so they never carry over
		// from a previous session.
		blinkTimer = 0;
		offsetY = 0;
		highlightIndex = 0;
		creditCount = 0;
		bonusPressed = false;
		startPressed = false;
		cancelPressed = false;
		frameCounter = 0;

		// load has to run before the bank, state and reel setup below, because all of them read
		// values it restores.
		load(false);
		
		// bank is 0 only when load left it unset; a loaded nonzero value is kept and the country
		// lookup is skipped.
		if (bank == 0){
			// Still unset: choose a value by the device's country
			String country = Locale.getDefault().getCountry().toLowerCase();
			// The country comes from the default Locale, lower-cased to match these two-letter
			// codes; an empty or unknown country falls through to bank = 3.
			if (country.equals("gb") || country.equals("gi") || country.equals("sh") || country.equals("im") || country.equals("gi") || country.equals("fk"))
				bank = 2;
			else if (country.equals("at") || country.equals("be") || country.equals("cy") || country.equals("ee") || country.equals("fi")  || country.equals("fr")
					|| country.equals("de")|| country.equals("gr") || country.equals("ie") || country.equals("it") || country.equals("lv") || country.equals("lt")
					|| country.equals("lu") || country.equals("mt") || country.equals("nl") || country.equals("pt") || country.equals("sk") || country.equals("si") || country.equals("es")
					|| country.equals("dk") || country.equals("no") || country.equals("dk") || country.equals("pl") || country.equals("se") || country.equals("ch") || country.equals("cz"))
				bank = 1;
			else
				bank = 3;
		}
		services.onLoaded();
		layoutLights();
		// Start in PASSIVE only when nothing is staked or credited and attractIndex is positive;
		// any credit or bet resumes straight into GAMEACTIVE.
		state = (credits == 0 && bet == 0 && attractIndex > 0) ? GameState.PASSIVE : GameState.GAMEACTIVE;
		nextState = state;
		
		// A player with no credits and no coins is topped up to 20 coins, so an empty saved game
		// never leaves them unable to play.
		if (credits == 0 && coins == 0){
			coins = 20;
		}
		
		// Copy cherry machine states
		for (n2 = 0; n2 < 3; ++n2) {
			for (n4 = 0; n4 < 3; ++n4)
				lightStates[Light.CHERRYTL.ordinal() + (n2 * 3 + n4)] = cherryGrid[n2][n4];
			// Reels count as settled only in PASSIVE; in any other state they are marked unsettled
			// so play can carry on from the restored position.
			if (state == GameState.PASSIVE)
				reels[n2].settled = true;
			else
				reels[n2].settled = false;
		}
		
		for (n2 = 0; n2 < 3; ++n2) {
			if (state == GameState.PASSIVE)
				reels[n2].settled = true;
			else
				reels[n2].settled = false;
		}

		// With holds outstanding after loading, the confirm dialog is opened and the state saved
		// at once, so the dialog stays pending even if the app is closed before it is answered.
		if (holdCount > 0){
			confirmOpen = true;
			save(true);
		}
	}

	@Override
	public void resize(final int n, final int n2) {
		// The game is laid out on a fixed 640 by 960 virtual screen, and the camera is centred on
		// it at (320, 480).
		camera = new v0.k_2(640.0f,960.0f);
		camera.a(640.0f / 2.0f, 960.0f / 2.0f, 0.0f);
		camera.b();
		batch.l().f(camera.d);
		batch.m().f(camera.e);
		// The scale factors map screen pixels to virtual units. For example, a 1280 by 1920
		// display gives scaleX = 2 and scaleY = 2.
		scaleY = (float)Gdx.graphics.getHeight();
		scaleX = ((float)Gdx.graphics.getWidth() / 640.0f);
		scaleY /= 960.0f;
	}

	enum Symbol {
		CHERRY, LEMON, ORANGE, PLUM, PEAR, GRAPES, BELL, MELON
	};
}
