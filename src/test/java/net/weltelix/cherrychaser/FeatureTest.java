/*
 * Drives each bonus feature of SlotMachine from fixed reel positions. Each test arms one pending
 * feature, collects it with CANCEL while its lamp is highlighted, then renders frames or presses
 * buttons until the state the feature should reach, checking spin counts, prize lamps and amounts
 * paid. The tour test plays a bought bonus tour to its end, with one fixed action per state, and
 * records which feature each level arms. The shop test goes down the five bonus prices, checking
 * gem counts and the services log.
 */
package net.weltelix.cherrychaser;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import net.weltelix.cherrychaser.SlotMachine.GameState;
import net.weltelix.cherrychaser.SlotMachine.LightId;
import net.weltelix.cherrychaser.SlotMachine.Symbol;

public class FeatureTest extends Harness
{
	/**
	 * Renders two frames before closing the first-start gems panel, then clears all five pending
	 * flags so each test starts with nothing armed.
	 */
	@Before
	public void ready()
	{
		frames(2);
		closePanel();
		arm(null);
	}

	/** Leaves only this feature pending, or none for null. */
	void arm(LightId feature)
	{
		// Every flag is assigned, not just set, so one call arms one feature and disarms the other
		// four; with null all five end false.
		game.nudgePending = feature == LightId.NUDGEWIN;
		game.stoppaWinPending = feature == LightId.STOPPAWIN;
		game.chasePending = feature == LightId.CHERRYCH;
		game.steppaWinPending = feature == LightId.STEPPAWIN;
		game.winSpinsPending = feature == LightId.WINSPINS;
	}

	/** Collects the feature with CANCEL while it is highlighted, on fixed spin counts. */
	void collect(LightId feature, int first, int second, int third)
	{
		// Ten credits and a running bonus are set before the press, and highlightIndex is pointed
		// at the feature's lamp so CANCEL takes that feature and not whatever the game had
		// highlighted.
		game.credits = 10;
		game.bonusRunning = true;
		setReels(first, second, third);
		arm(feature);
		game.highlightIndex = feature.ordinal();
		press(LightId.CANCEL);
	}

	/** Presses CANCEL until the lamp gamble of this state stops. */
	void endGamble(GameState gamble)
	{
		// Capped at 30 presses, so a gamble that never ends fails the later assertions instead of
		// hanging the test.
		for (int i = 0; i < 30 && game.state == gamble; i++)
			press(LightId.CANCEL);
	}

	LightId hold(int reel)
	{
		// Assumes HOLD1 to HOLD3 are consecutive in LightId, so reel 0, 1 or 2 maps to HOLD1 plus
		// that offset.
		return LightId.values()[LightId.HOLD1.ordinal() + reel];
	}

	int cherryReel()
	{
		// Returns the leftmost reel showing a cherry on the pay line, or -1 when none does.
		for (int i = 0; i < 3; i++)
			if (onLine(i) == Symbol.CHERRY)
				return i;
		return -1;
	}

	boolean shaded(int i)
	{
		return reel(i, "shaded") == 1;
	}

	void buy(int bonus)
	{
		// Bonus buttons lie 110 units apart: bonus 1 is tapped at (320, 245) and bonus 5 at (320,
		// 685).
		tap(320, 135 + 110 * bonus);
	}

	void assertCashWin(Symbol symbol, LightId prize)
	{
		assertEquals(GameState.CASHWIN, game.state);
		for (int i = 0; i < 3; i++)
			assertEquals("reel " + i, symbol, onLine(i));
		assertEquals(prize.ordinal(), game.prizeLamp);
	}

	@Test
	public void nudgesLineUpTheBestReachableWin()
	{
		// orange, plum, lemon: the nearest bells are one up, one down and two up
		collect(LightId.NUDGEWIN, 13, 13, 14);
		endGamble(GameState.NUDGESELECT);
		// spinCount holds the nudges the gamble ended with.
		int nudges = game.spinCount;
		assertTrue(nudges >= 5);
		until(GameState.CASHWIN, 3000);
		assertCashWin(Symbol.BELL, LightId.FIFTY);
		// The bells need 1 + 1 + 2 = 4 nudges, and exactly those four are spent; the rest stay on
		// spinCount.
		assertEquals(nudges - 4, game.spinCount);
	}

