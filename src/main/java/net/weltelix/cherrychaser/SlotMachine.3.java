package net.weltelix.cherrychaser;

import c7.CoinTray;
import c7.GpgsActionResolver;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.k_2;

import v0.n_2;

/**
 * Runs the whole machine from render(): each frame advances the timers, steps the game state
 * machine once, pays out pending credits and coins, then draws. Input arrives as the coinPressed,
 * startPressed, cancelPressed and holdCount fields. Each handler clears its own flag, so a press
 * left set is seen again next frame.
 */
public class SlotMachine implements ApplicationListener, k_2 {
	public static GpgsActionResolver services;
	w0.g_2 shopHeaderOff;
	w0.g_2 currencyButton;
	w0.g_2 bottomStrip;
	w0.g_2 dailyHeader;
	long lastSaveMinutes;
	Effects gamble;
	CoinTray animator;
	long lastSoundId;
	w0.g_2 divider;
	w0.g_2 coinBarMid;
	w0.g_2 coinBarTop;
	w0.g_2 bottomEdge;
	w0.g_2 bubbleSmall;
	w0.g_2 bubbleMedium;
	w0.g_2 bubbleLarge;
	w0.g_2 bubbleCloud;
	float blinkTimer;
	float offsetY;
	w0.e_2 batch;
	n_2 atlas;
	w0.b_2 agency64Font;
	n_2 boostSheet;
	boolean autoSpin;
	w0.b_2 agency32Font;
	n_2 rewardSheet;
	w0.b_2 buyFont;
	n_2 idleSheet;
	w0.g_2 background;
	boolean nudgeEnabled;
	w0.g_2 reelShade;
	boolean bellPending;
	w0.g_2 reelTop;
	boolean chaseEnabled;
	w0.g_2 reelBottom;
	boolean melonPending;
	w0.g_2 buyButton;
	boolean grapePending;
	w0.g_2 coin;
	int highlightIndex;
	w0.g_2 panel;
	int credits;
	int bank;
	w0.g_2 helpButton;
	int cherryCount;
	w0.g_2 hintTop;
	int streakDays;
	Symbol targetSymbol;
	w0.g_2 buttonUp;
	int bonusCount;
	GameState state;
	w0.g_2 buttonUpCap;
	int spinCount;
	w0.g_2 altHintTop;
	int coinsInserted;
	w0.g_2 altHintLeft;
	int pendingCredits;
	w0.g_2 altHintRight;
	boolean featureSpinFlag;
	w0.g_2 closeButton;
	u0.d_2[] sounds = new u0.d_2[20];
	w0.g_2[] creditDigits = new w0.g_2[6];
	w0.g_2[] streakFrames = new w0.g_2[25];
	w0.g_2[] dailyMarks = new w0.g_2[5];
	w0.g_2[] effectFrames = new w0.g_2[4];
	w0.g_2[] achievementIcons = new w0.g_2[9];
	w0.g_2[] lineAreas = new w0.g_2[9];
	CharSequence[] menuLabels = { "Trophies", "Currency", "Sound", "Scores", "Credits", "Help" };
	int screenWidth = 1200;
	float deltaTime = 0;
	public float adTimer = 0;
	public int adCount = 0;
	boolean[][] heldCells = new boolean[3][3];
	boolean coinPressed = false;
	boolean startPressed = false;
	boolean cancelPressed = false;
	int holdCount = 0;
	public int creditCount = 0;
	int[] holdProgress = new int[8];
	int cheatCodeStep = 0;
	int nudgeTicks = 0;
	int popupTimer = 0;
	int[] payTable = new int[20];
	public boolean menuLocked = true;
	float dragOffset = 0;
	public int bankAmount = 0;
	public boolean premium = false;
	public boolean soundEnabled = true;
	public boolean musicEnabled = true;
	public boolean helpOpen = false;
	public boolean creditsOpen = false;
	public boolean achievementsOpen = false;
	public boolean bonusOpen = false;
	public boolean gemShopOpen = false;
	public boolean streakOpen = false;
	public boolean rewardOpen = false;
	public boolean adPanelOpen = false;
	boolean achievementUnlocked[] = { false, false, false, false, false, false, false, false };
	int dialogDepth = 0;
	boolean featureSpin = false;
	int bonusLevel = 0;
	int cheatMode = 0;
	int attractIndex = 0;
	float insertCoinPulse = 1f;
	boolean animating = true;
	CharSequence coinText = "Insert Coin";
	CharSequence buyPremiumText = "Buy premium to show coin tray";
	HitBox[] buttons;
	w0.g_2[] lampSprites;
	w0.g_2[] lightSpritesOn;
	w0.g_2[] lightSprites;
	boolean[] lightStates;
	Reel[] reels;
	int[] nudgeOffsets;
	final Symbol[][] reelStrips;
	final int[][] cherryPatterns;

	public class HitBox {
		int x;
		int y;
		int width;
		int height;

		HitBox(int newX, int newY, int newWidth, int newHeight) {
			x = newX;
			y = newY;
			width = newWidth;
			height = newHeight;
		}

		/**
		 * The fuzz margin widens the box on the left, the right and the low y side. The high y
		 * side gets three times the fuzz. Example: a box at 0,0 sized 10x10 with fuzz 2 accepts x
		 * from -2 to 12 and y from -2 to 16.
		 */
		public boolean contains(int checkX, int checkY, int fuzz) {
			if (checkX >= (x - fuzz) && checkX <= (x + width + fuzz)) {
				if (checkY >= (y - fuzz) && checkY <= (y + height + (fuzz * 3))) {
					return true;
				}
			}

			return false;
		}
	}

	enum Symbol {
		CHERRY, LEMON, ORANGE, PLUM, PEAR, GRAPES, BELL, MELON
	}

	enum GameState {
		PASSIVE, GAMEACTIVE, SPINNING, CASHWIN, NUDGESELECT, NUDGEWAIT, NUDGEMOVE, WINSPINSELECT, WINSPINWAIT, WINSPINMOVE, STEPPASELECT, STEPPAMOVE, STOPPAWINWAIT, STOPPAWINMOVE, CHERRYCHASEWAIT, CHERRYCHASEMOVE, COPYRIGHT, SUSPENDED, RESPINTOUR, RESPINNUDGE
	}

	@Override
	public void render() {
		// 16384 is the GL colour-buffer bit, so only colour is cleared. Each frame redraws the
		// whole screen.
		Gdx.graphics.getGL20().glClear(16384);

		deltaTime = Gdx.graphics.getDeltaTime();

		// blinkTimer grows 50 units per second and is reset to exactly 0 once it passes 8. Every
		// "blinkTimer == 0" test below therefore fires only on the frame that wrapped. Example: at
		// 60 frames per second it grows about 0.83 per frame, so it wraps roughly every 10 frames.
		blinkTimer += deltaTime * 50;
		if (blinkTimer > 8) {
			blinkTimer = 0;
		}

		// idle timer: after a while without an open panel, ask the player and show an advert
		dragOffset += deltaTime;
		// dragOffset counts seconds here. The idle panel only opens when no other panel or
		// achievement dialog is showing.
		if (dragOffset > 30 && !helpOpen && !creditsOpen && !achievementsOpen && !bonusOpen && !gemShopOpen
				&& !streakOpen && !rewardOpen && dialogDepth == 0) {
			adPanelOpen = true;
		}
		// The advert fires once, in the 35 to 40 second window. Jumping straight to 40 stops it
		// firing again. Past 45 seconds the idle count restarts from zero, and the panel flag is
		// left as it is.
		if (dragOffset > 35 && adPanelOpen) {
			if (dragOffset < 40) {
				services.showInterstitial();
				dragOffset = 40;
			} else if (dragOffset > 45) {
				dragOffset = 0;
			}
		}

		// adTimer only runs once something else sets it above 0. It counts 50 units per second, so
		// 600 is about 12 seconds. adTimerElapsed is called only on the first expiry. The second
		// expiry resets both the timer and adCount.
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
			// Attract mode. The coin slot light toggles, and highlightIndex walks downward through
			// all lights, wrapping from 0 back to LIGHTCOUNT before the decrement.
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

			// attractIndex is capped at 4. It counts the first few presses, which drive the
			// "Insert Coin" prompt drawn further down.
			if (coinPressed) {
				if (attractIndex < 4) {
					attractIndex++;
				}

				// At most 10 is moved from bank to credits per press. Example: bank 23 gives
				// credits +10 and bank 13; bank 7 moves all 7.
				if (bank > 0) {
					// Lights below MELONS go off and the rest come on. This ordering of LightId is
					// relied on by every loop of this shape in this method.
					for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {
						if (i < LightId.MELONS.ordinal()) {
							lightStates[i] = false;
						} else {
							lightStates[i] = true;
						}
					}
					// The 3x3 cherry grid lights sit at CHERRYTL + reel * 3 + row, where row 0 is
					// above the pay line and row 2 below it.
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = heldCells[i][j];
						}
						reels[i].settled = false;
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
					featureSpin = false;

				}
				else
				{
					services.showInterstitial();
					dragOffset = 0;
					bank = 10;
				}
				coinPressed = false;
			}

