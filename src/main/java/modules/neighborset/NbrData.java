/*
 * Record broadcast by each processor and stored for each neighbor: its id, the neighbor count it
 * reported, the aging rounds since it was last heard, and a table of shared values. Clones copy
 * the table and restart age at zero.
 */
package modules.neighborset;

import java.util.Hashtable;

class NbrData {
  Double id;
  int neighbors;
  int age;
  Hashtable data;

  public Object clone() {
    NbrData nd = new NbrData(id, neighbors);
    nd.data = (Hashtable)data.clone();
    return nd;
  }

  public String toString() {
    return
      (new StringBuffer("[")).append(id).append(", ").append(neighbors).
      append(", ").append(age).append(", ").append(data.toString()).
      append(']').toString();
  }

  private final void initFields() {
    age = 0;
    data = new Hashtable();
  }

  public NbrData(Double i, int n) {
    initFields();
    id = i;
    neighbors = n;
  }

  public NbrData(double i, int n) {
    initFields();
    id = new Double(i);
    neighbors = n;
  }

}
