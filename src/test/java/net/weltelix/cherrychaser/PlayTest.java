/*
 * Plays the basic machine: first start, inserting coins, spinning, pay-line and cherry lamps,
 * holds and the cash-win gamble. Each test begins from a fresh game on an empty save, usually
 * closes the first-start panel, then drives the game with button presses and frame counts while
 * reading its fields directly.
 */
package net.weltelix.cherrychaser;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

import net.weltelix.cherrychaser.SlotMachine.GameState;
import net.weltelix.cherrychaser.SlotMachine.LightId;

public class PlayTest extends Harness
{
	@Test
	public void firstStartGrantsAGemOpensThePanelFillsTheBankAndPicksTheCurrency()
	{
		// A first start grants one gem and reports step 1 of achievement 0.
		assertEquals(1, game.gemCount);
		assertTrue(said("incrementAchievement(0, 1)"));
		assertTrue(game.confirmOpen);
		closePanel();
		// After a spin started from code and two frames, confirmOpen is set again.
		game.startSpin(0);
		frames(2);
		assertTrue(game.confirmOpen);
		// The bank opens at 20, and the US default locale gives bankAmount 3.
		assertEquals(20, game.bank);
		assertEquals(3, game.bankAmount);
		// The UK gives 2 and Germany 1. Saves are awaited and wiped before each start, so every
		// start is a first start.
		Locale[] places = { Locale.UK, Locale.GERMANY };
		for (int i = 0; i < 2; i++)
		{
			waitForSaves();
			saved().clear();
			saved().flush();
			Locale.setDefault(places[i]);
			assertEquals(2 - i, startGame().bankAmount);
		}
	}

	@Test
	public void insertCoinMovesAtMostTenFromTheBankAndAnEmptyBankShowsAnAdvertForTen()
	{
		closePanel();
		// One slot press moves 10 of the bank's 20 into credits.
		press(LightId.COINSLOT);
		assertEquals(10, game.credits);
		assertEquals(10, game.bank);
		game.bank = 7;
		SlotMachine.HitBox slot = game.buttons[LightId.COINSLOT.ordinal()];
		// 13 units below the slot misses, while 11 below still hits; with 7 in the bank, that hit
		// moves all 7, taking credits from 10 to 17.
		tap(slot.x, slot.y + slot.height + 13);
		assertEquals(10, game.credits);
		tap(slot.x, slot.y + slot.height + 11);
		assertEquals(17, game.credits);
		assertEquals(0, game.bank);

		// With no credits, an empty bank and PASSIVE, the slot shows an interstitial and refills
		// the bank with 10. The next press moves them to credits and starts play.
		game.credits = 0;
		game.state = GameState.PASSIVE;
		press(LightId.COINSLOT);
		assertTrue(said("showInterstitial()"));
		assertEquals(10, game.bank);
		assertEquals(0, game.credits);
		press(LightId.COINSLOT);
		assertEquals(10, game.credits);
		assertEquals(GameState.GAMEACTIVE, game.state);
	}

	@Test
	public void startSpendsACreditAndSpinsTheReelsUntilTheyStop()
	{
		closePanel();
		game.credits = 10;
		// START takes a credit and gives each reel a step count, the first above 20 and the second
		// above the first.
		press(LightId.START);
		assertEquals(9, game.credits);
		assertEquals(GameState.SPINNING, game.state);
		assertTrue(reel(0, "stepsLeft") > 20 && reel(1, "stepsLeft") > reel(0, "stepsLeft"));
		// until stops once GAMEACTIVE returns, and one more frame checks that the game does not
		// spin again.
		until(GameState.GAMEACTIVE, 1000);
		frames(1);
		assertNotEquals(GameState.SPINNING, game.state);
		for (int i = 0; i < 3; i++)
			assertEquals(0, reel(i, "stepsLeft"));
	}

	/** Spins with all three reels held, so they stay where they are set. */
	void spinHeld(int first, int second, int third)
	{
		// State and credits are forced so START is accepted. Holding all three reels keeps the
		// positions, and the frame after START evaluates the line.
		game.state = GameState.GAMEACTIVE;
		game.credits = 5;
		setReels(first, second, third);
		for (int i = 0; i < 3; i++)
			reel(i, "held", 1);
		press(LightId.START);
		frames(1);
	}

