/*
 * Estimates load as the mean of the nodes held by the PersistentNode module and the gradients of
 * the node type: 3 and 5 give 4.0.
 */
package modules.node;

import modules.gradient.ActiveGradient;

import simulator.PortedProcessor;

public class NodeCountEstimator implements ProcessorLoadEstimator {
  public double estimate(PortedProcessor pp) {
    PersistentNodeB pn = (PersistentNodeB)pp.getModule("PersistentNode");
    ActiveGradient ag = (ActiveGradient)pp.getModule("ActiveGradient");
    return (double)(pn.getNodes().size() + ag.getType(PersistentNodeB.pnType).size()) / 2;
  }
}
