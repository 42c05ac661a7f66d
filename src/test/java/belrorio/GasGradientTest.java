/*
 * Runs CGTestProc and MyProc on 100 processors over the gradient, neighbour and code-gas modules.
 * The first test waits until particles appear on a processor other than both initiators. The
 * second checks that gradient hop counts from the initiator grow with distance.
 */
package belrorio;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;

import org.junit.Test;

import modules.codegas.CodeGas;
import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;

import simulator.Harness;
import simulator.PortedProcessor;

public class GasGradientTest {
    static final String base = "modules.color.ColorModule modules.gradient.ActiveGradient"
	+ " modules.neighborset.NeighborSet modules.codegas.CodeGas ";

    @Test
    public void cgTestProcParticlesSpreadFromTheInitiators () {
	Harness h = new Harness (base + "belrorio.CGTestProc", 100);
	assertTrue (h.runUntil (300, () -> h.count (p ->
	    p.getUID() != CGTestProc.initiator && p.getUID() != CGTestProc.initiator2
	    && ((CodeGas) p.getModule ("CodeGas")).countParticles() > 0) > 0));
    }

    @Test
    public void myProcInitiatorsGradientHopsGrowWithDistance () {
	Harness h = new Harness (base + "belrorio.MyProc", 100);
	h.runUntil (45);
	PortedProcessor init = null;
	for (Object o : h.procs())
	    if (((PortedProcessor) o).getUID() == MyProc.initiator) init = (PortedProcessor) o;
	Point2D at = h.sim.getNet().getLocation (init);
	// The radio range Harness uses for 100 processors: 1.5 / ceil(sqrt 100) = 0.15.
	double r = 1.5 / 10;
	int max = 0;
	for (Object o : h.procs()) {
	    Gradient g = ((ActiveGradient) ((PortedProcessor) o).getModule ("ActiveGradient")).get (MyProc.test);
	    if (g == null) continue; // beyond the 10-hop limit
	    int hop = g.getHopcount();
	    // Only the initiator has hop count 0.
	    assertEquals (o == init, hop == 0);
	    // Each hop covers less than one range, so a processor h hops away is closer than h times
	    // 0.15, e.g. within 0.45 at hop 3; hop 0 still allows one range.
	    assertTrue (h.sim.getNet().getLocation (o).distance (at) < Math.max (hop, 1) * r);
	    max = Math.max (max, hop);
	}
	// The gradient must have spread at least four hops by time 45.
	assertTrue (max >= 4);
    }
}
