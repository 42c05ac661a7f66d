/*
 * Snapshot of a processor's state and data published to neighbors; the constructor deep-copies
 * both, and data may be null when the processor holds no value.
 */
package modules.node;

class PNData {

  final NodeState state;
  final NodeData data;

  public String toString() {
    if(data != null) {
      return (new StringBuffer("(")).append(state).append(", ").
        append(data).append(')').toString();
    } else {
      return (new StringBuffer("(")).append(state).append(", null)").toString();
    }
  }

  public PNData(NodeState s, NodeData d) {
    state = (NodeState)s.clone();
    if(d != null) {
      data = (NodeData)d.clone();
    } else {
      data = null;
    }
  }

}