	@Test
	public void stoppaWinStopsOnTheTargetAndCancelTakesTheWin()
	{
		collect(LightId.STOPPAWIN, 13, 15, 14);
		// the press rolled the target; a known one fixes the path
		game.targetSymbol = Symbol.PEAR;
		until(GameState.STOPPAWINWAIT, 1000);
		// From positions 13, 15, 14 with a pear target, spinCount reads 7 when the wait state is
		// reached.
		assertEquals(7, game.spinCount);
		press(LightId.CANCEL);
		assertCashWin(Symbol.PEAR, LightId.FIFTEEN);
	}

	@Test
	public void steppaWinStepsTheOtherReelsToThePickedOne()
	{
		// orange, bell, lemon: the third reel reaches a bell in two steps, the first in four
		collect(LightId.STEPPAWIN, 16, 14, 14);
		// wait for the light to pass to the middle reel
		for (int i = 0; i < 100 && !(shaded(0) && !shaded(1)); i++)
			frames(1);
		press(LightId.CANCEL);
		assertEquals(1, game.spinCount);
		until(GameState.CASHWIN, 2000);
		// The middle reel already shows a bell, and the other two step to theirs, so the line pays
		// the fifty lamp.
		assertCashWin(Symbol.BELL, LightId.FIFTY);
	}

	@Test
	public void winSpinsPayEachSpinUntilTheyRunOut()
	{
		collect(LightId.WINSPINS, 13, 15, 14);
		endGamble(GameState.WINSPINSELECT);
		assertTrue(game.spinCount >= 5);
		// Bank and pendingPayout are summed because pending coins move into the bank a few frames
		// at a time, so either one alone would drift.
		int paid = game.bank + game.pendingPayout;
		for (int left = game.spinCount; left > 0; left--)
		{
			// Each win spin is steered to oranges, which the loop expects to add 8 to the summed
			// total.
			game.targetSymbol = Symbol.ORANGE;
			until(GameState.WINSPINWAIT, 1000);
			assertEquals(left - 1, game.spinCount);
			assertEquals(paid += 8, game.bank + game.pendingPayout);
			// Waits for the next spin's move state; once the last spin is spent, the game is
			// expected back in GAMEACTIVE with the bonus over.
			until(GameState.WINSPINMOVE, 100);
		}
		assertEquals(GameState.GAMEACTIVE, game.state);
		assertFalse(game.bonusRunning);
	}

	@Test
	public void chaseClimbsOnTheCherryReelAndCashesOnAnyOther()
	{
		collect(LightId.CHERRYCH, 13, 15, 14);
		// Collecting the chase starts the prize on the TWO lamp.
		assertEquals(LightId.TWO.ordinal(), game.prizeLamp);
		until(GameState.CHERRYCHASEWAIT, 1000);
		// Holding the cherry reel climbs one lamp, TWO to FOUR, and the chase moves on.
		press(hold(cherryReel()));
		assertEquals(LightId.FOUR.ordinal(), game.prizeLamp);
		assertEquals(GameState.CHERRYCHASEMOVE, game.state);
		until(GameState.CHERRYCHASEWAIT, 1000);
		// Any reel but the cherry one cashes the current prize. (cherryReel() + 1) % 3 picks the
		// next reel round, so reel 2 wraps to 0.
		press(hold((cherryReel() + 1) % 3));
		assertEquals(GameState.CASHWIN, game.state);
		assertEquals(LightId.FOUR.ordinal(), game.prizeLamp);
	}

	@Test
	public void chaseMovesTheThirdReelOnRoundTheEndOfItsStrip()
	{
		collect(LightId.CHERRYCH, 1, 15, 21);
		assertEquals(GameState.CHERRYCHASEMOVE, game.state);
		// Reel 2 starts at strip index 21 and is expected at 0 right after the collect, having
		// wrapped past the end of its strip.
		assertEquals(0, reel(2, "symbolIndex"));
	}

	/**
	 * Bank plus pending payout taken on entering the stoppa move after the last level, and -1
	 * until then.
	 */
	int paid;

