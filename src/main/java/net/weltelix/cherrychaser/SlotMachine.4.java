package net.weltelix.cherrychaser;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;

import platform.GameServices;
import u0.d_2;
import v0.n_2;
import w0.b_2;
import w0.g_2;

import java.util.Date;

public class SlotMachine implements ApplicationListener, InputProcessor {

	int coinsInserted;
	int bet;

	public static GameServices services;

	long lastSoundId;

	d_2[] sounds = new d_2[20];

	g_2 background;
	g_2 overlay;

	n_2 lightsTexture;
	n_2 atlas;
	n_2 gameAtlas;
	n_2 buttonAtlas;
	n_2 buttonSound;
	n_2 boostSheet;

	b_2 agency64Font;
	b_2 agency32Font;
	b_2 buyFont;

	g_2[] creditDigits = new g_2[6];

	HitBox[] buttons;

	boolean autoSpin;
	boolean nudgeEnabled;
	boolean bellPending;
	boolean chaseEnabled;
	boolean melonPending;
	boolean grapePending;

	boolean cherryGrid[][] = new boolean[3][3];
	g_2[] lightSprites;
	boolean[] lightStates;
	Reel[] reels;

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
	boolean[] achievementUnlocked = new boolean[] 
			  { false, false, false, false, false, false, false, false };

	int credits;
	int bank;
	int cherryCount;
	int dialogDepth = 0;

	int holdCount;

	int cheatMode = 0;

	int attractIndex = 0;
	CharSequence buyPremiumText = "Buy premium to show coin tray";


	GameState state;
	GameState nextState;

	public class HitBox {
		int x,y,width,height;
		HitBox(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
		public boolean contains(int x, int y, int padding) { 
			// The bottom edge is padded three times as much as the other sides.
			return (x >= this.x - padding) && (x <= this.x + this.width + padding) && (y >= this.y-padding) && (y <= this.y + this.height + 3* padding);
		}
	}

	enum Symbol { 
		CHERRY, LEMON, ORANGE, PLUM, PEAR, GRAPES, BELL, MELON
	};

	enum GameState {
		PASSIVE, GAMEACTIVE, SPINNING, CASHWIN, NUDGESELECT, NUDGEWAIT, NUDGEMOVE,
		WINSPINSELECT, WINSPINWAIT, WINSPINMOVE, STEPPASELECT, STEPPAMOVE,
		STOPPAWINWAIT, STOPPAWINMOVE, CHERRYCHASEWAIT, CHERRYCHASEMOVE, COPYRIGHT,
		SUSPENDED, RESPINTOUR, RESPINNUDGE
	}

	/** Load (maybe on a background thread) */
	void load(boolean background) {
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

		// Saved on the calling thread so the write finishes before resources are released.
		save(false);

		atlas.m();

		// Assumes all 20 sound slots are loaded; an empty slot would throw here.
		for (int i = 0; i< 20;  i++) {
			sounds[i].dispose();
		}

		agency64Font.a();
		agency32Font.a();
		buyFont.a();

	}

	Symbol rollSymbol() {

		// Draws a value used as 0..99: 1 in 100 melon, 2 bell, 4 grapes, 8 pear, 16 plum, 32
		// orange and the remaining 37 lemon; cherry is never returned here.
		int r = y0.b_2.e(0, 100);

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

		// In cheat mode nothing is saved and no score is submitted.
		if (cheatMode != 0) return;

		// The submitted score counts coins inserted but not yet banked, the same sum that is
		// written as "bank".
		services.submitScore(bank + coinsInserted);

		if(background) new Thread(new Runnable() {
			public void run() {
				writePreferences();
			}
		}).start(); else {
			writePreferences();
		}
	}

	public void startSpin(int v) {
		holdCount = v;
		cherryCount += v;
		if (soundEnabled) lastSoundId = sounds[14].play();
		if (v > 1) confirmShown = true; else confirmOpen = true;
		gemShopOpen = false;
		attractIndex = 4;
		save(true);
	}

	void readPreferences() {

		Preferences prefs = Gdx.app.getPreferences(".cherry");

		boolean prem = prefs.getBoolean("prem",false);

		// A premium flag already set in memory is never cleared by stored data; only a false flag
		// can be raised.
		if (!premium) premium = prem;

		credits = prefs.getInteger("cred",0);
		bank = prefs.getInteger("bank",0);

		cherryCount = prefs.getInteger("gems", 0);

		for (int i = 0; i < 3; i++) { 
			reels[i].symbolIndex = prefs.getInteger("reel" + String.valueOf(i), 0);
			reels[i].draw();
		}

		// The cherry grid is restored only when credits remain; otherwise it keeps its in-memory
		// state.
		if(credits > 0) {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					cherryGrid[i][j] = prefs.getBoolean("grid" + String.valueOf(i) + String.valueOf(j), false);
				}
			}
		}

