/*
 * Wraps a Simulator for tests, built from a script or a factory, and runs it in bounded slices
 * from the test thread. runUntil adds an observer that sets Simulator.kludgeterm to stop sim.run,
 * then removes it so the next slice is not cut short. The other helpers list processors, count
 * them by a predicate, find the one nearest a point and send UI text.
 */
package simulator;

import java.util.Collections;
import java.util.List;
import java.util.Observer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import scripting.ScriptProcFactory;

import utils.Pair;
import utils.Symbol;

/**
 * Test helper: a Simulator built as SimApp builds it, over a connected jiggled grid of n
 * processors with range 1.5/side, run in slices from the test's own thread.
 */
public class Harness {
    public final Simulator sim;

    public Harness (String script, int n) {
	this (new ScriptProcFactory (script), n);
    }

    public Harness (ProcessorFactory pf, int n) {
	Simulator.jiggledGrid (0.2);
	// The range shrinks with the grid side: 49 processors give side 7 and range 1.5 / 7, about
	// 0.214.
	sim = new Simulator (new PerfectCommunicationsModel(), pf, n, 1.5 / Math.ceil (Math.sqrt (n)));
	sim.setPaused (false);
    }

    /**
     * Runs until time t or until done holds, checked every 0.1 time units once every processor has
     * started (init times are below 1); returns done.
     */
    public boolean runUntil (double t, BooleanSupplier done) {
	Observer o = (ob, arg) -> {
	    // The done check waits until time passes 1, so it never sees processors before their init.
	    if (sim.getTime() >= t || sim.getTime() > 1 && done.getAsBoolean()) Simulator.kludgeterm = true;
	};
	sim.addObserver (o);
	sim.run ();
	// Left in place, the observer would stop every later slice as soon as that slice started past
	// t.
	sim.deleteObserver (o);
	return done.getAsBoolean ();
    }

    public void runUntil (double t) {
	runUntil (t, () -> false);
    }

    public List procs () {
	return Collections.list (sim.getNet().getNodes());
    }

    public int count (Predicate<PortedProcessor> test) {
	int n = 0;
	for (Object p : procs())
	    if (test.test ((PortedProcessor) p)) n++;
	return n;
    }

    public PortedProcessor at (double x, double y) {
	return (PortedProcessor) sim.getNet().nearestNode (x, y);
    }

    /** Sends text on port UI, as InfoMouse's Send Message does. */
    public void ui (Processor p, String text) {
	sim.userSendMessage (p, new Pair (Symbol.GetSymbol ("UI"), Symbol.GetSymbol (text)));
    }

    /**
     * Exposes the package-level paused flag to tests in other packages.
     */
    public static boolean paused (Simulator s) {
	return s.paused;
    }
}
