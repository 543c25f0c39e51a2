package pa3k;

import java.util.LinkedList;

import robocode.AdvancedRobot;

/**
 * Records our own position each turn, keeping the given number of turns.
 */
public class SelfTracking extends RobotModule {
	/** Positions, newest first. */
	protected LinkedList<Position> positions = new LinkedList<Position>();
	protected int turns;

	public SelfTracking(AdvancedRobot robot, int turns) {
		super(robot);
		this.turns = turns;
	}

	@Override
	public void turn() {
		// Newest at index 0, so index 1 is last turn's position once this has run this turn.
		this.positions.addFirst(new Position(this.robot));
		// At most turns entries are kept; with turns 1, getLastPosition(1) always throws.
		if (this.positions.size() > this.turns) {
			this.positions.removeLast();
		}
	}

	/** Our position that many turns back; throws when not recorded yet or kept no longer. */
	public Position getLastPosition(int turnsBack) {
		return this.positions.get(turnsBack);
	}
}