	/** Buys a bonus tour on these reels and plays it out; the features armed, with their levels. */
	List<String> tour(int first, int second, int third)
	{
		setReels(first, second, third);
		// A hundred gems and an open bonus panel let bonus 5, the tour, be bought, which starts at
		// level 1.
		game.gemCount = 100;
		game.bonusOpen = true;
		buy(5);
		assertEquals(1, game.bonusLevel);
		List<String> armed = new ArrayList<>();
		paid = -1;
		// Runs until every level is done and the game is back in GAMEACTIVE, capped at 40000
		// iterations.
		for (int i = 0; i < 40000 && (game.bonusLevel > 0 || game.state != GameState.GAMEACTIVE); i++)
		{
			GameState state = game.state;
			if (state == GameState.STOPPAWINMOVE && game.bonusLevel == 0 && paid < 0)
				paid = game.bank + game.pendingPayout;
			// One action per iteration: close an advert panel, hold the cherry reel in a chase,
			// record and collect what GAMEACTIVE highlights, CANCEL a cash win, a steppa pick or a
			// stoppa wait, or else render one frame.
			if (game.adPanelOpen)
				tap(320, 536);
			else if (state == GameState.CHERRYCHASEWAIT)
				press(hold(cherryReel()));
			else if (state == GameState.GAMEACTIVE)
			{
				// Entries read like "1 NUDGEWIN": the bonus level, then the highlighted lamp.
				armed.add(game.bonusLevel + " " + LightId.values()[game.highlightIndex]);
				press(LightId.CANCEL);
			}
			else if (state == GameState.CASHWIN || state == GameState.STEPPASELECT || state == GameState.STOPPAWINWAIT)
				press(LightId.CANCEL);
			else
				frames(1);
		}
		return armed;
	}

	@Test
	public void bonusTourArmsEachFeatureInTurnAndEndsOnTheMelonJackpot()
	{
		List<String> levels = Arrays.asList("1 NUDGEWIN", "2 STOPPAWIN", "3 CHERRYCH", "4 STEPPAWIN", "5 WINSPINS");
		assertEquals(levels, tour(13, 15, 14));
		assertEquals(GameState.GAMEACTIVE, game.state);
		assertEquals(0, game.bonusLevel);
		// The closing melon jackpot adds 100 to the total taken as its stoppa move began.
		assertEquals(paid + 100, game.bank + game.pendingPayout);
		// nudges that line up a win with the last of the twelve
		assertEquals(levels, tour(0, 0, 7));
	}

	@Test
	public void shopSellsEachBonusForItsGemsWhenNothingIsPending()
	{
		// Gem prices of bonuses 1 to 5, at index n - 1.
		int[] cost = { 1, 5, 10, 25, 100 };
		int credits = game.credits;
		setReels(13, 15, 14);
		for (int n = 5; n > 0; n--)
		{
			game.state = GameState.GAMEACTIVE;
			arm(null);
			game.bonusOpen = true;
			// One gem short, the buy is refused and no gems are taken.
			game.gemCount = cost[n - 1] - 1;
			buy(n);
			assertEquals(cost[n - 1] - 1, game.gemCount);
			game.gemCount = cost[n - 1];
			// With a feature pending, the buy is refused even at full price and onBonusBought is
			// not reported.
			arm(LightId.CHERRYCH);
			buy(n);
			assertEquals(cost[n - 1], game.gemCount);
			assertFalse(said("onBonusBought(" + n + ", 0)"));
			arm(null);
			// With nothing pending, the exact price buys the bonus, takes every gem and reports
			// onBonusBought(n, 0).
			buy(n);
			assertEquals(0, game.gemCount);
			assertTrue(said("onBonusBought(" + n + ", 0)"));
		}
		// The five purchases added 10 credits in all, some of them still pending.
		assertEquals(credits + 10, game.pendingCredits + game.credits);
		int pendingCredits = game.pendingCredits;
		// One pending credit moves after 10 frames, and 100 more frames move the rest into
		// credits.
		frames(10);
		assertEquals(pendingCredits - 1, game.pendingCredits);
		frames(100);
		assertEquals(0, game.pendingCredits);
		assertEquals(credits + 10, game.credits);
		game.bonusOpen = true;
		game.gemCount = 105;
		// A tap at (320, 300) takes one gem, like buying bonus 1, while a tap at (150, 748) takes
		// none.
		tap(320, 300);
		assertEquals(104, game.gemCount);
		game.bonusOpen = true;
		tap(150, 748);
		assertEquals(104, game.gemCount);
	}
}
