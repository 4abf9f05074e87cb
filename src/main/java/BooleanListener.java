/**
 * Told whether the last request of a LocationProvider2 gave a position.
 */
public interface BooleanListener {
	/**
	 * state is false when the request gave no position.
	 */
	public void onStateChange(boolean state);
}
