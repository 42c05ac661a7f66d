/*
 * A gradient propagation test that lets a gradient spread only on processors that hold the line
 * between two dataflow nodes, in either direction, or that hold either endpoint node.
 */
package modules.dataflow;

import java.util.Vector;

import modules.gradient.Gradient;
import modules.gradient.PropagationTest;
import modules.line.PersistentLineB;
import modules.node.PersistentNodeB;

import simulator.PortedProcessor;

import utils.Pair;
import utils.Symbol;

class DFLineFollower implements PropagationTest {
  
  static Symbol line = Symbol.GetSymbol("line");

  Object la,lb;
  Object na,nb;
  
  public boolean propagate(Gradient g, PortedProcessor pp) {
    PersistentNodeB pn = (PersistentNodeB)pp.getModule("PersistentNode");
    PersistentLineB pl = (PersistentLineB)pp.getModule("PersistentLine");
    Vector nodes = pn.getNodes();
    Vector lines = pl.getLines();
    return lines.contains(la) || lines.contains(lb) || 
       nodes.contains(na) || nodes.contains(nb);
  }

  DFLineFollower(Object from, Object to) {
    na = from;
    nb = to;
    // Both orderings of the line key are built, so a line stored as (line, (to, from)) matches
    // too.
    la = new Pair(line, new Pair(from, to));
    lb = new Pair(line, new Pair(to, from));
  }

}
