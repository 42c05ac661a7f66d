/*
 * Propagation test for a line body. It lets a gradient reach processors in either anchor, and any
 * processor fewer than plgd.radius hops from the gradient its ID refers to.
 */
package modules.line;

import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;
import modules.gradient.PropagationTest;

import simulator.PortedProcessor;

import utils.Pair;

class LineBodyPropagation
	implements PropagationTest {
   //   // Instance fields
  private final PLGDataA plgd;

  //   // New methods
  Object rootID(Object gid) { return ((Pair)gid).car(); }

  //   // Public methods
  public boolean propagate(Gradient g, PortedProcessor pp) {
    boolean within = false;

    if (plgd.src.member(pp))  return true;
    if (plgd.dst.member(pp))  return true;

    ActiveGradient ag = (ActiveGradient)pp.getModule("ActiveGradient");
    // g.gid is a Pair whose head is itself a Pair; the head of that inner pair names the gradient
    // whose hop count bounds the body.
    Gradient lg = ag.get(rootID(rootID(g.gid)));

    if (lg != null) {
      int hops = lg.getHopcount();

      // The comparison is strict, so radius 5 admits hops 0 through 4; a missing gradient blocks
      // propagation.
      if (hops < plgd.radius) within = true;
    }

    return within;
  }

  //   // Constructor
  public LineBodyPropagation(PLGDataA d) { super(); plgd = d; }
}
