/*
 * Runs one three-round battle of the packaged robot against two sample robots on an 800 by 600
 * field before the tests, which then check the figures the battle left. A listener records, each
 * turn, our robot's console output, body colour, distance travelled and whether its radar points
 * near a living opponent; the completion handler keeps its results.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/** Battles of the packaged robot in Debian's Robocode. */
public class ViperIT {
	/**
	 * Filled during the battle and only read by the tests.
	 */
	static StringBuilder output = new StringBuilder();
	static BattleResults viper;
	static int turns, radarOnTarget, bodyColor;
	static double travelled;

	@BeforeClass
	public static void battle() throws Exception {
		File home = new File("target/robocode");
		new File(home, "robots").mkdirs();
		// Deleted first because createSymbolicLink fails when the path already exists.
		Files.deleteIfExists(Paths.get("target/robocode/robots/sample"));
		Files.createSymbolicLink(Paths.get("target/robocode/robots/sample"), Paths.get("/usr/share/games/robocode/robots/sample"));
		Files.copy(Paths.get("target/viper-1.0.jar"), Paths.get("target/robocode/robots/viper.jar"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

		RobocodeEngine engine = new RobocodeEngine(home);
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				IRobotSnapshot[] robots = e.getTurnSnapshot().getRobots();
				// Our robot is index 0, being first in the battle's robot list.
				IRobotSnapshot v = robots[0];
				output.append(v.getOutputStreamSnapshot());
				// Alpha masked off to compare with 0xCAC4E3.
				bodyColor = v.getBodyColor() & 0xFFFFFF;
				travelled += Math.abs(v.getVelocity());
				boolean opponents = false, onTarget = false;
				for (int i = 1; i < robots.length; i++) {
					if (robots[i].getState().isAlive()) {
						double a = Math.atan2(robots[i].getX() - v.getX(), robots[i].getY() - v.getY());
						opponents = true;
						// On target means the radar is within 60 degrees of any living opponent.
						onTarget |= Math.abs(AngleUtils.difference(a, v.getRadarHeading())) < Math.PI / 3;
					}
				}
				// Turns up to 20, and turns with us dead or no opponent alive, are not counted.
				if (v.getState().isAlive() && opponents && e.getTurnSnapshot().getTurn() > 20) {
					turns++;
					radarOnTarget += onTarget ? 1 : 0;
				}
			}

			public void onBattleCompleted(BattleCompletedEvent e) {
				viper = e.getIndexedResults()[0];
			}
		});
		// With true, runBattle blocks until the battle ends, so all fields are set when the tests
		// run.
		engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository("pa3k.Viper 1.0,sample.SpinBot,sample.Crazy")), true);
		engine.close();
		Files.write(Paths.get("target/viper.out"), output.toString().getBytes());
	}

	@Test
	public void startsAndRunsWholeRounds() {
		assertEquals("pa3k.Viper 1.0", viper.getTeamLeaderName());
		assertEquals(0xCAC4E3, bodyColor);
		assertFalse(output.toString(), output.toString().contains("Exception"));
	}

	@Test
	public void radarStaysOnTarget() {
		// More than 90% of the counted turns must have the radar on target.
		assertTrue(radarOnTarget + " of " + turns, radarOnTarget > turns * 0.9);
	}

	@Test
	public void tracksEnemyFire() {
		String out = output.toString();
		assertTrue(out.contains("Energy drop detected at sample."));
		assertTrue(out.contains("Hit by bullet from sample."));
		assertTrue(out.contains("missed from"));
		assertTrue(out.contains("the correct aiming ration was"));
	}

	@Test
	public void gunFiresHitsAndLearns() {
		assertTrue(viper.getBulletDamage() > 100);
		assertTrue(output.toString().contains("We missed sample."));
	}

	@Test
	public void movesAroundItsOpponents() {
		assertTrue(travelled > 1000);
	}
}