		bellPending = prefs.getBoolean("hold", false);
		nudgeEnabled = prefs.getBoolean("nudg", false);
		melonPending = prefs.getBoolean("stop", false);
		chaseEnabled = prefs.getBoolean("chas", false);
		grapePending = prefs.getBoolean("step", false);
		autoSpin = prefs.getBoolean("spin", false);

		musicEnabled = prefs.getBoolean("vibr", true);
		soundEnabled = prefs.getBoolean("soun", true);
		attractIndex = prefs.getInteger("help", 0);

		bankAmount = prefs.getInteger("curr", 0);

		for (int i = 0; i < 8; i++) {
			achievementUnlocked[i] = prefs.getBoolean("achi" + String.valueOf(i), false);
			// Achievements are reported to the services only outside cheat mode, matching save(),
			// which skips everything in cheat mode.
			if (achievementUnlocked[i] && cheatMode == 0) services.unlockAchievement(i);
		}


		long savedTime = prefs.getLong("time", 0);
		// Minutes since the epoch, the same unit as the stored "time" value.
		long newtime = (new Date()).getTime() / 60000;
		lastSaveMinutes = newtime;

		// Gems for time away: one after 6 hours, one more per further day, at most 4
		if (savedTime != 0) {
			// Whole hours away must exceed 6 before any gems are granted; exactly 6 hours (360
			// minutes) gives none.
			if ( (newtime - savedTime) / 60 > 6) {
				// Example: 60 hours away gives (60 - 6) / 24 + 1 = 3 gems; 102 hours or more is
				// capped to 4 below.
				holdCount = (int) ((( newtime - savedTime) / 60 - 6) / 24) + 1;
				if (holdCount > 4) holdCount = 4;
			}
		} else {
			// A first run with no stored time grants one gem.
			holdCount = 1;
		}

		// Runs after the grant so a clock behind the saved time always wins with -1, whatever was
		// computed above.
		if (newtime < savedTime) {
			// Clock is behind the saved time
			holdCount = -1;
		}

