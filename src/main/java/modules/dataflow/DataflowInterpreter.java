package modules.dataflow;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import modules.codegas.CodeGas;
import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;
import modules.line.PersistentLineB;
import modules.node.PersistentNodeB;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Pair;
import utils.Symbol;

public class DataflowInterpreter implements ProcessorModule {

  static Symbol blankCall = Symbol.GetSymbol("zombie");
  /**
   * Static, so the zombie call is started once per run, by the first primed node on any processor.
   */
  static boolean firstblank = true;

  /**
   * Shared across processors. It maps the node IDs stored here to their DFNode, and IDs missing
   * from it are skipped.
   */
  public static Hashtable nodetable;

  PortedProcessor pp;
  ActiveGradient ag;
  PersistentNodeB pn;
  CodeGas cg;
  PersistentLineB pl;
  
  Hashtable instances;

  public Symbol getName() {
    return Symbol.GetSymbol("DataflowInterpreter");
  }
  
  public void link(PortedProcessor p) {
    pp=p;
    pp.addClockListener(this);
    ag = (ActiveGradient)p.getModule("ActiveGradient");
    cg = (CodeGas)p.getModule("CodeGas");
    pn = (PersistentNodeB)p.getModule("PersistentNode");
    pl = (PersistentLineB)p.getModule("PersistentLine");
  }
  
  public void init() {
  }
  
  public boolean signalEvent(Symbol name, Object data) {
    boolean changed=false;
    if(name == PortedProcessor.kClock) {
      updateInstances();
    }
    return changed;
  }

  public String toString() {
    return new StringBuffer("DataflowInterpreter: ").append(instances).toString();
  }

  /**
   * gid must be a Pair of the form ((source destination) callID); anything else throws
   * ClassCastException.
   */
  Object callID(Object gid) {
    return ((Pair)gid).cdr();
  }

  Object nodeIDsrc(Object gid) {
    return ((Pair)((Pair)gid).car()).car();
  }

  Object nodeIDdst(Object gid) {
    return ((Pair)((Pair)gid).car()).cdr();
  }

  // this function looks for places where a nodeised code gas needs to
  // be instantiated *based on the Active Gradients in the
  // ActiveGradient Lines That Have Isomorphsim*
  public void updateInstances() {
    Set v = ag.getType(DFNode.call); // find active gradients that have a CALL-EXECUTE in them
    Vector nodes = pn.getNodes(); // need to receive data from local nodes
    // hash of callID's whose Instances currently exist 
    Hashtable t = new Hashtable();
    for(Iterator ni = nodes.iterator();ni.hasNext();) {
      DFNode dfn = (DFNode)nodetable.get(ni.next());
      if(dfn==null) continue;
      if(firstblank && dfn.isPrimed(blankCall, ag)) {
        firstblank = false;
        t.put(blankCall, new Instance(dfn, blankCall));
      }
      // for each node, instantiate the call that it should be the output for
      for(Iterator i = v.iterator();i.hasNext();) {
        Gradient g = ag.get(i.next());
        // Instances are keyed by call ID, so one call touching several local nodes gets a single
        // instance. A new one binds to the last such node.
        Object cid = callID(g.gid);
        // continue unless the gradient gid is the our or our neighbor's output
        if(!(nodeIDsrc(g.gid).equals(dfn.getName()) || nodeIDdst(g.gid).equals(dfn.getName()))) continue;
        // we wanna see if there's already an instance, if there is, we not wanna start a new one
        if(instances.get(cid)==null) {
          // add Instance
          t.put(cid, new Instance(dfn, cid));
        }
        else {
          // keep existing Instance
          t.put(cid, instances.get(cid));
        }
      }
    }      
    // The table is rebuilt every tick, so an instance lasts only while a matching call gradient is
    // here. The zombie instance survives one tick unless a call gradient carries its call ID.
    instances = t;
    // now update all of the Instances
    for(Iterator i = instances.values().iterator();i.hasNext();) {
      Instance inst = (Instance)i.next();
      inst.update(ag);
    }
  }

  private final void initFields() {
    instances = new Hashtable();
  }
  
  public DataflowInterpreter() {
    initFields();
  }
}
