package pa3k;

import robocode.AdvancedRobot;

/** Tracking of every robot on the battlefield. */
public class GlobalTracking extends Tracking {
	/**
	 * Overrides only init, which sets the event priority below.
	 */
	public GlobalTracking(AdvancedRobot robot, SelfTracking selfTracking, OpponentCreator oc) {
		super(robot, selfTracking, oc);
	}

	@Override
	public void init() {
		// a hit goes before the death it causes, which makes Tracking forget its victim
		this.robot.setEventPriority("BulletHitEvent", 71);
	}
}
