/*
 * Exercises PNTestProc and PLTestProc over the persistent node module on 100 processors, and
 * PNHierarchy on 900. Node commands are sent as UI text. Set, get and kill go to the node's
 * centre, the processor that holds the node at gradient hop count 0. Output is captured around the
 * commands whose results are only printed.
 */
package belrorio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import modules.gradient.ActiveGradient;
import modules.line.PersistentLineB;
import modules.node.PersistentNodeB;

import simulator.Harness;
import simulator.PortedProcessor;

import utils.Symbol;

public class NodeLineTest {
    static final String base = "modules.color.ColorModule modules.gradient.ActiveGradient"
	+ " modules.neighborset.NeighborSet modules.node.PersistentNodeB ";

    static PersistentNodeB pn (PortedProcessor p) { return (PersistentNodeB) p.getModule ("PersistentNode"); }

    static boolean holds (PortedProcessor p, Object node) { return pn (p).getNodes().contains (node); }

    /**
     * Scans every processor for one that holds the node at hop count 0; returns null when there is
     * none yet, which makes the commands below fail.
     */
    PortedProcessor center (Harness h, Object node) {
	for (Object o : h.procs()) {
	    PortedProcessor p = (PortedProcessor) o;
	    if (holds (p, node) && ((ActiveGradient) p.getModule ("ActiveGradient")).get (node).getHopcount() == 0)
		return p;
	}
	return null;
    }

    @Test
    public void pnTestProcCommandsInitSetGetKill () {
	Harness h = new Harness (base + "belrorio.PNTestProc", 100);
	Symbol foo = Symbol.GetSymbol ("foo");
	h.runUntil (10);
	h.ui (h.at (.5, .5), "init foo");
	h.runUntil (100);
	// By time 100 the node must have spread to more than five processors.
	assertTrue (h.count (p -> holds (p, foo)) > 5);
	PrintStream out = System.out;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	System.setOut (new PrintStream (buf, true));
	try {
	    PortedProcessor c = center (h, foo);
	    h.ui (c, "set foo 42");
	    // Waits up to 200 units for the write to finish, and no "terminated" message may appear.
	    assertTrue (h.runUntil (h.sim.getTime() + 200, () -> buf.toString().contains ("Write completed")));
	    assertFalse (buf.toString().contains ("terminated"));
	    h.runUntil (h.sim.getTime() + 20);
	    // The centre is looked up again 20 units later, and the get goes to whichever processor is
	    // the centre then, whose UID appears in the expected line.
	    c = center (h, foo);
	    h.ui (c, "get foo");
	    h.runUntil (h.sim.getTime() + 1);
	    assertTrue (buf.toString().contains ("Value stored in foo at " + c.getUID() + ": 42"));
	    h.ui (c, "kill foo");
	    // Kill must remove the node from every processor within 100 units.
	    assertTrue (h.runUntil (h.sim.getTime() + 100, () -> h.count (p -> holds (p, foo)) == 0));
	} finally {
	    System.setOut (out);
	}
    }

    @Test
    public void plTestProcLinesTheTwoInitiatorsNodes () {
	Harness h = new Harness (base + "modules.line.PersistentLineB belrorio.PLTestProc", 100);
	// Both nodes must exist somewhere and at least one processor must be on a line, all by time
	// 300.
	assertTrue (h.runUntil (300, () ->
	    h.count (p -> holds (p, PLTestProc.test)) > 0 && h.count (p -> holds (p, PLTestProc.test2)) > 0
	    && h.count (p -> {
		    PersistentLineB pl = (PersistentLineB) p.getModule ("PersistentLine");
		    return pl.inLine() && pl.getLines().size() > 0;
		}) > 0));
    }

    @Test
    public void pnHierarchyStartsAPersistentNode () {
	// On 900 processors the test only requires that some processor holds a node by time 1000.
	Harness h = new Harness (base + "modules.hierarchy.PNHierarchy belrorio.PNTestProc", 900);
	assertTrue (h.runUntil (1000, () -> h.count (p -> pn (p).getNodes().size() > 0) > 0));
    }
}
