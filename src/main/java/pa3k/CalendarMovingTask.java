package pa3k;

/** A task due at a turn, handed to its executor then. */
public class CalendarMovingTask {
	/**
	 * Runs on the first turn at or after this one.
	 */
	protected long time;
	protected TaskExecutor executor;

	public CalendarMovingTask(long time, TaskExecutor executor) {
		this.time = time;
		this.executor = executor;
	}
}
