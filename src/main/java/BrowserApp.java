/**
 * Start and destroy callbacks an implementing app must supply.
 */
public interface BrowserApp {
	void startBrowserApp();
	void destroyBrowserApp();
}
