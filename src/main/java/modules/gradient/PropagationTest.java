/*
 * Decides whether gradient g may be accepted or updated on processor pp.
 */
package modules.gradient;

import simulator.PortedProcessor;

public interface PropagationTest {
    public boolean propagate (Gradient g, PortedProcessor pp);
}
