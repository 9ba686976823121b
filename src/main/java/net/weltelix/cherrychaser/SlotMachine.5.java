package net.weltelix.cherrychaser;

import audio.Sound;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import drawing.Panel;
import drawing.Sprite;
import graphics.SpriteSheet;
import platform.GameServices;

public class SlotMachine implements com.badlogic.gdx.d_2, InputProcessor {
	
	
	public static GameServices services;
	
	
	SpriteSheet atlas;
	
	
	float scaleX, scaleY;
	Panel infoPanel;
	Panel buyFont;
	HitBox[] buttons;
	Sprite[] lightSpritesOn;
	Sprite[] bottomSprites;
	Sound[] sounds = new Sound[20];
	long lastSoundId;
	SpriteSheet lightsTexture;
	SpriteSheet boostSheet;
	SpriteSheet noshrink;
	int bet;
	boolean[] lightStates;
	int cherryCount;
	boolean nudgeEnabled, bellPending, chaseEnabled, melonPending, grapePending;
	public float adTimer = 0;
	public int adCount = 0;
	
	enum GameState {
		PASSIVE,
		GAMEACTIVE,
		SPINNING,
		CASHWIN,
		NUDGESELECT,
		NUDGEWAIT,
		NUDGEMOVE,
		WINSPINSELECT,
		WINSPINWAIT,
		WINSPINMOVE,
		STEPPASELECT,
		STEPPAMOVE,
		STOPPAWINWAIT,
		STOPPAWINMOVE,
		CHERRYCHASEWAIT,
		CHERRYCHASEMOVE,
		COPYRIGHT,
		SUSPENDED,
		RESPINTOUR,
		RESPINNUDGE
	}
	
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
	
	
	enum Symbol { CHERRY, LEMON, ORANGE, PLUM, PEAR, GRAPES, BELL, MELON }
	private class Reel {
		private int drawX;
		private int offset = 0;
		public int symbolIndex = 0;
		public int stopIndex = 0;
		public int stepsLeft = 0;
		public boolean settled = true;
		public int reelY;
		public Sprite sprite;
		
		Reel(int position) {
			drawX = 640;
			// Reels sit 98 pixels apart vertically, starting at 178. Only the middle reel,
			// position 1, takes its strip from the column 82 pixels to the right.
			reelY = 178 + position * 98;
			if (position == 1) {
				final int middleOffset = 82;
				drawX = drawX + middleOffset;
				sprite = new Sprite(atlas, drawX, 0, 82, 230);
			} else {
				sprite = new Sprite(atlas, drawX, 0, 82, 230);
			}
		}
		
