package pa3k;

import java.util.Deque;
import java.util.Iterator;

import robocode.Bullet;
import robocode.Rules;

/**
 * One bullet, ours or an enemy's, followed as a wave from its source.
 */
public class BulletTracking implements Cloneable {
	protected double energy;
	protected long time;
	protected Position source;
	/** Where the robot aimed at stood at firing: the direct angle points there. */
	protected Position target;
	protected Opponent owner, targetOpponent;
	/** Robocode's bullet, for our own bullets. */
	protected Bullet bullet;
	protected double firingAngle;
	protected boolean evaded;

	/** A bullet fired at time; its firing angle is guessed head-on until known. */
	public BulletTracking(double energy, long time, Position source, Position target, Opponent owner) {
		this.energy = energy;
		this.time = time;
		this.source = source;
		this.target = target;
		this.owner = owner;
		// Head-on guess: the aiming ratio stays 0 until setFiringAngle gives the real angle.
		this.firingAngle = getDirectAngle();
	}

	/** Our own bullet, fired at the target opponent. */
	public BulletTracking(Bullet bullet, Position source, Opponent target, long time) {
		this(bullet.getPower(), time, source, target.getLastPosition(), null);
		this.bullet = bullet;
		this.targetOpponent = target;
		this.firingAngle = bullet.getHeadingRadians();
	}

	/** Sets the source and owner of an enemy bullet; it aimed at where we stood a turn back. */
	public void setValues(Position source, SelfTracking st, Opponent owner) {
		this.owner = owner;
		this.source = source;
		this.target = st.getLastPosition(1);
		this.firingAngle = getDirectAngle();
	}

	protected double getDirectAngle() {
		return this.source.getDirectionTo(this.target);
	}

	/** Widest angle that a robot at full speed covers while a bullet of that power flies to it. */
	public static double getMaxEscapeAngle(double power) {
		// Power 3 flies at 20 - 3 * 3 = 11, giving asin(8 / 11), about 0.81 radians; power 1 gives
		// about 0.49.
		return Math.asin(Rules.MAX_VELOCITY / Rules.getBulletSpeed(power));
	}

	/** Turn at which the wave reaches p. */
	public long getETA(Position p) {
		// Rounded up, so the wave has passed p by that turn: 215 away at speed 11 is 20 turns, so
		// a shot at 9 arrives at 29.
		return this.time + (long) Math.ceil(this.source.distance(p) / Rules.getBulletSpeed(this.energy));
	}

	/** Offset of the firing angle from the direct angle, as a fraction of the max escape angle. */
	public double getAimingRatio() {
		// Lies within -1 to 1 while the aim stays inside the escape range; Aiming.bin clamps
		// anything beyond.
		return AngleUtils.difference(this.firingAngle, getDirectAngle()) / getMaxEscapeAngle(this.energy);
	}

	/** Chance that a shot at random inside the escape range hits a robot 36 wide. */
	public double getRandomHitProbability() {
		// atan(18 / d) is half the robot's angular width; power 3 at 215 gives about 0.167 / 1.63,
		// roughly 0.10, and the result is capped at 1 when close.
		return Math.min(1, 2 * Math.atan(18 / this.source.distance(this.target)) / (2 * getMaxEscapeAngle(this.energy)));
	}

	/** Danger of each bin: the owner's aiming at us. */
	public double[] getEscapeBins() {
		// Only for enemy bullets: our own are built with a null owner.
		return this.owner.evasion.getBins();
	}

	/** Angular width of one bin. */
	public double getAngleAdvance() {
		// 21 bins leave 20 gaps across the range; power 3 gives about 0.081 radians a bin.
		return 2 * getMaxEscapeAngle(this.energy) / (Aiming.BINS - 1);
	}

	/** Absolute angle of the escape range's negative edge, the centre of bin 0. */
	public double getNegativeAngle() {
		return getDirectAngle() - getMaxEscapeAngle(this.energy);
	}

	/** Takes our tracking of that bullet out of the deque and returns it, or null. */
	public static BulletTracking remove(Deque<BulletTracking> bullets, Bullet b) {
		Iterator<BulletTracking> i = bullets.iterator();
		while (i.hasNext()) {
			BulletTracking bt = i.next();
			// Enemy bullets carry no Bullet and never match; only the first match is removed.
			if (b.equals(bt.bullet)) {
				i.remove();
				return bt;
			}
		}
		return null;
	}

	@Override
	public BulletTracking clone() {
		try {
			// Shallow copy: positions, opponents and the Bullet are shared with the original.
			return (BulletTracking) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while this class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "power " + this.energy + " fired at " + this.time + " from " + this.source;
	}

	public double getEnergy() {
		return this.energy;
	}

	public long getTime() {
		return this.time;
	}

	public Position getSource() {
		return this.source;
	}

	public Opponent getOwner() {
		return this.owner;
	}

	public Opponent getTargetOpponent() {
		return this.targetOpponent;
	}

	public void setFiringAngle(double firingAngle) {
		this.firingAngle = firingAngle;
	}

	public void setEvaded() {
		this.evaded = true;
	}

	public boolean getEvaded() {
		return this.evaded;
	}
}
