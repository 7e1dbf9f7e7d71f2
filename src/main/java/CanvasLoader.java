/**
 * Shows a canvas that is already loaded once a delay has passed, off the event thread.
 */
public class CanvasLoader extends Thread {
	private Tamagotchi midlet;
	private AnimationCanvas canvas;
	private int delay;

	public CanvasLoader(Tamagotchi midlet, AnimationCanvas canvas, int delay) {
		this.midlet = midlet;
		this.canvas = canvas;
		this.delay = delay;
	}

	public void run() {
		try {
			// An interrupt only ends the wait early; the canvas is still shown.
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
		midlet.showCanvas(canvas);
	}
}
