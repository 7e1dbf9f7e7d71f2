/**
 * Loads the animation of an action off the event thread, plays it once through, then gives the
 * screen back to the pet.
 */
public class ActionLoader extends Thread {
	private String action;
	private Tamagotchi midlet;

	public ActionLoader(String action, Tamagotchi midlet) {
		this.action = action;
		this.midlet = midlet;
	}

	public void run() {
		// Wash is the default, so any action name other than "feed", "play" or "medic" plays the
		// wash frames and is stored as the wash animation below.
		String[] paths = Tamagotchi.washFrames;
		int initialDelay = Tamagotchi.washFrameDelay;
		int frameDelay = Tamagotchi.washFrameDelay;
		if (action.equals("feed")) {
			paths = Tamagotchi.feedFrames;
			initialDelay = Tamagotchi.feedInitialDelay;
			frameDelay = Tamagotchi.feedFrameDelay;
		} else if (action.equals("play")) {
			paths = Tamagotchi.playFrames;
			initialDelay = Tamagotchi.playInitialDelay;
			frameDelay = Tamagotchi.playFrameDelay;
		} else if (action.equals("medic")) {
			paths = Tamagotchi.medFrames;
			initialDelay = Tamagotchi.medInitialDelay;
			frameDelay = Tamagotchi.medFrameDelay;
		}

		try {
			AnimationCanvas canvas = new AnimationCanvas(midlet.display, true);
			FrameAnimation animation = new FrameAnimation(canvas, StateLoader.loadFrames(paths), 0);
			canvas.setAnimation(animation);
			// Each canvas is set with its animation: purgeActionsExcept frees them together.
			if (action.equals("feed")) {
				midlet.feedAnimation = animation;
				midlet.feedCanvas = canvas;
			} else if (action.equals("play")) {
				midlet.playAnimation = animation;
				midlet.playCanvas = canvas;
			} else if (action.equals("medic")) {
				midlet.medicAnimation = animation;
				midlet.medicCanvas = canvas;
			} else {
				midlet.washAnimation = animation;
				midlet.washCanvas = canvas;
			}
			// The animation is a TimerTask: its first frame comes after initialDelay, then one
			// comes every frameDelay milliseconds.
			midlet.actionTimer.schedule(animation, initialDelay, frameDelay);
			midlet.showCanvas(canvas);
			// This waits long enough for one pass, e.g. an initial delay of 500 and four frames at
			// 200 gives a sleep of 1300 ms.
			Thread.sleep(initialDelay + frameDelay * paths.length);
		} catch (Exception e) {
			Tamagotchi.logError(e.toString());
		}
		// This is outside the try, so a missing frame or an interrupted sleep still hands the
		// screen back to the pet.
		midlet.restartPet();
	}
}
