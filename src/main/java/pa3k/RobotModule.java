package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;

/**
 * Part of the robot: initialised at the start of each round, run once a turn and painted.
 */
public abstract class RobotModule {
	/** Robot this module works for. */
	protected AdvancedRobot robot;

	public RobotModule(AdvancedRobot robot) {
		this.robot = robot;
	}

	public void init() {
	}

	/** Queues this module's set* actions for the current turn. */
	public void turn() {
	}

	public void onPaint(Graphics2D g) {
	}

	/**
	 * Modules run in array order, so a module that reads another's state this turn must come after
	 * it.
	 */
	public static void init(RobotModule[] modules) {
		for (RobotModule m : modules) {
			m.init();
		}
	}

	public static void turn(RobotModule[] modules) {
		for (RobotModule m : modules) {
			m.turn();
		}
	}

	public static void onPaint(RobotModule[] modules, Graphics2D g) {
		for (RobotModule m : modules) {
			m.onPaint(g);
		}
	}
}
