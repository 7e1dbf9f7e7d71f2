import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen that shows one image centred on a plain background: the splash and the wait screen.
 */
public class ImageScreen extends Canvas {
	private Image image;
	private Tamagotchi midlet;

	public ImageScreen(String path) {
		try {
			// If loading fails, the image stays null and paint draws only the white background.
			image = Image.createImage(path);
		} catch (Exception e) {
			Tamagotchi.logError(e.toString());
		}
	}

	/**
	 * A key pressed on an attached screen continues as the Continue command does.
	 */
	public void attach(Tamagotchi midlet) {
		this.midlet = midlet;
	}

	public void dismiss() {
		// Later paints show only the white background.
		image = null;
	}

	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	protected void keyPressed(int keyCode) {
		// Keys pressed before attach do nothing.
		if (midlet != null) {
			midlet.continueFromSplash();
		}
	}
}
