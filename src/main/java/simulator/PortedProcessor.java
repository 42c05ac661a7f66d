package simulator;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import utils.Pair;
import utils.Queue;
import utils.Symbol;

/**
 * <pre>
 * Abstract:
 *   PortedProcessor is a Processor built from ProcessorModules.
 * Modules get a reference to the PortedProcessor through link(),
 * and are then init()ed.
 * The processor provides two major services:
 * - communications ports to which modules connect: the processor
 *   maintains a hash table keyed by Symbols mapping each port to
 *   the name of the module that opened it.
 * - clocks: a clock that fires every simulated tick for the
 *   modules registered as clock listeners, a transmit timer that
 *   fires after a random delay between 0.5 and 2.5 and sends the
 *   queued messages, and per-module delay timers.
 * </pre>
 */


public class PortedProcessor extends Processor {
/**
 * kClock is both the clock timer's signal and the event name handed to clock listeners.
 */
public static final Symbol kClock = Symbol.GetSymbol ("tick");
public static final Symbol kTransmit = Symbol.GetSymbol ("xmit");

    private boolean initted;
    int time;
    Hashtable modules;
    Vector timers;
    Hashtable ports; // maps network message names from kMessage to module names
    Queue sendQ; // stores outgoing messages until it's time to fire

    public String toString () {
	String s = "PP " + getUID();
	Iterator i = modules.values().iterator();
	while (i.hasNext()) {
	    s += '\n' + i.next().toString();
	}
	return s;
    }

    /**
     * All modules must be added before this call. Each one is linked and inited once here.
     */
    public void init () {
	// Hook up all the components
	Iterator i = modules.values().iterator();
	while (i.hasNext()) {
	    ProcessorModule pm = (ProcessorModule) i.next();
	    pm.link (this);
	}

	// modules are initialised only after all of them are linked
	i = modules.values().iterator();
	while (i.hasNext()) {
	    ProcessorModule pm = (ProcessorModule) i.next();
	    pm.init();
	}

	// start the clock and transmit timers
	timer (1.0, kClock);
	// The first transmit fires after a delay in [0.5, 2.5), since Math.random() is in [0, 1).
	timer (0.5+2*Math.random(), kTransmit);
	// Set last. Events arriving before this point are dropped by signalEvent.
	initted = true;
    }

    // Just route the events to the processor modules
    public void signalEvent (Symbol name, Object data) {
	if (! initted) return;
        // Names are compared by identity. Message data is a (port, message) Pair.
        if (name == Simulator.kMessage) {
	    Symbol port = (Symbol) ((Pair) data).car();
	    Object msg = ((Pair) data).cdr();
	    
	    // A message on a port no module opened is logged and dropped.
	    Symbol modulename = (Symbol) ports.get (port);
	    if (modulename == null) {
		System.out.println ("No module for port " + port +
				    "; Active ports: " + ports.toString());
	    } else {
		ProcessorModule pm = getModule (modulename);
		if (pm != null &&
		    pm.signalEvent (port, msg)) {
		    setChanged();
		}
	    }
	} else if (name == Simulator.kDelay) {
	    // A Pair means a module timer set through timer(m, delay, signal). The clock and transmit
	    // signals arrive as bare Symbols.
	    if (data instanceof Pair) {

		// A module timer: (module name, signal)
		Object signal = ((Pair) data).cdr();
		ProcessorModule pm = getModule ((Symbol) ((Pair) data).car());
		if (pm != null &&
		    pm.signalEvent (Simulator.kDelay, signal)) {
		    setChanged();
		}
	    } else {
		if (data == kClock) {
		    boolean dirty = false;
		    // The first tick delivers 1 to listeners.
		    time++;
		    Integer t = new Integer (time);
		    Iterator i = timers.iterator();
		    while (i.hasNext()) {
			Symbol l = (Symbol) i.next();
			ProcessorModule pm = getModule (l);
			if (pm != null) {
			    dirty |= pm.signalEvent (kClock, t);
			}
		    }
		    // Rescheduled on every tick, so the clock fires every 1.0.
		    timer (1.0, kClock);
		    // only mark as changed if some clock listener changed state
		    if (dirty) {
			setChanged();
		    }
		} else if (data == kTransmit) {
		    // Every queued message goes out in one burst. The owning module also gets kTransmit
		    // with the (port, message) Pair.
		    while (! sendQ.isEmpty()) {
			Pair message = (Pair) sendQ.pop();
			broadcast (message);
			Symbol port = (Symbol) message.car();
			Symbol modulename = (Symbol) ports.get (port);
			ProcessorModule pm = modulename == null ? null : getModule (modulename);
			if (pm != null &&
			    pm.signalEvent (kTransmit, message)) {
			    setChanged();
			}
		    }
		    timer (0.5+2*Math.random(), kTransmit);
		} else {
		    System.out.println ("Odd data: " + data.toString());
		}
	    }
	}
	// Observable notifies observers only if setChanged was called during this event.
	notifyObservers();
    }

    public void addModule (ProcessorModule m) {
	// Modules are keyed by name. A second module with the same name replaces the first.
	modules.put (m.getName(), m);
    }

    public ProcessorModule getModule (String name) {
	return getModule (Symbol.GetSymbol(name));
    }

    public ProcessorModule getModule (Symbol name) {
	return (ProcessorModule) modules.get (name);
    }

    public void addClockListener (ProcessorModule m) {
	// Listeners are stored by name. Registering twice delivers two kClock signals per tick.
	timers.add (m.getName());
    }

    public void timer (ProcessorModule m, double delay, Symbol signal) {
	timer (delay, new Pair (m.getName(), signal));
    }

    public void openNetworkPort (ProcessorModule m, Symbol port) {
	// One module per port. Opening a port again reassigns it.
	ports.put (port, m.getName());
    }

    public void sendMessage (Symbol port, Object message) {
	// The message is only queued. It is broadcast at the next transmit timer.
	sendQ.push (new Pair (port, message));
    }

    public void colorme (Color c) {
	super.colorme (c);
    }

    private final void initFields() {
	initted = false;
	time = 0;
	modules = new Hashtable();
	timers = new Vector();
	ports = new Hashtable();
	sendQ = new Queue();
    }

    public PortedProcessor (Simulator sim) {
	super (sim);
	initFields();
    }
}
