package modules.hierarchy;

import modules.gradient.DistancePropagation;
import modules.gradient.Gradient;
import modules.gradient.PropagationTestExt;
import modules.neighborset.NeighborSet;

import simulator.PortedProcessor;

/**
   This class provides a propagation test internal to the module
   Hierarchy for the gradients of a single hierarchy level.
 */

class HierarchyPropagation
	implements PropagationTestExt {
   //   // Class Fields

  static final double baseDist = 1.0;
  static final double distBase = 2.0;

  DistancePropagation dp;
  double gid;
  int level;

  //   // Public Methods
  public boolean propagate(Gradient g, PortedProcessor pp, Object srcID) {
    Level myID[], nbrID[];
    NeighborSet ns;

    ns = (NeighborSet)pp.getModule("NeighborSet");

    myID = (Level[])ns.getData(Hierarchy.myType);
    nbrID = (Level[])ns.getData(Hierarchy.myType, srcID);

    if (myID == null || nbrID == null) return false;
    if (myID.length <= level || nbrID.length <= level) return false;

    // Never enter the cluster that sent this gradient; always pass it on
    // within the sender's own cluster; otherwise limit it by distance.
    if (myID[level].ID == gid) return false;
    if (myID[level].ID == nbrID[level].ID) return true;

    // Outside both clusters, the gradient is limited by hop distance.
    return dp.propagate(g,pp);
  }

  public boolean propagate(Gradient g, PortedProcessor pp) {
    // Only the three-argument form is valid here; this one always refuses.
    System.out.println("Improper call to hierarchy propagation!");

    return false;
  }

  public HierarchyPropagation(int lvl, double gid) {
    super();
    this.level = lvl;
    this.gid = gid;
    // Reach doubles per level: level 0 gives 1 hop, level 3 gives 8.
    int dist = (int)Math.pow(distBase,level);

    dp = new DistancePropagation(dist);
  }
}
