/*
 * Builds a persistent line between two persistent nodes on 100 processors with a small test
 * module, Ends, and checks the margin LineData.calcLimit adds.
 */
package modules.line;

import static org.junit.Assert.*;

import org.junit.Test;

import modules.node.PersistentNodeB;

import simulator.Harness;
import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

public class PersistentLineTest {
    /** The first processor to start holds node a and a line to node b, held by the second. */
    public static class Ends implements ProcessorModule {
	/**
	 * Static and shared by every processor in the run, so it counts inits across the whole network
	 * and is never reset.
	 */
	static int started = 0;
	PortedProcessor pp;
	public Symbol getName () { return Symbol.GetSymbol ("Ends"); }
	public void link (PortedProcessor p) { pp = p; }
	public void init () {
	    PersistentNodeB pn = (PersistentNodeB) pp.getModule ("PersistentNode");
	    // The comparison uses the value before the increment, so the first init sees 0 and the
	    // second reaches the else branch with started at 2.
	    if (started++ == 0) {
		pn.initiateNode ("a");
		((PersistentLine) pp.getModule ("PersistentLine")).initiateLine ("l", new NodeAnchor ("a"), new NodeAnchor ("b"));
	    } else if (started == 2) {
		pn.initiateNode ("b");
	    }
	}
	public boolean signalEvent (Symbol name, Object data) { return false; }
    }

    @Test
    public void lineBetweenTwoNodeAnchorsConnects () {
	Harness h = new Harness ("modules.gradient.ActiveGradient modules.neighborset.NeighborSet"
				 + " modules.node.PersistentNodeB modules.line.PersistentLine modules.line.PersistentLineTest$Ends", 100);
	// Passes once any processor is on a line and lists "l" among its lines, by time 300.
	assertTrue (h.runUntil (300, () -> h.count (p -> {
		PersistentLine pl = (PersistentLine) p.getModule ("PersistentLine");
		return pl.inLine() && pl.getLines().contains ("l");
	    }) > 0));
    }

    @Test
    public void searchLimitAddsAMarginToTheEstimate () {
	LineData d = new LineData();
	// With no estimate the limit is 10; an estimate of 80 gives 88, a margin of 8.
	assertEquals (10, d.calcLimit());
	d.estDist = 80;
	assertEquals (88, d.calcLimit());
    }
}
