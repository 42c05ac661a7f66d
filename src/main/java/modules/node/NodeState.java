/*
 * Per-processor membership state published to neighbors: steady-round age, hop count, computed
 * value, and the dead, in-node and in-reflector flags. reset sets age, hop and value to zero, as
 * for a new center; clone copies every field.
 */
package modules.node;

class NodeState {

  int age;
  int hop;
  double value;
  boolean dead;
  boolean in_node;
  boolean in_reflector;

  public void reset() {
    age = 0;
    hop = 0;
    value = 0;
  }

  public String toString() {
    return
      (new StringBuffer("(")).append(age).append(", ").append(hop).
      append(", ").append(value).append(", ").append(dead).append(", ").
      append(in_node).append(", ").append(in_reflector).append(')').toString();
  }

  public Object clone() {
    NodeState c = new NodeState();
    c.age = age;
    c.hop = hop;
    c.value = value;
    c.dead = dead;
    c.in_node = in_node;
    c.in_reflector = in_reflector;
    return c;
  }

  void init_from_neighbors() {
  }

  private final void initFields() {
    dead = false;
  }

  public NodeState() {
    initFields();
    reset();
  }

}
