package modules.dataflow;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;

import utils.Pair;
import utils.Symbol;

/**
 * Gradient IDs have the form ((source destination) callID). For the same call, a sender's output
 * ID equals its receiver's input ID.
 */
public abstract class DFNode {
  
  public final static Symbol call = Symbol.GetSymbol("CALL-EXECUTE");
  public final static Symbol ack = Symbol.GetSymbol("ACK");  

  public final static Symbol _activate = 
    Symbol.GetSymbol("*activate*");
  public final static Symbol _return = 
    Symbol.GetSymbol("*return*");
  public final static Symbol _nvl = 
    Symbol.GetSymbol("*no-variable-lambda*");

  Object name;
  Vector ports;

  private final void make(Object name, DFNPort[] p) {
    this.name = name;
    ports.addAll(Arrays.asList(p));
  }

  public Object getName() {
    return name;
  }

  public Iterator getPorts() {
    return ports.iterator();
  }
  
  public DFNPort getPort(Object name) {
    for(Iterator i = ports.iterator();i.hasNext();) {
      DFNPort p = (DFNPort)i.next();
      // The first match wins, and null comes back when no port has this ID.
      if(p.id().equals(name)) return p;
    }
    return null;
  }

  // This is the name of the gradient used when receiving information
  // from an input line on the port 'p'.  The nodes are sent the
  // callID of the call they are supposed to be setting the input
  // connected to them.
  Object inputName(DFNPort p, Object n, Object cid) {
    // Node n sending to this node gives ((n name) cid). The port argument does not enter the ID.
    return new Pair(new Pair(n,name),cid);
  }
  
  // This is the name of the gradient when sending information from
  // the port 'p' into the node 'n'.  The nodes send back the name of
  // the gradient from which they received information.
  Object outputName(DFNPort p, Object n, Object cid) {
    return  new Pair(new Pair(name,n),cid);
  }
  
  // receiving gradient's acknowledgement message
  Object returnName(Object gid) {
    // The acknowledgement ID is (gid ACK).
    return new Pair(gid,ack);
  }

  // the purpose of this method is to inform the environment, so that
  // it can clean up any unneeded objects
  boolean isPrimed(Object callID, ActiveGradient ag) { // check if input values exist
    // check if immediate inputs exist
    for(Iterator i = ports.iterator();i.hasNext();) {
      DFNPort p = (DFNPort)i.next();
      for(Iterator j = p.getIn();j.hasNext();) {
	Object n = j.next();
	Object gid = inputName(p,n,callID);
	Gradient g = ag.get(gid);
	// Any missing or dead input means the node is not primed, and then no acknowledgement is sent.
	if(g==null || g.isDead()) return false;
      }
    }
    // every input is there, so perform input refresh
    for(Iterator i = ports.iterator();i.hasNext();) {
      DFNPort p = (DFNPort)i.next();
      for(Iterator j = p.getIn();j.hasNext();) {
	Object n = j.next();
	Object gid = inputName(p,n,callID);
	// Acknowledgements travel back along the line to each sender. A node with no inputs is primed
	// at once.
	ag.sendGradient(returnName(gid), ack, ack, new DFLineFollower(n,name));
      }
    }
    return true;
  }

  abstract Hashtable execute(Object callID, ActiveGradient ag);

  // given a message and a call ID, send to all outgoing
  Hashtable sendToAll(ActiveGradient ag, Object callID, Object msg) {
    Hashtable t = new Hashtable();
    for(Iterator i = ports.iterator(); i.hasNext();) {
      t.putAll(sendToPort(ag, callID, msg, (DFNPort)i.next()));
    }
    return t;
  }

  // given a message and a call ID, send to all outgoing
  Hashtable sendToPort(ActiveGradient ag, Object callID, Object msg, DFNPort p) {
    Hashtable t = new Hashtable();
    for(Iterator i=p.getOut();i.hasNext();) {
      Object n = i.next();
      Object gid = outputName(p, n, callID);
      Gradient g = ag.get(gid);
      // A new gradient is sent only the first time. Later sends overwrite the data and renew the
      // existing gradient.
      if(g == null) {
	ag.sendGradient(gid, call, msg, new DFLineFollower(name, n));
      } else {
	g.data = msg;
	ag.renewGradient(g);
      }
      // Maps each output ID to the acknowledgement ID to watch for. sendToAll merges these tables,
      // so repeated IDs collapse.
      t.put(gid, returnName(gid));
    }
    return t;
  }

  Vector getPortValues(ActiveGradient ag, Object callID, DFNPort p) {
    Vector v = new Vector();
    for(Iterator i=p.getIn();i.hasNext();) {
      Object n = i.next();
      Object gid = inputName(p, n, callID);
      Gradient g = ag.get(gid);
      // Missing, dead or empty inputs are skipped, so the result may be shorter than the source
      // list. Order follows the port.
      if(g != null && !g.isDead() && g.data != null)
	v.add(g.data);
    }
    return v;
  }

  private final void initFields() {
    ports = new Vector();
  }

  public DFNode(double name, DFNPort p) {
    initFields();
    make(new Double(name), new DFNPort[]{p});
  }

  public DFNode(double name, DFNPort[] p) {
    initFields();
    make(new Double(name), p);
  }

  public DFNode(Object name, DFNPort p) {
    initFields();
    make(name, new DFNPort[]{p});
  }

  public DFNode(Object name, DFNPort[] p) {
    initFields();
    make(name, p);
  }
}
