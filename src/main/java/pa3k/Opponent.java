package pa3k;

import java.util.Map;
import java.util.TreeMap;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * One robot on the battlefield: where it was seen, and what is learned of its aiming and ours.
 */
public class Opponent {
	protected String name;
	protected AdvancedRobot robot;
	/** How we should aim at it, and how it aims at us. */
	protected Aiming aiming, evasion;
	/** Where it was seen, by time. */
	protected TreeMap<Long, Position> positions = new TreeMap<Long, Position>();
	/**
	 * An energy of -1 makes the first scan's drop negative, so that scan never reports a shot.
	 */
	protected double energy = -1, velocity, heading;
	/**
	 * Makes lastSeen large before the first scan.
	 */
	protected long lastScan = -1000;

	public Opponent(String name, AdvancedRobot robot, Aiming aiming, Aiming evasion) {
		this.name = name;
		this.robot = robot;
		this.aiming = aiming;
		this.evasion = evasion;
	}

	/**
	 * Records the scan; returns the bullet it fired when its energy dropped by a bullet's power
	 * since the last scan, else null.
	 */
	public BulletTracking updateInfo(ScannedRobotEvent e, double absoluteBearing, Position ours) {
		// Read before the new scan is stored, so a detected bullet starts from where the robot
		// stood before.
		Position previous = getLastPosition();
		Position p = new Position(ours);
		p.modify(1, e.getDistance(), absoluteBearing);
		this.positions.put(e.getTime(), p);
		this.lastScan = e.getTime();
		this.velocity = e.getVelocity();
		this.heading = e.getHeadingRadians();

		double drop = this.energy - e.getEnergy();
		this.energy = e.getEnergy();
		// The small tolerance lets a drop of 0.1 that comes out as 0.0999... count; drops outside
		// 0.1 to 3 are not shots.
		if (drop < Rules.MIN_BULLET_POWER - 0.00001 || drop > Rules.MAX_BULLET_POWER) {
			return null;
		}
		// The shot is dated two turns before this scan and aims at our present position until
		// setValues replaces it.
		return new BulletTracking(drop, e.getTime() - 2, previous, ours, this);
	}

	public Position getLastPosition() {
		return this.positions.isEmpty() ? null : this.positions.lastEntry().getValue();
	}

	/**
	 * Its latest position seen at or before time, or the first one seen when it was not seen that
	 * early; throws when it was never seen.
	 */
	public Position getLastPosition(long time) {
		Map.Entry<Long, Position> seen = this.positions.floorEntry(time);
		// firstEntry is null when nothing was seen, which makes getValue throw.
		return (seen != null ? seen : this.positions.firstEntry()).getValue();
	}

	/** Turns since it was last scanned. */
	public long lastSeen(long now) {
		return now - this.lastScan;
	}

	public void death() {
		Log.log(2, this + " died");
	}

	public void bulletHitMe(BulletTracking b) {
		this.evasion.hit(b);
		// its energy rises by the bonus, which must not hide its next shot
		this.energy += Rules.getBulletHitBonus(b.getEnergy());
	}

	public void bulletPossibleHitMe(BulletTracking b) {
		this.evasion.hit(b);
	}

	public void bulletMissedMe(BulletTracking b) {
		this.evasion.miss(b);
	}

	public void bulletHit(BulletTracking b) {
		this.aiming.hit(b);
		// the damage is no energy drop of a shot
		this.energy -= Rules.getBulletDamage(b.getEnergy());
	}

	public void bulletPossibleHit(BulletTracking b) {
		this.aiming.hit(b);
	}

	public void bulletMiss(BulletTracking b) {
		this.aiming.miss(b);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
