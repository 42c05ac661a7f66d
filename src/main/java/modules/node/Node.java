/*
 * Runs one processor's share of a persistent node: a region defined by a gradient from a center,
 * inside which a replicated value is kept. Each update recomputes this processor's membership and
 * a value from neighbors one hop farther out, hands the center role to the best neighbor once the
 * value has stayed steady long enough, and merges committed and pending versions of the data with
 * neighbors. All coordination goes through NeighborSet: commit_state publishes a cloned PNData
 * snapshot under the node id, and neighbors' snapshots are read back with ns.getData(id,
 * neighbor). The ActiveGradient and NeighborSet modules must be registered on the processor before
 * construction.
 */
package modules.node;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import modules.gradient.ActiveGradient;
import modules.gradient.DistancePropagation;
import modules.gradient.Gradient;
import modules.gradient.VersionedGradient;
import modules.neighborset.NeighborSet;

import simulator.PortedProcessor;

import utils.DelayedReturn;
import utils.Pair;

class Node {
  /**
   * Rounds without a farther holder of the pending write before this processor marks it as
   * back-propagated.
   */
  private static final int backpropthresh = 3;
  /**
   * Steady rounds of the center's value before the center role is handed on.
   */
  static final int ageThreshold = 10;
  PortedProcessor pp;
  ActiveGradient ag;
  NeighborSet ns;
  Object id;
  PNGData config;
  NodeState state;
  NodeData data;
  VersionedData pendingWrite;
  DelayedReturn pendingRet;

  public String toString() {
    return
      (new StringBuffer("(")).append(id).append(", ").append(config).
      append(", ").append(state).append(", ").append(data).append(", ").
      append(pendingWrite).append(')').toString();
  }

  /**
   * Returns false when the gradient for this node is gone, after removing this processor's
   * snapshot so neighbors stop reading it.
   */
  public boolean update() {
    VersionedGradient g = (VersionedGradient)ag.get(id);
    if(g == null) {
      ns.setData(id, null);
      return false;
    }
    if(!state.dead) {
      node_update(g);
      data_update(g);
      commit_state();
    }
    return true;
  }

  /**
   * Only members inside the radius die; others keep their state. Death spreads because
   * calculate_state calls this whenever any neighbor's snapshot is dead.
   */
  public void die() {
    if(!state.in_node) {
      return;
    }
    state.dead = true;
    state.in_node = false;
    state.in_reflector = false;
    commit_state();
  }

  /**
   * Restarts the gradient under a new version from this processor with the current value as its
   * quality, making this processor the center at hop 0.
   */
  public void becomeCenter() {
    VersionedGradient g = (VersionedGradient)ag.get(id);
    g.incrementVersion();
    g.setQuality(state.value);
    ag.sendGradient(g);
    state.reset();
    commit_state();
  }

  /**
   * Membership tests compare the hop count with the radius from the gradient's data: with radius
   * 3, hops 0 to 2 are in the node and hops 0 to 5 in the reflector.
   */
  public boolean inNode() {
    Gradient g = ag.get(id);
    if(g == null || g.isDead()) {
      return false;
    } else {
      return g.getHopcount() < ((PNGData)g.data).radius;
    }
  }

  public boolean inReflector() {
    Gradient g = ag.get(id);
    if(g == null || g.isDead()) {
      return false;
    } else {
      return g.getHopcount() < 2 * ((PNGData)g.data).radius;
    }
  }

  public boolean inUmbra() {
    Gradient g = ag.get(id);
    if(g == null || g.isDead()) {
      return false;
    } else {
      PNGData pngd = (PNGData)g.data;
      return g.getHopcount() < pngd.radius * pngd.umbra;
    }
  }

  public boolean inPenumbra(double pu) {
    Gradient g = ag.get(id);
    if(g == null || g.isDead()) {
      return false;
    } else {
      PNGData pngd = (PNGData)g.data;
      return g.getHopcount() < pngd.radius * pu;
    }
  }