			break;
		case GAMEACTIVE:
			if (blinkTimer == 0) {
				if (credits > 0) {
					if (!featureSpin) {
						// Toggle START light
						if (lightStates[LightId.START.ordinal()]) {
							lightStates[LightId.START.ordinal()] = false;
						} else {
							lightStates[LightId.START.ordinal()] = true;
						}
					}

					if (autoSpin) {
						// A reel already held (stopIndex set) keeps its hold light lit. Otherwise
						// the light toggles with the blink.
						if (lightStates[LightId.HOLD1.ordinal()] && reels[0].stopIndex == 0) {
							lightStates[LightId.HOLD1.ordinal()] = false;
						} else {
							lightStates[LightId.HOLD1.ordinal()] = true;
						}

						if (lightStates[LightId.HOLD2.ordinal()] && reels[1].stopIndex == 0) {
							lightStates[LightId.HOLD2.ordinal()] = false;
						} else {
							lightStates[LightId.HOLD2.ordinal()] = true;
						}

						if (lightStates[LightId.HOLD3.ordinal()] && reels[2].stopIndex == 0) {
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
					lightStates[LightId.START.ordinal()] = false;

					lightStates[LightId.HOLD1.ordinal()] = false;

					lightStates[LightId.HOLD2.ordinal()] = false;

					lightStates[LightId.HOLD3.ordinal()] = false;

					// Credits are gone. The machine returns to attract mode only when no feature
					// is waiting and the bank is also empty.
					if (!nudgeEnabled && !bellPending && !chaseEnabled
							&& !melonPending && !grapePending) {
						lightStates[LightId.CANCEL.ordinal()] = false;
						if (bank == 0) {
							state = GameState.PASSIVE;
						}
					}
				}

				if (bank > 0) {
					if (!featureSpin) {
						if (lightStates[LightId.COINSLOT.ordinal()]) {
							lightStates[LightId.COINSLOT.ordinal()] = false;
						} else {
							lightStates[LightId.COINSLOT.ordinal()] = true;
						}

					}
				}

				// While any feature is waiting, CANCEL blinks and the feature light under
				// highlightIndex blinks.
				if (nudgeEnabled || bellPending || chaseEnabled || melonPending || grapePending) {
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

					// Every 10 units (0.2 seconds) the highlight moves to the next feature lamp,
					// from NUDGEWIN through WINSPINS. Lamps whose feature is not pending are
					// skipped.
					offsetY += (deltaTime * 50f);
					if (offsetY > 10) {
						offsetY = 0;
						lightStates[LightId.NUDGEWIN.ordinal()] = false;
						lightStates[LightId.STOPPAWIN.ordinal()] = false;
						lightStates[LightId.CHERRYCH.ordinal()] = false;
						lightStates[LightId.STEPPAWIN.ordinal()] = false;
						lightStates[LightId.WINSPINS.ordinal()] = false;

						highlightIndex++;

						if (highlightIndex > LightId.WINSPINS.ordinal()) {
							highlightIndex = LightId.NUDGEWIN.ordinal();
						}

						// The skip chain runs twice. A skip past WINSPINS wraps to NUDGEWIN and
						// must skip again from there. This only terminates correctly because this
						// block is entered only when at least one feature flag is set.
						if (highlightIndex == LightId.NUDGEWIN.ordinal() && !nudgeEnabled) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.STOPPAWIN.ordinal() && !bellPending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.CHERRYCH.ordinal() && !chaseEnabled) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.STEPPAWIN.ordinal() && !melonPending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.WINSPINS.ordinal() && !grapePending) {
							highlightIndex = LightId.NUDGEWIN.ordinal();
						}
						if (highlightIndex == LightId.NUDGEWIN.ordinal() && !nudgeEnabled) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.STOPPAWIN.ordinal() && !bellPending) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.CHERRYCH.ordinal() && !chaseEnabled) {
							highlightIndex++;
						}
						if (highlightIndex == LightId.STEPPAWIN.ordinal() && !melonPending) {
							highlightIndex++;
						}
					}

				}

			}

			// Cancel while the highlight cycles collects the feature under highlightIndex. Every
			// feature flag, held cell and reel hold is then cleared.
			if (cancelPressed && (nudgeEnabled || bellPending || chaseEnabled || melonPending || grapePending)) {
				if (soundEnabled) {
					lastSoundId = sounds[15].play();
				}

				if (nudgeEnabled) {
					lightStates[LightId.NUDGEWIN.ordinal()] = true;
				}
				if (bellPending) {
					lightStates[LightId.STOPPAWIN.ordinal()] = true;
				}
				if (chaseEnabled) {
					lightStates[LightId.CHERRYCH.ordinal()] = true;
				}
				if (melonPending) {
					lightStates[LightId.STEPPAWIN.ordinal()] = true;
				}
				if (grapePending) {
					lightStates[LightId.WINSPINS.ordinal()] = true;
				}

				cancelPressed = false;

				nudgeEnabled = false;
				bellPending = false;
				chaseEnabled = false;
				melonPending = false;
				grapePending = false;

				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 3; j++) {
						heldCells[i][j] = false;
					}
				}

				autoSpin = false;
				lightStates[LightId.HOLD1.ordinal()] = false;
				lightStates[LightId.HOLD2.ordinal()] = false;
				lightStates[LightId.HOLD3.ordinal()] = false;

				for (int i = 0; i < 3; i++) {
					reels[i].stopIndex = 0;
				}

				// The branch is chosen by highlightIndex, so the highlight must be left on the
				// collected feature.
				if (highlightIndex == LightId.NUDGEWIN.ordinal()) {
					if (!featureSpin) {
						// Outside a feature spin the nudge count comes from y0.b_2.e(1, 4). Inside
						// one it is a fixed 5, or 12 on a bonus tour level.
						spinCount = y0.b_2.e(1, 4);
					} else {
						if (bonusLevel > 0) {
							spinCount = 12;
						} else {
							spinCount = 5;
						}
					}
					// spinCount lamps are lit from SPINS1 upward. No more than 12 are ever lit.
					for (int i = LightId.SPINS1.ordinal(); i < LightId.SPINS1.ordinal() + spinCount; i++) {
						lightStates[i] = true;
					}

					// When reels 0 and 1 already show the same symbol, the reels respin first
					// (RESPINNUDGE) before nudges are chosen.
					if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
						reels[0].advanceLimit = 20;
						reels[1].advanceLimit = 25;
						reels[2].advanceLimit = 30;

						state = GameState.RESPINNUDGE;
					}
					else
					{
						state = GameState.NUDGESELECT;
					}
					// Swaps the atlas region of button 0's on and off sprites. The regions are
					// restored from the hit boxes when the feature ends.
					lightSpritesOn[0].e(96, 1760, 96, 64);
					lightSprites[0].e(96, 1824, 96, 64);

					lightStates[LightId.NUDGES.ordinal()] = true;

				} else if (highlightIndex == LightId.STOPPAWIN.ordinal()) {
					if (!featureSpin) {
						spinCount = y0.b_2.e(3, 8);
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

					state = GameState.STOPPAWINMOVE;
					lightSpritesOn[0].e(96, 1760, 96, 64);
					lightSprites[0].e(96, 1824, 96, 64);

					// STOPPAWIN spins all reels 22 steps toward a rolled target symbol.
					targetSymbol = rollSymbol();
					for (int i = 0; i < 3; i++) {
						reels[i].advanceLimit = 22;
					}
				} else if (highlightIndex == LightId.WINSPINS.ordinal()) {
					if (!featureSpin) {
						spinCount = y0.b_2.e(1, 3);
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
					lightSpritesOn[0].e(96, 1760, 96, 64);
					lightSprites[0].e(96, 1824, 96, 64);

					lightStates[LightId.SPINS.ordinal()] = true;

				} else if (highlightIndex == LightId.STEPPAWIN.ordinal()) {
					// For STEPPAWIN, spinCount is reused as the index of the chosen reel, not as a
					// count.
					spinCount = 0;

					state = GameState.STEPPASELECT;
					lightSpritesOn[0].e(96, 1760, 96, 64);
					lightSprites[0].e(96, 1824, 96, 64);
				} else if (highlightIndex == LightId.CHERRYCH.ordinal()) {
					if (!featureSpin) {
						// Cherry chase gets 4 plus y0.b_2.e(0, 2) goes outside a feature spin.
						spinCount = y0.b_2.e(0, 2) + 4;
					} else {
						if (bonusLevel > 0) {
							spinCount = 12;
						} else {
							spinCount = 6;
						}
					}

					state = GameState.CHERRYCHASEMOVE;
					for (int i = 1; i < 4; i++) {
						lightSpritesOn[i].e(192, 1760, 96, 64);
						lightSprites[i].e(192, 1824, 96, 64);
					}

					lightStates[LightId.HOLD1.ordinal()] = true;
					lightStates[LightId.HOLD2.ordinal()] = true;
					lightStates[LightId.HOLD3.ordinal()] = true;
					// The chase starts on the TWO prize lamp. bonusCount is a LightId ordinal, not
					// a coin amount.
					bonusCount = LightId.TWO.ordinal();
					lightStates[bonusCount] = true;

					// All three reels share one step count, so they stop together.
					int speed = y0.b_2.e(0, 9) + 23;
					for (int i = 0; i < 3; i++) {
						reels[i].advanceLimit = speed;
					}

					// When reels 0 and 2 sit at indices equal modulo 5, reel 2 is moved on one
					// place before the chase spins.
					if (reels[0].symbolIndex % 5 == reels[2].symbolIndex % 5) {
						reels[2].symbolIndex++;
					}
				}
			}
			if (coinPressed) {
				// Coins cannot be added during a feature spin. The press stays latched until it
				// can be handled.
				if (bank > 0 && !featureSpin) {
					if (attractIndex < 4) {
						attractIndex++;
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

			if (credits > 0) {
				// holdCount is 1, 2 or 3 for the hold button pressed. Holds only apply when
				// autoSpin has offered them.
				if (holdCount > 0 && autoSpin) {
					if (creditCount > 0) {
						switch (holdCount) {
						case 1:
							gamble.highlight(buttons[LightId.HOLD1.ordinal()], v0.b_2.e);
							break;
						case 2:
							gamble.highlight(buttons[LightId.HOLD2.ordinal()], v0.b_2.e);
							break;
						case 3:
							gamble.highlight(buttons[LightId.HOLD3.ordinal()], v0.b_2.e);
							break;
						}
					}
					if (soundEnabled) {
						lastSoundId = sounds[15 + holdCount].play();
					}
					// The hold lamps follow CANCEL in LightId, so CANCEL + holdCount is the hold
					// lamp for that reel.
					lightStates[LightId.CANCEL.ordinal() + holdCount] = true;
					// A non-zero stopIndex marks the reel as held. Start then leaves its step
					// count alone.
					reels[holdCount - 1].stopIndex = 1;

					// hold-button sequences unlock the cheat codes
					for (int i = 0; i < 8; i++) {
						if (cherryPatterns[i][holdProgress[i]] == holdCount) {
							holdProgress[i]++;
							if (cherryPatterns[i][holdProgress[i]] == 0) {
								if (soundEnabled) {
									lastSoundId = sounds[3].play();
								}
								// Codes are numbered from 1. Codes 5 and above set cheatMode, and
								// cheatMode blocks most achievement unlocks below.
								cheatCodeStep = i + 1;
								for (int j = 0; j < 8; j++) {
									holdProgress[j] = 0;
								}
								nudgeTicks = 0;
								popupTimer = 0;
								creditCount = 0;
								if (cheatCodeStep > 4) {
									cheatMode = 1;
								}

								// After a code completes, all progress is reset and no further
								// pattern is checked on this press.
								break;
							}
						} else {
							holdProgress[i] = 0;
							if (cherryPatterns[i][0] == holdCount) {
								holdProgress[i] = 1;
							}
						}

					}

					holdCount = 0;
				}

				// Cancel with holds on offer releases all three holds and relights the hold lamps.
				if (cancelPressed && autoSpin) {
					if (creditCount > 0) {
						gamble.highlight(buttons[LightId.CANCEL.ordinal()], v0.b_2.E);
					}

					if (soundEnabled) {
						lastSoundId = sounds[12].play();
					}

					lightStates[LightId.HOLD1.ordinal()] = true;
					lightStates[LightId.HOLD2.ordinal()] = true;
					lightStates[LightId.HOLD3.ordinal()] = true;

					for (int i = 0; i < 3; i++) {
						reels[i].stopIndex = 0;
					}
				}

				// Cancel also abandons any partial cheat sequence. In RESPINNUDGE the press is
				// left latched for the nudge state to consume.
				if (cancelPressed) {
					if (state != GameState.RESPINNUDGE) {
						cheatCodeStep = 0;

						nudgeTicks = 0;
						popupTimer = 0;
						for (int i = 0; i < 8; i++) {
							holdProgress[i] = 0;
						}
						cancelPressed = false;
					}
				}

				if (startPressed && !featureSpin) {
					if (attractIndex < 4) {
						attractIndex++;
					}
					if (creditCount > 0) {
						gamble.highlight(buttons[LightId.START.ordinal()], v0.b_2.E);
					}

					if (soundEnabled) {
						lastSoundId = sounds[9].play();
					}

					// Each start costs one credit.
					credits--;
					bonusCount = 0;

					// Step counts grow from reel to reel, so unheld reels stop left to right.
					// Example: extra values of 7, 5 and 9 give limits 23, 28 and 37. A held reel
					// leaves the running total unchanged.
					int delay = 16;
					if (reels[0].stopIndex == 0) {
						delay += y0.b_2.e(0, 5) + 5;
						reels[0].advanceLimit = delay;
					}
					if (reels[1].stopIndex == 0) {
						delay += y0.b_2.e(0, 5) + 5;
						reels[1].advanceLimit = delay;
					}
					if (reels[2].stopIndex == 0) {
						delay += y0.b_2.e(0, 5) + 5;
						reels[2].advanceLimit = delay;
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

					// The y0.b_2.e(0, 1) result decides whether cherries marked in heldCells carry
					// over to this spin. When they do not carry over, the cells are cleared.
					if (y0.b_2.e(0, 1) == 1) {
						featureSpinFlag = true;
						spinCount = 0;
					} else {
						featureSpinFlag = false;
					}

					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							if (featureSpinFlag) {
								lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = heldCells[i][j];

								if (heldCells[i][j]) {
									// spinCount is borrowed as a flag meaning "at least one cherry
									// was carried". Without any carried cherry the feature hold is
									// cancelled just below.
									spinCount = 1;

									if (soundEnabled) {
										lastSoundId = sounds[5].play();
									}
								}
							} else {
								heldCells[i][j] = false;
							}
						}
					}

					if (spinCount == 0) {
						featureSpinFlag = false;
					}

					if (featureSpinFlag) {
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

			// reelsSpinning keeps only the result of the last reel advanced. The later reels
			// always run longer, so they decide when the spin is over.
			for (int i = 0; i < 3; i++) {
				if (reels[i].advanceLimit > 0) {
					reelsSpinning = reels[i].advance(screenWidth, deltaTime);
					reels[i].draw();
				}
			}

			if (reelsSpinning == 0) {
				state = GameState.GAMEACTIVE;
				bonusCount = 0;

				// A cash win needs reels 0 and 1 to match. If reel 2 differs it pays any-pair.
				// Otherwise reel 2's symbol picks the prize. Three cherries map to 0 and are
				// treated as no win.
				if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							heldCells[i][j] = false;
						}
					}

					Symbol reel2Symbol = reelStrips[1][reels[1].symbolIndex];
					Symbol reel3Symbol = reelStrips[2][reels[2].symbolIndex];

					if (reel2Symbol != reel3Symbol) {
						bonusCount = LightId.TWO.ordinal();
					} else if (reel3Symbol == Symbol.LEMON) {
						bonusCount = LightId.FOUR.ordinal();
					} else if (reel3Symbol == Symbol.ORANGE) {
						bonusCount = LightId.EIGHT.ordinal();
					} else if (reel3Symbol == Symbol.PLUM) {
						bonusCount = LightId.TEN.ordinal();
					} else if (reel3Symbol == Symbol.PEAR) {
						bonusCount = LightId.FIFTEEN.ordinal();
					} else if (reel3Symbol == Symbol.GRAPES) {
						bonusCount = LightId.TWENTYFIVE.ordinal();
					} else if (reel3Symbol == Symbol.BELL) {
						bonusCount = LightId.FIFTY.ordinal();
					} else if (reel3Symbol == Symbol.MELON) {
						bonusCount = LightId.ONEHUNDRED.ordinal();
					} else {
						bonusCount = 0;
					}


					if (bonusCount > 0) {
						state = GameState.CASHWIN;
						lightStates[bonusCount] = true;
						// Prize lamps are ordered with ONEHUNDRED lowest and TWO highest. A
						// smaller ordinal is a bigger prize, and bonusCount - 1 is the next prize
						// up.
						if (bonusCount > LightId.ONEHUNDRED.ordinal()) {
							lightStates[bonusCount - 1] = true;
							lightSpritesOn[0].e(0, 1760, 96, 64);
							lightSprites[0].e(0, 1824, 96, 64);
							lightSpritesOn[4].e(288, 1760, 96, 64);
							lightSprites[4].e(288, 1824, 96, 64);
						}

						// Clears every lamp from MELONS upward before lighting the pay-table pair
						// for the win.
						for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT
								.ordinal(); i++) {
							lightStates[i] = false;
						}

						if (bonusCount == LightId.ONEHUNDRED.ordinal()) {
							lightStates[LightId.MELONS.ordinal()] = true;
							lightStates[LightId.MELONWIN.ordinal()] = true;
						} else if (bonusCount == LightId.FIFTY.ordinal()) {
							lightStates[LightId.BELLS.ordinal()] = true;
							lightStates[LightId.BELLSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.TWENTYFIVE
								.ordinal()) {
							lightStates[LightId.GRAPES.ordinal()] = true;
							lightStates[LightId.GRAPESWIN.ordinal()] = true;
						} else if (bonusCount == LightId.FIFTEEN.ordinal()) {
							lightStates[LightId.PEARS.ordinal()] = true;
							lightStates[LightId.PEARSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.TEN.ordinal()) {
							lightStates[LightId.PLUMS.ordinal()] = true;
							lightStates[LightId.PLUMSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.EIGHT.ordinal()) {
							lightStates[LightId.ORANGES.ordinal()] = true;
							lightStates[LightId.ORANGESWIN.ordinal()] = true;
						} else if (bonusCount == LightId.FOUR.ordinal()) {
							lightStates[LightId.LEMONS.ordinal()] = true;
							lightStates[LightId.LEMONSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.TWO.ordinal()) {
							lightStates[LightId.ANYPAIR.ordinal()] = true;
							lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
						}

						// bonusCount below TEN covers the prizes of 15 and above. The achievement
						// needs one of those won with at least one reel held.
						if (bonusCount < LightId.TEN.ordinal()) {
							boolean heldCherries = false;
							for (int i = 0; i < 3; i++) {
								if (reels[i].stopIndex != 0) {
									heldCherries = true;
								}
							}

							if (heldCherries && !achievementUnlocked[5] && cheatMode == 0) {
								achievementUnlocked[5] = true;
								dialogDepth = 6;
								if (soundEnabled) {
									lastSoundId = sounds[14].play();
								}
								services.unlockAchievement(5);
							}
						}
					}
				}

				// With no win, cherries above, on and below the pay line of each reel are marked.
				// Reels have 22 positions, so index -1 wraps to 21 and 22 wraps to 0.
				if (bonusCount == 0) {
					for (int i = 0; i < 3; i++) {
						int index = reels[i].symbolIndex - 1;
						if (index < 0) {
							index = 21;
						}
						Symbol symbolBeforeOnReel = reelStrips[i][index];

						if (symbolBeforeOnReel == Symbol.CHERRY) {
							heldCells[i][0] = true;
						}
						Symbol symbolOnReel = reelStrips[i][reels[i].symbolIndex];

						if (symbolOnReel == Symbol.CHERRY) {
							heldCells[i][1] = true;
						}

						index = reels[i].symbolIndex + 1;
						if (index > 21) {
							index = 0;
						}

						if (reelStrips[i][index] == Symbol.CHERRY) {
							heldCells[i][2] = true;
						}

						for (int j = 0; j < 3; j++) {
							lightStates[LightId.CHERRYTL.ordinal() + i
									* 3 + j] = heldCells[i][j];
						}
					}

					nudgeEnabled = false;
					bellPending = false;
					chaseEnabled = false;
					melonPending = false;
					grapePending = false;

					// Each cherry line arms one feature: BL-MC-TR nudges, the top row STOPPAWIN,
					// the middle row the chase, the bottom row STEPPAWIN, and TL-MC-BR WINSPINS.
					// When several match, the last armed sets the starting highlight.
					if (lightStates[LightId.CHERRYBL.ordinal()]
							&& lightStates[LightId.CHERRYMC
									.ordinal()]
							&& lightStates[LightId.CHERRYTR
									.ordinal()]) {
						nudgeEnabled = true;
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
						bellPending = true;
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
						chaseEnabled = true;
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
						melonPending = true;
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
						grapePending = true;
						highlightIndex = LightId.WINSPINS.ordinal();
						if (soundEnabled) {
							lastSoundId = sounds[3].play();
						}
					}
				}
				lightStates[LightId.FEATHELD.ordinal()] = false;

				for (int i = 0; i < 3; i++) {
					reels[i].stopIndex = 0;
				}

				autoSpin = false;
				// autoSpin offers holds on the next game. It is never offered while a feature
				// waits. After a win the chance shrinks as bonusCount rises.
				if (nudgeEnabled || bellPending || chaseEnabled || melonPending || grapePending) {
					lightSpritesOn[0].e(0, 1760, 96, 64);
					lightSprites[0].e(0, 1824, 96, 64);
				} else {
					if (bonusCount == 0) {
						if (y0.b_2.e(1, 3) == 3) {
							autoSpin = true;
						}
					} else {
						if (y0.b_2.e(1, bonusCount) == 1) {
							autoSpin = true;
						}
					}
				}

				// The game ends only with no credits, no win and no pending feature. The lamps are
				// cleared and all reels are shaded.
				if (credits == 0 && bonusCount == 0 && !nudgeEnabled && !bellPending && !chaseEnabled && !melonPending && !grapePending) {
					state = GameState.PASSIVE;

					for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {
						lightStates[i] = false;
					}

					for (int i = 0; i < 3; i++) {
						reels[i].settled = true;
					}

					highlightIndex = 0;
				}
			}
		}

			break;
		case CASHWIN: {
			if (bonusCount > LightId.TWO.ordinal() || bonusCount < LightId.ONEHUNDRED
					.ordinal()) {
				state = GameState.GAMEACTIVE;
				featureSpin = false;
			}

			// skipBlink marks the moment the prize is collected. A melon prize is collected at
			// once without gambling.
			boolean skipBlink = false;
			offsetY += (deltaTime * 50);
			lightStates[bonusCount] = true;

			if (bonusCount == LightId.ONEHUNDRED.ordinal()) {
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

				// The gamble alternates between the lamp above (bonusCount - 1) and the lamp below
				// (bonusCount + 1). Dwell on the higher lamp depends on the lamp ordinal, and
				// dwell on the lower lamp is 8 units.
				if ((lightStates[bonusCount - 1] && (offsetY > (bonusCount - 30))) || (lightStates[bonusCount + 1] && offsetY > 8) || (!lightStates[bonusCount + 1] && !lightStates[bonusCount - 1])) {
					offsetY = 0;
					if (lightStates[bonusCount + 1]) {
						if (soundEnabled) {
							lastSoundId = sounds[10].play();
						}

						lightStates[bonusCount + 1] = false;
						lightStates[bonusCount - 1] = true;
					} else {
						if (soundEnabled) {
							lastSoundId = sounds[11].play();
						}

						lightStates[bonusCount + 1] = true;
						lightStates[bonusCount - 1] = false;
					}
				}

				if (startPressed) {
					lightStates[bonusCount] = false;

					// For prizes above 4, the y0.b_2.e(0, 2) result can switch the lit lamp to the
					// lower one at the moment of the press.
					if (bonusCount < LightId.FOUR.ordinal()) {
						if (y0.b_2.e(0, 2) == 0) {
							lightStates[bonusCount + 1] = true;
							lightStates[bonusCount - 1] = false;
						}
					}
					// Pressing while the higher lamp is lit climbs one prize, and the gamble
					// continues. Pressing on the lower lamp drops one prize and collects it.
					if (lightStates[bonusCount - 1]) {
						bonusCount--;

						if (soundEnabled) {
							lastSoundId = sounds[8].play();
						}

						// A fresh offset gives an uneven start to the next alternation. Below 3 it
						// also starts on the lower lamp.
						offsetY = y0.b_2.e(0, 4);

						if (offsetY < 3) {
							lightStates[bonusCount + 1] = true;
							lightStates[bonusCount - 1] = false;
						}

						if (bonusCount == LightId.ONEHUNDRED.ordinal() && !achievementUnlocked[6] && cheatMode == 0) {
							achievementUnlocked[6] = true;
							dialogDepth = 7;
							if (soundEnabled) {
								lastSoundId = sounds[14].play();
							}
							services.unlockAchievement(6);
						}
					} else if (lightStates[bonusCount + 1]) {
						bonusCount++;
						if (soundEnabled) {
							lastSoundId = sounds[6].play();
						}

						skipBlink = true;
					}
					startPressed = false;
				}
				// Cancel collects the current prize as it stands.
				if (cancelPressed) {
					lightStates[bonusCount + 1] = false;
					lightStates[bonusCount - 1] = false;

					cancelPressed = false;
					if (soundEnabled) {
						lastSoundId = sounds[8].play();
					}

					skipBlink = true;
				}
			}

			// Prizes are added to coinsInserted and move into the bank one per blink further down.
			// This spreads the payout out instead of crediting it at once.
			if (skipBlink) {
				if (bonusCount == LightId.ONEHUNDRED.ordinal()) {
					coinsInserted += 100;
					if (soundEnabled) {
						lastSoundId = sounds[13].play();
					}
					creditCount = 1000;
					gamble.start(effectFrames[3], effectFrames[0]);
				}

				if (bonusCount == LightId.FIFTY.ordinal()) {
					coinsInserted += 50;
				}
				if (bonusCount == LightId.TWENTYFIVE.ordinal()) {
					coinsInserted += 25;
				}
				if (bonusCount == LightId.FIFTEEN.ordinal()) {
					coinsInserted += 15;
				}
				if (bonusCount == LightId.TEN.ordinal()) {
					coinsInserted += 10;
				}
				if (bonusCount == LightId.EIGHT.ordinal()) {
					coinsInserted += 8;
				}
				if (bonusCount == LightId.FOUR.ordinal()) {
					coinsInserted += 4;
				}
				if (bonusCount == LightId.TWO.ordinal()) {
					coinsInserted += 2;
				}

				// Restores the five button sprites from their hit boxes. The lit version sits 864
				// pixels further down the atlas.
				for (int i = 0; i < 5; i++) {
					HitBox button = buttons[LightId.CANCEL.ordinal() + i];
					lightSpritesOn[i] = new w0.g_2(atlas, button.x, button.y + 864, button.width, button.height);
					lightSprites[i] = new w0.g_2(atlas, button.x, button.y, button.width, button.height);
				}

				// On a bonus tour, every finished feature moves the tour up a level and respins.
				if (bonusLevel == 0) {
					featureSpin = false;
					state = GameState.GAMEACTIVE;
				} else {
					bonusLevel++;
					reels[0].advanceLimit = 20;
					reels[1].advanceLimit = 25;
					reels[2].advanceLimit = 30;
					state = GameState.RESPINTOUR;
				}
				if (coinsInserted > 0) {
					save(true);
				}
			}
		}
			break;
		case NUDGESELECT:
			offsetY += (deltaTime * 50f);

			// Twelve is the maximum nudge count, matching the twelve SPINS lamps.
			if (spinCount == 12) {
				state = GameState.NUDGEWAIT;
			} else {
				if ((!lightStates[LightId.SPINS1.ordinal()
						+ spinCount] && (offsetY > 8))
						|| (lightStates[LightId.SPINS1.ordinal()
								+ spinCount] && offsetY > (13 - spinCount))) {
					offsetY = 0;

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

				// Cancel while the next lamp is lit wins one more nudge. Cancel while it is dark
				// stops the gamble with the count so far.
				if (cancelPressed) {
					offsetY = y0.b_2.e(0, 5);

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

			if (state == GameState.NUDGEWAIT) {
				// find the nudges that line up a symbol within the available nudge count
				int mostSymbols = 0;

				// Tries each symbol ordinal from 1 to 7; cherry is skipped. For each reel it finds
				// the fewest nudges to bring that symbol onto the line. A later, higher ordinal
				// that fits the budget replaces an earlier one.
				for (int i = 1; i < 8; i++) {
					int[] offsets = new int[3];
					int cost = 0;

					for (int j = 0; j < 3; j++) {
						// spinCount + 1 is the "not reachable" value. It pushes cost over budget
						// when no copy is in range.
						int distance = spinCount + 1;

						if (reelStrips[j][reels[j].symbolIndex].ordinal() != i) {
							for (int k = 1; k <= (spinCount - cost); k++) {
								// Java's % keeps the sign, so negative indices are wrapped by
								// adding 22.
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
								// A forward nudge is used only when strictly shorter than the
								// backward one found.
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

						// When only reels 0 and 1 can be lined up, those offsets are kept as an
						// any-pair fallback. mostSymbols = 1 stops that fallback from being
						// overwritten.
						if (cost <= spinCount && j == 1) {
							if (mostSymbols < 2) {
								nudgeOffsets[0] = offsets[0];
								nudgeOffsets[1] = offsets[1];
								nudgeOffsets[2] = 0;
								mostSymbols = 1;
							}
						}

					}

					if (cost <= spinCount && i != 0) {
						mostSymbols = i + 1;
						nudgeOffsets[0] = offsets[0];
						nudgeOffsets[1] = offsets[1];
						nudgeOffsets[2] = offsets[2];
					}

				}

				// No reachable line: the nudges are lost, the LOSE lamp lights and the feature
				// ends.
				if (mostSymbols == 0) {
					if (bonusLevel == 0) {
						featureSpin = false;
						state = GameState.GAMEACTIVE;
					} else {
						bonusLevel++;
						reels[0].advanceLimit = 6;
						reels[1].advanceLimit = 8;
						reels[2].advanceLimit = 10;
						state = GameState.RESPINTOUR;
					}
					if (soundEnabled) {
						lastSoundId = sounds[6].play();
					}
					lightStates[LightId.LOSE.ordinal()] = true;
					for (int i = 0; i < 5; i++) {
						HitBox button = buttons[LightId.CANCEL.ordinal() + i];
						lightSpritesOn[i] = new w0.g_2(atlas, button.x, button.y + 864, button.width, button.height);
						lightSprites[i] = new w0.g_2(atlas, button.x, button.y, button.width, button.height);
					}

				}

				lightStates[LightId.CANCEL.ordinal()] = false;
			}
			break;
		case NUDGEWAIT:
			offsetY += (deltaTime * 50f);

			if (offsetY > 16) {
				offsetY = 0;

				int cursor;
				// Nudges are applied from reel 2 back to reel 0. Each step moves one reel one
				// place and spends one nudge.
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
					// sign of advanceLimit gives the direction.
					if (nudgeOffsets[cursor] < 0) {
						reels[cursor].advanceLimit = 1;
						nudgeOffsets[cursor] += 1;
					} else {
						reels[cursor].advanceLimit = -1;
						nudgeOffsets[cursor] -= 1;
					}
				}
			}
			break;
		case NUDGEMOVE: {
			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].advanceLimit != 0) {
					reelsSpinning = reels[i].advance(300, deltaTime);
					reels[i].draw();
				}
			}

			if (reelsSpinning == 0) {
				if (spinCount > 0) {
					state = GameState.NUDGEWAIT;
				} else {
					if (bonusLevel == 0) {
						featureSpin = false;
						state = GameState.GAMEACTIVE;
					} else {
						bonusLevel++;
						reels[0].advanceLimit = 6;
						reels[1].advanceLimit = 8;
						reels[2].advanceLimit = 10;
						state = GameState.RESPINTOUR;
					}
				}

				bonusCount = 0;

				// All offsets used up: the reels are in place and any remaining nudge lamps go
				// out.
				if (nudgeOffsets[0] == 0 && nudgeOffsets[1] == 0 && nudgeOffsets[2] == 0) {
					for (int i = 0; i < spinCount; i++) {
						lightStates[LightId.SPINS1.ordinal() + i] = false;
					}

					if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
						state = GameState.CASHWIN;
						lightSpritesOn[0].e(0, 1760, 96, 64);
						lightSprites[0].e(0, 1824, 96, 64);
						lightSpritesOn[4].e(288, 1760, 96, 64);
						lightSprites[4].e(288, 1824, 96, 64);

						Symbol reel2Symbol = reelStrips[1][reels[1].symbolIndex];
						Symbol reel3Symbol = reelStrips[2][reels[2].symbolIndex];

						if (reel2Symbol != reel3Symbol) {
							bonusCount = LightId.TWO.ordinal();
						} else if (reel3Symbol == Symbol.LEMON) {
							bonusCount = LightId.FOUR.ordinal();
						} else if (reel3Symbol == Symbol.ORANGE) {
							bonusCount = LightId.EIGHT.ordinal();
						} else if (reel3Symbol == Symbol.PLUM) {
							bonusCount = LightId.TEN.ordinal();
						} else if (reel3Symbol == Symbol.PEAR) {
							bonusCount = LightId.FIFTEEN.ordinal();
						} else if (reel3Symbol == Symbol.GRAPES) {
							bonusCount = LightId.TWENTYFIVE.ordinal();
						} else if (reel3Symbol == Symbol.BELL) {
							bonusCount = LightId.FIFTY.ordinal();
						} else if (reel3Symbol == Symbol.MELON) {
							bonusCount = LightId.ONEHUNDRED.ordinal();
							if (!achievementUnlocked[4]) {
								achievementUnlocked[4] = true;
								dialogDepth = 5;
								if (soundEnabled) {
									lastSoundId = sounds[14].play();
								}
								services.unlockAchievement(4);
							}
						}
					}

					lightStates[bonusCount] = true;
					if (bonusCount > LightId.ONEHUNDRED.ordinal()) {
						lightStates[bonusCount - 1] = true;
					}

					if (state == GameState.GAMEACTIVE || state == GameState.CASHWIN) {
						lightStates[LightId.NUDGES.ordinal()] = false;
						for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
							lightStates[i] = false;
						}

						if (bonusCount == LightId.ONEHUNDRED.ordinal()) {
							lightStates[LightId.MELONS.ordinal()] = true;
							lightStates[LightId.MELONWIN.ordinal()] = true;
						} else if (bonusCount == LightId.FIFTY.ordinal()) {
							lightStates[LightId.BELLS.ordinal()] = true;
							lightStates[LightId.BELLSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.TWENTYFIVE.ordinal()) {
							lightStates[LightId.GRAPES.ordinal()] = true;
							lightStates[LightId.GRAPESWIN.ordinal()] = true;
						} else if (bonusCount == LightId.FIFTEEN.ordinal()) {
							lightStates[LightId.PEARS.ordinal()] = true;
							lightStates[LightId.PEARSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.TEN.ordinal()) {
							lightStates[LightId.PLUMS.ordinal()] = true;
							lightStates[LightId.PLUMSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.EIGHT.ordinal()) {
							lightStates[LightId.ORANGES.ordinal()] = true;
							lightStates[LightId.ORANGESWIN.ordinal()] = true;
						} else if (bonusCount == LightId.FOUR.ordinal()) {
							lightStates[LightId.LEMONS.ordinal()] = true;
							lightStates[LightId.LEMONSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.TWO.ordinal()) {
							lightStates[LightId.ANYPAIR.ordinal()] = true;
							lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
						}
					}

				}
			}

			break;
		}

		case STOPPAWINWAIT:
			if (blinkTimer == 0) {
				if (lightStates[LightId.CANCEL.ordinal()]) {
					lightStates[LightId.CANCEL.ordinal()] = false;
				} else {
					lightStates[LightId.CANCEL.ordinal()] = true;
				}
			}

			if (cancelPressed || spinCount == 0) {
				cancelPressed = false;
				if (soundEnabled) {
					lastSoundId = sounds[8].play();
				}
				state = GameState.CASHWIN;
				lightSpritesOn[0].e(0, 1760, 96, 64);
				lightSprites[0].e(0, 1824, 96, 64);

				lightSpritesOn[4].e(288, 1760, 96, 64);
				lightSprites[4].e(288, 1824, 96, 64);

				Symbol reel2Symbol = reelStrips[1][reels[1].symbolIndex];
				Symbol reel3Symbol = reelStrips[2][reels[2].symbolIndex];

				if (reel2Symbol != reel3Symbol) {
					bonusCount = LightId.TWO.ordinal();
				} else if (reel3Symbol == Symbol.LEMON) {
					bonusCount = LightId.FOUR.ordinal();
				} else if (reel3Symbol == Symbol.ORANGE) {
					bonusCount = LightId.EIGHT.ordinal();
				} else if (reel3Symbol == Symbol.PLUM) {
					bonusCount = LightId.TEN.ordinal();
				} else if (reel3Symbol == Symbol.PEAR) {
					bonusCount = LightId.FIFTEEN.ordinal();
				} else if (reel3Symbol == Symbol.GRAPES) {
					bonusCount = LightId.TWENTYFIVE.ordinal();
				} else if (reel3Symbol == Symbol.BELL) {
					bonusCount = LightId.FIFTY.ordinal();
				} else if (reel3Symbol == Symbol.MELON) {
					bonusCount = LightId.ONEHUNDRED.ordinal();
					if (!achievementUnlocked[4]) {
						achievementUnlocked[4] = true;
						dialogDepth = 5;
						if (soundEnabled) {
							lastSoundId = sounds[14].play();
						}
						services.unlockAchievement(4);
					}
				}

				lightStates[bonusCount] = true;
				if (bonusCount > LightId.ONEHUNDRED.ordinal()) {
					lightStates[bonusCount - 1] = true;
				}

				for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
					lightStates[i] = false;
				}

				if (bonusCount == LightId.ONEHUNDRED.ordinal()) {
					lightStates[LightId.MELONS.ordinal()] = true;
					lightStates[LightId.MELONWIN.ordinal()] = true;
				} else if (bonusCount == LightId.FIFTY.ordinal()) {
					lightStates[LightId.BELLS.ordinal()] = true;
					lightStates[LightId.BELLSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.TWENTYFIVE
						.ordinal()) {
					lightStates[LightId.GRAPES
							.ordinal()] = true;
					lightStates[LightId.GRAPESWIN
							.ordinal()] = true;
				} else if (bonusCount == LightId.FIFTEEN.ordinal()) {
					lightStates[LightId.PEARS.ordinal()] = true;
					lightStates[LightId.PEARSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.TEN.ordinal()) {
					lightStates[LightId.PLUMS.ordinal()] = true;
					lightStates[LightId.PLUMSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.EIGHT.ordinal()) {
					lightStates[LightId.ORANGES.ordinal()] = true;
					lightStates[LightId.ORANGESWIN.ordinal()] = true;
				} else if (bonusCount == LightId.FOUR.ordinal()) {
					lightStates[LightId.LEMONS.ordinal()] = true;
					lightStates[LightId.LEMONSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.TWO.ordinal()) {
					lightStates[LightId.ANYPAIR.ordinal()] = true;
					lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
				}
			}

			// This state counts 10 units per second, so each respin starts after about a second.
			offsetY += (deltaTime * 10);
			if (offsetY > 10) {
				offsetY = 0;

				targetSymbol = rollSymbol();

				for (int i = 0; i < 3; i++) {
					reels[i].advanceLimit = i + 24;
				}

				lightStates[LightId.CANCEL.ordinal()] = true;
				state = GameState.STOPPAWINMOVE;
			}

			break;
		case STOPPAWINMOVE: {
			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].advanceLimit > 0) {
					reelsSpinning = reels[i].advance(screenWidth, deltaTime);
					reels[i].draw();
					int index = reels[i].symbolIndex - 1;
					if (index < 0) {
						index = 21;
					}

					// A reel about to stop is given one more step unless the symbol it lands on
					// matches targetSymbol. Each reel keeps turning until the target lines up.
					if (reelStrips[i][index] != targetSymbol) {
						if (reels[i].advanceLimit == 1) {
							reels[i].advanceLimit = 2;
						}
					}
				}
			}

			if (reelsSpinning == 0) {
				spinCount--;
				lightStates[LightId.SPINS1.ordinal()
						+ spinCount] = false;
				state = GameState.STOPPAWINWAIT;
				offsetY = 0;
			}
		}

			break;
		case WINSPINSELECT:
			offsetY += (deltaTime * 50);

			for (int i = LightId.SPINS1.ordinal(); i < LightId.SPINS1
					.ordinal()
					+ spinCount; i++) {
				lightStates[i] = true;
			}

			if (spinCount == 12) {
				state = GameState.WINSPINMOVE;
			} else {
				// The nudge-count gamble uses a different timing here: 4 units of offsetY lit,
				// then the blinkTimer threshold dark.
				if ((offsetY > 4 && lightStates[LightId.SPINS1.ordinal()
						+ spinCount])
						|| (blinkTimer > 6 && !lightStates[LightId.SPINS1
								.ordinal()
								+ spinCount])) {
					offsetY = 0;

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
					reels[i].advanceLimit = i + 24;
				}
			}
			break;
		case WINSPINWAIT:
			offsetY += (deltaTime * 10);

			if (offsetY > 10) {
				offsetY = 0;
				if (spinCount == 0) {

					if (bonusLevel == 0) {
						featureSpin = false;
						state = GameState.GAMEACTIVE;
					} else {
						bonusLevel++;
						reels[0].advanceLimit = 6;
						reels[1].advanceLimit = 8;
						reels[2].advanceLimit = 10;
						state = GameState.RESPINTOUR;
					}
					lightStates[LightId.SPINS.ordinal()] = false;
					for (int i = 0; i < 5; i++) {
						HitBox button = buttons[LightId.CANCEL.ordinal() + i];
						lightSpritesOn[i] = new w0.g_2(atlas, button.x, button.y + 864, button.width, button.height);
						lightSprites[i] = new w0.g_2(atlas, button.x, button.y, button.width, button.height);
					}

				} else {
					state = GameState.WINSPINMOVE;

					targetSymbol = rollSymbol();

					for (int i = 0; i < 3; i++) {
						reels[i].advanceLimit = i + 24;
					}
				}
			}

			break;
		case WINSPINMOVE: {
			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].advanceLimit > 0) {
					reelsSpinning = reels[i].advance(screenWidth, deltaTime);
					reels[i].draw();

					int index = reels[i].symbolIndex - 1;
					if (index < 0) {
						index = 21;
					}

					if (reelStrips[i][index] != targetSymbol) {
						if (reels[i].advanceLimit == 1) {
							reels[i].advanceLimit = 2;
						}
					}

					// Once reels 0 and 1 have stopped with reel 0 on the target, a new target is
					// rolled for reel 2, except in a feature spin.
					if (reelStrips[0][reels[0].symbolIndex] == targetSymbol) {
						if (reels[0].advanceLimit == 0 && reels[1].advanceLimit == 0) {
							if (!featureSpin) {
								targetSymbol = rollSymbol();
							}
						}
					}
				}
			}

			if (reelsSpinning == 0) {
				state = GameState.WINSPINWAIT;
				offsetY = 0;

				lightStates[bonusCount] = false;

				Symbol reel2Symbol = reelStrips[1][reels[1].symbolIndex];
				Symbol reel3Symbol = reelStrips[2][reels[2].symbolIndex];

				if (reel2Symbol != reel3Symbol) {
					bonusCount = LightId.TWO.ordinal();
				} else if (reel3Symbol == Symbol.LEMON) {
					bonusCount = LightId.FOUR.ordinal();
				} else if (reel3Symbol == Symbol.ORANGE) {
					bonusCount = LightId.EIGHT.ordinal();
				} else if (reel3Symbol == Symbol.PLUM) {
					bonusCount = LightId.TEN.ordinal();
				} else if (reel3Symbol == Symbol.PEAR) {
					bonusCount = LightId.FIFTEEN.ordinal();
				} else if (reel3Symbol == Symbol.GRAPES) {
					bonusCount = LightId.TWENTYFIVE.ordinal();
				} else if (reel3Symbol == Symbol.BELL) {
					bonusCount = LightId.FIFTY.ordinal();
				} else if (reel3Symbol == Symbol.MELON) {
					bonusCount = LightId.ONEHUNDRED.ordinal();
					if (!achievementUnlocked[4] && cheatMode == 0) {
						achievementUnlocked[4] = true;
						dialogDepth = 5;
						if (soundEnabled) {
							lastSoundId = sounds[14].play();
						}
						services.unlockAchievement(4);
					}
				}

				if (bonusCount == LightId.ONEHUNDRED.ordinal()) {
					coinsInserted += 100;

					if (soundEnabled) {
						lastSoundId = sounds[13].play();
					}
					creditCount = 1000;
					gamble.start(effectFrames[3], effectFrames[0]);
				}

				if (bonusCount == LightId.FIFTY.ordinal()) {
					coinsInserted += 50;
				}
				if (bonusCount == LightId.TWENTYFIVE.ordinal()) {
					coinsInserted += 25;
				}
				if (bonusCount == LightId.FIFTEEN.ordinal()) {
					coinsInserted += 15;
				}
				if (bonusCount == LightId.TEN.ordinal()) {
					coinsInserted += 10;
				}
				if (bonusCount == LightId.EIGHT.ordinal()) {
					coinsInserted += 8;
				}
				if (bonusCount == LightId.FOUR.ordinal()) {
					coinsInserted += 4;
				}
				if (bonusCount == LightId.TWO.ordinal()) {
					coinsInserted += 2;
				}

				lightStates[bonusCount] = true;

				if (soundEnabled) {
					lastSoundId = sounds[8].play();
				}
				// Each win spin spends one lamp. The game is saved after the last one.
				spinCount--;
				if (spinCount == 0) {
					save(true);
				}
				lightStates[LightId.SPINS1.ordinal()
						+ spinCount] = false;

				for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
					lightStates[i] = false;
				}

				if (bonusCount == LightId.ONEHUNDRED.ordinal()) {
					lightStates[LightId.MELONS.ordinal()] = true;
					lightStates[LightId.MELONWIN.ordinal()] = true;
				} else if (bonusCount == LightId.FIFTY.ordinal()) {
					lightStates[LightId.BELLS.ordinal()] = true;
					lightStates[LightId.BELLSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.TWENTYFIVE
						.ordinal()) {
					lightStates[LightId.GRAPES
							.ordinal()] = true;
					lightStates[LightId.GRAPESWIN
							.ordinal()] = true;
				} else if (bonusCount == LightId.FIFTEEN.ordinal()) {
					lightStates[LightId.PEARS.ordinal()] = true;
					lightStates[LightId.PEARSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.TEN.ordinal()) {
					lightStates[LightId.PLUMS.ordinal()] = true;
					lightStates[LightId.PLUMSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.EIGHT.ordinal()) {
					lightStates[LightId.ORANGES.ordinal()] = true;
					lightStates[LightId.ORANGESWIN.ordinal()] = true;
				} else if (bonusCount == LightId.FOUR.ordinal()) {
					lightStates[LightId.LEMONS.ordinal()] = true;
					lightStates[LightId.LEMONSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.TWO.ordinal()) {
					lightStates[LightId.ANYPAIR.ordinal()] = true;
					lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
				}
			}

			break;
		}
		case STEPPASELECT:
			if (blinkTimer == 0) {
				if (soundEnabled) {
					lastSoundId = sounds[5].play();
				}

				// Exactly one reel is unshaded at a time, and it moves to the next reel on each
				// blink. Cancel picks the unshaded reel.
				if (!reels[0].settled) {
					reels[0].settled = true;
					reels[1].settled = false;
				} else if (reels[1].settled) {
					reels[2].settled = true;
					reels[0].settled = false;
				}
				else {
					reels[1].settled = true;
					reels[2].settled = false;
				}

				if (lightStates[LightId.CANCEL.ordinal()]) {
					lightStates[LightId.CANCEL.ordinal()] = false;
				} else {
					lightStates[LightId.CANCEL.ordinal()] = true;
				}
			}

			if (cancelPressed) {
				if (!reels[0].settled) {
					spinCount = 0;
				}
				else if (!reels[1].settled) {
					spinCount = 1;
				}
				else if (!reels[2].settled){
					spinCount = 2;
				}

				for (int i=0; i<3; i++) {
					reels[i].advanceLimit = 1;
				}

				// If the picked reel shows no cherry, it stays still along with any reel showing
				// the same symbol. The other reels then step one place at a time.
				if (reelStrips[spinCount][reels[spinCount].symbolIndex] != Symbol.CHERRY) {
					reels[spinCount].advanceLimit = 0;
					for (int i=0; i<3; i++) {
						if (reelStrips[spinCount][reels[spinCount].symbolIndex] == reelStrips[i][reels[i].symbolIndex]) {
							reels[i].advanceLimit = 0;
						}
						reels[i].settled = false;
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
			offsetY += (deltaTime * 50);

			if (offsetY > 20) {

				int reelsSpinning = 0;

				for (int i = 0; i < 3; i++) {
					if (reels[i].advanceLimit > 0) {
						reelsSpinning = reels[i].advance(400, deltaTime);
						reels[i].draw();
					}
				}

				if (reelsSpinning == 0) {
					offsetY = 0;

					for (int i = 0; i < 3; i++) {
						// After each step, reels that now match the picked symbol stop. A cherry
						// never counts as a match.
						if  (reelStrips[spinCount][reels[spinCount].symbolIndex] == reelStrips[i][reels[i].symbolIndex] && reelStrips[spinCount][reels[spinCount].symbolIndex] != Symbol.CHERRY) {
							reels[i].advanceLimit = 0;
						}
						else
						{
							reels[i].advanceLimit = 1;
						}
					}

					bonusCount = 0;
					if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex] && reelStrips[0][reels[0].symbolIndex] != Symbol.CHERRY) {
						state = GameState.CASHWIN;
						lightSpritesOn[0].e(0, 1760, 96, 64);
						lightSprites[0].e(0, 1824, 96, 64);

						lightSpritesOn[4].e(288, 1760, 96, 64);
						lightSprites[4].e(288, 1824, 96, 64);

						for (int i = 0; i < 3; i++) {
							reels[i].settled = false;
						}

						Symbol reel2Symbol = reelStrips[1][reels[1].symbolIndex];
						Symbol reel3Symbol = reelStrips[2][reels[2].symbolIndex];

						if (reel2Symbol != reel3Symbol) {
							bonusCount = LightId.TWO.ordinal();
						} else if (reel3Symbol == Symbol.LEMON) {
							bonusCount = LightId.FOUR.ordinal();
						} else if (reel3Symbol == Symbol.ORANGE) {
							bonusCount = LightId.EIGHT.ordinal();
						} else if (reel3Symbol == Symbol.PLUM) {
							bonusCount = LightId.TEN.ordinal();
						} else if (reel3Symbol == Symbol.PEAR) {
							bonusCount = LightId.FIFTEEN.ordinal();
						} else if (reel3Symbol == Symbol.GRAPES) {
							bonusCount = LightId.TWENTYFIVE.ordinal();
						} else if (reel3Symbol == Symbol.BELL) {
							bonusCount = LightId.FIFTY.ordinal();
						} else if (reel3Symbol == Symbol.MELON) {
							bonusCount = LightId.ONEHUNDRED.ordinal();
							if (!achievementUnlocked[4] && cheatMode == 0) {
								achievementUnlocked[4] = true;
								dialogDepth = 5;
								if (soundEnabled) {
									lastSoundId = sounds[14].play();
								}
								services.unlockAchievement(4);
							}
						}

						if (bonusCount > LightId.ONEHUNDRED.ordinal()) {
							lightStates[bonusCount - 1] = true;
						}

						for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
							lightStates[i] = false;
						}

						if (bonusCount == LightId.ONEHUNDRED.ordinal()) {
							lightStates[LightId.MELONS.ordinal()] = true;
							lightStates[LightId.MELONWIN.ordinal()] = true;
						} else if (bonusCount == LightId.FIFTY.ordinal()) {
							lightStates[LightId.BELLS.ordinal()] = true;
							lightStates[LightId.BELLSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.TWENTYFIVE
								.ordinal()) {
							lightStates[LightId.GRAPES
									.ordinal()] = true;
							lightStates[LightId.GRAPESWIN
									.ordinal()] = true;
						} else if (bonusCount == LightId.FIFTEEN.ordinal()) {
							lightStates[LightId.PEARS.ordinal()] = true;
							lightStates[LightId.PEARSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.TEN.ordinal()) {
							lightStates[LightId.PLUMS.ordinal()] = true;
							lightStates[LightId.PLUMSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.EIGHT.ordinal()) {
							lightStates[LightId.ORANGES.ordinal()] = true;
							lightStates[LightId.ORANGESWIN.ordinal()] = true;
						} else if (bonusCount == LightId.FOUR.ordinal()) {
							lightStates[LightId.LEMONS.ordinal()] = true;
							lightStates[LightId.LEMONSWIN.ordinal()] = true;
						} else if (bonusCount == LightId.TWO.ordinal()) {
							lightStates[LightId.ANYPAIR.ordinal()] = true;
							lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
						}
					}

					lightStates[bonusCount] = true;

					// Lights the lamp below as well, to show the current prize.
					if (bonusCount < LightId.ONEHUNDRED.ordinal()) {
						lightStates[bonusCount + 1] = true;
					}

				}
			}

		}
			break;
		case CHERRYCHASEWAIT:
			if (blinkTimer == 0) {
				if (lightStates[LightId.HOLD1.ordinal()]) {
					lightStates[LightId.HOLD1.ordinal()] = false;
					lightStates[LightId.HOLD2.ordinal()] = false;
					lightStates[LightId.HOLD3.ordinal()] = false;

					// In the chase, bonusCount - 1 is the next prize up. It blinks together with
					// the hold lamps.
					lightStates[bonusCount - 1] = false;
				} else {
					lightStates[LightId.HOLD1.ordinal()] = true;
					lightStates[LightId.HOLD2.ordinal()] = true;
					lightStates[LightId.HOLD3.ordinal()] = true;

					lightStates[bonusCount - 1] = true;
				}
			}

			if (holdCount > 0) {
				int holdIndex = holdCount - 1;
				holdCount = 0;

				// Holding a reel that shows a cherry climbs one prize. The chase ends at the melon
				// prize or when the spins run out. Holding a reel without a cherry ends the chase
				// on the current prize.
				if (reelStrips[holdIndex][reels[holdIndex].symbolIndex] == Symbol.CHERRY) {
					if (soundEnabled) {
						lastSoundId = sounds[8].play();
					}
					bonusCount--;
					lightStates[bonusCount] = true;
					lightStates[bonusCount + 1] = false;

					if (spinCount == 0 || bonusCount == LightId.ONEHUNDRED.ordinal()) {
						state = GameState.CASHWIN;
					} else {
						state = GameState.CHERRYCHASEMOVE;
					}
				} else {
					if (soundEnabled) {
						lastSoundId = sounds[6].play();
					}
					lightStates[bonusCount] = true;
					lightStates[bonusCount + 1] = false;
					state = GameState.CASHWIN;
				}
			} else {
				offsetY += (deltaTime * 20);
				// The wait before a spin happens without a hold depends on the lamp ordinal.
				if (offsetY > (bonusCount - 26)) {
					if (soundEnabled) {
						lastSoundId = sounds[6].play();
					}
					offsetY = 0;
					if (spinCount == 0) {
						lightStates[bonusCount] = true;
						lightStates[bonusCount + 1] = false;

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

				lightStates[bonusCount - 1] = false;

				spinCount--;
				// Each chase spin moves all reels the same 4 or more steps.
				int newSpeed = y0.b_2.e(0, 16) + 4;
				for (int i = 0; i < 3; i++) {
					reels[i].advanceLimit = newSpeed;
				}
			}

			if (state == GameState.CASHWIN) {
				lightSpritesOn[0].e(0, 1760, 96, 64);
				lightSprites[0].e(0, 1824, 96, 64);
				lightSpritesOn[4].e(288, 1760, 96, 64);
				lightSprites[4].e(288, 1824, 96, 64);

				for (int i = 1; i < 4; i++) {
					HitBox button = buttons[LightId.CANCEL.ordinal() + i];
					lightSpritesOn[i] = new w0.g_2(atlas, button.x, button.y + 864, button.width, button.height);
					lightSprites[i] = new w0.g_2(atlas, button.x, button.y, button.width, button.height);
				}

				lightStates[LightId.HOLD1.ordinal()] = false;
				lightStates[LightId.HOLD2.ordinal()] = false;
				lightStates[LightId.HOLD3.ordinal()] = false;
				for (int i = LightId.MELONS.ordinal(); i < LightId.LIGHTCOUNT.ordinal(); i++) {
					lightStates[i] = false;
				}

				if (bonusCount == LightId.ONEHUNDRED.ordinal()) {
					if (!achievementUnlocked[4] && cheatMode == 0) {
						achievementUnlocked[4] = true;
						dialogDepth = 5;
						if (soundEnabled) {
							lastSoundId = sounds[14].play();
						}
						services.unlockAchievement(4);
					}
					if (!achievementUnlocked[7] && cheatMode == 0) {
						achievementUnlocked[7] = true;
						dialogDepth = 8;
						if (soundEnabled) {
							lastSoundId = sounds[14].play();
						}
						services.unlockAchievement(7);
					}
					lightStates[LightId.MELONS.ordinal()] = true;
					lightStates[LightId.MELONWIN.ordinal()] = true;
				} else if (bonusCount == LightId.FIFTY.ordinal()) {
					lightStates[LightId.BELLS.ordinal()] = true;
					lightStates[LightId.BELLSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.TWENTYFIVE.ordinal()) {
					lightStates[LightId.GRAPES.ordinal()] = true;
					lightStates[LightId.GRAPESWIN.ordinal()] = true;
				} else if (bonusCount == LightId.FIFTEEN.ordinal()) {
					lightStates[LightId.PEARS.ordinal()] = true;
					lightStates[LightId.PEARSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.TEN.ordinal()) {
					lightStates[LightId.PLUMS.ordinal()] = true;
					lightStates[LightId.PLUMSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.EIGHT.ordinal()) {
					lightStates[LightId.ORANGES.ordinal()] = true;
					lightStates[LightId.ORANGESWIN.ordinal()] = true;
				} else if (bonusCount == LightId.FOUR.ordinal()) {
					lightStates[LightId.LEMONS.ordinal()] = true;
					lightStates[LightId.LEMONSWIN.ordinal()] = true;
				} else if (bonusCount == LightId.TWO.ordinal()) {
					lightStates[LightId.ANYPAIR.ordinal()] = true;
					lightStates[LightId.ANYPAIRWIN.ordinal()] = true;
				}
			}

			break;
		case CHERRYCHASEMOVE: {
			int reelsSpinning = 0;

			// Just before the reels stop, they keep turning unless exactly one reel lands a
			// cherry. Equal reel 0 and reel 2 positions are separated by stopping reel 2 a step
			// earlier.
			if (reels[0].advanceLimit == 1) {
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
						reels[i].advanceLimit = 2;
					}

					if (reels[0].symbolIndex == reels[2].symbolIndex) {
						reels[2].advanceLimit = 1;
					}
				}
			}

			for (int i = 0; i < 3; i++) {
				if (reels[i].advanceLimit > 0) {
					reelsSpinning = reels[i].advance(screenWidth, deltaTime);
					reels[i].draw();
				}
			}

			if (reelsSpinning == 0) {
				if (soundEnabled) {
					lastSoundId = sounds[0].play();
				}
				state = GameState.CHERRYCHASEWAIT;
				offsetY = 0;
			}

		}
			break;

		case RESPINTOUR: {
			// After level 5 the tour ends with a single STOPPAWIN spin aimed at melons.
			if (bonusLevel > 5) {
				bonusLevel = 0;
				featureSpin = false;
				state = GameState.STOPPAWINMOVE;

				targetSymbol = Symbol.MELON;

				for (int i = 2; i >= 0; i--) {
					reels[i].advanceLimit = 22;
				}

				spinCount = 1;

				break;
			}

			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].advanceLimit > 0) {
					reelsSpinning = reels[i].advance(screenWidth, deltaTime);
					reels[i].draw();
				}
			}

			// During these respins, reel 1 is pushed on whenever it matches reel 0, so no cash win
			// appears before the feature.
			if (reels[1].advanceLimit == 0) {
				if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
					reels[1].advanceLimit = 2;
					reelsSpinning = 1;
				}
			}

			if (reelsSpinning == 0) {
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 3; j++) {
						heldCells[i][j] = false;
					}
				}

				for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {
					if (i < LightId.MELONS.ordinal()) {
						lightStates[i] = false;
					} else {
						lightStates[i] = true;
					}
				}

				// Tour levels 2 to 5 each hold a cherry line and arm one feature: the top row for
				// STOPPAWIN, the middle row for the chase, the bottom row for STEPPAWIN, and the
				// diagonal for WINSPINS. Level 2 also lights twelve spin lamps.
				switch (bonusLevel) {
				case 2:
					spinCount = 12;

					for (int i = 2; i >= 0; i--) {
						for (int j = 2; j >= 0; j--) {
							if (j == 0) {
								heldCells[i][j] = true;
							} else {
								heldCells[i][j] = false;
							}

							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = heldCells[i][j];
						}
					}

					lightStates[LightId.STOPPAWIN.ordinal()] = true;

					for (int i = 0; i < 12; i++) {
						lightStates[LightId.SPINS1.ordinal() + i] = true;
					}

					nudgeEnabled = false;
					bellPending = true;
					chaseEnabled = false;
					melonPending = false;
					grapePending = false;

					highlightIndex = LightId.STOPPAWIN.ordinal();
					if (soundEnabled) {
						lastSoundId = sounds[3].play();
					}

					lightSpritesOn[0].e(0, 1760, 96, 64);
					lightSprites[0].e(0, 1824, 96, 64);

					state = GameState.GAMEACTIVE;
					break;
				case 3:
					spinCount = 12;

					for (int i = 2; i >= 0; i--) {
						for (int j = 2; j >= 0; j--) {
							if (j == 1) {
								heldCells[i][j] = true;
							} else {
								heldCells[i][j] = false;
							}

							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = heldCells[i][j];
						}
					}

					lightStates[LightId.CHERRYCH.ordinal()] = true;

					for (int i = 0; i < 12; i++) {
						lightStates[LightId.SPINS1.ordinal() + i] = true;
					}

					nudgeEnabled = false;
					bellPending = false;
					chaseEnabled = true;
					melonPending = false;
					grapePending = false;

					highlightIndex = LightId.CHERRYCH.ordinal();
					if (soundEnabled) {
						lastSoundId = sounds[3].play();
					}

					lightSpritesOn[0].e(0, 1760, 96, 64);
					lightSprites[0].e(0, 1824, 96, 64);
					state = GameState.GAMEACTIVE;
					break;
				case 4:
					spinCount = 12;

					for (int i = 2; i >= 0; i--) {
						for (int j = 2; j >= 0; j--) {
							if (j == 2) {
								heldCells[i][j] = true;
							} else {
								heldCells[i][j] = false;
							}

							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = heldCells[i][j];
						}
					}

					lightStates[LightId.STEPPAWIN.ordinal()] = true;

					for (int i = 0; i < 12; i++) {
						// STEPPAWIN does not use spin lamps, so they are switched off here.
						lightStates[LightId.SPINS1.ordinal() + i] = false;
					}

					nudgeEnabled = false;
					bellPending = false;
					chaseEnabled = false;
					melonPending = true;
					grapePending = false;

					highlightIndex = LightId.STEPPAWIN.ordinal();
					if (soundEnabled) {
						lastSoundId = sounds[3].play();
					}

					lightSpritesOn[0].e(0, 1760, 96, 64);
					lightSprites[0].e(0, 1824, 96, 64);
					state = GameState.GAMEACTIVE;
					break;
				case 5:
					spinCount = 12;
					for (int i = 2; i >= 0; i--) {
						for (int j = 2; j >= 0; j--) {
							if (i == j) {
								heldCells[i][j] = true;
							} else {
								heldCells[i][j] = false;
							}

							lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = heldCells[i][j];
						}
					}

					lightStates[LightId.WINSPINS.ordinal()] = true;

					for (int i = 0; i < 12; i++) {
						lightStates[LightId.SPINS1.ordinal() + i] = true;
					}

					nudgeEnabled = false;
					bellPending = false;
					chaseEnabled = false;
					melonPending = false;
					grapePending = true;

					highlightIndex = LightId.WINSPINS.ordinal();
					if (soundEnabled) {
						lastSoundId = sounds[3].play();
					}

					lightSpritesOn[0].e(0, 1760, 96, 64);
					lightSprites[0].e(0, 1824, 96, 64);
					state = GameState.GAMEACTIVE;
					break;
				}

				// Level 0 means the tour has ended. The cherries left on screen are marked as
				// after a normal spin.
				if (bonusLevel == 0) {
					for (int i = 0; i < 3; i++) {
						int index = reels[i].symbolIndex - 1;
						if (index < 0) {
							index = 21;
						}
						Symbol symbolBeforeOnReel = reelStrips[i][index];

						if (symbolBeforeOnReel == Symbol.CHERRY) {
							heldCells[i][0] = true;
						}
						Symbol symbolOnReel = reelStrips[i][reels[i].symbolIndex];

						if (symbolOnReel == Symbol.CHERRY) {
							heldCells[i][1] = true;
						}

						index = reels[i].symbolIndex + 1;
						if (index > 21) {
							index = 0;
						}

						if (reelStrips[i][index] == Symbol.CHERRY) {
							heldCells[i][2] = true;
						}

						for (int j = 0; j < 3; j++) {
							lightStates[LightId.CHERRYTL.ordinal() + i
									* 3 + j] = heldCells[i][j];
						}
					}
				}

				lightStates[LightId.FEATHELD.ordinal()] = false;

				for (int i = 0; i < 3; i++) {
					reels[i].stopIndex = 0;
				}
			}

			break;
		}

		case RESPINNUDGE: {
			int reelsSpinning = 0;

			for (int i = 0; i < 3; i++) {
				if (reels[i].advanceLimit > 0) {
					reelsSpinning = reels[i].advance(screenWidth, deltaTime);
					reels[i].draw();
				}
			}

			if (reels[1].advanceLimit == 0) {
				if (reelStrips[0][reels[0].symbolIndex] == reelStrips[1][reels[1].symbolIndex]) {
					reels[1].advanceLimit = 2;
					reelsSpinning = 1;
				}
			}

			if (reelsSpinning == 0) {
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

		// Pending credits are paid one per blink, and a credit wakes the machine from attract
		// mode.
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

		// Coins move into the bank one per blink, with a sound on every second coin.
		if (coinsInserted > 0 && blinkTimer == 0) {
			coinsInserted--;
			bank++;

			if (premium) {
				animator.addCoin(y0.b_2.e(0, 3));
			}

			if (coinsInserted % 2 == 0) {
				if (soundEnabled) {
					lastSoundId = sounds[7].play();
				}
			}

			// Bank thresholds for achievements 0 to 3 are 100, 500, 1000 and 9999. They are
			// checked on each coin, so each fires once as the bank passes it.
			if (bank > 99) {
				if (!achievementUnlocked[0] && cheatMode == 0) {
					achievementUnlocked[0] = true;
					dialogDepth = 1;
					if (soundEnabled) {
						lastSoundId = sounds[14].play();
					}
					services.unlockAchievement(0);
				}
			}
			if (bank > 499) {
				if (!achievementUnlocked[1] && cheatMode == 0) {
					achievementUnlocked[1] = true;
					dialogDepth = 2;
					if (soundEnabled) {
						lastSoundId = sounds[14].play();
					}
					services.unlockAchievement(1);
				}
			}
			if (bank > 999) {
				if (!achievementUnlocked[2] && cheatMode == 0) {
					achievementUnlocked[2] = true;
					dialogDepth = 3;
					if (soundEnabled) {
						lastSoundId = sounds[14].play();
					}
					services.unlockAchievement(2);
				}
			}
			if (bank > 9998) {
				if (!achievementUnlocked[3] && cheatMode == 0) {
					achievementUnlocked[3] = true;
					dialogDepth = 4;
					if (soundEnabled) {
						lastSoundId = sounds[14].play();
					}
					services.unlockAchievement(3);
				}
			}
		}

		batch.b();
		batch.p(v0.b_2.e);

		batch.i();

		int labelIndex;
		if (!menuLocked) {
			for (int i = 0; i < 5; i++) {
				// bankAmount 1 or 2 swaps the currency tab icon for lineAreas 6 or 7, and sound
				// off uses lineAreas 8.
				if (i == 1 && bankAmount > 0 && bankAmount < 3) {
					batch.g(lineAreas[5 + bankAmount], 38 + i * 128, 995);
				} else {
					if (i == 2 && !soundEnabled) {
						batch.g(lineAreas[8], 38 + i * 128, 995);
					} else {
						batch.g(lineAreas[i], 38 + i * 128, 995);
					}
				}
				agency32Font.g(0.3f, 1, 1, 1f);
				if (menuLocked) {
					labelIndex = i;
				} else {
					// The fourth label is taken from index 5.
					labelIndex = i == 3 ? 5 : i;
				}
				agency32Font.c(batch, menuLabels[labelIndex], 4 + i * 128, 1000, 128, 1, true);
				if (i < 4) {
					batch.g(divider, 130 + i * 128, 960);
				}
			}
		}

		if (premium || gemShopOpen) {
			batch.g(coinBarTop, 0, 18);
			animator.draw(batch, bankAmount, deltaTime);
			batch.g(coinBarMid, 0, 82);
			batch.g(bottomEdge, 0, 0);
		}

		batch.d();

		batch.g(background, 0, 96);

		if (bankAmount == 1) {
			batch.g(hintTop, 489, 419);
			batch.g(buttonUp, 206, 116);
			batch.g(buttonUpCap, 518, 115);
		}

		if (bankAmount == 2) {
			batch.g(altHintTop, 489, 419);
			batch.g(altHintLeft, 206, 116);
			batch.g(altHintRight, 518, 115);
		}

		batch.g(reels[0].sprite, reels[0].reelY, 438);
		batch.g(reels[1].sprite, reels[1].reelY, 438);
		batch.g(reels[2].sprite, reels[2].reelY, 438);

		layoutSymbols(credits, false);
		for (int i = 0; i < 6; i++) {
			batch.g(creditDigits[i], 506 + i * 20, 704);
		}

		layoutSymbols(bank, true);
		for (int i = 0; i < 6; i++) {
			batch.g(creditDigits[i], 506 + i * 20, 860);
		}

		batch.i();

		int drawY;
		for (int i = 0; i < LightId.LIGHTCOUNT.ordinal(); i++) {
			// Hit boxes use a y-down layout, so y is flipped for drawing. Example: y 100 and
			// height 64 draw at 864 - 100 + 96 - 64 = 796.
			drawY = 864 - buttons[i].y + 96 - buttons[i].height;

			// Only CANCEL through START use the swappable button sprites. Every other lamp is
			// drawn only while lit.
			if ((i >= LightId.CANCEL.ordinal() && (i <= LightId.START
					.ordinal()))) {
				labelIndex = i - LightId.CANCEL.ordinal();

				if (lightStates[i]) {
					batch.g(lightSpritesOn[labelIndex], buttons[i].x, drawY);
				} else {
					batch.g(lightSprites[labelIndex], buttons[i].x, drawY);
				}
			} else {
				if (lightStates[i]) {
					batch.g(lampSprites[i], buttons[i].x, drawY);
				}
			}
		}

		for (int i = 0; i < 3; i++) {
			if (reels[i].settled) {
				batch.g(reelShade, reels[i].reelY - 1, 554);
				batch.g(reelShade, reels[i].reelY - 1, 438);
			}

			batch.g(reelTop, reels[i].reelY - 1, 586);
			batch.g(reelBottom, reels[i].reelY - 1, 438);
		}

		// creditCount counts down 50 per second and then holds at 2. At 2 the closing sound is
		// played below, and the count drops to 1. The count clears once the effect stops drawing.
		if (creditCount > 0) {
			if (!gamble.draw(batch, deltaTime)) {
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

		if (attractIndex == 0) {
			if (animating) {
				// The prompt's scale swings between 0.4 and 1 at half a unit per second, reversing
				// at each end.
				insertCoinPulse -= (deltaTime / 2f);
				if (insertCoinPulse < 0.4f) {
					insertCoinPulse = 0.4f;
					animating = false;
				}
			} else {
				insertCoinPulse += (deltaTime / 2f);
				if (insertCoinPulse > 0.9f) {
					insertCoinPulse = 1f;
					animating = true;
				}
			}

			batch.g(coin, 370 + (100 * insertCoinPulse), 902);
			agency64Font.b(batch, coinText, 150 + (100 * insertCoinPulse), 948);
		} else if (attractIndex < 4 && !premium) {
			if (animating) {
				insertCoinPulse -= (deltaTime / 2f);
				if (insertCoinPulse < 0.4f) {
					insertCoinPulse = 0.4f;
					animating = false;
				}
			} else {
				insertCoinPulse += (deltaTime / 2f);
				if (insertCoinPulse > 0.9f) {
					insertCoinPulse = 1f;
					animating = true;
				}
			}
		}

		if (cheatMode > 0) {
			agency32Font.g(1, 1, 1, 1f);
			agency32Font.c(batch, "Cheat Mode", 32, 944, 160, 8, true);
		}

		if (dialogDepth > 0) {
			batch.h(panel, 40, 412, 560, 268);
			agency64Font.c(batch, "New Achievement!", 60, 680, 520, 1, true);
			agency64Font.c(batch, "x", 570, 690, 20, 1, true);
			labelIndex = dialogDepth - 1;
			// Each achievement has three text rows in infoText[3], and the dialog shows the first
			// two.
			drawY = labelIndex * 3;
			batch.g(achievementIcons[labelIndex], 64, 520);
			agency32Font.g(1, 1, 1, 1f);
			agency32Font.c(batch, infoText[3][drawY], 192, 590, 430, 8, true);
			agency32Font.c(batch, infoText[3][drawY + 1], 192, 560, 430, 8, true);
			batch.g(helpButton, 490, 424);
			agency32Font.c(batch, "Please take a moment to rate", 60, 486, 408, 16, true);
			agency32Font.c(batch, "this game on the Play Store:", 60, 456, 408, 16, true);
		}

		if (helpOpen) {
			batch.h(panel, 40, 40, 560, 880);

			agency64Font.c(batch, "x", 570, 920, 20, 1, true);
			if (!menuLocked) {
				agency64Font.c(batch, "Instructions", 60, 900, 520, 1, true);
				for (int i = 0; i < 23; i++) {
					agency32Font.c(batch, infoText[5][i], 60, 800 - i * 30, 520, 1, true);
				}
			} else {
				agency64Font.c(batch, "Offline Mode", 60, 900, 520, 1, true);
				for (int i = 0; i < 23; i++) {
					agency32Font.c(batch, infoText[2][i], 60, 800 - i * 30, 520, 1, true);
				}

				batch.g(buyButton, 264, 500);
			}
		}
		if (creditsOpen) {
			batch.h(panel, 40, 40, 560, 880);
			agency64Font.c(batch, "x", 570, 920, 20, 1, true);
			agency64Font.c(batch, "Credits", 60, 900, 520, 1, true);
			for (int i = 0; i < 23; i++) {
				agency32Font.c(batch, infoText[4][i], 60, 800 - i * 30, 520, 1, true);
			}
		}
		if (achievementsOpen) {
			batch.h(panel, 40, 40, 560, 880);
			agency64Font.c(batch, "x", 570, 920, 20, 1, true);
			agency64Font.c(batch, "Achievements", 60, 900, 520, 1, true);

			for (int i = 0; i < 23; i++) {
				// The list shows three rows per achievement, with the icon on the first row.
				// Locked entries use icon 8 and faded text.
				drawY = i / 3;
				if (achievementUnlocked[drawY]) {
					if (i % 3 == 0) {
						batch.g(achievementIcons[drawY], 64, 732 - i * 30);
					}
					agency32Font.g(1, 1, 1, 1f);
				} else {
					if (i % 3 == 0) {
						batch.g(achievementIcons[8], 64, 732 - i * 30);
					}
					agency32Font.g(1, 1, 1, 0.2f);
				}
				agency32Font.c(batch, infoText[3][i], 192, 800 - i * 30, 430, 8, true);
			}

			agency32Font.g(1, 1, 1, 1f);
		}

		if (gemShopOpen) {
			batch.g(closeButton, 38, 110);
			if (premium) {
				batch.g(currencyButton, 38, 584);
			} else {
				batch.g(shopHeaderOff, 38, 584);
				batch.g(bottomStrip, 38, 142);
			}

			if (!premium) {
				if (blinkTimer == 0) {
					animator.addCoin(y0.b_2.e(0, 3));
				}
			}

			buyFont.c(batch, services.getPrice("net.weltelix.cherrychaser.buy10gems"), 88, 530, 135, 1, false);
			buyFont.c(batch, services.getPrice("net.weltelix.cherrychaser.buy100gems"), 88, 415, 135, 1, false);
			buyFont.c(batch, services.getPrice("net.weltelix.cherrychaser.buy500gems"), 88, 285, 135, 1, false);

			if (adTimer > 0) {
				// Three bubbles appear one by one within each 200-unit cycle of adTimer.
				if (adTimer % 200 > 20) {
					batch.h(bubbleSmall, 300, 720, 40, 40);
				}
				if (adTimer % 200 > 85) {
					batch.h(bubbleMedium, 310, 740, 50, 40);
				}
				if (adTimer % 200 > 150) {
					batch.h(bubbleLarge, 340, 760, 60, 40);
				}
				batch.h(bubbleCloud, 300, 780, 200, 150);
			}

		}

		if (bonusOpen) {
			batch.e(boostSheet, 38, 110);

			layoutSymbols(cherryCount, false);
			for (int i = 2; i < 6; i++) {
				batch.g(creditDigits[i], 308 + i * 20, 790);
			}

			if (!(state == GameState.GAMEACTIVE || state == GameState.PASSIVE) || nudgeEnabled || bellPending
					|| chaseEnabled || melonPending || grapePending) {
				batch.h(reelShade, 79, 231, 470, 87);
				batch.h(reelShade, 79, 341, 470, 87);
				batch.h(reelShade, 79, 451, 470, 87);
				batch.h(reelShade, 79, 561, 470, 87);
				batch.h(reelShade, 79, 671, 470, 87);
			}

			if (cherryCount < 100) {
				batch.h(reelShade, 79, 231, 470, 87);
			}
			if (cherryCount < 25) {
				batch.h(reelShade, 79, 341, 470, 87);
			}
			if (cherryCount < 10) {
				batch.h(reelShade, 79, 451, 470, 87);
			}
			if (cherryCount < 5) {
				batch.h(reelShade, 79, 561, 470, 87);
			}
			if (cherryCount == 0) {
				batch.h(reelShade, 79, 671, 470, 87);
			}

			if (blinkTimer == 0) {
				animator.addCoin(y0.b_2.e(0, 3));
			}
		}

		if (streakOpen) {
			batch.g(dailyHeader, 38, 360);
			if (streakDays == 1) {
				batch.g(dailyMarks[0], 130, 578);
			} else if (streakDays > 1) {
				batch.g(dailyMarks[streakDays - 1], 130, 580);
				batch.g(dailyMarks[4], 308, 580);
			} else {
				// With no streak days, render returns here, and nothing below is drawn or ended
				// for this frame.
				return;
			}

			for (int i = streakDays - 1; i >= 0; i--) {
				// Streak frames wrap every 25, offset by lastSaveMinutes.
				batch.g(streakFrames[((int)lastSaveMinutes + i) % 25], 350 + (i * 40), 536);
			}

			layoutSymbols(cherryCount, false);
			for (int i = 2; i < 6; i++) {
				batch.g(creditDigits[i], 316 + i * 20, 484);
			}
		}

		if (rewardOpen) {
			batch.e(rewardSheet, 38, 360);

			layoutSymbols(cherryCount, false);
			for (int i = 2; i < 6; i++) {
				batch.g(creditDigits[i], 316 + i * 20, 484);
			}
		}

		if (adPanelOpen) {
			batch.e(idleSheet, 38, 360);

			if (dragOffset > 30 && !premium) {
				// Seconds left until the 36-second mark, never below zero. Example: at 31.5
				// seconds it shows 4.
				int msg = (int)(36 - dragOffset);
				if (msg < 0) {
					msg = 0;
				}
				agency64Font.c(batch, "Advert will play\nin " + msg + " seconds", 70, 600, 500,
						1, true);
			} else {
				agency64Font.c(batch, "Are you still here?", 70, 600, 500, 1, true);
			}
		}

		batch.o(1, 1, 1, 1f);
		// scrolling text screens for the first two cheat codes
		if (cheatCodeStep > 0 && cheatCodeStep < 3) {
			batch.h(panel, 40, 40, 560, 880);
			popupTimer = (int) (popupTimer + deltaTime * 100);
			if (popupTimer > 32) {
				if (nudgeTicks < 20) {
					payTable[nudgeTicks] = 100;
					nudgeTicks++;
				}

				popupTimer = 0;
			}

			drawY = cheatCodeStep - 1;
			for (int i = 0; i < nudgeTicks; i++) {
				if (payTable[i] < 100 || payTable[i] > 896) {
					payTable[i] = 0;
				} else {
					agency32Font.c(batch, infoText[drawY][i], 60, payTable[i], 520, 1, true);
					payTable[i] = (int) (payTable[i] + deltaTime * 100);
				}
			}
			if (payTable[19] > 896) {
				cheatCodeStep = 0;
				nudgeTicks = 0;
				payTable[19] = 0;
				helpOpen = false;
				creditsOpen = false;
				achievementsOpen = false;
				gemShopOpen = false;
				bonusOpen = false;
				streakOpen = false;
				rewardOpen = false;
				adPanelOpen = false;
			}
		}

		batch.j();

		if (creditCount > 1) {
			if (creditCount == 2) {
				gamble.update(musicEnabled, soundEnabled, sounds[19],
						1, deltaTime);
				creditCount = 1;
			} else {
				gamble.update(musicEnabled, soundEnabled, sounds[1],
						creditCount, deltaTime);
			}
		}

		// Cheat codes take effect after drawing, so the frame that completes a code still shows
		// the old state. Code 8 forces a melon STOPPAWIN spin.
		if (cheatCodeStep == 8) {
			state = GameState.STOPPAWINMOVE;

			targetSymbol = Symbol.MELON;

			for (int i = 2; i >= 0; i--) {
				reels[i].advanceLimit = 22;
			}

			spinCount = 1;
			cheatCodeStep = 0;
		}

		if (cheatCodeStep == 7) {
			credits = 9999;
			cheatCodeStep = 0;
		}

		if (cheatCodeStep == 6) {
			for (int i = 2; i >= 0; i--) {
				for (int j = 2; j >= 0; j--) {
					heldCells[i][j] = true;

					lightStates[LightId.CHERRYTL.ordinal() + i * 3 + j] = heldCells[i][j];
				}
			}

			nudgeEnabled = true;
			bellPending = true;
			chaseEnabled = true;
			melonPending = true;
			grapePending = true;

			highlightIndex = LightId.NUDGEWIN.ordinal();
			if (soundEnabled) {
				lastSoundId = sounds[3].play();
			}

			lightSpritesOn[0].e(0, 1760, 96, 64);
			lightSprites[0].e(0, 1824, 96, 64);

			cheatCodeStep = 0;
		}

		if (cheatCodeStep == 5) {
			coinsInserted = 500;
			cheatCodeStep = 0;
		}

		if (cheatCodeStep == 4) {
			creditCount = 500;
			gamble.start(effectFrames[1], effectFrames[0]);
			// A larger screenWidth is passed to every spin's advance call.
			screenWidth = 5000;
			cheatCodeStep = 0;
		}

		if (cheatCodeStep == 3) {
			creditCount = 500;
			gamble.start(effectFrames[2], effectFrames[0]);
			cheatCodeStep = 0;
		}
	}
}