		if (holdCount > 0) {
			cherryCount += holdCount;	
			services.incrementAchievement(0, holdCount);
		} else lastSaveMinutes = savedTime;

	}


	public void layoutLights() {

		// Each light sprite copies the rectangle of the button with the same index, so buttons
		// must hold at least LIGHTCOUNT entries.
		for (int i = 0; i < Light.LIGHTCOUNT.ordinal(); i++) {

			int ox = 0;
			int oy = 864;

			// Layouts 1 and 2 shift the lights from ONEHUNDRED up to LOSE and the two groups of
			// win lights to other atlas regions; other values use the base offset only.
			if (bankAmount == 1) {
				if (i >= Light.ONEHUNDRED.ordinal() && i < Light.LOSE.ordinal()) {
					ox = 320;
					oy = 1104;
				}

				if (i == Light.MELONWIN.ordinal() ||
					i == Light.GRAPESWIN.ordinal() ||
					i == Light.PLUMSWIN.ordinal() ||
					i == Light.LEMONSWIN.ordinal()) {
					ox += 602;
					oy += 138;
				}

				if (i == Light.BELLSWIN.ordinal() ||
						i == Light.PEARSWIN.ordinal() ||
						i == Light.ORANGESWIN.ordinal() ||
						i == Light.ANYPAIRWIN.ordinal()) {
					ox += 428;
					oy += 136;
				}
			}

			if (bankAmount == 2) {
				if (i >= Light.ONEHUNDRED.ordinal() && i < Light.LOSE.ordinal()) {
					ox += 320;
					oy -= 294;
				}

				if (i == Light.MELONWIN.ordinal() ||
					i == Light.GRAPESWIN.ordinal() ||
					i == Light.PLUMSWIN.ordinal() ||
					i == Light.LEMONSWIN.ordinal()) {
					ox += 602;
					oy += 340;
				}

				if (i == Light.BELLSWIN.ordinal() ||
						i == Light.PEARSWIN.ordinal() ||
						i == Light.ORANGESWIN.ordinal() ||
						i == Light.ANYPAIRWIN.ordinal()) {
					ox += 428;
					oy += 340;
				}
			}

			lightSprites[i] = new g_2(
					atlas,
					buttons[i].x +ox,
					buttons[i].y + oy,
					buttons[i].width,
					buttons[i].height);

			lightStates[i] = false;
		}

	}

	void layoutSymbols(int v, boolean showSymbolsTwice) {

		int d[] = new int[6];

		// Splits v into six decimal digits, most significant first; values of 1,000,000 or more
		// clamp to 999999.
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
		// Leading zeros become index 10; when showSymbolsTwice is set, the last leading slot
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
							if (showSymbolsTwice) d[4] = 11; else d[4] = 10;
						} else {
							if (showSymbolsTwice) d[3] = 11;
						}						
					} else {
						if (showSymbolsTwice) d[2] = 11;
					}
				} else {
					if (showSymbolsTwice) d[1] = 11;
				}
			} else {
				if (showSymbolsTwice) d[0] = 11;
			}
		}

		for (int i = 0; i < 6; i++) {
			if (bankAmount == 1 && showSymbolsTwice) {
				if (i == 5) {
					creditDigits[i] = new g_2(atlas, 208, 1729, 15, 31);					
				} else {
					// In this layout slot i shows digit i+1 and slot 5 a fixed sprite, shifting
					// the number one place left; index 11 falls back to 10 here.
					if (d[i+1] == 11) d[i+1] = 10;
					creditDigits[i] = new g_2(atlas, 16 * d[i + 1], 1729, 15, 31);
				}
			} else {
				if (bankAmount == 2  && d[i] == 11 && showSymbolsTwice) d[i] = 12;
				// Sprites are 16 pixels apart in the atlas row at y 1729, so index n starts at x =
				// 16 * n.
				creditDigits[i] = new g_2(atlas, 16 * d[i], 1729, 15, 31);
			}
		}

	}


	long lastSaveMinutes;

	void writePreferences() {

		// Reels not built yet means there is no game state worth writing.
		if (reels[0] == null) return;

		Preferences prefs = Gdx.app.getPreferences(".cherry");

		// Save last time played.
		if (holdCount > -1) prefs.putLong("time", lastSaveMinutes);

		prefs.putBoolean("prem", premium);

		// Pending bet is saved back into the credits
		prefs.putInteger("cred", credits + bet);
		// Inserted coins are folded into the stored bank, so they are not lost if the app stops
		// mid-game.
		prefs.putInteger("bank", bank + coinsInserted);

		prefs.putInteger("gems", cherryCount);

		for (int i = 0; i < 3; i++) {
			prefs.putInteger("reel" + String.valueOf(i), reels[i].symbolIndex);
			for (int j = 0; j < 3; j++) {
				prefs.putBoolean("grid" + String.valueOf(i) + String.valueOf(j), cherryGrid[i][j]);
			}
		}

		prefs.putBoolean("hold", bellPending);
		prefs.putBoolean("nudg", nudgeEnabled);
		prefs.putBoolean("stop", melonPending);
		prefs.putBoolean("chas", chaseEnabled);
		prefs.putBoolean("step", grapePending);
		prefs.putBoolean("spin", autoSpin);

		prefs.putBoolean("vibr", musicEnabled);
		prefs.putBoolean("soun", soundEnabled);
		prefs.putInteger("help", attractIndex);

		prefs.putInteger("curr", bankAmount);

		for (int i = 0; i < 8; i++) {
			prefs.putBoolean("achi" + String.valueOf(i), achievementUnlocked[i]);
		}

		prefs.flush();
	}


	@Override
	public boolean keyDown(int arg0) {
		if (arg0 == Keys.BACK && (easterEggFound || helpOpen || achievementsOpen ||
				bonusOpen || gemShopOpen || confirmOpen || confirmShown || adPanelOpen
				|| (dialogDepth > 0))) {
			// Back is caught only while some panel or dialog is open, so keyUp can close it
			// instead of leaving the app.
			Gdx.input.setCatchBackKey(true);
		}
		return false;
	}

	@Override
	public boolean keyTyped(char arg0) {
		return false;
	}

	@Override
	public boolean keyUp(int arg0) {

		if (arg0 == Keys.BACK && (easterEggFound || helpOpen || achievementsOpen ||
				bonusOpen || gemShopOpen || confirmOpen || confirmShown || adPanelOpen
				|| (dialogDepth > 0))) {
			easterEggFound = false;
			helpOpen = false;
			achievementsOpen = false;
			bonusOpen = false;
			if (gemShopOpen) { gemShopOpen = false; layoutLights(); services.panelClosed(); }
			confirmOpen = false;
			confirmShown = false;
			adPanelOpen = false;
			dialogDepth = 0;
			// Releases the back key again so a later press with nothing open reaches the system.
			Gdx.input.setCatchBackKey(false);
			return true;
		}
		return false;

	}

	@Override
	public boolean mouseMoved(int arg0, int arg1) {
		return false;
	}

	@Override
	public void pause() {
		save(false);
		// Keeps the current state so resume() can restore it; a second pause without a resume
		// would overwrite it with SUSPENDED.
		nextState = state;
		state = GameState.SUSPENDED;
	}

	@Override
	public void resume() {
		state = nextState;
	}

	@Override
	public boolean scrolled(float arg0, float arg1) {
		return false;
	}
}
