import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimerTask;

/**
 * The pet's stats. Scheduled on the MIDlet's tickTimer, each run is one tick of the pet's life,
 * after which the MIDlet is told the state that follows from the stats.
 */
public class PetState extends TimerTask {
	public int happiness, hunger, cleanliness, strength, sickness;
	public long birthTime, currentTime;
	private Tamagotchi midlet;
	private boolean paused = false;
	private boolean asleep = false;

	public PetState(Tamagotchi midlet) {
		this.midlet = midlet;
		newPet();
	}

	/**
	 * Reads a pet written by toBytes. A pet that was awake is charged a tick for each whole
	 * tickInterval since its last tick; a sleeping pet is charged nothing, does not age, and wakes.
	 */
	public PetState(Tamagotchi midlet, byte[] data) throws IOException {
		this.midlet = midlet;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		happiness = in.readInt();
		hunger = in.readInt();
		cleanliness = in.readInt();
		strength = in.readInt();
		sickness = in.readInt();
		birthTime = in.readLong();
		currentTime = in.readLong();
		asleep = in.readBoolean();

		// If the clock went back, away is negative: an awake pet is charged no ticks and a
		// sleeping one has its times moved back.
		long away = System.currentTimeMillis() - currentTime;
		if (asleep) {
			// Both times move by the same amount, so the age (currentTime - birthTime) stays the
			// same and the next tick is a full interval away.
			birthTime += away;
			currentTime += away;
			asleep = false;
		} else {
			// Only whole intervals count. After 2.5 intervals away, two ticks run and currentTime
			// stays half an interval behind now, so delayFor gives the rest.
			for (long ticks = away / Tamagotchi.tickInterval; ticks > 0; ticks--) {
				tick();
				currentTime += Tamagotchi.tickInterval;
			}
		}
	}

	/**
	 * The write order must match the read order in the loading constructor.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(happiness);
		out.writeInt(hunger);
		out.writeInt(cleanliness);
		out.writeInt(strength);
		out.writeInt(sickness);
		out.writeLong(birthTime);
		out.writeLong(currentTime);
		out.writeBoolean(asleep);
		return bytes.toByteArray();
	}

	private void newPet() {
		happiness = 7000;
		hunger = 7000;
		cleanliness = 7000;
		strength = 7000;
		sickness = 0;
		birthTime = System.currentTimeMillis();
		currentTime = birthTime;
	}

	/**
	 * The time left until the next tick, counted from the last one.
	 */
	public long delayFor(int interval) {
		long delay = currentTime + interval - System.currentTimeMillis();
		// An overdue tick runs at once rather than with a negative delay.
		return delay < 0 ? 0 : delay;
	}

	public void run() {
		// A paused run neither ticks nor moves currentTime.
		if (paused) {
			return;
		}
		tick();
		// Set to now rather than advanced by one interval, so a late timer run is not caught up.
		currentTime = System.currentTimeMillis();
		midlet.setState(state());
	}

	private void tick() {
		hunger -= 100;
		happiness -= 50;
		cleanliness -= 50;
		// Uses the hunger and cleanliness lowered above. The strength check below uses the
		// sickness changed here.
		if (hunger < 2000 || cleanliness < 2000) {
			sickness += 200;
		} else {
			sickness -= 100;
		}
		if (hunger < 2000 || sickness >= 11000) {
			strength -= 100;
		}
		// Clamped only after every change, so a stat may leave its range until here.
		limit();
	}

	private void limit() {
		happiness = Math.max(0, Math.min(happiness, 10000));
		hunger = Math.max(0, Math.min(hunger, 10000));
		cleanliness = Math.max(0, Math.min(cleanliness, 10000));
		strength = Math.max(0, Math.min(strength, 10000));
		sickness = Math.max(0, Math.min(sickness, 22000));
	}

	/**
	 * The name of the state that follows from the stats; the first rule that holds wins.
	 */
	public String state() {
		// The order matters: a pet with no strength is "left" even when it is also sick or hungry.
		if (strength == 0) {
			return "left";
		} else if (sickness >= 11000) {
			return "sick";
		} else if (hunger < 3000) {
			return "hungry";
		} else if (happiness < 3000 || cleanliness < 3000) {
			return "sad";
		}
		return "happy";
	}

	public void feed() {
		hunger += 3000;
		cleanliness -= 500;
		limit();
	}

	public void play() {
		happiness += 3000;
		strength += 1000;
		hunger -= 1000;
		cleanliness -= 1000;
		limit();
	}

	public void medicate() {
		strength += 1500;
		sickness -= 5000;
		limit();
	}

	public void wash() {
		// Already within range, so no limit is needed.
		cleanliness = 10000;
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Ends the pause and shows the current state.
	 */
	public void resume() {
		paused = false;
		midlet.setState(state());
	}

	/**
	 * Ends the pause without touching the screen or the stats; ticks count from now.
	 */
	public void resetStats() {
		paused = false;
		currentTime = System.currentTimeMillis();
	}

	public void reset() {
		newPet();
		// Shows the new pet's state at once.
		resume();
	}

	public void sleep() {
		// Only marks the pet; toBytes saves the mark, so the next load charges nothing for the
		// time away.
		asleep = true;
	}
}
