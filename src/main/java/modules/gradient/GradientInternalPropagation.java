package modules.gradient;

import simulator.PortedProcessor;

/**
 * Passes only where every listed gradient is stored; an empty list always passes.
 */
public class GradientInternalPropagation implements PropagationTest {
    private final Object[] gradients;

    public boolean propagate (Gradient g, PortedProcessor pp) {
        ActiveGradient ag = (ActiveGradient)pp.getModule ("ActiveGradient");
        boolean result = true;

        // This is absolute.
        // It does not let the gradient propagate at all unless every
        //  listed gradient is present
        for (int i=0; i < gradients.length; i++)
            if (ag.get (gradients[i]) == null) {
                result = false;
                break;
            }

        return result;
    }

    public GradientInternalPropagation (Object g) {
        gradients = new Object[1];
        gradients[0] = g;
    }

    public GradientInternalPropagation (Object[] g) {
        // The ids are copied so later changes to the caller's array do not affect the test.
        gradients = new Object [g.length];
        for(int i=0; i < gradients.length; i++)
            gradients[i] = g[i];
    }
}
