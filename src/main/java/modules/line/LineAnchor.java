/*
 * An endpoint test for processors; anchors compare and hash by value.
 */
package modules.line;

import simulator.PortedProcessor;

public interface LineAnchor {
  public boolean member(PortedProcessor pp);

  public boolean equals(Object o);

  public int hashCode();
}
