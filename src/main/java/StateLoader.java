/*
 * Picks the frames and delays for a pet state name, builds a non-action AnimationCanvas with them,
 * and schedules its FrameAnimation on stateTimer. The canvas and animation are stored in the
 * MIDlet's stateCanvas, stateAnimation and petCanvas fields. Then either the canvas becomes
 * current, or an alert is shown in front of the previous screen. loadFrames is shared with
 * ActionLoader, which loads action frames the same way.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Loads the animation of a pet state off the event thread and makes it the pet screen. When a tick
 * changed the state while a menu was showing, an alert names the new state and the menu stays.
 */
public class StateLoader extends Thread {
	private String state;
	private Tamagotchi midlet;
	private Displayable previous;
	private boolean displayWarning;

	public StateLoader(String state, Tamagotchi midlet, Displayable previous, boolean displayWarning) {
		this.state = state;
		this.midlet = midlet;
		this.previous = previous;
		this.displayWarning = displayWarning;
	}

	public void run() {
		// Happy frames are the default, so "happy" and any name not matched below both get them.
		String[] paths = Tamagotchi.hapFrames;
		int initialDelay = Tamagotchi.hapInitialDelay;
		int frameDelay = Tamagotchi.hapFrameDelay;
		if (state.equals("sad")) {
			paths = Tamagotchi.sadFrames;
			initialDelay = Tamagotchi.sadInitialDelay;
			frameDelay = Tamagotchi.sadFrameDelay;
		} else if (state.equals("hungry")) {
			paths = Tamagotchi.huFrames;
			initialDelay = Tamagotchi.huInitialDelay;
			frameDelay = Tamagotchi.huFrameDelay;
		} else if (state.equals("sick")) {
			paths = Tamagotchi.siFrames;
			initialDelay = Tamagotchi.siInitialDelay;
			frameDelay = Tamagotchi.siFrameDelay;
		} else if (state.equals("left")) {
			paths = Tamagotchi.leftFrames;
			initialDelay = Tamagotchi.leftInitialDelay;
			frameDelay = Tamagotchi.leftFrameDelay;
		}

		try {
			AnimationCanvas canvas = new AnimationCanvas(midlet.display, false);
			FrameAnimation animation = new FrameAnimation(canvas, loadFrames(paths), 0);
			canvas.setAnimation(animation);
			// The MIDlet is the listener, so Actions and Exit on the pet screen reach its
			// commandAction.
			canvas.addCommand(midlet.actionsCommand);
			canvas.addCommand(midlet.exitCommand);
			canvas.setCommandListener(midlet);
			// stateCanvas and petCanvas both point to this one canvas; the tests wait on petCanvas
			// and stateAnimation to know the pet is back.
			midlet.stateCanvas = canvas;
			midlet.stateAnimation = animation;
			midlet.petCanvas = canvas;
			midlet.stateTimer.schedule(animation, initialDelay, frameDelay);

			if (displayWarning) {
				Alert alert = new Alert("Your Pet", "Your pet is now " + state + ".", null, AlertType.INFO);
				alert.setTimeout(Tamagotchi.transitionDelay);
				// LCDUI shows the alert for transitionDelay and then returns to previous, so the
				// menu stays while the new canvas is only stored, not shown.
				midlet.display.setCurrent(alert, previous);
			} else {
				midlet.display.setCurrent(canvas);
			}
		} catch (IOException e) {
			Tamagotchi.logError(e.toString());
		}
	}

	/**
	 * Frames keep the order of paths; an empty array gives no frames, and one bad path throws with
	 * no partial result.
	 */
	static Image[] loadFrames(String[] paths) throws IOException {
		Image[] frames = new Image[paths.length];
		for (int i = 0; i < paths.length; i++) {
			frames[i] = Image.createImage(paths[i]);
		}
		return frames;
	}
}
