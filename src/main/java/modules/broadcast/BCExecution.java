/*
 * Per-node state machine for one broadcast or convergecast. The message floods outward with hop
 * counts. From the neighbor copies passed to integrateNeighbor, each node keeps decaying tables of
 * parents (closer hops) and children (next hop). Acks flow back toward hop 0, then a collection
 * phase ends in DEAD. Broadcast calls update once per period.
 */
package modules.broadcast;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

import simulator.PortedProcessor;

import utils.Counter;
import utils.Symbol;

class BCExecution {
  public static final int SEND = 0;
  public static final int BUILD = 1;
  public static final int RECV_ACK = 2;
  public static final int SEND_ACK = 3;
  public static final int GC_ACK = 4;
  public static final int GC_NOACK = 5;
  public static final int DEAD = 6;
  static final int timeout = 4;
  static final int decaytimeout = 6;
  static final int fasttimeout = 3;

  private static Random r = new Random();

  PortedProcessor pp;
  Hashtable parents;
  Hashtable children;
  Object uid;
  Object message;
  Symbol port;
  int state;
  int hop;
  Counter timer;

  Object ackparent;
  Object ackvalue;
  Object delivervalue;

  private final void init (PortedProcessor pp, Symbol port, Object msg, Object uid, int h) {
    this.pp = pp;
    this.uid = uid;
    hop = h;
    this.port = port;
    if ( msg instanceof ConvergeCast ) {
      // Each node folds child values into its own getChild copy, even at the root, so the object
      // handed to convergecast is not the one that accumulates.
      message = ((ConvergeCast)msg).getChild();
    } else {
      message = msg;
    }
  }

  public String toString () {
    return "("+message+", "+port+", "+state+", "+hop+", "+timer+", "+ackparent+", "+parents+", "+children+')';
  }

  public void update () {
    timer.tick();
    ageTree();
    switch (state) {
    case SEND:
      if (timer.expired()) {
	timer.reset();
	state = BUILD;
      }
      break;

    // BUILD and SEND_ACK fall through to the parent check of RECV_ACK
    case BUILD:
      // A BUILD node whose timer ran out with no child heard acks as a leaf; at hop 0 it becomes
      // SEND_ACK and drops into GC_ACK in this same update.
      if (timer.expired())  sendAck(true);
    case SEND_ACK:
      if (hop==0  && state==SEND_ACK) {
	state = GC_ACK;
	timer.setAlarm(fasttimeout);
	timer.reset();
      }

    case RECV_ACK:
      // Through fall-through this also covers BUILD and SEND_ACK: a non-root node whose parents
      // have all decayed gives up into GC_NOACK.
      if (hop!=0  && parents.isEmpty()) {
	timer.reset();
	state = GC_NOACK;
      }
      break;

    case GC_ACK:
    case GC_NOACK:
      if (timer.expired())  state = DEAD;
      break;
    }
  }

  public void integrateNeighbor (BCExecution nbrex) {
    improveHopcount(nbrex);
    maintainParents(nbrex);
    maintainChildren(nbrex);
    collectAcks(nbrex);
    runGC(nbrex);
    inhibitGC(nbrex);
  }

  private final void improveHopcount (BCExecution nbr) {
    if ( state!=SEND  &&  state!=BUILD ) return;
    // Only a gap of two or more hops restarts the flood. For example, hop 5 hearing a sending
    // neighbor at 2 becomes hop 3, but a neighbor at 4 changes nothing.
    if ( nbr.state==SEND  &&  nbr.hop<(hop-1) ) {
      hop = nbr.hop+1;
      timer.reset();
      state = SEND;
      parents = new Hashtable();
      parents.put(nbr.uid, new Counter(decaytimeout));
      children = new Hashtable();
    }
  }

  private final void maintainParents (BCExecution nbr) {
    if ( state!=SEND  &&  state!=BUILD  &&  state!=RECV_ACK  &&  state!=SEND_ACK ) return;
    if ( (nbr.state==SEND || nbr.state==BUILD || nbr.state==RECV_ACK || nbr.state==SEND_ACK) && (nbr.hop<hop) ) {
      Counter c = (Counter)parents.get(nbr.uid);
      if (c==null) {
	parents.put(nbr.uid, new Counter(decaytimeout));
      } else {
	c.reset();
      }
    }
  }

