package pa3k;

/**
 * Statistical aim model: counts, in bins, of the aiming ratios at which bullets hit or would
 * have hit.
 */
public interface Aiming {
	/** Bins over the aiming ratios -1 to 1; bin 0 is centred on -1. */
	int BINS = 21;

	double[] getBins();

	/** A bullet at this aiming ratio hit, or would have hit. */
	void hit(BulletTracking b);

	/** A bullet at this aiming ratio missed. */
	void miss(BulletTracking b);

	/** Bin of an aiming ratio, ratios beyond the escape range counted in the edge bins. */
	static int bin(double ratio) {
		// Ratio 0 lands in bin 10, -1 in bin 0, and 1.5 is clamped to 1 and lands in bin 20.
		return (int) Math.round((Math.max(-1, Math.min(1, ratio)) + 1) / 2 * (BINS - 1));
	}
}
