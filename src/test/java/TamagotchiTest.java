/*
 * Runs the MIDlet in headless MicroEmulator and drives it as a user would: press and select post
 * commandAction on the event thread through callSerially. Then await polls until the expected
 * screen is current and shown. Screens are told apart by title, or by the colour at the centre of
 * an animation's frame. The private pet field is read by reflection, so tests can set stats and
 * call run directly to force a tick. Exceptions escaping other threads, such as timers and
 * loaders, are collected in threadErrors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The jobs, run in MicroEmulator headless: commands go through the MIDlet's event thread as the
 * host sends them, and each step waits for the screen the user would see.
 */
public class TamagotchiTest {
	/**
	 * Expected centre colours of the state and action animations, as read by centre().
	 */
	private static final int HAPPY = 0x66cc66, HUNGRY = 0xcc9933, FEED = 0xcc6600, PLAY = 0xff99cc,
			MEDIC = 0xff6666, WASH = 0x66ccff;
	private final Vector<Throwable> threadErrors = new Vector<Throwable>();
	private Tamagotchi midlet;

	@Before
	public void start() throws Exception {
		// JUnit does not see failures on timer or loader threads, so they are collected here and
		// checked after the actions.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> threadErrors.add(e));
		launch(null);
	}

	@After
	public void stop() {
		// midlet is reassigned by relaunch, so this quits the last instance started.
		midlet.quit();
	}

	@Test
	public void aKeyOnTheSplashShowsThePet() throws Exception {
		ImageScreen splash = (ImageScreen) midlet.display.getCurrent();
		// The splash screen reacts to a key only once the MIDlet has attached it, so this also
		// checks that.
		midlet.display.callSerially(() -> splash.keyPressed(Canvas.KEY_NUM5));
		awaitPet(HAPPY);
		assertEquals("happy", midlet.currentState);
	}

	@Test
	public void aTickShowsTheNewStateAndWarnsOverAMenu() throws Exception {
		showPet();
		// The tick takes hunger from 3050 to 2950, below 3000, so the state becomes hungry.
		pet().hunger = 3050;
		pet().run();
		awaitPet(HUNGRY);
		assertEquals("hungry", midlet.currentState);

		press(midlet.actionsCommand);
		await("Menu");
		// The tick while the menu shows gives 4900 and happy; the warning alert then hands back
		// the same menu.
		pet().hunger = 5000;
		pet().run();
		assertTrue(((Alert) await("Your Pet")).getString().indexOf("happy") >= 0);
		await("Menu");
		press(midlet.backCommand);
		awaitPet(HAPPY);
	}

	@Test
	public void eachActionPlaysAndGivesThePetBack() throws Exception {
		showPet();
		// Ticked to 2400, hungry. Feed gives 5400 hunger and 6450 cleanliness (6950 - 500), and
		// happy since every stat is then at or above 3000. Play gives 6950 + 3000 happiness and
		// 7000 + 1000 strength, and medic adds 1500.
		pet().hunger = 2500;
		pet().run();
		awaitPet(HUNGRY);
		PetState pet = pet();
		act(0, FEED);
		assertEquals("happy", midlet.currentState);
		assertEquals(5400, pet.hunger);
		assertEquals(6450, pet.cleanliness);
		act(1, PLAY);
		assertEquals(9950, pet.happiness);
		assertEquals(8000, pet.strength);
		act(2, MEDIC);
		assertEquals(9500, pet.strength);
		act(3, WASH);
		assertEquals(10000, pet.cleanliness);
		// Gives the action timers time to fire after their screens are gone, so any throw lands in
		// threadErrors.
		Thread.sleep(500);
		assertEquals("released animations must not throw on their timers", "[]", threadErrors.toString());
	}

