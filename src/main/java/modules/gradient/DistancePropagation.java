/*
 * Limits spread by hop count. Without a gid it checks the gradient's own hopcount; with one it
 * checks the hopcount of that other gradient on this processor, failing if that gradient is
 * absent.
 */
package modules.gradient;

import simulator.PortedProcessor;

public class DistancePropagation implements PropagationTest {
    private final int limit;
    private final Object gid;

    public int getLimit () {
        return limit;
    }

    public boolean propagate (Gradient g, PortedProcessor pp) {
        // With limit 3, hop counts 0, 1 and 2 pass.
        if (gid == null)
            return g.hopcount < limit;
        else {
            ActiveGradient ag = (ActiveGradient)pp.getModule ("ActiveGradient");
            Gradient found = ag.get (gid);
            return found != null && found.hopcount < limit;
        }
    }

    public DistancePropagation (int l) {
        limit = l;
        gid = null;
    }

    public DistancePropagation (int l, Object gid) {
        limit = l;
        this.gid = gid;
    }
}
