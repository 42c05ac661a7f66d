/*
 * Runs the belrorio test processors on small Harness networks and checks their behaviour through
 * printed output and static fields. Each test captures standard output first and restores it
 * afterwards, since several assertions search the printed text. Broadcast, region joining, region
 * counting and the AbyzProc shared settings are each driven by UI messages sent to chosen
 * processors.
 */
package belrorio;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import modules.neighborset.NeighborSet;
import modules.region.RegionManager;

import simulator.Harness;
import simulator.PortedProcessor;

import utils.Symbol;

public class BroadcastRegionTest {
    /**
     * The real stream is kept in a field so release can put it back after every test, including a
     * failed one.
     */
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();

    @Before
    public void capture () { System.setOut (new PrintStream (buf, true)); }

    @After
    public void release () { System.setOut (out); }

    @Test
    public void bcTestProcAreaCountsTheNetworkAndPlainBroadcastIsAcked () {
	Harness h = new Harness ("modules.color.ColorModule modules.broadcast.Broadcast belrorio.BCTestProc", 49);
	PortedProcessor p = h.at (.5, .5);
	h.runUntil (5);
	h.ui (p, "broadcast area");
	// Waits up to time 300 for the area broadcast's ack; the printed area result must be 49, the
	// whole network.
	assertTrue (h.runUntil (300, () -> buf.toString().contains ("for message 49: ack")));
	assertTrue (buf.toString().contains ("for message Area=1: 49"));
	h.ui (p, "broadcast x");
	// A plain broadcast gets its own ack, with the deadline extended to 600.
	assertTrue (h.runUntil (600, () -> buf.toString().contains ("for message x: ack")));
    }

    @Test
    public void rmTestProcJoinsAndLeavesRegions () {
	Harness h = new Harness ("modules.color.ColorModule modules.region.RegionManager belrorio.RMTestProc", 25);
	PortedProcessor p = h.at (.5, .5);
	RegionManager rm = (RegionManager) p.getModule ("RegionManager");
	h.runUntil (2);
	h.ui (p, "region r");
	// A second identical join must not count twice, so the count stays at 1.
	h.ui (p, "region r");
	h.runUntil (3);
	assertTrue (rm.inRegion (Symbol.GetSymbol ("r")));
	assertEquals (1, RMTestProc.count);
	// "region none" leaves every region, emptying the set and returning the count to 0.
	h.ui (p, "region none");
	h.runUntil (4);
	assertTrue (rm.getRegions().isEmpty());
	assertEquals (0, RMTestProc.count);
    }

    @Test
    public void regionAlphaSinkEstimatesTheMemberCount () {
	Harness h = new Harness ("modules.color.ColorModule modules.neighborset.NeighborSet belrorio.RegionAlpha", 100);
	// Neighbours get 20 time units to be discovered before any processor joins.
	h.runUntil (20);
	int members = 0;
	for (Object o : h.procs())
	    if (h.sim.getNet().getLocation (o).distance (.5, .5) < .2) {
		h.ui ((PortedProcessor) o, "region");
		members++;
	    }
	h.ui (h.at (.5, .5), "probe");
	h.runUntil (200);
	double sum = 0;
	// The estimate fluctuates, so it is sampled once per time unit from 201 to 400 and averaged;
	// the mean must lie within 25 percent of members, e.g. 12 members allows 9 to 15.
	for (int t = 201; t <= 400; t++) {
	    h.runUntil (t);
	    sum += RegionAlpha.estimate;
	}
	assertEquals (members, RegionAlpha.count);
	assertTrue (buf.toString().contains ("Actual: " + members));
	assertEquals (members, sum / 200, members * .25);
    }

    @Test
    public void abyzProcCommandsChangeSharedStateAndColoursFollowValues () {
	Harness h = new Harness ("modules.color.ColorModule modules.neighborset.NeighborSet belrorio.AbyzProc", 49);
	PortedProcessor p = h.at (.5, .5);
	h.runUntil (5);
	h.ui (p, "setp 0.9");
	h.ui (p, "flip");
	h.runUntil (6);
	assertEquals (0.9, AbyzProc.p, 0);
	assertTrue (AbyzProc.flip);
	h.runUntil (30);
	// By time 30 the flip flag has been cleared again.
	assertFalse (AbyzProc.flip);
	// Values below 1 fall into four bands of width 0.25: v = 0.6 gives index 2, red; v = 0.1 gives
	// index 0, cyan.
	Color[] bands = {Color.cyan, Color.blue, Color.red, Color.magenta};
	for (Object o : h.procs()) {
	    PortedProcessor q = (PortedProcessor) o;
	    Double v = (Double) ((NeighborSet) q.getModule ("NeighborSet")).getData (AbyzProc.type);
	    if (v < 1)
		assertEquals ("Color: " + bands[(int) (v * 4)], q.getModule ("Color").toString());
	}
    }
}