	@Test
	public void statusDrawsTheBarsAndBackShowsTheMenu() throws Exception {
		showPet();
		// With the other stats at their starting 7000, the five bars are expected to be 70, 70,
		// 70, 25 and 75 pixels wide.
		pet().strength = 2500;
		pet().sickness = 5500;
		press(midlet.actionsCommand);
		select(await("Menu"), 1);
		await(() -> midlet.statusCanvas != null && midlet.statusCanvas.isShown());
		// Draws the status animation into an offscreen 176 by 176 image and counts pixels of the
		// bar colour on rows 75, 91, 107, 123 and 139.
		Image screen = Image.createImage(176, 176);
		midlet.statusAnimation.draw(screen.getGraphics());
		int[] bars = new int[5];
		for (int bar = 0; bar < 5; bar++) {
			int[] row = new int[176];
			screen.getRGB(row, 0, 176, 0, 75 + 16 * bar, 176, 1);
			for (int x = 0; x < 176; x++) {
				if ((row[x] & 0xffffff) == 0x000099) {
					bars[bar]++;
				}
			}
		}
		assertEquals("[70, 70, 70, 25, 75]", java.util.Arrays.toString(bars));
		press(midlet.backCommand);
		await("Menu");
	}

	@Test
	public void eachHelpPageOpensAndBackReturns() throws Exception {
		showPet();
		press(midlet.actionsCommand);
		select(await("Menu"), 2);
		// Help Topics entries 0 to 3 open these pages, and entry 4, used by the reset test, asks
		// about a reset.
		String[] titles = { "About Your Pet", "Caring For Your Pet", "Other Options", "About" };
		for (int page = 0; page < titles.length; page++) {
			select(await("Help Topics"), page);
			await(titles[page]);
			press(midlet.backCommand);
		}
		await("Help Topics");
		press(midlet.backCommand);
		await("Menu");
		press(midlet.backCommand);
		awaitPet(HAPPY);
	}

	@Test
	public void resetAsksAndOnlyYesMakesANewPet() throws Exception {
		showPet();
		PetState pet = pet();
		pet.hunger = 3500;
		// A day of age makes it plain that the new pet's age after Yes is under a minute.
		pet.birthTime -= 86400000;
		press(midlet.actionsCommand);
		select(await("Menu"), 2);
		select(await("Help Topics"), 4);
		await("Reset Pet");
		press(midlet.cancelResetCommand);
		await("Help Topics");
		// run returns early while paused, so the 100 lost here shows that cancelling ended any
		// pause.
		assertEquals(3500, pet.hunger);
		pet.run();
		assertEquals(3400, pet.hunger);

		select(await("Help Topics"), 4);
		await("Reset Pet");
		press(midlet.confirmResetCommand);
		awaitPet(HAPPY);
		assertEquals(7000, pet.hunger);
		assertTrue(pet.currentTime - pet.birthTime < 60000);
	}

	@Test
	public void exitChargesTheTimeAwayAndSleepDoesNot() throws Exception {
		showPet();
		// An awake pet closed three ticks ago is charged all three on relaunch: 7000 - 300 = 6700.
		rewind(3);
		press(midlet.exitCommand);
		awaitDestroyed();
		relaunch();
		assertEquals(6700, pet().hunger);
		assertEquals(3 * Tamagotchi.tickInterval, pet().currentTime - pet().birthTime);

		// The second close goes through menu entry 3; the same hunger and age after three more
		// rewound ticks show those ticks were not charged.
		rewind(3);
		press(midlet.actionsCommand);
		select(await("Menu"), 3);
		awaitDestroyed();
		relaunch();
		assertEquals(6700, pet().hunger);
		assertEquals(3 * Tamagotchi.tickInterval, pet().currentTime - pet().birthTime);
	}

	/** Moves the pet's clock back, as if it had been born and last ticked that many ticks ago. */
	private void rewind(int ticks) throws Exception {
		pet().birthTime -= ticks * Tamagotchi.tickInterval;
		pet().currentTime -= ticks * Tamagotchi.tickInterval;
	}

