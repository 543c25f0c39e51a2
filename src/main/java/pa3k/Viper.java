/*
 * Robocode robot that builds its modules in the constructor and shares one tracking module between
 * the gun and the wave-surfing movement. Each battle event is forwarded to the module that handles
 * it. run() sets up Position for the battlefield and calls init() on every module. It then unlinks
 * gun and radar from body turns and, each tick, calls every module's turn() in array order before
 * execute(). The robot also acts as the factory that tracking uses for newly seen opponents.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;

public class Viper extends AdvancedRobot implements OpponentCreator {

	protected RobotModule modules[];
	
	protected Tracking tracking;
	protected Gun gun;
	protected CircleMoving moving;
	
	public Viper() {
		super();
		
		SelfTracking st = new SelfTracking(this, 4);
		this.tracking = new GlobalTracking(this, st, this);
		this.gun = new NoAccelGun(this, this.tracking);
		this.moving = new WaveSurfing(this, this.tracking);
		// Must be set before any HitByBulletEvent arrives, because Tracking.hitByBullet calls the
		// movement module directly.
		this.tracking.setMoving(this.moving);
		
		// first build list of all modules
		this.modules = new RobotModule[5];
		// coloring for the robot
		modules[0] = new Coloring(this, new Color(0xCA, 0xC4, 0xE3), new Color(20,20,111), Color.BLACK, Color.BLACK, Color.WHITE);
		// Array order is the order of turn() calls each tick: movement, self-tracking, tracking,
		// then gun.
		modules[1] = this.moving;
		modules[2] = st;
		modules[3] = tracking;
		modules[4] = gun;
	}

	public void onBulletMissed(BulletMissedEvent e) {
		this.tracking.bulletMissed(e);
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		this.tracking.opponentScanned(e);
	}

	public void onHitByBullet(HitByBulletEvent e) {
		this.tracking.hitByBullet(e);
	}

	public void onBulletHitBullet(BulletHitBulletEvent e) {
		this.tracking.bulletHitBullet(e);
	}

	public void onBulletHit(BulletHitEvent e) {
		this.tracking.bulletHit(e);
	}

	public void onHitRobot(HitRobotEvent e) {
		this.moving.onHitRobot(e);
		// getByName creates the opponent if it was never scanned, so the gun always receives an
		// Opponent object.
		this.gun.hitRobot(this.tracking.getByName(e.getName()));
	}

	public void onRobotDeath(RobotDeathEvent e) {
		// Tracking drops the opponent from its map and clears the radar target if it was this
		// robot, before the gun is told.
		this.tracking.robotDeath(e);
		this.gun.robotDeath(e);
	}

	public void onPaint(Graphics2D g) {
		// this is a static function call onto RobotModule, that will
		// take care of chaining onPaint().
		RobotModule.onPaint(this.modules, g);
		// trigger log
		Log.onPaint(g);
	}

	public void onSkippedTurn(SkippedTurnEvent e){
		Log.log(1, "Turn " + e.getTime() + " skipped!");
	}
	
	public void run() {

		/* Init */

		// setup position class
		Position.setBattleField(this);
		// trigger init() on all modules
		RobotModule.init(this.modules);
		
		// let gun and radar turn independently
		this.setAdjustGunForRobotTurn(true);
		this.setAdjustRadarForGunTurn(true);
		this.setAdjustRadarForRobotTurn(true);
		
		/* Main loop */
		while (true) {
			RobotModule.turn(this.modules);
			// Commits all set* commands the modules issued this tick and ends the turn.
			execute();
		}
	}

	@Override
	public Opponent createOpponent(String name, AdvancedRobot robot) {
		// Both aiming objects differ only in the boolean flag.
		return new Opponent(name, robot, new TronAiming(robot, name, true), new TronAiming(robot, name, false));
	}

}
