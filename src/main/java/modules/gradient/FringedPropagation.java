package modules.gradient;

import simulator.PortedProcessor;

import utils.Pair;
import utils.Symbol;

/**
 * Lets a gradient spread past its core test into a fringe reaching fringeSize minus one hops,
 * tracked by a companion gradient.
 */
public class FringedPropagation implements PropagationTest {
    static protected final Symbol type = Symbol.GetSymbol ("fringe");

    final protected int fringeSize;

    final protected PropagationTest test;
    final protected DistancePropagation ftest;

    /**
     * When creating a fringed gradient, use this to start the propagation.
     */
    public void startFringe (Gradient g, PortedProcessor pp) {
        propagate (g, pp);
    }

    public PropagationTest getTest () {
        return test;
    }

    public boolean propagate (Gradient g, PortedProcessor pp) {
        // The fringe gradient's gid pairs the core gid with the "fringe" type.
        Object gid = new Pair (g.gid, type);
        ActiveGradient ag = (ActiveGradient)pp.getModule ("ActiveGradient");
        Gradient fringe = ag.get (gid);

        // First test for core propagation
        if (test.propagate (g, pp)) {
            // If the core propagation is allowed, make sure the fringe is as well
            if (fringe == null) {
                // Each node that passes the core test becomes a fringe source at hop 0; renewing
                // also resets the hop count to 0.
                ag.sendGradient (gid, type, null, ftest);
            }
            else {
                ag.renewGradient (fringe);
            }

            // and then allow the core propagation.
            return true;
        }
        else {
            // If the core is not allowed, test for a fringe.
            if (fringe != null) {
                // Fringe was found, so allow propagation.
                return true;
            }
        }

        return false;
    }

    public FringedPropagation (int f, PropagationTest t) {
        fringeSize = f;
        test = t;
        ftest = new DistancePropagation (f);
    }
}
