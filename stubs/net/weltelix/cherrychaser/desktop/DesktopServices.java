package net.weltelix.cherrychaser.desktop;

import platform.GameServices;

/**
 * Stand-in for the phone's game services on the desktop: sign-in, scores and achievements, in-app
 * billing and adverts are not rebuilt here. Each call prints one line naming itself and its
 * arguments. Nothing signs in, no purchase is ever paid and no advert plays, so nothing is granted.
 */
public class DesktopServices implements GameServices
{
	void say(String call)
	{
		System.out.println("services: " + call);
	}

	public void onCreate()
	{
		say("onCreate()");
	}

	public void onLoaded()
	{
		say("onLoaded()");
	}

	public void submitScore(int score)
	{
		say("submitScore(" + score + ")");
	}

	public void unlockAchievement(int achievement)
	{
		say("unlockAchievement(" + achievement + ")");
	}

	public void incrementAchievement(int achievement, int steps)
	{
		say("incrementAchievement(" + achievement + ", " + steps + ")");
	}

	public void panelClosed()
	{
		say("panelClosed()");
	}

	public void onGemShopOpened()
	{
		say("onGemShopOpened()");
	}

	public void onGemShopClosed()
	{
		say("onGemShopClosed()");
	}

	public void onBonusBought(int bonus, int value)
	{
		say("onBonusBought(" + bonus + ", " + value + ")");
	}

	public void startAd()
	{
		say("startAd(): no advert here");
	}

	public void purchase(String product)
	{
		say("purchase(" + product + "): unpaid");
	}

	public void onAboutPressed()
	{
		say("onAboutPressed()");
	}

	public void showInterstitial()
	{
		say("showInterstitial(): no advert here");
	}

	public void adTimerElapsed()
	{
		say("adTimerElapsed()");
	}

	public String getPrice(String product)
	{
		return "no price";
	}
}
