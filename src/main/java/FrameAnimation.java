/*
 * Steps through an array of frame images as a TimerTask: each run moves to the next frame and, if
 * the canvas is on screen, repaints it at once. draw paints the current frame centred on the
 * canvas, with an optional overlay on top. Frame size and position come from the first frame at
 * construction.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation extends TimerTask {
	private Canvas canvas;
	private Image[] frames;
	private Image overlay;
	private int frameIndex, frameX, frameY, frameWidth, frameHeight;
	private int loopLimit = 0, loopCount = 0;
	/**
	 * One full bounce cycle of pixel offsets; draw steps through it once per paint, not once per
	 * frame.
	 */
	private int[] bounceOffsets = {0,2,3,4,4,4,3,2,0,-2,-3,-4,-4,-4,-3,-2};
	private int bounceIndex = 0;
	private boolean bounceVertical = false, bounceHorizontal = false;

	public FrameAnimation(Canvas canvas, Image[] frames, int loopLimit) {
		this.canvas = canvas;
		this.frames = frames;
		this.loopLimit = loopLimit;

		if (frames != null && frames.length > 0) {
			frameWidth = frames[0].getWidth();
			frameHeight = frames[0].getHeight();
		
			// Centres the frame: a 176-wide canvas and a 100-wide frame give 88 - 50 = 38.
			frameX = (canvas.getWidth() >> 1) - (frameWidth >> 1);
			frameY = (canvas.getHeight() >> 1) - (frameHeight >> 1);
		}
	}
	
	public FrameAnimation(Canvas canvas, Image frame, int loopLimit) {
		this.canvas = canvas;
		frames = new Image[1];
		frames[0] = frame;
		this.loopLimit = loopLimit;

		if (frames != null && frames.length > 0) {
			frameWidth = frames[0].getWidth();
			frameHeight = frames[0].getHeight();
		
			frameX = (canvas.getWidth() >> 1) - (frameWidth >> 1);
			frameY = (canvas.getHeight() >> 1) - (frameHeight >> 1);
		}
	}

	public final void setOverlay(Image src) {
		overlay = src;
	}

	private void advance(boolean repaint) {
		// Advance to the next frame in the animation, or loop around
		// as appropriate.
		if (frameIndex == frames.length-1 && loopLimit > 0 && loopCount < loopLimit) {
			loopCount++;
		} else {
			// The next index is worked out first, so draw never reads one past the last frame.
			int next = frameIndex + 1;
			if (next >= frames.length) {
				next = 0;
				loopCount = 0;
				System.gc();
			}
			frameIndex = next;
		}
		
		if (repaint) {
			if (canvas != null && canvas.isShown()) {
				canvas.repaint();
				// serviceRepaints makes paint run before this timer tick returns.
				canvas.serviceRepaints();
			}
		}
	}

	public final void draw(Graphics g) {
		// A null or empty array given to the first constructor leaves both sizes 0, so nothing is
		// drawn.
		if ((frameWidth == 0 || frameHeight == 0))
			return;

		int x = frameX;
		int y = frameY;
		
		int f = frameIndex;
		
		if(bounceVertical) {
			 y += bounceOffsets[bounceIndex];  
		}
		
		if(bounceHorizontal) {
			 x += bounceOffsets[bounceIndex];  
		}
		
		bounceIndex++;
		if(bounceIndex >= bounceOffsets.length) bounceIndex = 0;
		
		if(frames[f] != null) {
		g.drawImage(frames[f], x, y,
				Graphics.TOP | Graphics.LEFT);
		}

		// Overlay support
		if (overlay != null) {
			// Centred horizontally, one pixel below the top edge.
			g.drawImage(overlay, (canvas.getWidth() - overlay.getWidth()) / 2, 1,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void run() {
		if ((frameWidth == 0 || frameHeight == 0))
			return;

		advance(true);
		
	}
	
	public final void reset() {
		frameIndex = 0;
		loopCount = 0;
	}
	
	/**
	 * Cancels the task on its timer, then frees the frames.
	 */
	public final void release() {
		cancel();
		frames = null;
		overlay = null;
		System.gc();
	}
}
