/*
 * Propagation test that admits a gradient while its hop count plus the hop count of the gradient
 * running the opposite way stays within limit.
 */
package modules.line;

import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;
import modules.gradient.PropagationTest;

import simulator.PortedProcessor;

import utils.Pair;

class LineSumPropagation
	implements PropagationTest {
   //   // Instance fields
  private final int limit;

  //   // New methods
  public int getLimit() { return limit; }

  Object rootID(Object gid) { return ((Pair)gid).car(); }

  /**
   * The inverse ID pairs the head of this gradient's ID with the line's destination anchor.
   */
  Object invertID(Object gid, PLGData plgd) { return new Pair(rootID(gid), plgd.dst); }

  //   // Public methods
  public boolean propagate(Gradient g, PortedProcessor pp) {
    Gradient g2 = getInverse(g, pp);
    int hop1, hop2 = 0;

    hop1 = g.getHopcount();
    // With no inverse gradient, hop2 stays 0 and only g's hops count. With limit 10, hops 4 and 7
    // fail, while hops 4 with no inverse pass.
    if (g2 != null) hop2 = g2.getHopcount();

    return (hop1 + hop2) <= limit;
  }

  Gradient getInverse(Gradient g, PortedProcessor pp) {
    // g.data must be a PLGData, or the cast throws.
    PLGData plgd = (PLGData)g.data;
    ActiveGradient ag = (ActiveGradient)pp.getModule("ActiveGradient");

    return ag.get(invertID(g.gid, plgd));
  }

  //   // Constructor
  public LineSumPropagation(int l) { super(); limit = l; }
}