  public Object getData() {
    if(state.in_node) {
      return data.committed.get();
    } else {
      return null;
    }
  }

  /**
   * Only one local write may be outstanding. Its version is one above the committed version, or
   * above a pending write received from elsewhere, so it supersedes both. Hop 0 marks this
   * processor as the write's origin; the outcome is delivered later through ret.
   */
  public void setData(Object d, DelayedReturn ret) throws ConcurrentModificationException {
    if(pendingWrite != null) {
      throw new ConcurrentModificationException();
    }
    pendingRet = ret;
    int vers = data.committed.getVersion() + 1;
    if(data.pending != null) {
      vers = data.pending.getVersion() + 1;
    }
    pendingWrite = new VersionedData(d, vers, Math.random());
    data.pending = pendingWrite;
    data.hop = 0;
    data.backprop = false;
    data.age = 0;
    commit_state();
    System.out.println("Send initiated: " + this);
  }

  /**
   * Outside the reflector the data is dropped and an outstanding local write reports false.
   */
  private final void data_update(VersionedGradient g) {
    if(!inReflector()) {
      if(pendingWrite != null) {
        System.out.println("Write (" + pendingWrite
            + ") terminated by expulsion from node.");
        if(pendingRet != null) {
          pendingRet.send(new Boolean(false));
        }
        pendingWrite = null;
        pendingRet = null;
      }
      data = null;
      return;
    }
    if(data == null) {
      data = new NodeData();
    }
    Iterator i = ns.getNeighbors();
    while(i.hasNext()) {
      PNData d = (PNData)ns.getData(id, i.next());
      if(d == null || d.data == null) {
        continue;
      }
      // A neighbor's newer committed value is taken unless the local pending write is newer still.
      if(data.committed.compareTo(d.data.committed) < 0
          && (data.pending == null
            || data.pending.compareTo(d.data.committed) <= 0))
      {
        data.committed.merge(d.data.committed);
      }
      // A pending write from a neighbor is adopted one hop farther from the origin than that
      // neighbor; a newer one replaces the local one, and an equal one only shortens the hop.
      if(data.pending == null || d.data.pending == null) {
        if(d.data.pending != null) {
          data.pending = d.data.pending;
          data.hop = d.data.hop + 1;
          data.backprop = false;
          data.age = 0;
        }
      } else {
        int compare = data.pending.compareTo(d.data.pending);
        if(compare < 0) {
          data.pending.merge(d.data.pending);
          data.hop = d.data.hop + 1;
          data.backprop = false;
          data.age = 0;
        } else if(compare == 0 && data.hop > d.data.hop + 1) {
          data.hop = d.data.hop + 1;
          data.backprop = false;
          data.age = 0;
        }
      }
    }
    maintain_state();
    if(data.pending == null) {
      return;
    }
    // Looks for a neighbor farther out holding the same pending write that has not yet
    // back-propagated.
    boolean got = false;
    i = ns.getNeighbors();
    while(i.hasNext()) {
      PNData d = (PNData)ns.getData(id, i.next());
      if(d != null && d.data != null
          && data.pending.equals(d.data.pending)
          && d.data.hop > data.hop
          && !d.data.backprop)
      {
        got = true;
        break;
      }
    }
    // Without such a neighbor for more than backpropthresh rounds this processor marks
    // back-propagation, so the mark travels inward from the outermost holders; a holder with no
    // farther neighbor marks after four rounds.
    if(got) {
      data.age = 0;
    } else if(!data.backprop) {
      data.age++;
      if(data.age > backpropthresh) {
        data.backprop = true;
      }
    }
    // Once the mark reaches the origin at hop 0 the pending write becomes committed, and
    // maintain_state then clears it and reports success.
    if(data.backprop && data.hop == 0) {
      data.committed = data.pending;
      maintain_state();
    }
  }

