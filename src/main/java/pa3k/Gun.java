package pa3k;

import robocode.AdvancedRobot;
import robocode.RobotDeathEvent;

/**
 * Chooses the target, which the radar then follows; subclasses aim and fire at it.
 */
public abstract class Gun extends RobotModule {
	protected Tracking tracking;
	protected Opponent target;

	public Gun(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		this.tracking = tracking;
	}

	/** Keeps the target; without one takes the robot that last hit us, else the nearest seen. */
	protected Opponent chooseTarget() {
		// A chosen target is kept until it dies or we ram another robot.
		if (this.target == null) {
			Position me = new Position(this.robot);
			for (Object t : this.tracking.getTargets()) {
				Opponent o = (Opponent) t;
				if (o.getLastPosition() == null) {
					continue;
				}
				// The robot that last hit us wins at once and ends the search.
				if (o == this.tracking.getLastHitBy()) {
					this.target = o;
					break;
				}
				// Only a strictly nearer robot replaces the choice, so ties keep the one met
				// first.
				if (this.target == null || me.distance(o.getLastPosition()) < me.distance(this.target.getLastPosition())) {
					this.target = o;
				}
			}
		}
		// Set every turn, null included, so the radar follows the current choice.
		this.tracking.setOpponentOfInterest(this.target);
		return this.target;
	}

	/** We rammed o: the nearest robot becomes the target. */
	public void hitRobot(Opponent o) {
		this.target = o;
	}

	public void robotDeath(RobotDeathEvent e) {
		// Matched by name, as the death event names the robot.
		if (this.target != null && this.target.name.equals(e.getName())) {
			this.target = null;
		}
	}
}
