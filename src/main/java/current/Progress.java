package current;

import java.util.Vector;

/**
 * Story progress: a position and the scenes already played, each an int[2].
 */
public final class Progress {
	private int position;
	private Vector doneScenes = new Vector();

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Returns the stored vector itself, and setDoneScenes keeps the caller's vector, so both sides
	 * share one list.
	 */
	public final Vector getDoneScenes() {
		return doneScenes;
	}

	public final void setDoneScenes(Vector doneScenes) {
		this.doneScenes = doneScenes;
	}
}
