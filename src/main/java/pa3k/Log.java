package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Debug output: messages go to the robot's console and points are painted, both only up to
 * the level threshold.
 */
public class Log {
	/** Highest level that is printed or painted. */
	public static int level = 3;
	/** Points queued since the last paint: position, colour and size. */
	private static List<Object[]> points = new ArrayList<Object[]>();

	public static void log(int level, String message) {
		if (level <= Log.level) {
			System.out.println(message);
		}
	}

	public static void paintPoint(int level, Position p, Color color, int size) {
		if (level <= Log.level) {
			// Queued until the next onPaint; the size is boxed into the array.
			points.add(new Object[] { p, color, size });
		}
	}

	/** Draws the queued points and empties the queue. */
	public static void onPaint(Graphics2D g) {
		// The queue is static and shared; clearing it afterwards draws each point only once.
		for (Object[] point : points) {
			Position p = (Position) point[0];
			int size = (Integer) point[2];
			g.setColor((Color) point[1]);
			// The oval is centred on the point.
			g.fillOval((int) p.x - size / 2, (int) p.y - size / 2, size, size);
		}
		points.clear();
	}
}
