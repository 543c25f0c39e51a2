package pa3k;

import robocode.AdvancedRobot;
import robocode.HitRobotEvent;

/**
 * Circles the opponent, its body facing the positive orbit, and turns toward the opponent
 * while the way ahead runs into a wall.
 */
public class CircleMoving extends RobotModule {
	protected Tracking tracking;
	/** Orbit direction: 1 positive, -1 negative. */
	protected int direction = 1;

	public CircleMoving(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		this.tracking = tracking;
	}

	@Override
	public void turn() {
		Opponent o = this.tracking.getLastHitBy();
		if (o == null || o.getLastPosition() == null) {
			return;
		}
		Position me = new Position(this.robot);
		double body = 0;
		// Tilts toward the opponent in steps of 0.1 until 120 ahead stays clear of the walls; if
		// no tilt below PI clears, the last one tried is kept.
		for (double tilt = 0; tilt < Math.PI; tilt += 0.1) {
			// A quarter turn off the opponent's bearing to us is the orbit's tangent.
			body = o.getLastPosition().getDirectionTo(me) + Math.PI / 2 + this.direction * tilt;
			Position ahead = new Position(me);
			ahead.modify(this.direction, 120, body);
			// 18 is half a robot's width.
			if (ahead.inField(18)) {
				break;
			}
		}
		this.robot.setTurnRightRadians(AngleUtils.difference(body, this.robot.getHeadingRadians()));
		// The move is queued again every turn, so the robot keeps orbiting.
		this.robot.setAhead(this.direction * 100);
	}

	public void onHitRobot(HitRobotEvent e) {
		this.direction *= -1;
	}

	public void bulletHitMe(BulletTracking b) {
		this.direction *= -1;
	}
}
