package pa3k;

/** Told by Tracking whenever a bullet is fired. */
public interface Configuration {
	/**
	 * Takes no arguments, so implementations cannot tell which bullet was fired.
	 */
	void shot();
}
