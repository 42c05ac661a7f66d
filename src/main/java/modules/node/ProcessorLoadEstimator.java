package modules.node;

import simulator.PortedProcessor;

/**
 * The basic interface for providing an estimate of how much load/tasks a tree 
 * is capable of taking on 
 */
public interface ProcessorLoadEstimator {
    /**
     * Implementations turn one processor into a load figure for a node to use.
     */
    public double estimate(PortedProcessor p);
}
