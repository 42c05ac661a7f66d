/*
 * Anchors a line at a persistent node. A processor is a member only if its node list contains nid
 * and its own gradient for nid has a hop count of 0 or less.
 */
package modules.line;

import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;
import modules.neighborset.NeighborSet;
import modules.node.PersistentNodeB;

import simulator.PortedProcessor;

public class NodeAnchor
	implements LineAnchor {
   //   // Instance fields
  Object nid;

  //   // Public methods
  public boolean member(PortedProcessor pp) {
    PersistentNodeB pn = (PersistentNodeB)pp.getModule("PersistentNode");
    NeighborSet ns = (NeighborSet)pp.getModule("NeighborSet");
    ActiveGradient ag = (ActiveGradient)pp.getModule("ActiveGradient");

    // Checks the node list first, so the gradient lookup is skipped for processors that don't hold
    // the node.
    if (!pn.getNodes().contains(nid))  return false;

    Gradient g = ag.get(nid);

    if (g != null && g.getHopcount() <= 0)  return true;
    
    return false;
  }

  public String toString() { return nid.toString(); }

  public boolean equals(Object o) {
    // Equality and hashCode both come from nid alone, so two anchors for the same node match as
    // keys in hash tables.
    if (o instanceof NodeAnchor) return nid.equals(((NodeAnchor)o).nid);
    
    return false;
  }

  public int hashCode() { return nid.hashCode(); }

  //   // Constructor
  public NodeAnchor(Object n) { super(); nid = n; }
}
