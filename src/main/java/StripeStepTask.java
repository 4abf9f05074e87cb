import java.util.TimerTask;

/**
 * One step of a StripeAnimator; the splash screen repaints the bars it draws.
 */
class StripeStepTask extends TimerTask {
	private final StripeAnimator animator;

	StripeStepTask(StripeAnimator animator) {
		this.animator = animator;
	}

	/**
	 * Runs on the Timer's own thread, not on the display thread.
	 */
	public void run() {
		animator.advance();
	}
}
