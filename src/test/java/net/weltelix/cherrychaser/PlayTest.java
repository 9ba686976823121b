package net.weltelix.cherrychaser;

import static org.junit.Assert.*;

import org.junit.Test;

import net.weltelix.cherrychaser.SlotMachine.GameState;
import net.weltelix.cherrychaser.SlotMachine.LightId;

public class PlayTest extends Harness
{
	@Test
	public void firstStartGrantsAGemOpensThePanelAndFillsTheBank()
	{
		assertEquals(1, game.cherryCount);
		assertTrue(game.confirmOpen);
		assertEquals(20, game.bank);
		assertEquals(3, game.bankAmount);
		assertTrue(said("incrementAchievement(0, 1)"));
		frames(2);
		closePanel();
		assertFalse(game.confirmOpen);
		press(LightId.COINSLOT);
		assertEquals(10, game.credits);
		assertEquals(10, game.bank);
	}
}