		/**
		 * Moves the reel by deltaTime scaled by sign and returns 1 while steps remain, 0 once
		 * stepsLeft is 0. Positive stepsLeft scrolls one way, negative the other; each 82-pixel
		 * crossing consumes one step. Example: offset 70 plus 20 gives 90, which wraps to 8 and
		 * counts one step.
		 */
		public int advance(int sign, float deltaTime) {
			int left = stepsLeft;
			if (left > 0) {
				offset = (int) (offset + sign * deltaTime);
				if (offset >= 82) {
					offset = offset - 82;
					// The strip has 22 symbols, indices 0 to 21, so the index wraps at both ends.
					symbolIndex = symbolIndex - 1;
					stepsLeft = left - 1;
					if (symbolIndex < 0) {
						symbolIndex = 21;
					}
					// On the last step the offset snaps to 0 so the reel rests exactly on a
					// symbol, then the stop click plays.
					if (stepsLeft < 1) {
						offset = 0;
						if (soundEnabled) lastSoundId = sounds[0].play();
						// Vibration is gated by musicEnabled, not by a separate flag.
						if (musicEnabled) Gdx.input.vibrate(50);
					}
				}
			} else if (left < 0) {
				offset = (int) (offset - sign * deltaTime);
				// Going the negative way, a step only counts once the offset is below -82, not at
				// -82 itself.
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
		
		
		public void draw() {
			int index = symbolIndex;
			// With a negative offset on symbol 21, index is set to -1 so the region starts at y =
			// 82 - offset - 82, one symbol above the top of the strip.
			final boolean wrap = (offset < 0 && symbolIndex == 21);
			if (wrap) {
				index = -1;
			}
			// Each symbol is 82 pixels tall and the window shows 230 pixels, a little under three
			// symbols.
			sprite.setRegion(drawX, 82 - offset + index * 82, 82, 230);
		}
	} // Reel
	
	Reel[] reels;
	
	final Symbol[][] reelStrips;
	
	
	boolean cherryGrid[][] = new boolean[3][3];
	
	boolean bonusPressed = false;
	boolean startPressed = false;
	boolean cancelPressed = false;
	int frameCounter = 0;
	int cheatCode = 0;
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
	public boolean confirmShown =false;
	public boolean adPanelOpen = false;
	int dialogDepth = 0;
	GameState state;
	int spinCount;
	boolean autoNudge = false;
	boolean autoSpin;
	int bonusLevel = 0;
	int attractIndex = 0;
	float insertCoinPulse = 1;
	boolean animating = true;
	CharSequence buyPremiumText = "Buy premium to show coin tray";
	int highlightIndex;
	
	
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		// Touches arrive in screen pixels; dividing by the scale maps them to the layout
		// coordinates that every HitBox below uses.
		x = (int)(x/scaleX);
		y = (int)(y/scaleY);
		int i;
		// Any touch resets cheatCode, so a code sequence has to be entered without other taps in
		// between.
		cheatCode = 0;
		boolean toggle = false;
		if (dialogDepth > 0) {
			if (new HitBox(490, 424, 96, 64).contains(x, y, 4)) {
				Gdx.net.openURI("https://play.google.com/store/apps/details?id=net.weltelix.cherrychaser");
			}
			
		}
		if (bonusOpen) {
			if (new HitBox(86, 750, 132, 73).contains(x, y, 4)) {
				bonusOpen = false;
			}
			if (new HitBox(268, 750, 270, 73).contains(x, y, 4)){
				bonusOpen = false;
				gemShopOpen = true;
				services.onGemShopOpened();
			}
			if (state == GameState.GAMEACTIVE || state == GameState.PASSIVE) {
				// Bonuses can only be bought while no feature is pending, so two feature sets
				// never stack.
				if (!nudgeEnabled && !bellPending && !chaseEnabled && !melonPending && !grapePending) {
					
					if (new HitBox(60, 190, 520, 110).contains(x, y, 4)) {
						// The cost checks below use "greater than cost minus one": more than 4 for
						// 5 cherries, more than 9 for 10, more than 24 for 25, more than 99 for
						// 100. The count can therefore never go negative.
						if (cherryCount > 0) {
							cherryCount = cherryCount - 1;
							bet = bet + 10;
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
										// Cherry lights are laid out column-major: CHERRYTL +
										// column*3 + row. For example, column 1, row 2 gives
										// CHERRYTL + 5, which is CHERRYBC.
										lightStates[LightId.CHERRYTL.ordinal() + x1 * 3
												+ y1] = cherryGrid[x1][y1];
									}
									// Marking each reel as unsettled makes it redraw and rejoin
									// the game.
									reels[x1].settled = false;
								}
								
								state = GameState.GAMEACTIVE;
							}
							services.onBonusBought(1, 0);
						}
					}
					
					if (new HitBox(60, 300, 520, 110).contains(x, y, 4)) {
						if (cherryCount > 4) {
							// switch off all lights before the fruit table, keep the table lit
							for (i = 0; (i < LightId.LIGHTCOUNT.ordinal()); i++) {
								if (i < LightId.MELONS.ordinal()) {
									lightStates[i] = false;
								} else {
									lightStates[i] = true;
								}
							}
							cherryCount = cherryCount - 5;
							spinCount = 5;
							for (int x1 = 2; x1 >= 0; x1--) {
								for (int y1 = 2; y1 >= 0; y1--) {
									// The condition x1 == 2 - y1 lights the anti-diagonal: (2,0),
									// (1,1), (0,2).
									if (x1 == 2 - y1) {
										cherryGrid[x1][y1] = true;
									} else {
										cherryGrid[x1][y1] = false;
									}
									lightStates[LightId.CHERRYTL.ordinal() + x1 * 3 + y1] = cherryGrid[x1][y1];
								}
								reels[x1].settled = false;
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
								// cancelPressed is held true here. touchUp keeps it true while the
								// state is RESPINNUDGE.
								cancelPressed = true;
								state = GameState.RESPINNUDGE;
							} else {
								cancelPressed = true;
								// Clears the light one past the five lit spin lamps, SPINS6.
								lightStates[LightId.SPINS1.ordinal() + spinCount] = false;
								state = GameState.NUDGESELECT;
							}
							
							bonusOpen = false;
							services.onBonusBought(2, 0);
						}
					}
					
					if (new HitBox(60, 410, 520, 110).contains(x, y, 4)) {
						if (cherryCount > 9) {
							// switch off all lights before the fruit table, keep the table lit
							for (i = 0; (i < LightId.LIGHTCOUNT.ordinal()); i++) {
								if (i < LightId.MELONS.ordinal()) {
									lightStates[i] = false;
								} else {
									lightStates[i] = true;
								}
							}
							cherryCount = cherryCount - 10;
							autoNudge = true;
							for (int x1 = 2; x1 >= 0; x1--) {
								for (int y1 = 2; y1 >= 0; y1--) {
									cherryGrid[x1][y1] = true;
									lightStates[LightId.CHERRYTL.ordinal() + x1 * 3 + y1] = cherryGrid[x1][y1];
								}
								reels[x1].settled = false;
							}
							
							nudgeEnabled = true;
							bellPending = true;
							chaseEnabled = true;
							melonPending = true;
							grapePending = true;
							highlightIndex = LightId.NUDGEWIN.ordinal();
							lightSpritesOn[0].setRegion(0, 1760, 96, 64);
							bottomSprites[0].setRegion(0, 1824, 96, 64);
							if (soundEnabled) {
								lastSoundId = sounds[3].play();
							}
							lightSpritesOn[0].setRegion(0, 1760, 96, 64);
							bottomSprites[0].setRegion(0, 1824, 96, 64);
							
							bonusOpen = false;
							state = GameState.GAMEACTIVE;
							services.onBonusBought(3, 0);
						}
					}
					
					if (new HitBox(60, 520, 520, 110).contains(x, y, 4)) {
						if (cherryCount > 24) {
							// switch off all lights before the fruit table, keep the table lit
							for (i = 0; (i < LightId.LIGHTCOUNT.ordinal()); i++) {
								if (i < LightId.MELONS.ordinal()) {
									lightStates[i] = false;
								} else {
									lightStates[i] = true;
								}
							}
							cherryCount = cherryCount - 25;
							autoNudge = true;
							for (int x1 = 2; x1 >= 0; x1--) {
								for (int y1 = 2; y1 >= 0; y1--) {
									// The condition x1 == y1 lights the main diagonal.
									if (x1 == y1) {
										cherryGrid[x1][y1] = true;
									} else {
										cherryGrid[x1][y1] = false;
									}
									lightStates[LightId.CHERRYTL.ordinal() + x1 * 3 + y1] = cherryGrid[x1][y1];
								}
								reels[x1].settled = false;
							}
							
							lightStates[LightId.WINSPINS.ordinal()] = true;
							spinCount = 12;
							// All 12 spin lamps, SPINS1 to SPINS12, are lit to match spinCount.
							for (i = 0; (i < 12); i++) {
								lightStates[LightId.SPINS1.ordinal() + i] = true;
							}
							cancelPressed = true;
							state = GameState.WINSPINSELECT;
							bonusOpen = false;
							services.onBonusBought(4, 0);
						}
					}
					
					if (new HitBox(60, 630, 520, 110).contains(x, y, 4)) {
						if (cherryCount > 99) {
							// switch off all lights before the fruit table, keep the table lit
							for (i = 0; (i < LightId.LIGHTCOUNT.ordinal()); i++) {
								if (i < LightId.MELONS.ordinal()) {
									lightStates[i] = false;
								} else {
									lightStates[i] = true;
								}
							}
							cherryCount = cherryCount - 100;
							autoNudge = true;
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
								reels[x1].settled = false;
							}
							lightStates[LightId.NUDGEWIN.ordinal()] = true;
							for (i = 0; (i < 12); i++) {
								lightStates[LightId.SPINS1.ordinal() + i] = true;
							}
							nudgeEnabled = true;
							bellPending = false;
							chaseEnabled = false;
							melonPending = false;
							grapePending = false;
							highlightIndex = LightId.NUDGEWIN.ordinal();
							if (soundEnabled) {
								lastSoundId = sounds[3].play();
							}
							lightSpritesOn[0].setRegion(0, 1760, 96, 64);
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
			if (new HitBox(60, 150, 520, 110).contains(x, y, 4)) {
				// A new ad starts only when adTimer is 0. Closing the shop or making a purchase
				// resets it, which allows another ad.
				if (adTimer == 0) {
					adCount = 0;
					adTimer = 1;
					services.startAd();
				}
			}
			if (new HitBox(60, 400, 520, 110).contains(x, y, 4)) {
				adTimer = 0;
				services.purchase("net.weltelix.cherrychaser.buy10gems");
				
			}
			if (new HitBox(60, 510, 520, 110).contains(x, y, 4)) {
				adTimer = 0;
				services.purchase("net.weltelix.cherrychaser.buy100gems");
				
			}
			if (new HitBox(60, 620, 520, 110).contains(x, y, 4)) {
				adTimer = 0;
				services.purchase("net.weltelix.cherrychaser.buy500gems");
			}
			return true;
		}
		
		// Each open overlay consumes the touch and returns early. The order of these checks
		// decides which overlay takes priority.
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
				dragOffset = 0;
			}
			
			
			
