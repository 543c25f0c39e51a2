package pa3k;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.Rules;
import robocode.util.Utils;

/**
 * A point on the battlefield.
 */
public class Position {
	/** Battlefield size, remembered by setBattleField. */
	protected static double fieldWidth, fieldHeight;

	/**
	 * Battlefield units, with y growing northward, as getDirectionTo's angles assume.
	 */
	protected double x, y;

	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Position(AdvancedRobot robot) {
		this(robot.getX(), robot.getY());
	}

	public Position(Position p) {
		this(p.x, p.y);
	}

	public Position(Bullet b) {
		this(b.getX(), b.getY());
	}

	/**
	 * Must run before inField; with width and height still 0, no point is in the field.
	 */
	public static void setBattleField(AdvancedRobot robot) {
		fieldWidth = robot.getBattleFieldWidth();
		fieldHeight = robot.getBattleFieldHeight();
	}

	/** Whether this point is at least margin away from every wall. */
	public boolean inField(double margin) {
		return this.x >= margin && this.y >= margin && this.x <= fieldWidth - margin && this.y <= fieldHeight - margin;
	}

	public double distance(Position p) {
		return distance(p.x, p.y);
	}

	public double distance(double x, double y) {
		return Math.hypot(x - this.x, y - this.y);
	}

	/** Absolute angle to p in radians: 0 is north, growing clockwise. */
	public double getDirectionTo(Position p) {
		// atan2 of dx over dy puts 0 at north: a point due east gives PI/2.
		return Utils.normalAbsoluteAngle(Math.atan2(p.x - this.x, p.y - this.y));
	}

	/** Moves this point steps times by distance along the absolute angle. */
	public void modify(int steps, double distance, double angle) {
		// A negative steps value moves the point back along the angle.
		this.x += steps * distance * Math.sin(angle);
		this.y += steps * distance * Math.cos(angle);
	}

	/**
	 * The angle, seen from the opponent, that we cover around it in time turns, orbiting in
	 * direction 0 (positive) or 1 (negative) from velocity toward maxSpeed; maxSpeed 0 brakes to
	 * a stop. The short variant brakes to a stop from half the time on.
	 */
	public double projectAngle(long time, double maxSpeed, double velocity, Opponent o, int direction, boolean shortPath) {
		// velocity is positive along the positive orbit, as CircleMoving faces it
		double v = direction == 0 ? velocity : -velocity;
		double travelled = 0;
		for (long t = 0; t < time; t++) {
			// Integer halving: when time is 4, braking starts at t = 2.
			double target = shortPath && t >= time / 2 ? 0 : maxSpeed;
			if (v > target) {
				v = Math.max(target, v - Rules.DECELERATION);
			} else {
				// Moving against the target speed brakes at the deceleration of 2; otherwise the
				// speed grows by the acceleration of 1.
				v = Math.min(target, v + (v < 0 ? Rules.DECELERATION : Rules.ACCELERATION));
			}
			travelled += v;
		}
		// Arc over radius: braking from 8 for 3 turns covers 6 + 4 + 2 = 12, which is 12 / 215 at
		// 215 away.
		return (direction == 0 ? 1 : -1) * travelled / distance(o.getLastPosition());
	}

	@Override
	public String toString() {
		return "(" + (int) this.x + ", " + (int) this.y + ")";
	}
}
