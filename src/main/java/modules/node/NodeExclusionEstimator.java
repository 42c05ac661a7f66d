/*
 * Returns a signed load for Node's value calculation: with several node reflectors present, minus
 * one less than their count, so -2 for three; 1 when the only one is nid; otherwise -1.
 */
package modules.node;

import java.util.Vector;

import simulator.PortedProcessor;

public class NodeExclusionEstimator implements ProcessorLoadEstimator {
  Object nid;

  public double estimate(PortedProcessor pp) {
    PersistentNodeB pn = (PersistentNodeB)pp.getModule("PersistentNode");
    Vector pnr = pn.getNodeReflectors();
    if(pnr.size() > 1) {
      return -(pnr.size() - 1);
    } else if(pnr.size() > 0 && nid.equals(pnr.get(0))) {
      return 1;
    } else {
      return -1;
    }
  }

  public NodeExclusionEstimator(Object nid) {
    this.nid = nid;
  }

}
