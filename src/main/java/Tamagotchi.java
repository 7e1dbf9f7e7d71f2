/*
 * Runs the virtual pet as a MIDlet: the constructor shows a splash screen, and dismissing it
 * starts run on a new thread, which builds the menus, loads the saved PetState from a record store
 * and schedules it on tickTimer. commandAction routes every menu choice. setState swaps the state
 * animation through a StateLoader. performAction shows an action animation, either loading it with
 * an ActionLoader or replaying a loaded one through a CanvasLoader. Loading one animation releases
 * the others and cancels their timers before System.gc, and quit saves the pet and cancels the
 * timers.
 */
import java.util.Timer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class Tamagotchi extends MIDlet implements CommandListener, Runnable {
	/**
	 * Frame image paths for one state; repeated paths make the sequence play forward then back,
	 * and the count is taken from the array so it follows any edit (5 here).
	 */
	public static String hapFrames[] = { "/hap/0.png", "/hap/1.png",
			"/hap/2.png", "/hap/1.png", "/hap/0.png", };
	public static int hapFrameCount = hapFrames.length;
	public static int hapInitialDelay = 1200;
	public static int hapFrameDelay = 250;
	public static String sadFrames[] = { "/sad/0.png", "/sad/1.png",
			"/sad/2.png", "/sad/1.png", "/sad/0.png", };
	public static int sadFrameCount = sadFrames.length;
	public static int sadInitialDelay = 1200;
	public static int sadFrameDelay = 250;
	public static String huFrames[] = { "/hu/0.png", "/hu/1.png",
			"/hu/2.png", };
	public static int huFrameCount = huFrames.length;
	public static int huInitialDelay = 1200;
	public static int huFrameDelay = 250;
	public static String siFrames[] = { "/si/0.png", "/si/1.png", "/si/2.png",
			"/si/3.png", "/si/2.png", "/si/1.png", "/si/0.png", };
	public static int siFrameCount = siFrames.length;
	public static int siInitialDelay = 1500;
	public static int siFrameDelay = 350;
	public static String playFrames[] = { "/a/play/0.png", "/a/play/1.png",
			"/a/play/2.png", "/a/play/3.png", "/a/play/4.png", "/a/play/0.png", };
	public static int playFrameCount = playFrames.length;
	public static int playInitialDelay = 500;
	public static int playFrameDelay = 100;
	public static String medFrames[] = { "/a/med/0.png", "/a/med/1.png",
			"/a/med/2.png", "/a/med/3.png", };
	public static int medFrameCount = medFrames.length;
	public static int medInitialDelay = 400;
	public static int medFrameDelay = 1700;
	public static String feedFrames[] = { "/a/feed/0.png", "/a/feed/1.png",
			"/a/feed/2.png", "/a/feed/0.png", "/a/feed/1.png",
			"/a/feed/2.png", "/a/feed/3.png", };
	public static int feedFrameCount = feedFrames.length;
	public static int feedInitialDelay = 400;
	public static int feedFrameDelay = 1000;
	public static String washFrames[] = { "/a/wash/0.png", "/a/wash/1.png",
			"/a/wash/1.png", "/a/wash/0.png", };
	public static int washFrameCount = washFrames.length;
	public static int washFrameDelay = 250;
	public static int leftStartIndex = 0;
	public static String leftFrames[] = { "/left/0.png" };
	public static int leftFrameCount = leftFrames.length;
	public static int leftInitialDelay = 3000;
	public static int leftFrameDelay = 250;
	/**
	 * This is also the repeat period given to tickTimer in run; 2 * 60000 ms is two minutes.
	 */
	public static int tickInterval = 2 * 60000; // Time between state ticks
	/**
	 * Milliseconds handed to each CanvasLoader made by scheduleCanvas.
	 */
	public static int transitionDelay = 3000;

	public static String playLabel = "Play";
	public static String feedLabel = "Feed";
	public static String trainingLabel = "Training";
	public static String cleanLabel = "Clean";
	/**
	 * These are the bodies of help pages 1 to 4, shown by showHelpPage.
	 */
	public static String aboutPetText = "Benjy Puppy is your own virtual pet that you have to look after. Make sure he has a balanced lifestyle and he will stay with you for a long time, you will need to check back on him regularly to make sure he is well.\n\nTo view his status select the Status option from the Options menu. The status page shows you how he is feeling, and you can perform various actions that affect his status.\n\n";
	public static String caringPetText = "To look after the pet you can use a number of actions. You access these through the Options > Actions menu:\n\nFeed - Makes your pet less hungry, but also makes it dirty\n\nPlay - Makes your pet happier and stronger, but also makes it more hungry and dirty\n\nTrain - Makes your pet stronger\n\nWash - Cleans your pet\n\nIf you don't look after your pet it will become unhappy and weak, you can see the effect you are having on it on the status page.If you neglect your pet for too long it will get weak and leave you.\n\nYou can reset your pet by selecting the 'Reset Pet' option on the help menu.";
	public static String optionsText = "Other options that are available on the options menu are:\n\nSleep & Exit - Puts your pet to sleep, this means that you can suspend your pet until you start it up again (for example if you go on holiday)\n\nExit - Exits the application, but the pet keeps on living in the background, you will need to check back regularly to make sure it is happy.\n\n";
	public static String aboutAppText = "Acme Mobile building the world of wireless pets.\n\nVisit Acme on the web at www.acme-mobile.example\n\n";
	/**
	 * run sets this false before building the menus; it gates the extra main-menu entry, the debug
	 * list and all console tracing.
	 */
	public static boolean debugMode = false;
	public Display display; // Display controller
	public Command exitCommand; // Exit menu command
	public Command backCommand;
	public Command selectCommand;
	public Command actionsCommand; // Options menu command
	public Command resetCommand;
	public Command noCommand;
	public Command confirmResetCommand;
	public Command cancelResetCommand;
	public Command continueCommand;
	public Form resetForm;
	private List actionsList;
	private List mainMenu;
	private List helpMenu;
	private List debugMenu;
	public ActionLoader actionLoader;
	public StateLoader stateLoader;
	public AnimationCanvas stateCanvas;
	public AnimationCanvas statusCanvas;
	public AnimationCanvas petCanvas;
	public FrameAnimation stateAnimation;
	public FrameAnimation statusAnimation;
	public Image blankImage = null;
	public AnimationCanvas playCanvas;
	public AnimationCanvas feedCanvas;
	public AnimationCanvas washCanvas;
	public AnimationCanvas medicCanvas;
	public FrameAnimation playAnimation;
	public FrameAnimation feedAnimation;
	public FrameAnimation washAnimation;
	public FrameAnimation medicAnimation;
	private CanvasLoader canvasLoader;
	/**
	 * Both start empty, so the first setState or performAction with any name takes the loading
	 * path; "purged" marks that the matching animation was released.
	 */
	public String currentState = "";
	public String currentAction = "";
	/**
	 * tickTimer drives the pet for the whole run; stateTimer and actionTimer are cancelled when
	 * their animations are purged, and setState and purgeActionsExcept then make new ones.
	 */
	public Timer tickTimer = new Timer();
	public Timer stateTimer = new Timer();
	public Timer actionTimer = new Timer();
	private PetState pet;
	private Form helpForm;
	private ImageScreen waitScreen;
	private ImageScreen splashScreen;
	private Image statsBackground;
	private boolean cacheActions = false; // Cache action animations for
											// performance?
	private boolean purgeEnabled = true; // Purge state animations to save
											// memory?

	public Tamagotchi() {
		// The splash is shown straight away; its Continue command reaches commandAction, which
		// calls dismissSplash.
		display = Display.getDisplay(this);
		waitScreen = new ImageScreen("/wait.png");
		continueCommand = new Command("Continue",Command.SCREEN, 0);
		splashScreen = new ImageScreen("/splash.png");
		splashScreen.addCommand(continueCommand);
		splashScreen.attach(this);
		splashScreen.setCommandListener(this);
		
		display.setCurrent(splashScreen);
	}
/**
 * Swaps the splash for the wait screen and runs the rest of start-up on a new thread, so
 * commandAction returns while the menus and the pet are built.
 */
public void dismissSplash() {
	display.setCurrent(waitScreen);
	splashScreen.dismiss();
	splashScreen = null;
	System.gc();
	Thread thread = new Thread(this);
	thread.start();
}
public void continueFromSplash() {
	dismissSplash();
}
	protected void startApp() throws MIDletStateChangeException {
		// petCanvas is still null on the first start, so the splash stays up; once petCanvas is
		// set, a resumed MIDlet goes straight back to it.
		if(petCanvas != null)
		{
		display.setCurrent(petCanvas);
		}
	}

	public void run() {
		debugMode = false;
		
		exitCommand = new Command("Exit", Command.EXIT, 1);
		// Typed BACK but labelled Actions; commandAction opens the main menu for it.
		actionsCommand = new Command("Actions", Command.BACK, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		selectCommand = new Command("Select", Command.SCREEN, 2);
		resetCommand = new Command("Yes", Command.SCREEN, 1);
		noCommand = new Command("No", Command.CANCEL, 1);
		
		new Command("Reset", Command.SCREEN, 1);

		// Entry order fixes the indices that the main-menu switch in commandAction reads: 0 for
		// Actions through 4 for Exit, and 5 only when the debug entry is added.
		mainMenu = new List("Menu", Choice.IMPLICIT);
		mainMenu.addCommand(selectCommand);
		mainMenu.addCommand(backCommand);
		mainMenu.setCommandListener(this);
		
		// Populate menu
		mainMenu.append("Actions", null);
		mainMenu.append("Status", null);
		mainMenu.append("Help", null);
		mainMenu.append("Sleep & Exit", null);
		mainMenu.append("Exit", null);

		if (debugMode) {
			mainMenu.append(" 6. Debug", null);
		}
		// Indices 0 to 3 open help pages 1 to 4; index 4 asks to reset the pet.
		helpMenu = new List("Help Topics", Choice.IMPLICIT);
		helpMenu.addCommand(selectCommand);
		helpMenu.addCommand(backCommand);
		helpMenu.setCommandListener(this);
		helpMenu.append("About Your Pet", null);
		helpMenu.append("Caring for Your Pet", null);
		helpMenu.append("Other Options", null);
		helpMenu.append("About", null);
		helpMenu.append("Reset Pet", null);

		actionsList = new List("Actions", Choice.IMPLICIT);
		actionsList.addCommand(selectCommand);
		actionsList.addCommand(backCommand);
		actionsList.setCommandListener(this);

		loadStatsImage();

		// Order matters: commandAction maps 0 to feed, 1 to play, 2 to medicate with the "medic"
		// action, and 3 to wash.
		actionsList.append(feedLabel, null);
		actionsList.append(playLabel, null);
		actionsList.append(trainingLabel, null);
		actionsList.append(cleanLabel, null);

		if (debugMode) {
			debugMenu = new List("Debug", Choice.IMPLICIT);
			debugMenu.append("Sick", null);
			debugMenu.append("Happy", null);
			debugMenu.append("Sad", null);
			debugMenu.append("Left", null);
			debugMenu.append("Hungry", null);

			debugMenu.addCommand(selectCommand);
			debugMenu.addCommand(backCommand);
			debugMenu.setCommandListener(this);
		}

		confirmResetCommand = new Command("Yes", Command.SCREEN, 0);
		cancelResetCommand = new Command("No", Command.SCREEN, 0);
		// Replaces the Yes command made above; commandAction compares commands by reference, so
		// only this instance opens the reset confirmation.
		resetCommand = new Command("Reset", Command.SCREEN, 0);
		resetForm = new Form("Reset Pet");
		resetForm.addCommand(confirmResetCommand);
		resetForm.addCommand(cancelResetCommand);
		resetForm.setCommandListener(this);
		resetForm.append("Are you sure you want to reset your pet?");

		// loadState returns the stored pet, or a new one it has just stored when the record store
		// is empty.
		pet = loadState("tamagotchi");
		// PetState is a TimerTask: its first run waits pet.delayFor(tickInterval) ms, then it
		// repeats every tickInterval ms.
		tickTimer.schedule(pet, pet.delayFor(tickInterval), tickInterval);
		pet.resume();
	}

	protected void loadStatsImage() {
		try {
			// If the image cannot be loaded, the error is only logged and statsBackground stays
			// null.
			statsBackground = Image.createImage("/stat.png");
		} catch (Exception e) {
			logError(e.toString());
		}
	}

	public void setState(String newState) {
		// This is captured before the screen changes, so StateLoader learns what was showing
		// before the wait screen.
		Displayable d = display.getCurrent();
		boolean displayWarning = true;
		// displayWarning stays true only when a menu, help form or status canvas is current; the
		// pet, wait, debug, action, reset and splash screens clear it.
		if (d == petCanvas || d == waitScreen || d == debugMenu || d == playCanvas || d == feedCanvas
				|| d == washCanvas || d == medicCanvas || d == resetForm || d == splashScreen) {
			displayWarning = false;
		}
		if (debugMode) {
			System.out.println("Setting state to " + newState);
		}

		// For the same state, the pet canvas is shown again only when no menu is in front;
		// otherwise the current screen is left alone.
		if (currentState.equals(newState)) {
			// Don't refresh if the currently displayed screen is on top of a
			// menu
			if (d == petCanvas || d == waitScreen || d == debugMenu || d == splashScreen || d == playCanvas || d == feedCanvas
					|| d == washCanvas || d == medicCanvas || d == resetForm) {
				if (debugMode) {
					System.out.println("Maintaining current " + currentState
							+ " state");
				}
				refreshPetCanvas();
			} else {
				if (debugMode) {
					System.out.println("Not refreshing over menu");
				}
			}
		} else {
			if (debugMode) {
				System.out.println("Recycling current " + currentState
						+ " state to " + newState);
			}

			// For a new state, the wait screen covers the gap while the old animation is released
			// and a StateLoader builds the new one.
			currentState = newState;

			display.setCurrent(waitScreen);
			if (stateAnimation != null) {
				stateAnimation.release();
			}

			// Also purge the current action
			if (purgeEnabled) {
				// No action is named "purged", so unless cacheActions is set, every loaded action
				// animation is released and the next performAction of any action reloads it.
				currentAction = "purged";
				purgeActionsExcept(currentAction);
			}

			stateCanvas = null;
			stateAnimation = null;
			stateLoader = null;
			// The old timer is cancelled, so its thread ends with it.
			if (stateTimer != null) {
				stateTimer.cancel();
			}
			stateTimer = null;
			System.gc();

			// stateLoader and stateTimer are made fresh for every state change; d and
			// displayWarning describe the screen that was current.
			stateTimer = new Timer();
			stateLoader = new StateLoader(newState, this, d, displayWarning);

			try {
				// An exception from start is only printed, and the wait screen stays current.
				stateLoader.start();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	public void restartPet() {
		pet.resetStats();
		pet.resume();
	}

	public void refreshPetCanvas() {
		if (debugMode) {
			System.out.println("Forcing displayAnim refresh");
		}
		display.setCurrent(petCanvas);
	}

	public void showCanvas(AnimationCanvas canvas) {
		display.setCurrent(canvas);
	}

	public void scheduleCanvas(AnimationCanvas canvas) {
		// A new CanvasLoader is made for each call and given the 3000 ms transitionDelay.
		canvasLoader = new CanvasLoader(this, canvas, transitionDelay);
		canvasLoader.start();
	}

	protected void performAction(String actionName) {
		if (debugMode) {
			System.out
					.println("----------------------------\nPerforming action "
							+ actionName);
		}
		// Repeating the last action replays its canvas without purging or reloading anything; for
		// example, feed then feed again goes straight to scheduleCanvas(feedCanvas).
		if (currentAction.equals(actionName)) {
			// Just repeat the action
			if (actionName.equals("feed")) {
				if (debugMode) {
					System.out.println("Maintaining current action feed");
				}
				scheduleCanvas(feedCanvas);
				return;
			} else if (actionName.equals("play")) {
				if (debugMode) {
					System.out.println("Maintaining current action play");
				}
				scheduleCanvas(playCanvas);
				return;
			} else if (actionName.equals("wash")) {
				if (debugMode) {
					System.out.println("Maintaining current action wash");
				}
				scheduleCanvas(washCanvas);
				return;
			} else if (actionName.equals("medic")) {
				if (debugMode) {
					System.out.println("Maintaining current action medic");
				}
				scheduleCanvas(medicCanvas);
				return;
			}
		}
		// For a new action, every other action animation is released first, then this one is
		// either loaded or, if already loaded, scheduled.
		currentAction = actionName; // Mark the new action
		purgeActionsExcept(actionName); // Purge all other actions.
		// Only feed, play, wash and medic are handled; any other name still becomes currentAction
		// and purges all action animations, yet nothing is shown.
		if (actionName.equals("feed")) {
			if (feedCanvas == null) {
				if (debugMode) {
					System.out.println("Loading feed action animation");
				}
				// On the loading path the wait screen goes up first, then, with purgeEnabled, the
				// state animation is released before ActionLoader starts, so the state frames go
				// before the action frames load.
				display.setCurrent(waitScreen);
				purgeState(); // Purge the state animation to save memory
				actionLoader = new ActionLoader(actionName, this);
				actionLoader.start();
			} else {
				if (debugMode) {
					System.out
							.println("Feed action animation already cached, displaying");
				}
				scheduleCanvas(feedCanvas);
			}
			return;
		} else if (actionName.equals("play")) {
			if (debugMode) {
				System.out.println("Loading play action animation");
			}
			if (playCanvas == null) {
				display.setCurrent(waitScreen);
				purgeState(); // Purge the state animation to save memory
				actionLoader = new ActionLoader(actionName, this);
				actionLoader.start();
			} else {
				if (debugMode) {
					System.out
							.println("Play action animation already cached, displaying");
				}

				scheduleCanvas(playCanvas);
			}
			return;
		} else if (actionName.equals("wash")) {
			if (washCanvas == null) {
				if (debugMode) {
					System.out.println("Loading wash action animation");
				}
				display.setCurrent(waitScreen);
				purgeState(); // Purge the state animation to save memory
				actionLoader = new ActionLoader(actionName, this);
				actionLoader.start();
			} else {
				if (debugMode) {
					System.out
							.println("Wash action animation already cached, displaying");
				}
				scheduleCanvas(washCanvas);
			}
			return;
		} else if (actionName.equals("medic")) {
			if (medicCanvas == null) {
				if (debugMode) {
					System.out.println("Loading medic action animation");
				}
				display.setCurrent(waitScreen);
				purgeState(); // Purge the state animation to save memory
				actionLoader = new ActionLoader(actionName, this);
				actionLoader.start();
			} else {
				if (debugMode) {
					System.out
							.println("Medic action animation already cached, displaying");
				}
				scheduleCanvas(medicCanvas);
			}
			return;
		}
	}

	public void purgeState() {
		// With purgeEnabled, the state animation is released and its timer cancelled and left null
		// until setState makes a new one. currentState becomes "purged", so the next setState with
		// a real state name reloads it.
		if (purgeEnabled) {
			// Dump current state animation
			if (stateAnimation != null) {
				stateAnimation.release();
			}

			stateCanvas = null;
			stateAnimation = null;
			stateLoader = null;
			if (stateTimer != null) {
				stateTimer.cancel();
			}
			stateTimer = null;
			System.gc();

			currentState = "purged";
		}
	}

	public void purgeActionsExcept(String name) {
		// With cacheActions set, nothing is released and actionTimer keeps running.
		if (cacheActions) {
			if (debugMode) {
				System.out.println("Caching action animations, so not purging");
			}
			return;
		}

		// A fresh timer is made on every call, and the old one is cancelled.
		actionTimer.cancel();
		actionTimer = null;
		actionTimer = new Timer();

		// feed
		if (!name.equals("feed") && feedCanvas != null) {
			if (debugMode) {
				System.out.println("Purging feed action");
			}
			feedAnimation.release();
			feedAnimation = null;
			feedCanvas = null;
		}
		// play
		if (!name.equals("play") && playCanvas != null) {
			if (debugMode) {
				System.out.println("Purging play action");
			}
			playAnimation.release();
			playAnimation = null;
			playCanvas = null;
		}
		// wash
		if (!name.equals("wash") && washCanvas != null) {
			if (debugMode) {
				System.out.println("Purging wash action");
			}
			washAnimation.release();
			washAnimation = null;
			washCanvas = null;
		}
		// medic
		if (!name.equals("medic") && medicCanvas != null) {
			if (debugMode) {
				System.out.println("Purging medic action");
			}
			medicAnimation.release();
			medicAnimation = null;
			medicCanvas = null;
		}

		// Garbage collect
		System.gc();
	}

	protected static void logError(String msg) {
		System.out.println("Error: " + msg + "\n");
	}

	protected void showHelpPage(int page) {
		// Pages 1 to 4 each build a new Form and store it in helpForm, which the Back handling in
		// commandAction compares against; other numbers do nothing.
		switch (page) {
		case 1:
			helpForm = new Form("About Your Pet");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			helpForm.append(aboutPetText);
			display.setCurrent(helpForm);
			break;
		case 2:
			helpForm = new Form("Caring For Your Pet");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			helpForm.append(caringPetText);
			display.setCurrent(helpForm);
			break;
		case 3:
			helpForm = new Form("Other Options");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			helpForm.append(optionsText);
			display.setCurrent(helpForm);
			break;
		case 4:
			helpForm = new Form("About");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			helpForm.append(aboutAppText);
			display.setCurrent(helpForm);
			break;
		default:
			break;
		}

	}

	public void showResetConfirm() {
		pet.pause();
		display.setCurrent(resetForm);
	}

	public void commandAction(Command c, Displayable d) {
		// Any command while the splash is current only dismisses it.
		if(d == splashScreen) {
			dismissSplash();
			return;
		}
		
		if (d == debugMenu) {
			if ((c == List.SELECT_COMMAND) || (c == selectCommand)) {
				int selIndex = debugMenu.getSelectedIndex();
				switch(selIndex) {
				case 0:
					pet.pause();
					setState("sick");
					break;
				case 1:
					pet.pause();
					setState("happy");
					break;
				case 2:
					pet.pause();
					setState("sad");
					break;
				case 3:
					pet.pause();
					setState("left");
					break;
				case 4:
					pet.pause();
					setState("hungry");
					break;
				default:
					break;
				}
			} else if (c == backCommand) {
				display.setCurrent(petCanvas);
			}
		}

		// The following blocks are not chained with else, so one command can pass through several
		// of them; the Back and No handling at the end runs for any screen.
		if (c == resetCommand) {
			showResetConfirm();
			return;
		}
		else if (d == resetForm) {
			if (c==confirmResetCommand) {
				pet.reset(); 
			} else {
				pet.resetStats();
				display.setCurrent(helpMenu);
			}
		}
		// Each choice calls pet.pause, then the matching pet method, then performAction with the
		// animation name.
		if ((d == actionsList) && ((c == List.SELECT_COMMAND) || (c == selectCommand))) {
			switch(actionsList.getSelectedIndex()) {
			case 0:
				pet.pause();
				pet.feed();
				performAction("feed");
				break;
			case 1:
				pet.pause();
				pet.play();
				performAction("play");
				break;
			case 2:
				pet.pause();
				pet.medicate();
				performAction("medic");
				break;
			case 3:
				pet.pause();
				pet.wash();
				performAction("wash");
				break;
			default:
				break;
				
			}
		}
		if ((d == mainMenu) && ((c == List.SELECT_COMMAND) || (c == selectCommand))) {
			switch(mainMenu.getSelectedIndex())
			{
			case 0:
				display.setCurrent(actionsList);
				break;
			case 1:
				showStatus();
				break;
			case 2:
				display.setCurrent(helpMenu);
				break;
			case 3:
				// For Sleep & Exit, pet.sleep runs before quit saves the state.
				pet.sleep();
				quit();
				break;
			case 4:
				quit();
				break;
			// Index 5 exists only when debugMode added the debug entry.
			case 5:
				display.setCurrent(debugMenu);
				pet.pause();
				break;
			default:
				break;
			}
		}
		if ((d == helpMenu) && ((c == List.SELECT_COMMAND) || (c == selectCommand))) {
			switch(helpMenu.getSelectedIndex())
			{
			case 0:
				showHelpPage(1);
				break;
			case 1:
				showHelpPage(2);
				break;
			case 2:
				showHelpPage(3);
				break;
			case 3:
				showHelpPage(4);
				break;
			case 4:
				showResetConfirm();
				break;
			default:
				break;
			}
		}
		if (c == actionsCommand) {
			display.setCurrent(mainMenu);
		} else if (c == exitCommand) {
			quit();
		} else if ((c == noCommand) || (c == backCommand)) {
			if (display.getCurrent() == helpForm) {
				display.setCurrent(helpMenu);
			} else if (display.getCurrent() == actionsList
					|| display.getCurrent() == statusCanvas || display.getCurrent() == helpMenu) {
				display.setCurrent(mainMenu);
			} else {
				display.setCurrent(petCanvas);
			}
		}
	}

	protected void saveState(PetState state, String recordName) {
		try {
			// Record 1 is overwritten; loadState adds it on first use, as the first record of a
			// new store gets ID 1.
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			byte[] data = state.toBytes();
			rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			logError(e.toString());
		}
	}

	protected PetState loadState(String recordName) {
		PetState state = null;

		try {
			RecordStore rs = RecordStore.openRecordStore(recordName, true);

			// An empty store means a first run: a default PetState is built and stored as record
			// 1.
			if (rs.getNumRecords() > 0) {
				byte[] data = rs.getRecord(1);
				state = new PetState(this, data);
			} else {
				state = new PetState(this);
				byte[] data = state.toBytes();
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			logError(e.toString());
		}

		// This is null when opening or reading the store threw.
		return state;
	}

	/**
	 * Timers keep running while the MIDlet is paused.
	 */
	protected void pauseApp() {
	}

	protected void showStatus() {
		// A new canvas and image are built on each call, so the figures are read when Status is
		// chosen.
		statusCanvas = new AnimationCanvas(display, false);
		statusCanvas.setBackground(0x99ccff);

		// Image.createImage(width, height) gives a mutable image, so the background is copied onto
		// it and the bars are drawn over the copy.
		Image baseImage = Image.createImage(statsBackground.getWidth(),
				statsBackground.getHeight());
		Graphics g = baseImage.getGraphics();
		g.drawImage(statsBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

		// Draw the "bars"
		int happiness = pet.happiness;
		// Bars are value / 100 pixels wide; capping happiness at 10000 keeps its bar at most 100
		// px, and hunger below 0 is drawn as 0.
		if (happiness > 10000) {
			happiness = 10000;
		}
		int hunger = pet.hunger;
		if (hunger < 0) {
			hunger = 0;
		}

		// Splits the age in ms: 90,061,000 ms gives 1 d, the rest of 3,661,000 gives 1 h, and the
		// rest of 61,000 gives 1 m.
		long age = pet.currentTime - pet.birthTime;
		long days = age / 86400000;
		long rest = age - (days * 86400000);
		long hours = rest / 3600000;
		rest -= hours * 3600000;
		long minutes = rest / 60000;

		g.setColor(0x000099);
		g.fillRect(38, 75, happiness / 100, 3);
		g.fillRect(38, 91, hunger / 100, 3);
		g.fillRect(38, 107, (pet.cleanliness / 100), 3);
		g.fillRect(38, 123, (pet.strength / 100), 3);
		// Sickness is drawn inverted: 0 gives a 100 px bar, and 22000 gives none.
		g.fillRect(38, 139, (22000 - pet.sickness) / 220, 3);

		// Draw the age counter
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0x000000);

		String petAge = days + "d " + hours + "h " + minutes + "m";

		g.drawString(petAge, 60, 154, Graphics.BASELINE | Graphics.LEFT);

		// This is a single-frame animation with loopLimit 0; it is not scheduled here, so it only
		// serves as what paint draws.
		statusAnimation = new FrameAnimation(statusCanvas, baseImage, 0);
		statusCanvas.setAnimation(statusAnimation);
		statusCanvas.addCommand(backCommand);
		statusCanvas.setCommandListener(this);
		display.setCurrent(statusCanvas);
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		quit();
	}

	protected void quit() {
		// The pet is saved before the timers are cancelled and the MIDlet is destroyed.
		saveState(pet, "tamagotchi");
		tickTimer.cancel();
		if (actionTimer != null) {
			actionTimer.cancel();
		}
		if (stateTimer != null) {
			stateTimer.cancel();
		}
		notifyDestroyed();
	}
}
