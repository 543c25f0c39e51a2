/*
 * Drives Viper's modules through scans, hits and turns on a robot that returns fixed values, then
 * checks what the modules set and print. It stands at (400, 300) facing north with gun heat 1, so
 * the gun aims but never fires.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;

/** The rules of Viper's modules, joined as Viper joins them, on a robot that stands in for the engine. */
public class ViperTest {
	/** Answers the getters that the modules read and keeps what they set. */
	static class TestRobot extends Viper {
		/**
		 * Set by tests to move time and position, or read to see the modules' requests; radarTurn
		 * is positive rightward.
		 */
		double x = 400, y = 300, velocity, radarTurn, gunTurn, maxVelocity;
		long time;
		public double getX() { return x; }
		public double getY() { return y; }
		public long getTime() { return time; }
		public double getVelocity() { return velocity; }
		public double getHeadingRadians() { return 0; }
		public double getGunHeadingRadians() { return 0; }
		public double getRadarHeadingRadians() { return 0; }
		public double getEnergy() { return 100; }
		public double getGunHeat() { return 1; }
		public double getBattleFieldWidth() { return 800; }
		public double getBattleFieldHeight() { return 600; }
		public void setTurnRadarRightRadians(double a) { radarTurn = a; }
		public void setTurnRadarLeftRadians(double a) { radarTurn = -a; }
		public void setTurnGunRightRadians(double a) { gunTurn = a; }
		public void setTurnRightRadians(double a) { }
		public void setAhead(double d) { }
		public void setMaxVelocity(double v) { maxVelocity = v; }
	}

	TestRobot r = new TestRobot();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream console = System.out;

	@Before
	public void start() {
		System.setOut(new PrintStream(out, true));
		Position.setBattleField(r);
	}

	@After
	public void end() {
		System.setOut(console);
	}

	/** Scans name at the given time, straight north at 215 unless bearing says otherwise. */
	void scan(long time, String name, double energy, double bearing) {
		r.time = time;
		// Distance 215, heading and velocity 0; with our heading 0, bearing 0 puts it at (400,
		// 515).
		ScannedRobotEvent e = new ScannedRobotEvent(name, energy, bearing, 215, 0, 0, false);
		e.setTime(time);
		r.onScannedRobot(e);
	}

	/** Turns 5 to 11: "a" north of us fires power 3 at turn 9, reaching us at turn 29. */
	void enemyFires() {
		// These turns fill SelfTracking, which supplies the enemy bullet's target.
		for (r.time = 5; r.time < 9; r.time++) {
			RobotModule.turn(r.modules);
		}
		scan(9, "a", 100, 0);
		// A drop of 3, dated two turns back at 9; power 3 flies 11 a turn, so 215 takes ceil(19.5)
		// = 20 turns.
		scan(11, "a", 97, 0);
	}

	@Test
	public void radarFollowsTargetAndDropsItUnseen() {
		scan(10, "a", 100, -1);
		// Scanned at bearing -1, a sets the radar a quarter turn left; at 14, four turns unseen,
		// it sweeps right.
		RobotModule.turn(r.modules);
		RobotModule.turn(r.modules);
		assertEquals(-Math.PI / 2, r.radarTurn, 0);
		r.time = 14;
		RobotModule.turn(r.modules);
		assertEquals(Math.PI / 2, r.radarTurn, 0);
	}

	@Test
	public void enemyShotIsTrackedHitOrMissed() {
		enemyFires();
		assertTrue(out.toString().contains("Energy drop detected at a: 3.0"));
		// A drop of 5 exceeds the largest power, so no bullet is added.
		scan(12, "a", 92, 0);
		assertEquals(1, r.tracking.getTrackedBullets().size());

		HitByBulletEvent hit = new HitByBulletEvent(0, new Bullet(Math.PI, 400, 300, 3, "a", "me", true, 1));
		// At 25 the wave is still short of us, so the bullet stays tracked.
		hit.setTime(25);
		r.onHitByBullet(hit);
		assertEquals(1, r.tracking.getTrackedBullets().size());
		hit.setTime(29);
		r.onHitByBullet(hit);
		assertTrue(out.toString().contains("Hit by bullet from a fired at 9"));
		assertEquals(0, r.tracking.getTrackedBullets().size());
		assertEquals(-1, r.moving.direction);

		// The hit bonus of 9 lifts the 92 seen at 12 to 101, so 98 is a new shot of 3.
		scan(13, "a", 98, 0);
		r.time = 34;
		r.tracking.turn();
		assertEquals(1, r.tracking.getTrackedBullets().size());
		r.time = 35;
		r.tracking.turn();
		assertEquals(0, r.tracking.getTrackedBullets().size());
		assertTrue(out.toString().contains("the correct aiming ration was: 0.0%"));

		scan(36, "a", 95, 0);
		BulletHitBulletEvent shotDown = new BulletHitBulletEvent(new Bullet(0, 400, 449, 1, "me", null, false, 9), new Bullet(Math.PI, 400, 449, 3, "a", null, false, 2));
		shotDown.setTime(40);
		r.onBulletHitBullet(shotDown);
		assertEquals(0, r.tracking.getTrackedBullets().size());

		// b's later shot of power 1 reaches us at 53, before a's at 59
		scan(41, "a", 92, 0);
		// b's first scan has no earlier energy to compare; its drop of 1, dated 40, flies 17 a
		// turn and takes 13 turns.
		scan(41, "b", 100, Math.PI / 2);
		scan(42, "b", 99, Math.PI / 2);
		assertEquals("b", r.tracking.getClosestBullet().getOwner().toString());
	}

