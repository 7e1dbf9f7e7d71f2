/*
 * Checks PetState without a MIDlet by passing null, which holds because none of these tests call
 * run, resume or reset, the only shown methods that use it. Ticks are driven by reload, which
 * moves both clocks back and rebuilds the pet from toBytes, so the loading constructor charges the
 * ticks. Expected numbers follow from tick's fixed steps and limit's clamping.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules the pet lives by: ticks, states, ranges, and the time charged on loading.
 */
public class PetStateTest {
	private static final int TICK = Tamagotchi.tickInterval;

	/** Saves the pet as if that long ago, and loads it again now. */
	private static PetState reload(PetState pet, long away) throws Exception {
		// Moving both times by the same amount keeps the age, while away is measured from
		// currentTime.
		pet.birthTime -= away;
		pet.currentTime -= away;
		return new PetState(null, pet.toBytes());
	}

	@Test
	public void aTickWearsThePetDownAndNeglectMakesItSickAndWeak() throws Exception {
		// One tick from 7000: hunger falls 100, happiness and cleanliness fall 50, sickness goes
		// from 0 to -100 and is clamped back to 0, and strength is kept since hunger stays at or
		// above 2000.
		PetState pet = reload(new PetState(null), TICK);
		assertEquals(6900, pet.hunger);
		assertEquals(6950, pet.happiness);
		assertEquals(6950, pet.cleanliness);
		assertEquals(0, pet.sickness);
		assertEquals(7000, pet.strength);

		pet.hunger = 2500;
		pet.cleanliness = 1000;
		pet.sickness = 10900;
		pet.strength = 50;
		// Cleanliness under 2000 adds 200, giving 10900 + 200 = 11100, which reaches 11000, so
		// strength goes 50 - 100 and clamps to 0.
		pet = reload(pet, TICK);
		assertEquals(11100, pet.sickness);
		assertEquals(0, pet.strength);

		pet.hunger = 5000;
		pet.cleanliness = 5000;
		pet.strength = 5000;
		// With every stat at or above 2000, sickness drops to 11000, which is still sick, so
		// strength still loses 100.
		pet = reload(pet, TICK);
		assertEquals(11000, pet.sickness);
		assertEquals(4900, pet.strength);
	}

	@Test
	public void theFirstStateThatHoldsWins() {
		PetState pet = new PetState(null);
		assertEquals("happy", pet.state());
		pet.cleanliness = 2999;
		assertEquals("sad", pet.state());
		pet.hunger = 2999;
		assertEquals("hungry", pet.state());
		pet.sickness = 11000;
		assertEquals("sick", pet.state());
		pet.strength = 0;
		assertEquals("left", pet.state());
	}

	@Test
	public void actionsKeepEachStatInItsRange() {
		PetState pet = new PetState(null);
		pet.hunger = 9000;
		pet.cleanliness = 300;
		pet.feed();
		assertEquals(10000, pet.hunger);
		assertEquals(0, pet.cleanliness);
		pet.sickness = 1000;
		pet.medicate();
		assertEquals(0, pet.sickness);
		assertEquals(8500, pet.strength);
	}

	@Test
	public void loadingChargesWholeTicksButNothingForSleep() throws Exception {
		// Two and a half ticks away charge two whole ticks (7000 - 200 = 6800), and currentTime
		// moves two ticks, leaving about half a tick until the next.
		PetState pet = reload(new PetState(null), TICK * 5 / 2);
		assertEquals(6800, pet.hunger);
		assertEquals(2 * TICK, pet.currentTime - pet.birthTime);
		assertEquals(TICK / 2, pet.delayFor(TICK), 1000);

		// Asleep, the ten ticks are added to both clocks, so hunger and age hold and a full tick
		// is left; loading wakes the pet, so the next reload charges 2 ticks (6600).
		pet.sleep();
		pet = reload(pet, 10 * TICK);
		assertEquals(6800, pet.hunger);
		assertEquals(2 * TICK, pet.currentTime - pet.birthTime);
		assertEquals(TICK, pet.delayFor(TICK), 1000);

		pet = reload(pet, 2 * TICK);
		assertEquals(6600, pet.hunger);
	}
}
