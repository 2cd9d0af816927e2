package current;

import app.game.TitleScreen;
import app.util.PurchaseScreen;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the title screen once and holds the objects of the running game.
 */
public class RPGMIDlet extends MIDlet {
	public static RPGMIDlet instance;
	public HeroRoster party;
	public Inventory inventory;
	public GameState gameState;
	public Progress progress;
	private boolean started;

	public RPGMIDlet() {
		// instance is set as soon as the platform constructs the MIDlet, before startApp runs.
		instance = this;
	}

	protected void startApp() {
		// startApp is called again after a pause: the title thread starts only once
		if (!started) {
			started = true;
			// Flags are loaded before the title thread starts, so the title screen never runs
			// without them.
			PurchaseScreen.loadFlags();
			new Thread(new TitleScreen()).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exit() {
		// The platform does not call destroyApp after notifyDestroyed, so it is called here first.
		destroyApp(true);
		notifyDestroyed();
	}
}
