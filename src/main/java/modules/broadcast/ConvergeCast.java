/*
 * Callbacks BCExecution uses on a convergecast payload: values acked upward, values folded in from
 * children, per-node deliveries, and a fresh per-node copy.
 */
package modules.broadcast;

import simulator.PortedProcessor;

public interface ConvergeCast {
  Object getLeafValue (PortedProcessor pp);
  Object deliverLeaf (PortedProcessor pp);
  void putBranchValue (PortedProcessor pp, Object input);
  Object getBranchValue (PortedProcessor pp);
  Object deliverBranch (PortedProcessor pp);
  void putRootValue (PortedProcessor pp, Object input);
  Object deliverRoot (PortedProcessor pp);
  ConvergeCast getChild ();
}
