/*
 * Runs the full dataflow script on 400 processors and checks that UI clicks start the queued graph
 * and that the call computes 3 + 4. Output is captured to find the printed return value, then
 * restored in a finally block so a failed assertion does not leave standard output redirected.
 */
package belrorio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import simulator.Harness;

public class DataflowProcTest {
    static final String script = "modules.color.ColorModule modules.gradient.ActiveGradient"
	+ " modules.neighborset.NeighborSet modules.node.PersistentNodeB modules.line.PersistentLineB"
	+ " modules.dataflow.DataflowInterpreter belrorio.DataflowProc";

    /** Six Send-Message clicks start the five nodes of H() and then the call of 3 + 4. */
    @Test
    public void uiMessagesStartTheGraphAndTheCallReturnsSeven () {
	Harness h = new Harness (script, 400);
	PrintStream out = System.out;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	System.setOut (new PrintStream (buf, true));
	try {
	    // Six positions across the area are clicked 30 time units apart, from time 20 to 170, with
	    // one "go" each.
	    double[][] at = {{.2, .2}, {.5, .2}, {.8, .2}, {.8, .5}, {.5, .8}, {.2, .8}};
	    for (int i = 0; i < at.length; i++) {
		h.runUntil (20 + 30*i);
		h.ui (h.at (at[i][0], at[i][1]), "go");
	    }
	    // The run stops as soon as DataflowProc.report turns true, or at time 1000.
	    assertTrue (h.runUntil (1000, () -> DataflowProc.report));
	} finally {
	    System.setOut (out);
	}
	// Every queued node must have been consumed by the six clicks.
	assertTrue (DataflowProc.cheatNodes.isEmpty());
	assertTrue (buf.toString().contains ("Function returns value: 7.0"));
    }
}
