package ixnotor;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.*;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

public class QuokkaTest extends BattleAdaptor {
    static robocode.BattleResults[] results;
    static IRobotSnapshot[] last = {};
    static Set<Integer> seen = new HashSet<>();
    static int turns, nearPoint, spinning, bullets, aimed, powered, lateShots, badShots;

    @BeforeClass
    public static void fight() {
        RobocodeEngine engine = new RobocodeEngine();
        engine.addBattleListener(new QuokkaTest());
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
            // 800 is past both walls
            if (Math.hypot(me.getX() - (me.getX() > 500 ? 782 : 150), me.getY() - (me.getY() > 500 ? 582 : 150)) < 150) nearPoint++;
            if (Math.abs(Utils.normalRelativeAngle(now[me.getRobotIndex()].getRadarHeading() - me.getRadarHeading())) > 0.35) spinning++;
            IBulletSnapshot shot = null;
            for (IBulletSnapshot b : e.getTurnSnapshot().getBullets())
                if (b.getOwnerIndex() == me.getRobotIndex() && b.getState() == BulletState.MOVING && seen.add(b.getBulletId())) shot = b;
            int others = 0, stronger = 0;
            for (IRobotSnapshot o : last) {
                if (o == me || o.getState() == RobotState.DEAD) continue;
                double dx = o.getX() - me.getX(), dy = o.getY() - me.getY();
                others++;
                if (o.getEnergy() > me.getEnergy()) stronger++;
                if (shot == null) continue;
                if (Math.abs(Utils.normalRelativeAngle(Math.atan2(dx, dy) - shot.getHeading())) < 0.6) aimed++;
                if (Math.abs(Math.min(3, 650 / Math.hypot(dx, dy)) - shot.getPower()) < 0.1) powered++;
            }
            if (shot == null) continue;
            bullets++;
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
        assertTrue(nearPoint > turns / 2);
    }

    @Test
    public void radarSpinsAndLocksOnEnemies() {
        assertTrue(spinning > turns / 5 && spinning < turns * 0.9);
    }

    @Test
    public void gunAimsAndFiresByTheRule() {
        assertTrue(aimed > bullets * 0.9 && powered > bullets * 0.9 && results[0].getBulletDamage() > 0 && lateShots > 0);
        assertEquals(0, badShots);
    }
}
