/*
 * Tracks which processors are in range by periodic broadcasts on one network port, and shares a
 * small key-value table with them. Clock ticks age every entry, drop silent ones and queue this
 * processor's own record, which goes out only once a transmit event marks the channel free.
 * Incoming records refresh or add entries. Whenever membership or a neighbor's reported count
 * changes, a cumulative weight map is rebuilt so getRandomNeighbor can favor sparsely connected
 * neighbors. link must run before init and before any event, since both use the processor and
 * record it sets.
 */
package modules.neighborset;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

public class NeighborSet implements ProcessorModule {
  static final Symbol port = Symbol.GetSymbol("NeighborFinder");
  static final double timeout = 10;
  static final int decay = 5;
  private static Random r = new Random();
  static boolean fullDisplay = false;
  PortedProcessor pp;
  Hashtable neighbors;
  NbrData myData;
  boolean send;
  boolean sendable;
  int lastTime;
  TreeMap eqmap;

  public Symbol getName() { return Symbol.GetSymbol("NeighborSet"); }

  public void link(PortedProcessor p) {
    pp = p;
    pp.addClockListener(this);
    pp.openNetworkPort(this, port);
    myData = new NbrData(pp.getUID(), 0);
  }

  public void init() {
    pp.sendMessage(port, myData);
  }

  public boolean signalEvent(Symbol name, Object data) {
    boolean changed = false;
    if(name == PortedProcessor.kTransmit) {
      sendable = true;
    } else if(name == PortedProcessor.kClock) {
      int t = ((Integer)data).intValue();
      // Aging runs only when more than timeout (10) ticks have passed since the last round; with
      // decay 5, a neighbor unheard for six rounds is dropped.
      if(t - lastTime > timeout) {
        lastTime = t;
        // The count broadcast is taken before this round's removals.
        myData.neighbors = neighbors.size();
        Iterator i = getNeighbors();
        while(i.hasNext()) {
          Double key = (Double)i.next();
          NbrData nbr = (NbrData)neighbors.get(key);
          nbr.age++;
          if(nbr.age > decay) {
            // Removing through the iterator keeps the key-set iteration valid.
            i.remove();
            changed = true;
          } else {
            neighbors.put(key, nbr);
          }
        }
        send = true;
      }
      // send marks a queued broadcast and sendable a free channel; both clear together, so one
      // message goes out per transmit event.
      if(send && sendable) {
        pp.sendMessage(port, myData);
        send = false;
        sendable = false;
      }
    } else if(name == port) {
      NbrData n = (NbrData)data;
      NbrData olddata = (NbrData)neighbors.get(n.id);
      if(olddata != null) {
        olddata.age = 0;
        // The table is copied, so later changes to the received message do not alter stored state;
        // only a change in reported count marks the set as changed.
        olddata.data = (Hashtable)n.data.clone();
        if(n.neighbors != olddata.neighbors) {
          olddata.neighbors = n.neighbors;
          changed = true;
        }
      } else {
        // A new neighbor is stored as a clone, starting at age 0.
        neighbors.put(n.id, n.clone());
        changed = true;
      }
    }
    if(changed) {
      rebuildWeightedMap();
    }
    return changed;
  }

  public Object getSelf() {
    return myData.id;
  }

  public Iterator getNeighbors() {
    return neighbors.keySet().iterator();
  }

  public Vector getNeighborList() {
    return new Vector(neighbors.keySet());
  }

  // Cumulative map weighting each neighbor by the inverse of its own neighbor count.
  private final void rebuildWeightedMap() {
    // Example: neighbor counts 1, 2 and 4 give keys 1.0, 1.5 and 1.75. A count of 0, as in every
    // first broadcast, weighs as 1, since that neighbor has at least this node.
    eqmap.clear();
    double accum = 0;
    Iterator i = getNeighbors();
    while(i.hasNext()) {
      Double key = (Double)i.next();
      NbrData nbr = (NbrData)neighbors.get(key);
      accum += 1.0 / Math.max(1, nbr.neighbors);
      eqmap.put(new Double(accum), nbr);
    }
  }

  /**
   * Requires at least one neighbor; an empty set throws. With equalize, a uniform draw over the
   * total weight picks the first cumulative key at or above it: keys 1.0, 1.5 and 1.75 with draw
   * 1.2 select the second neighbor, so each neighbor's chance is its share of the weight.
   */
  public double getRandomNeighbor(boolean equalize) {
    NbrData n;
    if(equalize) {
      double mapsize = ((Double)eqmap.lastKey()).doubleValue();
      Double select = new Double(r.nextDouble() * mapsize);
      Double key = (Double)eqmap.tailMap(select).firstKey();
      n = (NbrData)eqmap.get(key);
    } else {
      Vector v = new Vector(neighbors.values());
      n = (NbrData)v.get(r.nextInt(v.size()));
    }
    return n.id.doubleValue();
  }

  public int size() {
    return neighbors.size();
  }

  public String toString() {
    String s = "NeighborSet: " + myData;
    if(fullDisplay) {
      s += " " + eqmap.toString();
    }
    return s;
  }

  /**
   * Changes are detected by reference, so a new object equal to the old one still queues a
   * broadcast; null removes the key. The table is part of myData, so values go out with the next
   * broadcast.
   */
  public void setData(Object key, Object datum) {
    if(datum != myData.data.get(key)) {
      send = true;
    }
    if(datum == null) {
      myData.data.remove(key);
    } else {
      myData.data.put(key, datum);
    }
  }

  public Object getData(Object key) {
    return myData.data.get(key);
  }

  /**
   * Returns null when the neighbor is unknown or has no value under the key.
   */
  public Object getData(Object key, Object nbrID) {
    NbrData nd = (NbrData)neighbors.get(nbrID);
    if(nd == null) {
      return null;
    }
    return nd.data.get(key);
  }

  private final void initFields() {
    neighbors = new Hashtable();
    send = true;
    sendable = true;
    lastTime = 0;
    eqmap = new TreeMap();
  }

  public NeighborSet() { initFields(); }

}