	@Test
	public void surfsToTheSafestEscapeAndReversesWhenTheWaveArrives() {
		enemyFires();
		// Danger rises with the bin, so the negative edge is safest.
		double[] danger = r.tracking.getByName("a").evasion.getBins();
		for (int i = 0; i < danger.length; i++) {
			danger[i] = i;
		}
		r.moving.turn();
		assertEquals(-1, r.moving.direction);
		assertEquals(8, r.maxVelocity, 0);
		r.time = 28;
		r.moving.turn();
		assertEquals(-1, r.moving.direction);
		// The task for the wave falls due at its arrival, 29.
		r.time = 29;
		r.moving.turn();
		assertEquals(1, r.moving.direction);
	}

	@Test
	public void projectionBrakesWithTheRulesDeceleration() {
		scan(10, "a", 100, Math.PI / 2);
		Opponent a = r.tracking.getByName("a");
		Position me = new Position(r);
		// Braking 2 a turn from 8 covers 6 + 4 + 2 = 12; the negative orbit flips both velocity
		// and sign, giving the same.
		assertEquals(12 / 215.0, me.projectAngle(3, 0, 8, a, 0, false), 1e-9);
		assertEquals(12 / 215.0, me.projectAngle(3, 0, 8, a, 1, false), 1e-9);
		// Accelerating 1 then 2, then braking to 0 from turn 2, covers 3.
		assertEquals(3 / 215.0, me.projectAngle(4, 8, 0, a, 0, true), 1e-9);
	}

	@Test
	public void gunAimsWhereItHitAndLearnsFromHits() {
		scan(10, "g", 100, 0);
		// g stands still, so the prediction is the direct angle and the empty bins keep it.
		r.gun.turn();
		assertEquals(0, r.gunTurn, 1e-9);

		Opponent g = r.tracking.getByName("g");
		Bullet bullet = new Bullet(0.3, 400, 500, 1, "me", "g", true, 7);
		r.tracking.bulletFired(new BulletTracking(bullet, new Position(r), g, 10), g);
		r.tracking.bulletFired(new BulletTracking(new Bullet(0, 400, 500, 1, "me", null, true, 8), new Position(r), g, 10), g);
		r.onBulletHit(new BulletHitEvent("g", 80, bullet));
		assertEquals(1, r.tracking.ownBullets.size());
		// The first hit removed only its own bullet, so the repeat finds no tracking.
		r.onBulletHit(new BulletHitEvent("g", 80, bullet));
		assertTrue(out.toString().contains("Bullet hit with no tracking"));
		double[] hits = g.aiming.getBins();
		assertEquals(1, hits[Aiming.BINS / 2], 0);

		// Bin 20 beats bin 10, so the gun aims at the escape edge: power 400/215, speed 20 - 3 *
		// power, angle asin(8 / speed).
		hits[Aiming.BINS - 1] = 2;
		r.gun.turn();
		assertEquals(Math.asin(8 / (20 - 3 * 400 / 215.0)), r.gunTurn, 1e-9);
	}

	@Test
	public void rammingAndDeathRetarget() {
		scan(10, "a", 100, 0);
		// Both are 215 away; the strict comparison keeps the first nearest, here a.
		scan(10, "b", 100, 2);
		r.gun.turn();
		assertEquals("a", r.gun.target.toString());
		r.onHitRobot(new HitRobotEvent("b", 2, 100, true));
		assertEquals("b", r.gun.target.toString());
		assertEquals(-1, r.moving.direction);
		// The death clears the target, so the next turn picks a again.
		r.onRobotDeath(new RobotDeathEvent("b"));
		r.gun.turn();
		assertEquals("a", r.gun.target.toString());
	}

	@Test
	public void logsByLevelAndPaintsQueuedPoints() {
		SkippedTurnEvent skipped = new SkippedTurnEvent(7);
		skipped.setTime(7);
		r.onSkippedTurn(skipped);
		Log.log(4, "too detailed");
		assertTrue(out.toString().contains("Turn 7 skipped!"));
		assertFalse(out.toString().contains("too detailed"));

		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Log.paintPoint(2, new Position(10, 10), Color.RED, 6);
		// Level 4 is not queued; painting draws the queue and empties it, so the second paint is
		// blank.
		Log.paintPoint(4, new Position(3, 3), Color.RED, 4);
		r.onPaint(image.createGraphics());
		assertEquals(Color.RED.getRGB(), image.getRGB(10, 10));
		assertNotEquals(Color.RED.getRGB(), image.getRGB(3, 3));
		image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		r.onPaint(image.createGraphics());
		assertNotEquals(Color.RED.getRGB(), image.getRGB(10, 10));
	}
}