  private final void maintainChildren (BCExecution nbr) {
    if ( state!=SEND  &&  state!=BUILD  &&  state!=RECV_ACK ) return;
    if ( (nbr.state==SEND || nbr.state==BUILD || nbr.state==RECV_ACK) && nbr.hop==hop+1 ) {
      // Hearing a child postpones the BUILD timeout, so a leaf ack needs a full timeout with no
      // children.
      if (state==BUILD) timer.reset();
      Counter c = (Counter)children.get(nbr.uid);
      if (c==null) {
	children.put(nbr.uid, new Counter(decaytimeout));
      } else {
	c.reset();
      }
    }
  }

  private final void collectAcks (BCExecution nbr) {
    if ( state!=BUILD  &&  state!=RECV_ACK ) return;
    // An ack counts only from a child still in the table; a child whose entry decayed first is
    // dropped without folding its value.
    if ( nbr.state==SEND_ACK  &&  children.containsKey(nbr.uid)  &&  uid.equals(nbr.ackparent) ) {
      if (uid.equals(nbr.ackparent)  &&  message instanceof ConvergeCast) {		
	if (hop==0) {
	  ((ConvergeCast)message).putRootValue(pp, nbr.ackvalue);
	} else {
	  ((ConvergeCast)message).putBranchValue(pp, nbr.ackvalue);
	}
      }
      children.remove(nbr.uid);
      state = RECV_ACK;
    }
    // Children can also empty by decay, which triggers the branch ack without their values.
    if ( state==RECV_ACK && children.isEmpty() ) {
	sendAck(false);
    }
  }

  private final void runGC (BCExecution nbr) {
    // Collection spreads from any GC_ACK neighbor, even into sending nodes; the state check keeps
    // it from restarting the fast timer on each hearing.
    if ( nbr.state==GC_ACK  &&  state!=GC_ACK ) {
      state = GC_ACK;
      timer.setAlarm(fasttimeout);
      timer.reset();
    }
  }

  private final void inhibitGC (BCExecution nbr) {
    if ( state!=GC_NOACK  &&  state!=GC_ACK ) return;
    // If the node died while a neighbor still sends, Broadcast would treat that copy as new and
    // deliver the message again.
    if ( nbr.state==SEND ) {
      timer.reset();
    }
  }

  private final void sendAck (boolean leaf) {
    if (hop==0) {
      if (message instanceof ConvergeCast) {
	delivervalue = ((ConvergeCast)message).deliverRoot(pp);
      }
      // A plain broadcast delivers Broadcast.ack at the root and leaves delivervalue null
      // elsewhere, so Broadcast delivers nothing more there.
      if (delivervalue==null) {
	delivervalue = Broadcast.ack;
      }
    } else if (leaf) {
      if (message instanceof ConvergeCast) {
	ackvalue = ((ConvergeCast)message).getLeafValue(pp);
	delivervalue = ((ConvergeCast)message).deliverLeaf(pp);
      }
    } else {
      if (message instanceof ConvergeCast) {
	ackvalue = ((ConvergeCast)message).getBranchValue(pp);
	delivervalue = ((ConvergeCast)message).deliverBranch(pp);
      }
    }
    timer.reset();
    state = SEND_ACK;
    Iterator i = parents.keySet().iterator();
    // The ack targets an arbitrary parent, the first key in Hashtable order; with no parents
    // ackparent keeps its old value.
    if (i.hasNext())  ackparent = i.next();
  }

  private final void ageTree () {
    Iterator i = parents.values().iterator();
    while (i.hasNext()) {
      Counter c = (Counter)i.next();
      c.tick();
      if (c.expired()) i.remove();
    }
    i = children.values().iterator();
    while (i.hasNext()) {
      Counter c = (Counter)i.next();
      c.tick();
      if (c.expired()) i.remove();
    }
  }

  private final void initFields () {
    parents = new Hashtable();
    children = new Hashtable();
    state = SEND;
    timer = new Counter(timeout);
    ackparent = null;
    ackvalue = null;
    delivervalue = null;
  }

  public BCExecution (PortedProcessor pp, Symbol port, Object msg, Object uid) {
    super();
    initFields();
    init(pp, port, msg, uid, 0);
  }

  public BCExecution (PortedProcessor pp, Symbol port, Object msg, Object uid, int h) {
    super();
    initFields();
    init(pp, port, msg, uid, h);
  }
}