			return true;
		}
		
		if (easterEggFound) {
			if (new HitBox(205, 370, 234, 62).contains(x, y, 4)) {
				services.onAboutPressed();
			}
		}
		if (helpOpen || easterEggFound || achievementsOpen) {
			// The shared close box shuts help, about and achievements together.
			if (new HitBox(540, 20, 80, 80).contains(x, y, 4)) {
				easterEggFound = false;
				helpOpen = false;
				achievementsOpen = false;
			}
			return true;
		}
		{
			if (buttons[LightId.COINSLOT.ordinal()].contains(x, y, 4)) {
				bonusPressed = true;
				toggle = true;
			}
			if (buttons[LightId.START.ordinal()].contains(x, y, 4)) {
				startPressed = true;
				toggle = true;
			}
			if (buttons[LightId.CANCEL.ordinal()].contains(x, y, 4)) {
				cancelPressed = true;
				toggle = true;
			}
			if (buttons[LightId.HOLD1.ordinal()].contains(x, y, 4)) {
				// The hold buttons record which reel, 1 to 3, is pressed. touchUp clears it back
				// to 0.
				frameCounter = 1;
				toggle = true;
			}
			if (buttons[LightId.HOLD2.ordinal()].contains(x, y, 4)) {
				frameCounter = 2;
				toggle = true;
			}
			if (buttons[LightId.HOLD3.ordinal()].contains(x, y, 4)) {
				frameCounter = 3;
				toggle = true;
			}
			
			
			
			if (new HitBox(640 - 100, 260, 80, 80).contains(x, y, 4)) {
				toggle = true;
			}
			
			
			
			
			// Taps above the layout top (y below -24) hit the menu bar. It is split into 128-pixel
			// columns: achievements, bank or shop, sound, about, and help from 512 onward.
			if (!menuLocked && y < -24) {
				if (x < 128) {
					achievementsOpen = !achievementsOpen;
					easterEggFound = false;
					helpOpen = false;
				} else if (x < 256) {
					if (premium) {
						bankAmount ++;
						// The bank amount cycles 1, 2, 3, then back to 1.
						if (bankAmount > 3) {
							bankAmount = 1;
						}
						((SlotMachine)this).layoutLights();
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
			
			// Pressing any machine button dismisses the dialog level.
			if (toggle) {
				dialogDepth = 0;
			}
			
			return true;
		}
		
	}
	
	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		return false;
	}
	
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		// Only y is rescaled, because x is not used here.
		y = (int)(y/scaleY);
		bonusPressed = false;
		startPressed = false;
		// Cancel stays latched through a nudge respin so the forced reel run is not interrupted.
		if (state != GameState.RESPINNUDGE) {
			cancelPressed = false;
		}
		frameCounter = 0;
		if (attractIndex > 0 && attractIndex < 4) {
			// A release on the strip 40 to 104 pixels above the 1024 bottom opens the gem shop,
			// but only during attract screens 1 to 3.
			if (y < 1024-40 && y > 1024-104) {
				gemShopOpen = true;
				services.onGemShopOpened();
			}
		}
		dragOffset = 0;
		return true;
	}
	
	
	
	public class HitBox {
		int x, y, width, height;
		HitBox(int ax, int ay, int awidth, int aheight) {
			x = ax;
			y = ay;
			width = awidth;
			height = aheight;
		}
		public boolean contains(int dmx, int dmy, int dmr) {
			if (dmx >= x - dmr && dmx <= x + width + dmr) {
				// The margin is dmr on every side except the bottom, which gets three times as
				// much. This tolerates finger touches that land low.
				if (dmy >= y - dmr && dmy <= y + height + dmr * 3) {
					return true;
				}
			}
			return false;
		}
	}
}
