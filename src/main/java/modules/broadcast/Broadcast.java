/*
 * Processor module that runs every broadcast this node knows, each as a BCExecution keyed by a
 * random Double id. On every period-th clock tick it updates each execution, delivers each
 * delivervalue once to the module owning its port, forgets DEAD ones and sends the whole table to
 * neighbors. A received table starts copies for new ids still in SEND, one hop further, and feeds
 * each neighbor copy to the local execution. Broadcasting needs openBroadcastPort first; otherwise
 * null is returned.
 */
package modules.broadcast;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Pair;
import utils.Symbol;

public class Broadcast implements ProcessorModule {
  static final Symbol port = Symbol.GetSymbol("broadcast");
  public static final Symbol ack = Symbol.GetSymbol("ack");

  PortedProcessor pp;
  int period;
  HashSet acks;
  Hashtable ports;
  Hashtable broadcasts;

  public Symbol getName () { return Symbol.GetSymbol("Broadcast"); }

  public void link (PortedProcessor p) {
    pp = p;
    pp.addClockListener(this);
    pp.openNetworkPort(this, port);
  }

  public void init () { }

  public boolean signalEvent (Symbol name, Object data) {
    boolean changed = false;

    if (name==PortedProcessor.kClock) {
      int t = ((Integer)data).intValue();
      // With period 2 the work runs on even ticks only, e.g. t = 4 but not t = 5.
      if (t%period==0) {
	Vector deliveries = new Vector();
	Iterator i = broadcasts.keySet().iterator();
	while (i.hasNext()) {
	  Object k = i.next();
	  BCExecution bce = (BCExecution)broadcasts.get(k);
	  bce.update();
	  // acks records ids already delivered so each is delivered once; ids leave it when their
	  // execution dies.
	  if (bce.delivervalue!=null && !acks.contains(k)) {
	    deliveries.add(new Pair(bce.port, new Pair(k, bce.delivervalue)));
	    acks.add(k);
	  }
	  if (bce.state==BCExecution.DEAD) {
	    i.remove();
	    acks.remove(k);
	  }
	}

	// Sending after the loop keeps receiving modules from running while broadcasts is being
	// iterated.
	i = deliveries.iterator();
	while (i.hasNext()) {
	  // Delivered as Pair(port, Pair(id, value)) on kTransmit; portSend finds the module from the
	  // inner port.
	  portSend(PortedProcessor.kTransmit, i.next());
	}
	
	if (!broadcasts.isEmpty()) {
	  pp.sendMessage(port, broadcasts);
	}
      }

    } else if (name==port) {
      Hashtable nbr = (Hashtable)data;
      Iterator i = nbr.keySet().iterator();
      while (i.hasNext()) {
	Object msgid = i.next();
	BCExecution nbrbce = (BCExecution)nbr.get(msgid);
	BCExecution bce = (BCExecution)broadcasts.get(msgid);
	// Only a neighbor still in SEND can start a local copy; the received message goes straight to
	// the module registered on that port.
	if (bce==null  && nbrbce.state==BCExecution.SEND) {
	  bce = new BCExecution(pp, nbrbce.port, nbrbce.message, new Double(pp.getUID()), nbrbce.hop+1);
	  broadcasts.put(msgid, bce);
	  portSend(bce.port, nbrbce.message);
	}
	if (bce!=null) {
	  bce.integrateNeighbor(nbrbce);
	}
      }
    }
    
    // Always false; no branch sets it.
    return changed;
  }

  private final void portSend (Symbol port, Object msg) {
    Symbol modulename = null;
    if ( port==PortedProcessor.kTransmit  &&  msg instanceof Pair ) {
      modulename = (Symbol)ports.get(((Pair)msg).car());
    } else {
      modulename = (Symbol)ports.get(port);
    }
    if (modulename==null) return;
    ProcessorModule pm = pp.getModule(modulename);
    if (pm==null) return;
    pm.signalEvent(port, msg);
  }

  public String toString () {
    String s = "Broadcast System: ports="+ports;
    s += " broadcasts="+broadcasts;
    return s;
  }

  public int debugState () {
    BCExecution a = null;
    Iterator i = broadcasts.values().iterator();
    if (i.hasNext()) a = (BCExecution)i.next();
    // -1 when no broadcast is held; otherwise the state of an arbitrary one.
    if (a==null) return -1;
    return a.state;
  }

  public void openBroadcastPort (ProcessorModule m, Symbol port) {
    ports.put(port, m.getName());
  }

  public Object broadcast (Symbol port, Object message) {
    if (ports.get(port)==null) return null;
    BCExecution bce = new BCExecution(pp, port, message, new Double(pp.getUID()));
    Object key = new Double(Math.random());
    broadcasts.put(key, bce);
    return key;
  }

  public Object convergecast (Symbol port, ConvergeCast message) {
    if (ports.get(port)==null) return null;
    BCExecution bce = new BCExecution(pp, port, message, new Double(pp.getUID()));
    Object key = new Double(Math.random());
    broadcasts.put(key, bce);
    return key;
  }

  private final void initFields () {
    period = 2;
    acks = new HashSet();
    ports = new Hashtable();
    broadcasts = new Hashtable();
  }

  public Broadcast () {
    super();
    initFields();
  }
}