	@Test
	public void thePayLineIsPaidByTheThirdReelWhenTheFirstTwoMatch()
	{
		closePanel();
		// Positions 12, 3, 12 pay the fifty lamp with both bells lamps lit. Moving the third reel
		// to 3 drops the prize to the TWO lamp with the any-pair lamp.
		spinHeld(12, 3, 12);
		assertEquals(GameState.CASHWIN, game.state);
		assertEquals(LightId.FIFTY.ordinal(), game.prizeLamp);
		assertTrue(lit(LightId.BELLS) && lit(LightId.BELLSWIN));
		game.state = GameState.GAMEACTIVE;
		spinHeld(12, 3, 3);
		assertEquals(LightId.TWO.ordinal(), game.prizeLamp);
		assertTrue(lit(LightId.ANYPAIRWIN));
	}

	@Test
	public void cherriesAboveOnAndBelowTheLineAreLitAndALineArmsItsFeature()
	{
		closePanel();
		spinHeld(5, 1, 3);
		// cherryGrid is indexed by reel, then row, with row 0 above the line, so this diagonal
		// lights top-left, middle-centre and bottom-right.
		assertTrue(game.cherryGrid[0][0] && game.cherryGrid[1][1] && game.cherryGrid[2][2]);
		assertTrue(lit(LightId.CHERRYTL) && lit(LightId.CHERRYMC) && lit(LightId.CHERRYBR));
		assertFalse(lit(LightId.CHERRYML));
		// That diagonal arms only win spins and highlights them.
		assertTrue(game.winSpinsPending);
		assertFalse(game.nudgePending || game.stoppaWinPending || game.chasePending || game.steppaWinPending);
		assertEquals(LightId.WINSPINS.ordinal(), game.highlightIndex);

		// Positions 4, 1, 4 arm and highlight the chase instead.
		spinHeld(4, 1, 4);
		assertTrue(game.chasePending);
		assertEquals(LightId.CHERRYCH.ordinal(), game.highlightIndex);
	}

	@Test
	public void aHeldReelStaysWhileTheOthersSpinAndCancelReleasesTheHolds()
	{
		closePanel();
		game.credits = 5;
		game.autoSpin = true;
		// HOLD2 holds reel 1 and lights its lamp, and CANCEL releases it.
		press(LightId.HOLD2);
		assertEquals(1, reel(1, "held"));
		assertTrue(lit(LightId.HOLD2));
		press(LightId.CANCEL);
		assertEquals(0, reel(1, "held"));
		press(LightId.HOLD1);
		int held = reel(0, "symbolIndex");
		// The held first reel gets no steps and keeps its symbol, while the second reel spins.
		press(LightId.START);
		assertEquals(0, reel(0, "stepsLeft"));
		assertTrue(reel(1, "stepsLeft") > 0);
		until(GameState.GAMEACTIVE, 1000);
		assertEquals(held, reel(0, "symbolIndex"));
	}

	@Test
	public void theGambleClimbsOnTheHigherLampDropsOnTheLowerAndCoinsGoIntoTheBankOneABlink()
	{
		closePanel();
		// With the prize on FOUR and EIGHT lit, START climbs to EIGHT and the cash win goes on.
		game.state = GameState.CASHWIN;
		game.prizeLamp = LightId.FOUR.ordinal();
		game.lightStates[LightId.EIGHT.ordinal()] = true;
		press(LightId.START);
		assertEquals(LightId.EIGHT.ordinal(), game.prizeLamp);
		assertEquals(GameState.CASHWIN, game.state);
		// CANCEL takes the 8 as pending payout. One coin is banked after 10 frames and all 8 after
		// 110.
		press(LightId.CANCEL);
		assertEquals(GameState.GAMEACTIVE, game.state);
		assertEquals(8, game.pendingPayout);
		int bank = game.bank;
		frames(10);
		assertEquals(bank + 1, game.bank);
		frames(100);
		assertEquals(bank + 8, game.bank);
		assertEquals(0, game.pendingPayout);

		game.state = GameState.CASHWIN;
		game.prizeLamp = LightId.FOUR.ordinal();
		// With only TWO lit, START drops to it, ends the gamble and pays 2.
		java.util.Arrays.fill(game.lightStates, false);
		game.lightStates[LightId.TWO.ordinal()] = true;
		game.bank = 98;
		press(LightId.START);
		assertEquals(GameState.GAMEACTIVE, game.state);
		assertEquals(2, game.pendingPayout);
		// Achievement 0 unlocks only once the coins actually reach the bank, at 98 + 2 = 100, and
		// raises popup 1.
		assertFalse(said("unlockAchievement(0)"));
		frames(30);
		assertEquals(100, game.bank);
		assertTrue(said("unlockAchievement(0)"));
		assertEquals(1, game.achievementPopup);
	}
}
