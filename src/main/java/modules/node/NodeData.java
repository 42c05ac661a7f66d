/*
 * Holds one processor's copy of a node's replicated value: the committed version, an optional
 * pending write, its hop distance from the writer (-1 when none), whether completion is
 * propagating back, and rounds waited. Clones copy both versions, and the text form shows only the
 * committed version when nothing is pending.
 */
package modules.node;

class NodeData {

  VersionedData committed;
  VersionedData pending;
  int hop;
  boolean backprop;
  int age;

  public String toString() {
    if(pending != null) {
      return
        (new StringBuffer("(")).append(committed).append(", ").
        append(pending).append(", ").append(hop).append(", ").
        append(backprop).append(", ").append(age).append(')').toString();
    } else {
      return new StringBuffer("(").append(committed).append(", null)").toString();
    }
  }

  public Object clone() {
    NodeData d = new NodeData();
    d.committed = (VersionedData)committed.clone();
    if(pending == null) {
      d.pending = null;
    } else {
      d.pending = (VersionedData)pending.clone();
    }
    d.hop = hop;
    d.backprop = backprop;
    d.age = age;
    return d;
  }

  private final void initFields() {
    hop = -1;
    age = 0;
  }

  public NodeData() {
    initFields();
    committed = new VersionedData();
  }

}
