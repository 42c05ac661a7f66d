/*
 * Combines propagation tests with logical AND, checked in insertion order and stopping at the
 * first refusal, so an empty list accepts everything. Once finalize is called, addType ignores
 * further tests.
 */
package modules.gradient;

import java.util.Iterator;
import java.util.Vector;

import simulator.PortedProcessor;

public class MultiTypePropagation implements PropagationTest {
    private Vector tests;
    private boolean finalized;

    public void addType (PropagationTest t) {
        if (! finalized)
            tests.add (t);
    }
        
    public void finalize () {
        finalized = true;
    }

    public boolean propagate (Gradient g, PortedProcessor pp) {
        boolean result = true;

        Iterator it = tests.iterator ();
        while (it.hasNext ()) {
            if (! ((PropagationTest)it.next ()).propagate (g, pp)) {
                result = false;
                break;
            }
        }
        return result;
    }

    private final void initFields () {
        tests = new Vector ();
        finalized = false;
    }

    public MultiTypePropagation () {
        initFields ();
    }
}
