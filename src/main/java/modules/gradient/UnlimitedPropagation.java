/*
 * Propagation test that always returns true, so gradients spread with no hop limit.
 */
package modules.gradient;

import simulator.PortedProcessor;

public class UnlimitedPropagation implements PropagationTest {
    public boolean propagate (Gradient g, PortedProcessor pp) {
        return true;
    }
}
