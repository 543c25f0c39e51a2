package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.Rules;

public class WaveSurfing extends CalendarMoving implements TaskExecutor {
	
	protected BulletTracking wave = null;

	public WaveSurfing(AdvancedRobot robot, Tracking tracking) {
		super(robot, tracking);
	}

	@Override
	public void turn() {
		Position myPos = new Position(this.robot);
		// select closest *relevant* bullet
		BulletTracking b = this.tracking.getClosestBullet();
		
		// Escape choice is recomputed only when the nearest relevant bullet changes; otherwise the
		// speed, budget and direction chosen earlier stay in effect.
		if (b != this.wave && b != null) {
			// if found new wave to handle, compute necessary stuff
			this.wave = b;
			
			long t = this.robot.getTime();
			// get bins
			double []bins = this.wave.getEscapeBins();

			// TODO: possible wave prediction
			Opponent owner = this.wave.getOwner();
			// time until the wave hits me
			long timeDelta = this.wave.getETA(myPos) - t;
			// distance to opponent
			double distance = myPos.distance(owner.getLastPosition());
			// angle from opponent to me
			double angle = owner.getLastPosition().getDirectionTo(myPos);
			// positive predicted projection angle
			double positiveProjection = myPos.projectAngle(timeDelta, Rules.MAX_VELOCITY, this.robot.getVelocity() , owner, 0, false);
			// negative predicted projection angle
			double negativeProjection = myPos.projectAngle(timeDelta, Rules.MAX_VELOCITY, this.robot.getVelocity() , owner, 1, false);
			// no move projection angle
			double stopProjection = myPos.projectAngle(timeDelta, 0, this.robot.getVelocity() , owner, 0, false);
			// positive, short predicted projection angle
			double positiveProjectionS = myPos.projectAngle(timeDelta, Rules.MAX_VELOCITY, this.robot.getVelocity() , owner, 0, true);
			// negative, short predicted projection angle
			double negativeProjectionS = myPos.projectAngle(timeDelta, Rules.MAX_VELOCITY, this.robot.getVelocity() , owner, 1, true);
			
			
			// compute all possible (relevant) escape positions
			Position escapes[] = new Position[5];
			// The five candidates must stay in this order, since their index selects the matching
			// case in the switch below.
			for (int i = 0; i < escapes.length; i++){
				escapes[i] = new Position(this.wave.getOwner().getLastPosition());
			}
			
			escapes[0].modify(1, distance, angle + positiveProjection);
			escapes[1].modify(1, distance, angle + negativeProjection);
			escapes[2].modify(1, distance, angle + stopProjection);
			escapes[3].modify(1, distance, angle + positiveProjectionS);
			escapes[4].modify(1, distance, angle + negativeProjectionS);
			
			// adv is angle "size" of one bin
			double adv = this.wave.getAngleAdvance();
			// compute bin indices for each escape
			int idx[] = new int[escapes.length];
			for (int i = 0; i < idx.length; i++) {
				Log.paintPoint(2, escapes[i], Color.RED, 6);
				// Index is the angle from the wave source, measured from half a bin before the
				// negative edge, divided by the bin width and truncated; with adv 0.1 a difference
				// of 0.25 gives bin 2. Results are clamped into the bins array.
				idx[i] = (int) (AngleUtils.difference(this.wave.getSource().getDirectionTo(escapes[i]), this.wave.getNegativeAngle() - adv/2) / adv);
				if (idx[i] < 0) idx[i] = 0;
				if (idx[i] >= bins.length) idx[i] = bins.length-1;
			}
			
			// compute, which escape has lowest danger (bin) value
			int low = 0;
			for(int i = 1; i < idx.length; i++) {
				// Strictly less, so on equal danger the lower index wins and full speed forward is
				// preferred.
				if (bins[idx[i]] < bins[idx[low]]) {
					low = i;
				}
			}
			
			// OK, select proper wave surfing method
			switch(low) {
			// straight away max speed
			case 0: setMaxSpeed(Rules.MAX_VELOCITY); break;
			// backing away max speed
			case 1: setMaxSpeed(Rules.MAX_VELOCITY); direction *= -1; break;
			// no move..
			case 2: setMaxSpeed(0); break;
			// The short variants limit travel to the distance to their escape point instead of
			// setting a speed; case 4 also reverses.
			case 3: setMovingBudget(myPos.distance(escapes[low])); break;
			case 4: setMovingBudget(myPos.distance(escapes[low])); direction *= -1; break;
			}
		}

		super.turn();
	}

	@Override
	public void execute(CalendarMoving m, CalendarMovingTask t) {
		// reverse our direction
		direction *= -1;
	}
}
