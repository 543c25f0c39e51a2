/*
 * Keeps five colours given at construction and applies them to the robot in init, which
 * RobotModule.init runs at the start of each round.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;

/**
 * Sets the robot's colours at the start of each round.
 */
public class Coloring extends RobotModule {
	protected Color body, gun, radar, bullet, scanArc;

	public Coloring(AdvancedRobot robot, Color body, Color gun, Color radar, Color bullet, Color scanArc) {
		super(robot);
		this.body = body;
		this.gun = gun;
		this.radar = radar;
		this.bullet = bullet;
		this.scanArc = scanArc;
	}

	@Override
	public void init() {
		this.robot.setColors(this.body, this.gun, this.radar, this.bullet, this.scanArc);
	}
}
