/*
 * Checks panels, adverts and screen effects by tapping fixed screen points and then counting what
 * the game logs to its services or draws. A SpriteBatch that records each region and a HeadlessNet
 * that keeps opened URIs are swapped in, so tests can assert on images drawn and pages opened
 * without a display. Each frame lasts 1/60 s, so timed behaviour shows up as frame thresholds.
 */
package net.weltelix.cherrychaser;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import net.weltelix.cherrychaser.SlotMachine.GameState;
import net.weltelix.cherrychaser.SlotMachine.LightId;

public class PanelTest extends Harness
{
	final List<TextureRegion> drawn = new ArrayList<>();

	/** Swaps in a batch that remembers every region drawn at its own size. */
	void record()
	{
		// Swapping game.batch after create records only later draws. Only the three-argument
		// draw(TextureRegion, x, y) is caught, and super.draw keeps drawing as usual.
		game.batch = new SpriteBatch()
		{
			@Override
			public void draw(TextureRegion region, float x, float y)
			{
				drawn.add(region);
				super.draw(region, x, y);
			}
		};
	}

	int drawnOf(TextureRegion... images)
	{
		// Compares by identity, so a region drawn five times counts five.
		int n = 0;
		for (TextureRegion region : drawn)
			for (TextureRegion image : images)
				if (region == image)
					n++;
		return n;
	}

	int times(String call)
	{
		// Splitting with limit -1 keeps trailing empty parts, so parts minus one counts every
		// occurrence, even one that ends the log. Pattern.quote keeps the parentheses from acting
		// as regex groups.
		return said.toString().split(Pattern.quote("services: " + call), -1).length - 1;
	}

	/** From the first-start gems panel to the bonus panel. */
	void openBonusPanel()
	{
		tap(403, 536);
	}

	@Test
	public void gemShopRunsOneTimedAdSendsUnpaidPurchasesAndCloses()
	{
		openBonusPanel();
		tap(403, 786);
		assertTrue(game.gemShopOpen);
		assertTrue(said("onGemShopOpened()"));
		// The advert starts on this tap; its timer has not fired by frame 690 (11.5 s) but has by
		// frame 750 (12.5 s).
		tap(320, 205);
		assertTrue(said("startAd()"));
		// 1500 more frames show the timer fires only once.
		frames(690);
		assertEquals(0, times("adTimerElapsed()"));
		frames(60);
		assertEquals(1, times("adTimerElapsed()"));
		frames(1500);
		assertEquals(1, times("adTimerElapsed()"));
		int gems = game.gemCount;
		// One tap on each product row sends each purchase once, logged as unpaid.
		tap(320, 455);
		tap(320, 565);
		tap(320, 675);
		for (String product : new String[] { "buy10gems", "buy100gems", "buy500gems" })
			assertEquals(product, 1, times("purchase(net.weltelix.cherrychaser." + product + "): unpaid"));
		// A tap at y 515 sends no further purchase, and unpaid purchases leave the gem count
		// unchanged.
		tap(320, 515);
		assertEquals(1, times("purchase(net.weltelix.cherrychaser.buy100gems): unpaid"));
		assertEquals(gems, game.gemCount);
		tap(152, 786);
		assertFalse(game.gemShopOpen);
		assertTrue(said("onGemShopClosed()"));
	}

	@Test
	public void panelsCloseByBackKeyAndBoxesAndTheIdlePanelShowsOneAdvert()
	{
		openBonusPanel();
		assertFalse(game.confirmOpen);
		assertTrue(game.bonusOpen);
		// BACK acts on key up: the first keyUp closes the bonus panel and returns true, and a
		// second with nothing open returns false.
		game.keyDown(Input.Keys.BACK);
		assertTrue(game.keyUp(Input.Keys.BACK));
		assertFalse(game.bonusOpen);
		assertFalse(game.keyUp(Input.Keys.BACK));

		// A single BACK closes every panel and popup at once and reports panelClosed.
		game.helpOpen = game.easterEggFound = game.achievementsOpen = game.gemShopOpen = true;
		game.confirmShown = game.adPanelOpen = true;
		game.achievementPopup = 1;
		assertTrue(game.keyUp(Input.Keys.BACK));
		assertFalse(game.helpOpen || game.easterEggFound || game.achievementsOpen || game.gemShopOpen
				|| game.confirmShown || game.adPanelOpen || game.achievementPopup > 0);
		assertTrue(said("panelClosed()"));

		game.helpOpen = game.easterEggFound = game.achievementsOpen = true;
		tap(580, 60);
		assertFalse(game.helpOpen || game.easterEggFound || game.achievementsOpen);

		// The idle panel opens between frames 1795 and 1805, around 30 s.
		frames(30 * 60 - 5);
		assertFalse(game.adPanelOpen);
		frames(10);
		assertTrue(game.adPanelOpen);
		// The interstitial is shown once about 5 s later, within ten frames, and not again over
		// the next 20 s.
		frames(5 * 60 - 10);
		assertEquals(0, times("showInterstitial()"));
		frames(10);
		assertEquals(1, times("showInterstitial()"));
		frames(20 * 60);
		assertEquals(1, times("showInterstitial()"));
		tap(322, 536);
		assertFalse(game.adPanelOpen);
	}

