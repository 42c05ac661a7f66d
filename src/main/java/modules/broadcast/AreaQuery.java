/*
 * Convergecast payload that counts the nodes of a broadcast tree. Each node's copy starts at 1 for
 * itself, adds the counts its children acknowledge, and returns its running total from every get
 * and deliver call. For example, a branch with two leaf children ends at 1 + 1 + 1 = 3.
 */
package modules.broadcast;

import simulator.PortedProcessor;

public class AreaQuery implements ConvergeCast {
  int area;

  public Integer getArea () { return new Integer(area); }

  public void addToArea (Object input) {
    // Non-numeric input is ignored, and numbers are truncated by intValue.
    if ( input instanceof Number ) {
      area += ((Number)input).intValue();
    }
  }

  public Object getLeafValue (PortedProcessor pp) { return getArea(); }

  public Object deliverLeaf (PortedProcessor pp) { return getArea(); }

  public Object getBranchValue (PortedProcessor pp) { return getArea(); }

  public Object deliverBranch (PortedProcessor pp) { return getArea(); }

  public Object deliverRoot (PortedProcessor pp) { return getArea(); }

  public void putBranchValue (PortedProcessor pp, Object input) { addToArea(input); }

  public void putRootValue (PortedProcessor pp, Object input) { addToArea(input); }

  public ConvergeCast getChild () { return new AreaQuery(); }

  public String toString () {
    return "Area="+area;
  }

  private final void initFields () {
    area = 1;
  }

  public AreaQuery () {
    super();
    initFields();
  }
}
