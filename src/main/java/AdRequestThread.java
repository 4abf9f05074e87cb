/**
 * Runs one ad request of an AdLoader off the UI thread, then lets the ad screen know.
 */
class AdRequestThread extends Thread {
	private final AdLoader loader;
	private final boolean isThereFullScreen;

	AdRequestThread(AdLoader loader, boolean isThereFullScreen) {
		this.loader = loader;
		this.isThereFullScreen = isThereFullScreen;
	}

	/**
	 * A failed request only means no picture. refresh() still runs afterwards, so the ad screen
	 * then goes back to the menu instead of waiting.
	 */
	public void run() {
		try {
			loader.processAd(isThereFullScreen);
		} catch (Exception ignored) {
			// no ad: refresh() finds no image
		}
		AlarmHandler.getInstance().refresh();
	}
}
