/*
 * Runs HTestProc over the hierarchy module on 49 processors, with HierarchyColorModel attached
 * through a ProcessorDisplayManager. It waits for every hierarchy to converge and sends a level
 * command. It then checks processor colours and link colours against the statuses at level 0.
 */
package belrorio;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import modules.hierarchy.Hierarchy;

import simulator.Harness;
import simulator.PortedProcessor;
import simulator.ProcessorDisplayManager;
import simulator.SimViewer;

public class HierarchyTest {
    static final String script = "modules.color.ColorModule modules.gradient.ActiveGradient"
	+ " modules.neighborset.NeighborSet modules.hierarchy.Hierarchy belrorio.HTestProc";

    /**
     * Looks up p's Hierarchy module by name.
     */
    static Hierarchy hm (Object p) { return (Hierarchy) ((PortedProcessor) p).getModule ("Hierarchy"); }

    @Test
    public void hTestProcLevelsConvergeAndLevelCommandRecolours () {
	Harness h = new Harness (script, 49);
	ProcessorDisplayManager pdm = new ProcessorDisplayManager (new SimViewer(), h.sim);
	pdm.setColorModel (new HierarchyColorModel());
	assertTrue (h.runUntil (300, () -> h.count (p -> hm (p).converged()) == 49));
	// After convergence every hierarchy has size at least 2.
	assertEquals (0, h.count (p -> hm (p).size() < 2));

	h.ui (h.at (.5, .5), "level 1");
	h.runUntil (h.sim.getTime() + 2);
	assertEquals (1, HTestProc.level);
	// Statuses 0, 1 and 2 at level 0 map to blue, magenta and red, so a processor with status 2
	// must show "Color: " followed by red.
	Color[] byStatus = {Color.blue, Color.magenta, Color.red};
	for (Object p : h.procs())
	    assertEquals ("Color: " + byStatus[hm (p).status (0)], ((PortedProcessor) p).getModule ("Color").toString());

	// Link colours are gathered over every neighbour pair; only which colours occur is checked,
	// not which link has each.
	HashSet links = new HashSet();
	for (Object p : h.procs())
	    for (Object q : Collections.list (h.sim.getNet().getNeighbors (p)))
		links.add (pdm.getLinkColor (p, q));
	assertTrue (links.contains (Color.red) || links.contains (Color.green.darker().darker()));
	assertTrue (links.contains (Color.cyan) || links.contains (Color.blue) || links.contains (Color.magenta));
    }
}
