/*
 * Runs one five-round battle of four Quokka robots once before the tests, tallies movement, radar
 * and firing counts at each turn end, and checks those counts against the number of live
 * robot-turns. Each turn compares the previous turn's snapshots in last with the current ones, so
 * the first turn is only stored. The counters are static because the tests read what the battle
 * listener wrote.
 */
package ixnotor;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.*;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;

public class QuokkaTest extends BattleAdaptor {
    static robocode.BattleResults[] results;
    static IRobotSnapshot[] last = {};
    static Set<Integer> seen = new HashSet<>();
    static int turns, nearPoint, backsToPoint, spinning, bullets, aimed, powered, lateShots, badShots;

    @BeforeClass
    public static void fight() {
        RobocodeEngine engine = new RobocodeEngine();
        engine.addBattleListener(new QuokkaTest());
        // The repeated name list gives four robots, and true blocks until the battle ends, so
        // results is set before any test runs.
        engine.runBattle(new BattleSpecification(5, new BattlefieldSpecification(), engine.getLocalRepository("ixnotor.Quokka*,".repeat(4))), true);
        engine.close();
    }

    public void onBattleCompleted(BattleCompletedEvent e) {
        results = e.getIndexedResults();
    }

    public void onTurnEnded(TurnEndedEvent e) {
        IRobotSnapshot[] now = e.getTurnSnapshot().getRobots();
        for (IRobotSnapshot me : last) {
            if (me.getState() == RobotState.DEAD) continue;
            turns++;
            // The target corner is chosen per axis: x=600, y=200 gives (800,150), so px=200 and
            // py=-50.
            double x = me.getX(), y = me.getY(), px = (x > 500 ? 800 : 150) - x, py = (y > 500 ? 800 : 150) - y;
            // walls stop it at 782/582
            if (Math.hypot(Math.min(px, 782 - x), Math.min(py, 582 - y)) < 150) nearPoint++;
            // atan2(px, py) is a bearing clockwise from north, so this counts reversing with the
            // body pointing almost straight away from the target.
            if (me.getVelocity() < 0 && Math.cos(Math.atan2(px, py) - me.getBodyHeading()) < -0.99) backsToPoint++;
            // A radar turn of more than about 20 degrees in one turn counts as spinning.
            if (Math.cos(now[me.getRobotIndex()].getRadarHeading() - me.getRadarHeading()) < 0.94) spinning++;
            IBulletSnapshot shot = null;
            for (IBulletSnapshot b : e.getTurnSnapshot().getBullets())
                if (b.getOwnerIndex() == me.getRobotIndex() && b.getState() == BulletState.MOVING && seen.add(b.getBulletId())) shot = b;
            int others = 0, stronger = 0;
            for (IRobotSnapshot o : last) {
                if (o == me || o.getState() == RobotState.DEAD) continue;
                double dx = o.getX() - x, dy = o.getY() - y;
                others++;
                if (o.getEnergy() > me.getEnergy()) stronger++;
                if (shot == null) continue;
                // This is counted per enemy within about 34 degrees, so one bullet can add more
                // than one.
                if (Math.cos(Math.atan2(dx, dy) - shot.getHeading()) > 0.83) aimed++;
                // Expected power is 650 over distance, capped at 3, so at distance 325 it is 2.
                if (Math.abs(Math.min(3, 650 / Math.hypot(dx, dy)) - shot.getPower()) < 0.1) powered++;
            }
            if (shot == null) continue;
            bullets++;
            // Late shots come with at most two opponents alive, and bad ones also have no stronger
            // opponent.
            if (others <= 2) lateShots++;
            if (others <= 2 && stronger == 0) badShots++;
        }
        last = now;
    }

    @Test
    public void fightsToTheEndAndScores() {
        for (robocode.BattleResults r : results) assertTrue(r.getScore() > 0);
    }

    @Test
    public void spendsMostTurnsNearAFixedPoint() {
        assertTrue(nearPoint > turns / 2 && backsToPoint > turns / 50);
    }

    @Test
    public void radarSpinsAndLocksOnEnemies() {
        assertTrue(spinning > turns / 5 && spinning < turns * 0.9);
    }

    @Test
    public void gunAimsAndFiresByTheRule() {
        assertTrue(aimed > bullets * 0.9 && powered > bullets * 0.9 && lateShots > 0 && badShots == 0);
    }
}
