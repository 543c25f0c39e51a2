package pa3k;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.Rules;

/**
 * CircleMoving with a calendar of tasks. Each wave that becomes the nearest gets a task due at
 * the turn it reaches us, handed to this moving's executor then. The speed is capped, and
 * travel stops when the moving budget is spent.
 */
public abstract class CalendarMoving extends CircleMoving implements TaskExecutor {
	protected List<CalendarMovingTask> calendar = new LinkedList<CalendarMovingTask>();
	/** Wave whose arrival is in the calendar. */
	protected BulletTracking planned;
	protected double maxSpeed = Rules.MAX_VELOCITY;
	protected double movingBudget = Double.POSITIVE_INFINITY;

	public CalendarMoving(AdvancedRobot robot, Tracking tracking) {
		super(robot, tracking);
	}

	/** Caps the speed, with no limit on travel. */
	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
		this.movingBudget = Double.POSITIVE_INFINITY;
	}

	/** Limits travel to budget from now, at full speed. */
	public void setMovingBudget(double budget) {
		this.movingBudget = budget;
		this.maxSpeed = Rules.MAX_VELOCITY;
	}

	@Override
	public void turn() {
		BulletTracking b = this.tracking.getClosestBullet();
		// A task is added only when the nearest wave changes, so one wave is never booked twice.
		if (b != null && b != this.planned) {
			this.planned = b;
			// The due turn comes from where we stand now, not from where we will be.
			this.calendar.add(new CalendarMovingTask(b.getETA(new Position(this.robot)), this));
		}
		// Due tasks are removed before they run, so each runs only once.
		Iterator<CalendarMovingTask> i = this.calendar.iterator();
		while (i.hasNext()) {
			CalendarMovingTask t = i.next();
			if (t.time <= this.robot.getTime()) {
				i.remove();
				t.executor.execute(this, t);
			}
		}

		super.turn();
		// The budget is spent by this turn's speed; once it reaches zero or below, the robot is
		// held still.
		this.movingBudget -= Math.abs(this.robot.getVelocity());
		this.robot.setMaxVelocity(this.movingBudget > 0 ? this.maxSpeed : 0);
	}
}
