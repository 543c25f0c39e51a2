package pa3k;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.Rules;

/**
 * Aims by predicting the target's movement without acceleration, overruled by its aiming
 * statistics where they know better, and fires once the gun is there.
 */
public class NoAccelGun extends Gun {
	/** Power of the aim the gun is turning to. */
	protected double power;

	public NoAccelGun(AdvancedRobot robot, Tracking tracking) {
		super(robot, tracking);
	}

	@Override
	public void turn() {
		Opponent o = chooseTarget();
		if (o == null || o.getLastPosition() == null) {
			return;
		}
		Position me = new Position(this.robot);
		double distance = me.distance(o.getLastPosition());

		// fire the last turn's aim once the gun has turned to it
		if (this.power > 0 && this.robot.getGunHeat() == 0 && Math.abs(this.robot.getGunTurnRemainingRadians()) < 0.05) {
			// Null when the gun did not fire, and then nothing is tracked.
			Bullet b = this.robot.setFireBullet(this.power);
			if (b != null) {
				this.tracking.bulletFired(new BulletTracking(b, me, o, this.robot.getTime()), o);
			}
		}

		// 400 / distance, kept within 0.1 to 3 and at most a tenth of our energy: at 215 away with
		// energy 100, this is about 1.86.
		this.power = Math.max(Rules.MIN_BULLET_POWER, Math.min(Math.min(Rules.MAX_BULLET_POWER, 400 / distance), this.robot.getEnergy() / 10));
		double speed = Rules.getBulletSpeed(this.power);
		// the target keeps its velocity and heading until the bullet arrives, or it meets a wall
		Position p = new Position(o.getLastPosition());
		// Steps on while the bullet could not yet have reached p; the distance is measured again
		// after every step.
		for (long t = 1; t * speed < me.distance(p); t++) {
			p.modify(1, o.velocity, o.heading);
			if (!p.inField(18)) {
				// Steps back to the last point inside the field, where the prediction then stays.
				p.modify(-1, o.velocity, o.heading);
				break;
			}
		}

		double direct = me.getDirectionTo(o.getLastPosition());
		double escape = BulletTracking.getMaxEscapeAngle(this.power);
		double ratio = AngleUtils.difference(me.getDirectionTo(p), direct) / escape;
		// a bin that has hit more often than the prediction's bin overrules it
		double[] bins = o.aiming.getBins();
		// Starts from the prediction's bin; only a strictly higher count moves the aim, so ties
		// keep the prediction.
		int best = Aiming.bin(ratio);
		for (int i = 0; i < bins.length; i++) {
			if (bins[i] > bins[best]) {
				best = i;
				// Bin centre back to a ratio: bin 20 gives 1, bin 10 gives 0.
				ratio = 2.0 * i / (bins.length - 1) - 1;
			}
		}
		this.robot.setTurnGunRightRadians(AngleUtils.difference(direct + ratio * escape, this.robot.getGunHeadingRadians()));
	}
}
