package platform;

/**
 * What the game asks of the platform it runs on: sign-in services (scores, achievements),
 * in-app purchases and adverts. The launcher hands one in to the SlotMachine constructor.
 */
public interface GameServices
{
	void onCreate();

	void onLoaded();

	void submitScore(int score);

	void unlockAchievement(int achievement);

	/**
	 * steps add to the achievement's progress; a first start sends incrementAchievement(0, 1).
	 */
	void incrementAchievement(int achievement, int steps);

	void panelClosed();

	void onGemShopOpened();

	void onGemShopClosed();

	void onBonusBought(int bonus, int value);

	void startAd();

	/**
	 * Product names are full ids such as net.weltelix.cherrychaser.buy10gems.
	 */
	void purchase(String product);

	void onAboutPressed();

	void showInterstitial();

	void adTimerElapsed();

	/** The price text the gem shop draws beside the product. */
	String getPrice(String product);
}
