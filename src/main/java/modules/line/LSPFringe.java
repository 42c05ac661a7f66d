package modules.line;

import modules.gradient.DistancePropagation;
import modules.gradient.Gradient;

import simulator.PortedProcessor;

// Distance propagation limited to the line length plus a fringe.
class LSPFringe extends DistancePropagation {
  public void startFringe(Gradient g, PortedProcessor pp) {}

  /**
   * Reach is line length plus fringe, for example l=12 and f=4 gives 16.
   */
  public LSPFringe(int f, int l) { super(l+f); }
}