	@Test
	public void achievementPopupsRateButtonOpensTheStoreFromItsMiddle()
	{
		List<String> opened = new ArrayList<>();
		// openURI records the URI and returns the result of add, true, instead of opening a
		// browser.
		Gdx.net = new HeadlessNet(new HeadlessApplicationConfiguration())
		{
			@Override
			public boolean openURI(String uri)
			{
				return opened.add(uri);
			}
		};
		closePanel();
		// 99 in the bank plus 1 pending reaches 100 within ten frames, which raises achievement
		// popup 1.
		game.bank = 99;
		game.pendingPayout = 1;
		frames(10);
		assertEquals(1, game.achievementPopup);
		// This tap opens exactly one URI: the store page named by the game's package.
		tap(538, 504);
		assertEquals(List.of("https://play.google.com/store/apps/details?id=net.weltelix.cherrychaser"), opened);
	}

	@Test
	public void eachHoldCodeTakesEffect()
	{
		// Each digit d presses HOLD d, and entry code - 1 holds code number code.
		String[] codes = { "321321", "12311231", "112132", "1122332", "121332121", "11123213221", "133212311",
				"11123321231" };
		LightId[] holds = { LightId.HOLD1, LightId.HOLD2, LightId.HOLD3 };
		closePanel();
		press(LightId.COINSLOT);
		game.autoSpin = true;
		for (int code = 1; code <= 8; code++)
		{
			// hold - '1' turns digits 1 to 3 into indexes 0 to 2 of holds.
			for (char hold : codes[code - 1].toCharArray())
				press(holds[hold - '1']);
			String name = "code " + code;
			// Codes 5 to 8 set cheatMode to 1, and codes 1 to 4 leave it at 0.
			assertEquals(name, code > 4 ? 1 : 0, game.cheatMode);
			switch (code)
			{
			case 1:
			case 2:
				assertEquals(name, code, game.cheatCode);
				// Codes 1 and 2 are still on after 600 frames and end by themselves within 2000
				// more.
				frames(600);
				assertEquals(name, code, game.cheatCode);
				for (int i = 0; i < 2000 && game.cheatCode != 0; i++)
					game.render();
				assertEquals(name, 0, game.cheatCode);
				break;
			case 3:
			case 4:
				// Codes 3 and 4 both set creditCount to 500; code 4 spins at 5000 and code 3 at
				// 1200.
				assertEquals(name, 500, game.creditCount);
				assertEquals(name, code == 4 ? 5000 : 1200, game.spinSpeed);
				break;
			case 5:
				// Code 5 adds 500 to the payout, code 6 arms all five features, code 7 sets 9999
				// credits, and code 8 starts a stoppa move towards the melon.
				assertEquals(500, game.pendingPayout);
				break;
			case 6:
				assertTrue(game.nudgePending && game.stoppaWinPending && game.chasePending && game.steppaWinPending && game.winSpinsPending);
				break;
			case 7:
				assertEquals(9999, game.credits);
				break;
			case 8:
				assertEquals(GameState.STOPPAWINMOVE, game.state);
				assertEquals(SlotMachine.Symbol.MELON, game.targetSymbol);
			}
		}
	}

	@Test
	public void jackpotPaysAHundredAndItsFireworkShowEndsByItself()
	{
		closePanel();
		press(LightId.COINSLOT);
		// These positions, all held, give the jackpot on START.
		setReels(0, 17, 0);
		for (int i = 0; i < 3; i++)
			reel(i, "held", 1);
		record();
		// The bank was 20 at the start and gave 10 to the slot, so 10 + 100 = 110 is expected.
		press(LightId.START);
		frames(2);
		assertEquals(110, game.bank + game.pendingPayout);
		// creditCount starts above 990 for the show and is expected to run down to 0 within 1500
		// frames.
		assertTrue(game.creditCount > 990);
		for (int i = 0; i < 1500 && game.creditCount > 0; i++)
			game.render();
		assertEquals(0, game.creditCount);
		// The show must have drawn effectFrames 3 or 0.
		assertTrue(drawnOf(game.effectFrames[3], game.effectFrames[0]) > 0);
	}

	@Test
	public void premiumDropsEachBankedCoinIntoTheTray()
	{
		closePanel();
		record();
		game.premium = true;
		// Five pending coins bank one at a time: 4 are left after 10 frames and none after 50.
		game.pendingPayout = 5;
		frames(10);
		assertEquals(4, game.pendingPayout);
		frames(40);
		assertEquals(0, game.pendingPayout);
		drawn.clear();
		frames(1);
		// One frame later all five coins are drawn in the tray, one coinSprites region each.
		assertEquals(5, drawnOf(game.coinSprites));
		game.premium = false;
		drawn.clear();
		frames(20);
		// With premium off, no coin sprite is drawn.
		assertEquals(0, drawnOf(game.coinSprites));
	}
}
