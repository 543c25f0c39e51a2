package pa3k;

import java.awt.Graphics2D;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Module that is responsible for tracking all different parts of the system.
 * 
 */
public class Tracking extends RobotModule {
	/** Map of all opponents that exist on battlefield. */
	protected Map<String, Opponent> opponents;
	/** Tracking module for self */
	protected SelfTracking selfTracking;
	/** Aiming for self */
	protected Aiming selfAiming;
	/** All currently tracked bullets. */
	protected Deque<BulletTracking> trackedBullets;
	/** All currently tracked own bullets. */
	protected Deque<BulletTracking> ownBullets;
	/** Opponent, if any to which radar should search in direction */
	private Opponent scanningTarget;
	/** Last opponent that did hit me */
	protected Opponent lastHitBy;
	
	/** Movement module, informed about bullets that hit me */
	private CircleMoving moving;
	/** Factory for newly seen opponents */
	protected OpponentCreator opponentCreator;
	/** Configuration notified whenever we fire */
	private Configuration aimingConfiguration;
	/** Configuration notified whenever an opponent fires */
	private Configuration evasiveConfiguration;
	
	/**
	 * Constructor tracking module.
	 * 
	 * @param robot
	 *            owning robot
	 */
	public Tracking(final AdvancedRobot robot, SelfTracking selfTracking, OpponentCreator oc) {
		super(robot);
		this.selfTracking = selfTracking;
		this.opponents = new TreeMap<String, Opponent>();
		this.trackedBullets = new LinkedList<BulletTracking>();
		this.ownBullets = new LinkedList<BulletTracking>();
		this.opponentCreator = oc;
		this.lastHitBy = null;
		this.aimingConfiguration = null;
		this.evasiveConfiguration = null;
	}

	@Override
	public void init() {
	}

