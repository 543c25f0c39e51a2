package pa3k;

import robocode.AdvancedRobot;

/** Factory for the opponents that Tracking meets. */
public interface OpponentCreator {
	/**
	 * TronAiming keys its stored bins by this name across rounds.
	 */
	Opponent createOpponent(String name, AdvancedRobot robot);
}
