/*
 * Checks the Simulator and EmbeddedNetwork directly: link ranges and nearest-node search, event
 * order and clock ticks, and suspend, revive and reset. Recorder modules log every event with the
 * simulator time into a shared static log, which times() filters by processor and event name.
 * Tests that run events set the static sim first, since Recorder reads the time from it.
 */
package simulator;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import utils.Pair;
import utils.Symbol;

public class SimulatorTest {
    static final String script = "simulator.SimulatorTest$Recorder";
    /**
     * Recorder reads the time from here, so a test must assign it before running any events.
     */
    static Simulator sim;
    /**
     * Static, so entries build up across tests; times() matches by processor identity, which keeps
     * other runs' entries out.
     */
    static Vector log = new Vector(); // (processor, time, event name)

    /** Logs every event it gets, with the simulator's time; sends once on a port nobody opened. */
    public static class Recorder implements ProcessorModule {
	PortedProcessor pp;
	public Symbol getName () { return Symbol.GetSymbol ("Recorder"); }
	public void link (PortedProcessor p) { pp = p; p.addClockListener (this); }
	public void init () {
	    log.add (new Object[] {pp, sim.getTime(), Simulator.kInit});
	    pp.sendMessage (Symbol.GetSymbol ("unopened"), "x");
	}
	public boolean signalEvent (Symbol name, Object data) {
	    log.add (new Object[] {pp, sim.getTime(), name});
	    return false;
	}
    }

    /**
     * Returns, in logging order, the times at which p received the named event.
     */
    static Vector times (Processor p, Symbol name) {
	Vector v = new Vector();
	for (Object o : log) {
	    Object[] e = (Object[]) o;
	    if (e[0] == p && e[2] == name) v.add (e[1]);
	}
	return v;
    }

    @Test
    public void networkLinksProcessorsStrictlyWithinRange () {
	Harness h = new Harness (script, 64);
	EmbeddedNetwork net = h.sim.getNet();
	// The range for 64 processors: 1.5 / ceil(sqrt 64) = 1.5 / 8.
	double r = 1.5 / 8;
	List procs = h.procs();
	assertEquals (64, procs.size());
	for (Object p : procs) {
	    Point2D lp = net.getLocation (p);
	    List nbrs = Collections.list (net.getNeighbors (p));
	    for (Object q : procs) {
		// Links are strict: a processor exactly r away is not a neighbour, and no processor is its
		// own neighbour.
		boolean near = p != q && lp.distance (net.getLocation (q)) < r;
		assertEquals (near, nbrs.contains (q));
		// Every link must appear in both processors' neighbour lists.
		assertEquals (nbrs.contains (q), Collections.list (net.getNeighbors (q)).contains (p));
	    }
	    // Looking up a processor's own location returns that processor.
	    assertSame (p, net.nearestNode (lp.getX(), lp.getY()));
	}
	// An unknown key has an empty neighbour list.
	assertFalse (net.getNeighbors ("unknown").hasMoreElements());
    }

    @Test
    public void nearestNodeSearchesPastEmptyRingsAndIntoCorners () {
	EmbeddedNetwork net = new EmbeddedNetwork (0.1);
	net.addNode ("far", 0.95, 0.95);
	// A single far node is still found from the opposite corner, so the search goes past empty
	// rings.
	assertEquals ("far", net.nearestNode (0.05, 0.05));
	net.addNode ("side", 0.05, 0.28);
	net.addNode ("corner", 0.15, 0.15);
	// From (0.05, 0.05), corner at distance about 0.141 beats side at 0.23, although side is
	// nearer on x.
	assertEquals ("corner", net.nearestNode (0.05, 0.05));
    }

    @Test
    public void eventsRunInTimeOrderAndClockTicksEveryUnit () {
	Harness h = new Harness (script, 16);
	sim = h.sim;
	h.runUntil (10);
	double last = 0;
	for (Object o : log) {
	    double t = (Double) ((Object[]) o)[1];
	    // Logged times must never decrease.
	    assertTrue (t >= last);
	    last = t;
	}
	for (Object p : h.procs()) {
	    double init = (Double) times ((Processor) p, Simulator.kInit).get (0);
	    Vector ticks = times ((Processor) p, PortedProcessor.kClock);
	    assertTrue (ticks.size() >= 8);
	    // Tick i comes exactly i + 1 units after init; an init at 0.37 gives ticks at 1.37, 2.37
	    // and so on.
	    for (int i = 0; i < ticks.size(); i++)
		assertEquals (init + i + 1, (Double) ticks.get (i), 1e-9);
	}
    }

    @Test
    public void suspendSavesTimersReviveShiftsThemResetReplaces () {
	Harness h = new Harness (script, 16);
	sim = h.sim;
	Vector changes = new Vector();
	sim.addObserver ((o, arg) -> { if (arg != null) changes.add (arg); });
	PortedProcessor p = h.at (0.5, 0.5);
	h.runUntil (5);
	Vector ticks = times (p, PortedProcessor.kClock);
	int n = ticks.size();
	// due is when the next tick would have come; t0 is when the processor is suspended.
	double due = (Double) ticks.lastElement() + 1, t0 = sim.getTime();
	sim.suspendProcessor (p);
	assertTrue (p.suspended());
	h.runUntil (9);
	// No ticks are logged while the processor is suspended.
	assertEquals (n, times (p, PortedProcessor.kClock).size());
	double t1 = sim.getTime();
	sim.reviveProcessor (p);
	assertFalse (p.suspended());
	h.runUntil (11);
	ticks = times (p, PortedProcessor.kClock);
	// The pending tick is shifted by the suspended time: suspended at t0 = 5 with a tick due at
	// 5.3 and revived at t1 = 9, it arrives at 9.3.
	assertEquals (t1 + due - t0, (Double) ticks.get (n), 1e-9);

	Point2D loc = sim.getNet().getLocation (p);
	List nbrs = Collections.list (sim.getNet().getNeighbors (p));
	double t2 = sim.getTime();
	// Reset replaces the processor; observers receive a Pair of the old and new ones, and the new
	// one takes the same location and neighbour count.
	sim.resetProcessor (p);
	assertFalse (h.procs().contains (p));
	Pair change = (Pair) changes.lastElement();
	assertSame (p, change.car());
	Processor pnew = (Processor) change.cdr();
	assertEquals (loc, sim.getNet().getLocation (pnew));
	assertEquals (nbrs.size(), Collections.list (sim.getNet().getNeighbors (pnew)).size());
	h.runUntil (13);
	// The new processor inits at the reset time, and the old one logs no more ticks.
	assertEquals (t2, (Double) times (pnew, Simulator.kInit).get (0), 1e-9);
	assertEquals (ticks.size(), times (p, PortedProcessor.kClock).size());
    }
}
