/*
 * Paints a FrameAnimation on a canvas over a solid background colour. When the platform does not
 * double-buffer, it draws through an offscreen image. When autoRestart is set, it rewinds the
 * animation each time the canvas is shown again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationCanvas extends Canvas {
	private Image buffer;
	private FrameAnimation animation;
	private boolean autoRestart = false;
	private int background = 0xffffff;

	public AnimationCanvas(Display display, boolean autoRestart) {
		this.autoRestart = autoRestart;

		if (!isDoubleBuffered()) {
			// Sized once at construction; paint draws everything into it, then copies it to the
			// screen in one step.
			buffer = Image.createImage(getWidth(), getHeight());
		}
	}
	
	public final void setAnimation(FrameAnimation anim) {
		animation = anim;
	}
	
	public final void setBackground(int color) {
		background = color;
	}

	protected final void paint(Graphics g) {
		Graphics graphics = g;
		if (buffer != null) {
			graphics = buffer.getGraphics();
		}

		graphics.setColor(background);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		
		if (animation != null) {
			animation.draw(graphics);
		}

		if (graphics != g) {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	protected final void showNotify() {
		// If we're auto-restarting, reset the running animation
		// timer
		if (autoRestart && animation!=null) {
			animation.reset();
		}
	}

}
