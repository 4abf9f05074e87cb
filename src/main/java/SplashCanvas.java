import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * First screen: the title over the animated bars while init() runs in the background, then the
 * main menu.
 */
class SplashCanvas extends Canvas implements Runnable {
	private static final long SHOW_TIME = 2000;
	private final SecuritySystemMIDlet midlet;
	private final StripeAnimator animator;

	SplashCanvas(SecuritySystemMIDlet midlet) {
		this.midlet = midlet;
		midlet.startThread();
		animator = new StripeAnimator(getWidth(), 8, 4, 5, 0x00CC00);
		animator.start();
		new Thread(this).start();
	}

	protected void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.drawString("Security System", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
		// The title's bottom edge sits on the centre line; the bars are drawn from 10 px below it,
		// and the shift is undone after them.
		g.translate(0, getHeight() / 2 + 10);
		animator.paint(g);
		g.translate(0, -(getHeight() / 2 + 10));
	}

	/**
	 * Repaints on each step of the bars until the splash time is over, then shows the menu.
	 */
	public void run() {
		long end = System.currentTimeMillis() + SHOW_TIME;
		while (System.currentTimeMillis() < end) {
			repaint();
			try {
				// The thread sleeps one animator period, so each step of the bars is drawn about
				// once in the 2000 ms.
				Thread.sleep(animator.period);
			} catch (InterruptedException ignored) {
			}
		}
		// Cancelling the Timer stops the steps of the bars, which would otherwise go on behind the
		// menu.
		animator.timer.cancel();
		midlet.showMain();
	}
}