  /**
   * Clears a pending write the committed value has caught up with, answers an outstanding local
   * write with true once committed, and checks that only the origin holds a pending write at hop 0
   * and that no pending write has a negative hop.
   */
  private final void maintain_state() {
    if(data.pending != null
        && data.committed.compareTo(data.pending) >= 0)
    {
      data.pending = null;
      data.hop = -1;
      data.backprop = false;
      data.age = 0;
    }
    if(pendingWrite != null
        && data.committed.compareTo(pendingWrite) >= 0)
    {
      if(pendingRet != null) {
        pendingRet.send(new Boolean(true));
      }
      pendingWrite = null;
      pendingRet = null;
    }
    if(data.pending != null && data.hop < 1
          && (data.hop != 0 || !data.pending.equals(pendingWrite)))
    {
      System.out.println("Data violating hop constraints: " + pp);
      // Deliberately raises a NullPointerException to halt on the invalid state.
      Object missing = null;
      System.out.println(missing.toString());
    }
  }

  /**
   * Used when joining an existing node: state and data are derived from neighbors' snapshots if
   * any neighbor has published one, otherwise as for a fresh node.
   */
  private final void init_state_from_neighbors() {
    state = new NodeState();
    data = new NodeData();
    int besthop = -1;
    PNData bestdata = null;
    Iterator i = ns.getNeighbors();
    while(i.hasNext()) {
      PNData d = (PNData)ns.getData(id, i.next());
      if(d == null) {
        continue;
      }
      if(besthop == -1 || d.state.hop < besthop) {
        besthop = d.state.hop;
        bestdata = d;
      }
    }
    if(bestdata != null) {
      VersionedGradient g = (VersionedGradient)ag.get(id);
      state = new NodeState();
      calculate_state(g);
      data_update(g);
    } else {
      System.out.println("Why no nbr state?");
      init_local_creation();
    }
  }

  private final void init_local_creation() {
    VersionedGradient g = (VersionedGradient)ag.get(id);
    state = new NodeState();
    calculate_state(g);
    data = new NodeData();
    data_update(g);
  }

  private final void node_update(VersionedGradient g) {
    renew_node_gradient(g);
    calculate_state(g);
    annoint_successor(g);
  }

  /**
   * Only the source at hop 0 renews the gradient. If the gradient has died while this processor
   * was a member, it restarts it as center, using its UID as the new quality.
   */
  private final void renew_node_gradient(VersionedGradient g) {
    if(g.getHopcount() == 0) {
      ag.renewGradient(g);
    }
    if(g.isDead()) {
      if(state.in_node) {
        state.value = pp.getUID();
        becomeCenter();
      }
    }
  }

  /**
   * A dead neighbor makes this processor call die and skip the rest, leaving its previous flags in
   * place. Outside the reflector the value becomes NaN and the age 0.
   */
  private final void calculate_state(VersionedGradient g) {
    if(neighbor_dead()) {
      die();
      return;
    }
    state.in_node = ! g.isDead() && inNode();
    state.in_reflector = ! g.isDead() && inReflector();
    state.hop = g.getHopcount();
    if(state.in_reflector) {
      calculate_value(g);
    } else {
      state.age = 0;
      state.value = Double.NaN;
    }
  }

  /**
   * True as soon as one neighbor's snapshot is marked dead; neighbors without a snapshot are
   * skipped.
   */
  private final boolean neighbor_dead() {
    Iterator i = ns.getNeighbors();
    PNData d;
    do {
      if(!i.hasNext()) {
        return false;
      }
      d = (PNData)ns.getData(id, i.next());
    } while(d == null || !d.state.dead);
    return true;
  }