	/**
	 * Only the head of each deque is checked, so at most one bullet per deque is retired per turn;
	 * both deques are appended in detection or firing order, so the head is the oldest.
	 */
	protected void turnBulletTracking(){
		BulletTracking b = this.trackedBullets.peekFirst();
		if (b != null) {
			long currentTime = robot.getTime();
			long eta = b.getETA(new Position(robot));
			
			// Once the ETA is reached the bullet is marked evaded, which makes getClosestBullet
			// skip it, but it stays queued for a few more turns.
			if (eta <= currentTime) {
				b.setEvaded();
			}
			
			// The 3-turn slack matches the ±3 window in hitByBullet, so a late hit event can still
			// find and remove this bullet before it is counted as a miss.
			if (eta < currentTime - 3) {
				Log.log(3, "Opponent " + b.getOwner() + " missed from " + b.getSource());
				this.trackedBullets.removeFirst();
				
				b.getOwner().bulletMissedMe(b);
				
				// The clone carries the angle toward our recorded position while the original
				// keeps its guessed angle, so the owner is told both the miss and the angle that
				// would have hit.
				BulletTracking possibleHit = b.clone();
				try {
					possibleHit.setFiringAngle(possibleHit.getSource().getDirectionTo(this.selfTracking.getLastPosition(3)));
					possibleHit.getOwner().bulletPossibleHitMe(possibleHit);
					Log.log(3, "  the correct aiming ration was: " + (100 * possibleHit.getAimingRatio()) + "%");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		b = this.ownBullets.peekFirst();
		if (b != null) {
			long eta = b.getETA(b.getTargetOpponent().getLastPosition());

			// Same 3-turn slack as for enemy bullets, measured against the target's last known
			// position.
			if (eta < robot.getTime() - 3) {
				Position p = null;
				
				try {
					p = b.getTargetOpponent().getLastPosition(robot.getTime() - 4);
				} catch (Exception e) {
				}
				
				BulletTracking possibleHit = b.clone();
				possibleHit.setFiringAngle(b.getSource().getDirectionTo(p));
				double correctAimingRation = possibleHit.getAimingRatio();
				
				try {
					Log.log(3, "We missed " + b.getTargetOpponent() + " at angle " + b.getAimingRatio() + ", target was at " +  correctAimingRation);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Removed before the opponent is notified, so the miss is reported once even if a
				// notification throws.
				this.ownBullets.removeFirst();

				b.getTargetOpponent().bulletPossibleHit(possibleHit);
				b.getTargetOpponent().bulletMiss(b);
			}
		}
	}
	
	@Override
	public void turn() {
		// keep the radar sweeping over the target, if we have one
		if (this.scanningTarget != null) {
			// A target unseen for more than 3 turns is dropped, and the radar falls back to free
			// spinning below.
			if (this.scanningTarget.lastSeen(robot.getTime()) > 3) {
				this.scanningTarget = null;
			} else {
				Position myPos = new Position(this.robot);
				double t = myPos.getDirectionTo(this.scanningTarget.getLastPosition());
				
				double current = robot.getRadarHeadingRadians();
				t = Utils.normalRelativeAngle(t - current);
				
				// A quarter turn toward the target's side each turn; when the beam passes the
				// target the sign flips, so the radar sweeps back and forth across it.
				if (t > 0.0) {
					this.robot.setTurnRadarRightRadians(Math.PI/2);
				} else {
					this.robot.setTurnRadarLeftRadians(Math.PI/2);
				}
			}
		} 
		
		// Checked after the block above, so a target cleared this turn still gets a sweep and the
		// radar never stands still.
		if (this.scanningTarget == null){ // no target, just swing!
			this.robot.setTurnRadarRightRadians(Math.PI/2);
		}
		
		// run tracking of bullets
		turnBulletTracking();
	}
	
	/** 
	 * Inform tracking module that we have fired a bullet 
	 * 
	 * @param bt bullet tracking object
	 * @param target target at which we aimed.
	 */
	public void bulletFired(BulletTracking bt, Opponent target){
		this.ownBullets.add(bt);
		
		if (this.aimingConfiguration != null) {
			this.aimingConfiguration.shot();
		}
	}
	
	/**
	 * Returns <code>Opponent</code> by name. If such opponent doesn't exist, it will be created.
	 * 
	 * @param name opponent name.
	 * @return <code>Opponent</code> object, never <code>null</code>.
	 */
	public Opponent getByName(final String name) {
		Log.log(4, "Looking up: '" + name + "'");
		
		Opponent o = this.opponents.get(name);
		// Any event naming an unknown robot creates and stores a new Opponent here.
		if (o == null) {
			o = this.opponentCreator.createOpponent(name, this.robot);
			this.opponents.put(name, o);
		}
		
		return o;
	}

	public void opponentScanned(final ScannedRobotEvent e) {
		Opponent o = getByName(e.getName());

		// Seeded with the first scanned opponent, so getLastHitBy is only null until the first
		// scan.
		if (lastHitBy == null) {
			lastHitBy = o;
		}
		// Absolute bearing is the scan bearing plus our body heading.
		BulletTracking bullet = o.updateInfo(e, e.getBearingRadians()+robot.getHeadingRadians(), new Position(robot));
		if (bullet != null) {
			Log.log(3, "Energy drop detected at " + o + ": " + bullet.getEnergy());
			
			if (this.evasiveConfiguration != null) {
				this.evasiveConfiguration.shot();
			}
			
			try {
				// The bullet source is the opponent's position 2 turns back; if that lookup
				// throws, the bullet is still queued with whatever values it already had.
				bullet.setValues(o.getLastPosition(robot.getTime()-2), this.selfTracking, o);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			this.trackedBullets.add(bullet);
		}

	}

	public void hitByBullet(HitByBulletEvent e) {
		Opponent o = getByName(e.getName());

		this.lastHitBy = o;
		Iterator<BulletTracking> i = this.trackedBullets.iterator();
		while (i.hasNext()) {
			BulletTracking b = i.next();
			long eta = b.getETA(new Position(e.getBullet()));
			Log.log(3, "Checking against bullet: " + b);
			Log.log(3, "Computed ETA: " + eta + ", actual time: " + e.getTime());

			// we might possible check for origins as well. To be consideret.
			if ((b.getOwner() == o) && (Math.round(b.getEnergy() * 100000) == Math.round(e
					.getPower() * 100000)) && (eta >= e.getTime() - 3)
					&& (eta <= e.getTime() + 3)) {
				b.setFiringAngle(e.getBullet().getHeadingRadians());
				
				Log.log(2, "Hit by bullet from " + o + " fired at " + b.getTime() + " at " + b.getSource());
				Log.log(3, "Random hit probability " + (int)(b.getRandomHitProbability() * 100) + "%");
				

				// Removing through the deque rather than the iterator is only allowed because the
				// loop returns right after.
				this.trackedBullets.remove(b);
				
				o.bulletHitMe(b);
				// moving must have been set through setMoving before the first hit arrives.
				moving.bulletHitMe(b);
				
				return;
			}
		}

		Log.log(2, "Hit by unidentified bullet");
	}

	public Object[] getTargets() {
		return this.opponents.values().toArray();
	}

	public void setOpponentOfInterest(Opponent target) {
		this.scanningTarget = target;
	}

	public void bulletHitBullet(BulletHitBulletEvent e) {
		Bullet other = e.getHitBullet();
		BulletTracking myBT = BulletTracking.remove(this.ownBullets, e.getBullet());
		
		try {
			// If the collision point is farther from our gun than the target was, the bullet had
			// already passed the target, so it counts as a miss.
			if (myBT != null && myBT.getSource().distance(other.getX(), other.getY()) > myBT.getSource().distance(myBT.getTargetOpponent().getLastPosition(robot.getTime()))) {
				myBT.getTargetOpponent().bulletMiss(myBT);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Opponent o = getByName(other.getName());
		Iterator<BulletTracking> i = this.trackedBullets.iterator();
		while (i.hasNext()) {
			BulletTracking b = i.next();
			long eta = b.getETA(new Position(other.getX(), other.getY()));

			// we might possible check for origins as well. To be consideret.
			if ((b.getOwner() == o) && (Math.round(b.getEnergy() * 100000) == Math.round(other.getPower() * 100000))
					&& (eta >= e.getTime() - 2) && (eta <= e.getTime() + 2)) {
				Log.log(2, "Bullet shot down by " + o + " fired at " + b.getTime() + " at " + b.getSource());
				Log.log(3, "Random hit probability " + (int)(b.getRandomHitProbability() * 100) + "%");
				this.trackedBullets.remove(b);
				return;
			}
		}
	}

	public void bulletMissed(BulletMissedEvent e) {
		// TODO bullet missed, no idea what to do here
	}

	public void bulletHit(BulletHitEvent e) {
		Bullet b = e.getBullet();
		
		// The victim may be a different robot from the one we aimed at.
		Opponent o = getByName(b.getVictim());
		BulletTracking bt = BulletTracking.remove(this.ownBullets, b);
		
		if (bt != null) {
			// aim to victim position, to compute aiming ration
			bt.setFiringAngle(bt.getSource().getDirectionTo(o.getLastPosition()));
			
			o.bulletHit(bt);
			
			// If the aimed-at target was closer than the robot actually hit, the bullet passed it,
			// so the target is also charged a miss.
			if (o != bt.getTargetOpponent()) {
				try {
					if (bt.getTargetOpponent().getLastPosition(robot.getTime()).distance(bt.getSource()) < o.getLastPosition(robot.getTime()).distance(bt.getSource())) {
						// we have aimed at the closer opponent, we get a miss :( 
						bt.getTargetOpponent().bulletMiss(bt);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else {
			Log.log(2, "Bullet hit with no tracking");
		}
	}

	public void robotDeath(RobotDeathEvent e) {
		// Looked up by name, so an unknown name is created, told of its death and removed at once.
		Opponent o = getByName(e.getName());

		if (this.scanningTarget == o){
			this.scanningTarget = null;
		}
		o.death();
		this.opponents.remove(e.getName());
	}

	@Override
	public void onPaint(Graphics2D g) {
	}
	
	public Deque<BulletTracking> getTrackedBullets() {
		return trackedBullets;
	}
	
	/**
	 * Evaded bullets are skipped; the first remaining bullet becomes the candidate and later ones
	 * replace it when they reach us sooner, after this turn. Returns null when the deque is empty
	 * or everything is evaded.
	 */
	public BulletTracking getClosestBullet(){
		Position myPos = new Position(this.robot);
		Iterator<BulletTracking> i = this.trackedBullets.iterator();
		BulletTracking nearestBullet = null;
		
		while(i.hasNext()){
			BulletTracking bt = i.next();
			
			if (bt.getEvaded()) {
				continue;
			}
			
			// two bullets of same owner not allowed for now
			if (nearestBullet != null && nearestBullet.getOwner() == bt.getOwner()) {
				continue;
			}
			
			long eta = bt.getETA(myPos);
			if (nearestBullet == null || (nearestBullet.getETA(myPos) > eta && eta > this.robot.getTime())) {
				nearestBullet = bt;
			}
		}
		
		return nearestBullet;
	}
	
	/**
	 * Returns the oldest queued bullet of that owner, evaded or not, or null if it has none.
	 */
	public BulletTracking getClosestBullet(Opponent fromOpponent) {
		Iterator<BulletTracking> i = this.trackedBullets.iterator();
		BulletTracking nearestBullet = null;
		
		while(i.hasNext()){
			BulletTracking bt = i.next();
			if(bt.getOwner() == fromOpponent){
				nearestBullet = bt;
				break;
			}
		}
		
		return nearestBullet;
	}
	
	public Opponent getLastHitBy() {
		return this.lastHitBy;
	}

	
	public void setMoving(CircleMoving moving) {
		this.moving = moving;
	}
	
	public void setAimingConfiguration(Configuration configuration) {
		this.aimingConfiguration = configuration;
	}
	
	public void setEvasiveConfiguration(Configuration configuration) {
		this.evasiveConfiguration = configuration;
	}
}
