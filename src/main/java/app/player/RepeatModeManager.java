package app.player;

/**
 * Repeat mode of the town player: 0 repeats all, 1 repeats the current item, 2 is off.
 * nextRepeatMode steps through them in that order.
 */
public class RepeatModeManager {
	private static RepeatModeManager instance = null;
	private int repeatMode = 0;

	public static RepeatModeManager getInstance() {
		if(instance == null) {
			instance = new RepeatModeManager();
		}
		return instance;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public void nextRepeatMode() {
		// Cycles 0 -> 1 -> 2 -> 0.
		repeatMode = (repeatMode + 1) % 3;
	}
}
