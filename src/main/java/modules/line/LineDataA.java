/*
 * Line state of one processor, with its version counters, next link, successor and predecessor
 * collections, and a connection flag. AnchorData.update reads connected and lineVersion from it.
 */
package modules.line;

import java.util.Hashtable;
import java.util.Vector;

class LineDataA {
  int age;
  int hop;
  int version;
  int lineVersion;
  Object nextLink;
  Hashtable successors;
  Vector predecessors;
  boolean connected;

  public String toString() {
    StringBuffer buf = new StringBuffer("(");

    buf.append(age).append(", ").append(hop).append(", ").append(version).append(", ");
    buf.append(lineVersion).append(", ").append(nextLink).append(", ").append(connected);
    buf.append(", ").append(successors).append(", ").append(predecessors).append(')');
    
    return buf.toString();
  }

  private final void initFields() {
    age = 0;
    hop = 0;
    version = 0;
    lineVersion = 0;
    nextLink = null;
    successors = new Hashtable();
    predecessors = new Vector();
    connected = false;
  }

  /**
   * Copies each scalar and fills fresh successors and predecessors collections from ld's, so later
   * adds or removes on the copy leave ld's collections unchanged. The entries themselves are
   * shared. A null ld gives the defaults.
   */
  public LineDataA(LineDataA ld) {
    super();

    initFields();
    if (ld != null) {
      age = ld.age;
      hop = ld.hop;
      version = ld.version;
      lineVersion = ld.lineVersion;
      nextLink = ld.nextLink;
      successors.putAll(ld.successors);
      predecessors.addAll(ld.predecessors);

      connected = ld.connected;
    }
  }
}
