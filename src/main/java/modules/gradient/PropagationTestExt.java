package modules.gradient;

import simulator.PortedProcessor;

/**
 * Propagation test that is also given the id of the neighbor from which
 * the gradient was received.
 */
public interface PropagationTestExt extends PropagationTest {
    /**
     * id is the sending neighbor's UID, passed as a Double by AGSet.
     */
    public boolean propagate (Gradient g, PortedProcessor pp, Object id);
}
