/*
 * Checks what survives a restart. A fresh start on the same Preferences reads back a saved game,
 * time away from the game grants gems, light and digit regions follow the currency, and pause,
 * resume and dispose each save. Tests write fields or Preferences directly and read the other side
 * back.
 */
package net.weltelix.cherrychaser;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

import net.weltelix.cherrychaser.SlotMachine.GameState;
import net.weltelix.cherrychaser.SlotMachine.LightId;

public class SaveTest extends Harness
{
	@Test
	public void aSavedGameLoadsBackWithThePendingBetAndCoinsKept()
	{
		game.credits = 7;
		game.pendingCredits = 3;
		game.bank = 40;
		game.pendingPayout = 5;
		game.gemCount = 12;
		setReels(3, 4, 5);
		game.cherryGrid[1][2] = true;
		game.chasePending = true;
		game.soundEnabled = false;
		game.bankAmount = 1;
		game.achievementUnlocked[2] = true;
		// The score sent is bank plus pending payout, 40 + 5 = 45.
		game.save(false);
		assertTrue(said("submitScore(45)"));

		game = startGame();
		// Loading folds the 3 pending credits into 10 and the 5 pending coins into a bank of 45.
		assertEquals(10, game.credits);
		assertEquals(45, game.bank);
		assertEquals(12, game.gemCount);
		assertEquals(4, reel(1, "symbolIndex"));
		assertTrue(game.cherryGrid[1][2] && game.lightStates[LightId.CHERRYBC.ordinal()]);
		assertTrue(game.chasePending);
		assertFalse(game.soundEnabled);
		assertEquals(1, game.bankAmount);
		assertTrue(game.achievementUnlocked[2] && said("unlockAchievement(2)"));
		assertEquals(GameState.GAMEACTIVE, game.state);
		assertFalse(game.confirmOpen);

		// With cheatMode 1, the save stores 10 under cred, not the 500 in play.
		game.cheatMode = 1;
		game.credits = 500;
		game.save(false);
		assertEquals(10, saved().getInteger("cred"));
	}

	@Test
	public void timeAwayGrantsAGemAfterSixHoursOneMoreADayAtMostFourAndNoneWhenTheClockIsBehind()
	{
		// Minutes away against gems granted: 6 hours gives none, 7 hours 1, 31 hours 2, and 200
		// hours stops at 4. A clock an hour behind gives none.
		long[] minutesAway = { 360, 420, 31 * 60, 200 * 60, -60 };
		int[] gems = { 0, 1, 2, 4, 0 };
		for (int i = 0; i < minutesAway.length; i++)
		{
			waitForSaves();
			// Time is saved in minutes since the epoch.
			long time = new Date().getTime() / 60000 - minutesAway[i];
			saved().putLong("time", time);
			saved().putInteger("gems", 0);
			saved().flush();
			game = startGame();
			assertEquals(gems[i], game.gemCount);
			assertEquals(gems[i] > 0, game.confirmOpen);
		}
		game.save(false);
		// The save writes the time one hour ahead, to within a minute.
		assertEquals(new Date().getTime() / 60000 + 60, saved().getLong("time"), 1);
	}

	@Test
	public void theLightsAndDigitsFollowTheCurrency()
	{
		// Expected region x and y for currencies 1 to 3, one row each.
		int[][] hundred = { { 810, 1386 }, { 810, 852 }, { 490, 1146 } };
		int[][] melonWin = { { 810, 1650 }, { 810, 1852 }, { 208, 1512 } };
		int[][] bellsWin = { { 948, 1652 }, { 948, 1856 }, { 520, 1516 } };
		int[][] bankDigits = { { 160, 160, 160, 64, 32, 208 }, { 160, 160, 160, 192, 64, 32 }, { 160, 160, 160, 176, 64, 32 } };
		for (int currency = 1; currency <= 3; currency++)
		{
			game.bankAmount = currency;
			game.layoutLights();
			assertRegion(hundred[currency - 1], game.lightSprites[LightId.ONEHUNDRED.ordinal()]);
			assertRegion(melonWin[currency - 1], game.lightSprites[LightId.MELONWIN.ordinal()]);
			assertRegion(bellsWin[currency - 1], game.lightSprites[LightId.BELLSWIN.ordinal()]);
			assertRegion(new int[] { 512, 1420 }, game.lightSprites[LightId.START.ordinal()]);
			game.layoutDigits(42, true);
			assertDigits(bankDigits[currency - 1]);
		}
		// Without the currency flag, 42 keeps its two digit regions but the sixth-from-left slot
		// shows no currency.
		game.layoutDigits(42, false);
		assertDigits(new int[] { 160, 160, 160, 160, 64, 32 });
		game.layoutDigits(0, true);
		assertDigits(new int[] { 160, 160, 160, 160, 176, 0 });
		// 1234567 has seven digits, more than the six sprites, and every sprite gets region x 144.
		game.layoutDigits(1234567, false);
		assertDigits(new int[] { 144, 144, 144, 144, 144, 144 });
	}

	void assertRegion(int[] expected, com.badlogic.gdx.graphics.g2d.Sprite sprite)
	{
		assertArrayEquals(expected, new int[] { sprite.getRegionX(), sprite.getRegionY() });
	}

	void assertDigits(int[] expected)
	{
		int[] x = new int[6];
		for (int i = 0; i < 6; i++)
			x[i] = game.digitSprites[i].getRegionX();
		assertArrayEquals(expected, x);
	}

	@Test
	public void pauseSavesAndSuspendsResumeGoesOnAndDisposeSaves()
	{
		closePanel();
		game.credits = 4;
		// pause saves the 4 credits and suspends the game, so a START flag set in the meantime
		// spends nothing over two frames.
		game.pause();
		assertEquals(GameState.SUSPENDED, game.state);
		assertEquals(4, saved().getInteger("cred"));
		game.startPressed = true;
		frames(2);
		assertEquals(4, game.credits);
		// After resume, the next frame acts on the flag and spends one credit.
		game.resume();
		assertEquals(GameState.GAMEACTIVE, game.state);
		frames(1);
		assertEquals(3, game.credits);
		game.bank = 33;
		// dispose submits the bank as the score and saves it.
		game.dispose();
		assertTrue(said("submitScore(33)"));
		assertEquals(33, saved().getInteger("bank"));
	}
}
