package ixnotor;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Quokka extends AdvancedRobot {
    public void run() {
        setAdjustGunForRobotTurn(true);
        int DIR = 1;
        while (true) {
            
            // Each axis picks 150 or 800 by which side of 500 the robot is on, so it steers toward
            // the nearest of four fixed points.
            double cornerX = (getX() > 500 ? 800 : 150);
            double cornerY = (getY() > 500 ? 800 : 150);
            
            // atan2(dx, dy) matches Robocode's clockwise-from-north heading; when backing up, the
            // heading is offset by 180 degrees.
            setTurnRightRadians(Utils.normalRelativeAngle(Math.atan2(cornerX - getX(), cornerY - getY()) - 
                    Utils.normalRelativeAngle(getHeadingRadians() + (DIR < 0 ? Math.PI : 0))));
            
            // Change direction
            if(getDistanceRemaining() == 0) {
                DIR = -DIR;
                setAhead(300 * DIR);
            }
            
            // Restart the radar spin once it has stopped
            if (getRadarTurnRemaining() == 0.0) {
                // keep turning radar right
                setTurnRadarRightRadians(Double.MAX_VALUE);
            }

            execute();
        }
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        double absBearing = getHeadingRadians() + e.getBearingRadians();

        // lock radar on enemy
        if(e.getDistance() < 300) // if an enemy is close...
            setTurnRadarRightRadians(Utils.normalRelativeAngle(absBearing - getRadarHeadingRadians())); // ...then lock 
        
        if(getGunTurnRemaining() == 0) { 
            
            // Add in turn for enemy velocity
            double latVel = e.getVelocity() * Math.sin(e.getHeadingRadians() - absBearing);
        
            // Lead of latVel/15 radians, at most about 0.53 at velocity 8.
            setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians() + (latVel / 15)));

            // Fire when more than two enemies remain or the target has more energy
            if(getOthers() > 2 || getEnergy() < e.getEnergy()) {
                // Power falls with range, e.g. 325 px gives 2.
                setFire(650.0 / e.getDistance());
            }
        }

        clearAllEvents();
    }
}
