/*
 * Runs the HExpConv and HExpWM experiment scripts directly on a Simulator, capturing their rows in
 * a StringWriter through the static out fields. The first test runs a 25-processor grid until a
 * row is written and checks its tab-separated fields. The second forces a poll on a single
 * processor and expects the run to abort with nothing written. Static flags such as
 * Simulator.kludgeterm and the poll fields keep their values between runs, so they are reset by
 * hand.
 */
package belrorio;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import modules.hierarchy.Level;

import scripting.ScriptProcFactory;

import simulator.PerfectCommunicationsModel;
import simulator.PortedProcessor;
import simulator.Simulator;

public class HExpConvTest {
    /** One experiment of main's first diameter; like main, a run that aborts is followed by another. */
    @Test(timeout = 120000)
    public void convergedRunWritesARow () {
	StringWriter rows = new StringWriter();
	HExpConv.out = new PrintWriter (rows, true);
	Level.w_m = 1.5;
	HExpConv.diam = 5;
	// At most three tries: an aborted run leaves rows empty, so the loop goes again and stops at
	// the first written row.
	for (int i = 0; i < 3 && rows.toString().isEmpty(); i++) {
	    // Zero jiggle gives a regular grid, here 25 processors with range 1/5 * 1.5 = 0.3.
	    Simulator.jiggledGrid (0);
	    Simulator sim = new Simulator (new PerfectCommunicationsModel(), new ScriptProcFactory (HExpConv.script),
					   25, 1.0/5*1.5);
	    sim.setPaused (false);
	    sim.run ();
	    HExpConv.cleanup ();
	}
	// Column 0 is the diameter; column 2 must exceed 10, column 3 may not exceed column 2, and
	// column 4 must exceed 1.
	String[] row = rows.toString().trim().split ("\t");
	assertEquals ("5", row[0]);
	int t = Integer.parseInt (row[2]), settled = Integer.parseInt (row[3]);
	assertTrue (t > 10 && settled <= t);
	assertTrue (Integer.parseInt (row[4]) > 1);
    }

    /** In both experiments, a ruler that finds itself unstable in its poll tick aborts the run with no row. */
    @Test
    public void rulerThatAbortsItsPollWritesNoRow () {
	StringWriter rows = new StringWriter();
	HExpConv.out = HExpWM.out = new PrintWriter (rows, true);
	for (String script : new String[] {HExpConv.script, HExpWM.script}) {
	    Simulator sim = new Simulator (new PerfectCommunicationsModel(), new ScriptProcFactory (script), 1, 0.5);
	    PortedProcessor p = (PortedProcessor) sim.getNet().getNodes().nextElement();
	    p.init ();
	    // The poll flags are set only after init, and the clock event is delivered directly,
	    // without running the simulator.
	    HExpConv.poll = HExpWM.poll = true;
	    p.signalEvent (Simulator.kDelay, PortedProcessor.kClock);
	    assertTrue (Simulator.kludgeterm);
	    // kludgeterm is static, so it is cleared before the next script and the next test.
	    Simulator.kludgeterm = false;
	}
	HExpConv.cleanup ();
	HExpWM.cleanup ();
	assertEquals ("", rows.toString());
    }
}
