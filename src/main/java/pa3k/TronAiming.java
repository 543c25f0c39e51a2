package pa3k;

import java.util.HashMap;
import java.util.Map;

import robocode.AdvancedRobot;

/**
 * Aiming statistics of one opponent. With own set, they say how we should aim at it; otherwise
 * how it aims at us.
 */
public class TronAiming implements Aiming {
	/** Bins by opponent and flag: robots are created anew each round, statistics outlive it. */
	private static Map<String, double[]> stored = new HashMap<String, double[]>();

	protected double[] bins;

	public TronAiming(AdvancedRobot robot, String name, boolean own) {
		// For example "a/true" and "a/false" keep our aim at a and a's aim at us apart.
		String key = name + "/" + own;
		this.bins = stored.get(key);
		if (this.bins == null) {
			this.bins = new double[BINS];
			// getBins hands out this same array, so changes to it persist into later rounds.
			stored.put(key, this.bins);
		}
	}

	@Override
	public double[] getBins() {
		return this.bins;
	}

	@Override
	public void hit(BulletTracking b) {
		this.bins[Aiming.bin(b.getAimingRatio())]++;
	}

	@Override
	public void miss(BulletTracking b) {
		int i = Aiming.bin(b.getAimingRatio());
		// A miss undoes half a hit, and a count never drops below 0.
		this.bins[i] = Math.max(0, this.bins[i] - 0.5);
	}
}
