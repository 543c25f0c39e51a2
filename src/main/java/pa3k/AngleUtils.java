package pa3k;

import robocode.util.Utils;

public class AngleUtils {
	/** Relative angle a minus b, normalised to [-PI, PI). */
	public static double difference(double a, double b) {
		// It takes the short way round: 0.1 minus 6.2 gives about 0.18, not -6.1.
		return Utils.normalRelativeAngle(a - b);
	}
}