	/** Starts the MIDlet again on the same record stores, as the phone keeps them. */
	private void relaunch() throws Exception {
		// The new emulator is given the running one's record stores, so the saved pet is read
		// back.
		launch(MIDletBridge.getRecordStoreManager());
		showPet();
	}

	private void launch(RecordStoreManager records) throws Exception {
		// Starts the emulator with the Tamagotchi MIDlet; the method returns once the splash
		// screen is current.
		Headless.main(new String[] { "--usesystemclassloader", "Tamagotchi" });
		if (records != null) {
			((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(records);
		}
		midlet = (Tamagotchi) MIDletBridge.getCurrentMIDlet();
		await(() -> midlet.display.getCurrent() instanceof ImageScreen);
	}

	private void showPet() throws Exception {
		press(midlet.continueCommand);
		awaitPet(HAPPY);
	}

	private void awaitDestroyed() throws Exception {
		Tamagotchi destroyed = midlet;
		await(() -> MIDletBridge.getCurrentMIDlet() != destroyed);
	}

	/** Runs an entry of the Actions list: its own animation shows, then the pet comes back. */
	private void act(int entry, int colour) throws Exception {
		press(midlet.actionsCommand);
		select(await("Menu"), 0);
		select(await("Actions"), entry);
		// Waits for a shown AnimationCanvas other than the pet's, which is the action's own
		// screen.
		await(() -> midlet.display.getCurrent() instanceof AnimationCanvas && midlet.display.getCurrent().isShown()
				&& midlet.display.getCurrent() != midlet.petCanvas);
		// The order matches the Actions list entries. The fields are read after the canvas shows
		// because ActionLoader sets them before showing it.
		AnimationCanvas[] canvases = { midlet.feedCanvas, midlet.playCanvas, midlet.medicCanvas, midlet.washCanvas };
		FrameAnimation[] animations = { midlet.feedAnimation, midlet.playAnimation, midlet.medicAnimation, midlet.washAnimation };
		assertSame(canvases[entry], midlet.display.getCurrent());
		assertEquals(colour, centre(animations[entry]));
		awaitPet(HAPPY);
	}

	private PetState pet() throws Exception {
		// The field is read again on each call, so after a reset or relaunch it gives the current
		// pet.
		Field pet = Tamagotchi.class.getDeclaredField("pet");
		pet.setAccessible(true);
		return (PetState) pet.get(midlet);
	}

	private void press(Command command) {
		// The screen is captured now, so commandAction gets the screen that was current when the
		// command was pressed.
		Displayable screen = midlet.display.getCurrent();
		midlet.display.callSerially(() -> midlet.commandAction(command, screen));
	}

	private void select(Displayable screen, int index) {
		List list = (List) screen;
		// The selection is set first, then SELECT_COMMAND is sent, as the list itself would do.
		list.setSelectedIndex(index, true);
		midlet.display.callSerially(() -> midlet.commandAction(List.SELECT_COMMAND, list));
	}

	/** Waits for the pet screen showing the animation of that colour. */
	private void awaitPet(int colour) throws Exception {
		await(() -> midlet.petCanvas != null && midlet.petCanvas.isShown() && midlet.stateAnimation != null
				&& centre(midlet.stateAnimation) == colour);
	}

	private Displayable await(String title) throws Exception {
		await(() -> midlet.display.getCurrent() != null && title.equals(midlet.display.getCurrent().getTitle())
				&& midlet.display.getCurrent().isShown());
		return midlet.display.getCurrent();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// 400 tries 25 ms apart give about ten seconds; the condition is checked once more so a
		// timeout fails with a message.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(25);
		}
		assertTrue("timed out", condition.call());
	}

	/** The colour at the centre of an animation's frame; each animation's placeholder has its own. */
	private static int centre(FrameAnimation animation) {
		Image image = Image.createImage(176, 176);
		animation.draw(image.getGraphics());
		int[] rgb = new int[1];
		// Reads the pixel at (88, 88), the centre of the 176-pixel square, and drops the alpha
		// byte.
		image.getRGB(rgb, 0, 1, 88, 88, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
