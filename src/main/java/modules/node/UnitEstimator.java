package modules.node;

import simulator.PortedProcessor;

/**
 * Load estimator that counts every processor as one unit.
 */
public class UnitEstimator implements ProcessorLoadEstimator {
    /**
     * The processor is ignored, so every processor contributes exactly 1.0.
     */
    public double estimate(PortedProcessor pp) { 
       	return 1.0; 
    }
}
