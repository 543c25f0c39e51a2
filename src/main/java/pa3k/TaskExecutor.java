package pa3k;

/** Carries out the tasks of a CalendarMoving when they are due. */
public interface TaskExecutor {
	/**
	 * Called once for each due task, after it has left the calendar.
	 */
	void execute(CalendarMoving m, CalendarMovingTask t);
}