  /**
   * Sums the values of reflector neighbors exactly one hop farther out, adds one for this
   * processor and divides by the load estimate: values 2 and 3 with estimate 2 give 3. A negative
   * estimate subtracts one and divides by its magnitude instead. The age counts rounds in which
   * the value held steady and no neighbor is closer to the center.
   */
  private final void calculate_value(VersionedGradient g) {
    double v = 0;
    Iterator i = ns.getNeighbors();
    while(i.hasNext()) {
      PNData d = (PNData)ns.getData(id, i.next());
      if(d != null && d.state.hop == state.hop + 1 && d.state.in_reflector) {
        v += d.state.value;
      }
    }
    double loadEst = ((PNGData)g.data).load.estimate(pp);
    if(loadEst < 0) {
      v = (v - 1) / -loadEst;
    } else {
      v = (v + 1) / loadEst;
    }
    if(v == state.value) {
      boolean found = false;
      i = ns.getNeighbors();
      while(i.hasNext()) {
        PNData d = (PNData)ns.getData(id, i.next());
        if(d != null && d.state.hop < state.hop) {
          found = true;
          break;
        }
      }
      if(found) {
        state.age = 0;
      } else {
        state.age++;
      }
    } else {
      state.value = v;
      state.age = 0;
    }
  }

  /**
   * Acts only for members whose value has been steady more than ageThreshold rounds, and only if
   * no neighbor is closer or at the same hop with a larger value. The role goes to the reflector
   * neighbor with the largest value seen before the scan stopped, as a pnXfer message of the node
   * id and that neighbor.
   */
  private final void annoint_successor(VersionedGradient g) {
    if(state.age <= ageThreshold || !state.in_node) {
      return;
    }
    boolean center = true;
    Object bestID = null;
    double bestVal = Double.NaN;
    Iterator i = ns.getNeighbors();
    while(i.hasNext()) {
      Object nbr = i.next();
      PNData d = (PNData)ns.getData(id, nbr);
      if(d == null) {
        continue;
      }
      if(d.state.in_reflector && (Double.isNaN(bestVal) || d.state.value > bestVal)) {
        bestVal = d.state.value;
        bestID = nbr;
      }
      if(d.state.hop < state.hop
          || (d.state.hop == state.hop && d.state.value > state.value))
      {
        center = false;
        break;
      }
    }
    if(!center || bestID == null) {
      return;
    }
    state.age = 0;
    // Diagnostic output when a processor away from hop 0 hands the role on.
    if(state.hop != 0) {
      System.out.println("BHV: " + state + " X " + ageThreshold);
      System.out.println("Big hop!\n" + pp.toString());
    }
    pp.sendMessage(PersistentNodeB.pnXfer, new Pair(id, bestID));
  }

  /**
   * PNData clones both parts, so later edits to state and data do not reach the published
   * snapshot.
   */
  private final void commit_state() {
    ns.setData(id, new PNData(state, data));
  }

  private final void initFields() {
    pendingWrite = null;
  }

  /**
   * Joins a node whose gradient has already reached this processor, taking its configuration from
   * the gradient data.
   */
  public Node(Object id, PortedProcessor pp) {
    initFields();
    this.id = id;
    this.pp = pp;
    ag = (ActiveGradient)pp.getModule("ActiveGradient");
    ns = (NeighborSet)pp.getModule("NeighborSet");
    config = (PNGData)ag.get(id).data;
    init_state_from_neighbors();
    commit_state();
  }

  /**
   * Creates a new node centered here. Umbra is raised to at least 2 so the umbra covers the
   * reflector, and the gradient travels radius times umbra hops, truncated: radius 3 and umbra 2.5
   * give 7.
   */
  public Node(Object id, PortedProcessor pp, int r, double u,
      ProcessorLoadEstimator l) {
    initFields();
    if(u < 2) {
      u = 2;
    }
    this.id = id;
    this.pp = pp;
    ag = (ActiveGradient)pp.getModule("ActiveGradient");
    ns = (NeighborSet)pp.getModule("NeighborSet");
    config = new PNGData(r, u, l);
    VersionedGradient g = new VersionedGradient(id, PersistentNodeB.pnType,
	config, new DistancePropagation((int)(r * u)));
    ag.sendGradient(g);
    init_local_creation();
    commit_state();
  }
}
