/*
 * Discrete-event simulator. The constructor places processors and queues one init event for each
 * at a random time in [0, 1). run then pops events in time order from a sorted set and hands each
 * one to its processor. Processors add events through processor_broadcast and processor_timer, and
 * messages pass through the CommunicationsModel both on send and on delivery. The GUI thread
 * pauses, suspends, revives or resets processors and observes the time.
 */
package simulator;

import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import utils.Pair;
import utils.Symbol;

public class Simulator extends Observable implements Runnable
{
	// -------------------------------------------------- Population distribution
	static boolean jiggrid = false;
	static double jigfac = 0.6;
	/**
	 * NaN turns jittered placement off; any other factor turns it on and sets the jitter as a
	 * fraction of a grid cell, for Simulators built afterwards.
	 */
	public static void jiggledGrid(double factor) {
		if (Double.isNaN(factor)) {
			jiggrid = false;
			return;
		}
		jiggrid = true;
		jigfac = factor;
	}
	
	// -------------------------------------------------- shared routines, symbols, etc
	public static boolean kludgeterm = false;
	
	public static final Symbol kMessage = Symbol.GetSymbol("message");
	public static final Symbol kDelay = Symbol.GetSymbol("delay");
	public static final Symbol kInit = Symbol.GetSymbol("init");
	
	// -------------------------------------------------- object data
	private EmbeddedNetwork net;
	private CommunicationsModel comm;
	private SortedSet events;
	private double absTime;
	public Thread mythread;
	private ProcessorFactory pfac;

	// -------------------------------------------------- simulation-thread data and methods
	public void run() {
		// One event is handled before each pause check, so with paused true at start only the
		// first event runs before the thread waits. kludgeterm is reset on exit so that a later
		// run can proceed.
		while (!events.isEmpty() && !kludgeterm) {
			doEvent();
			while (paused)
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
		}
		kludgeterm = false;
	}
	
	private final synchronized void doEvent() {
		if (events.isEmpty()) return;
		SimulatorEvent s = (SimulatorEvent)events.first();
		events.remove(s);
		absTime = s.time;
		// Observers are told of time progress at most once per 0.1 time units.
		if (absTime - tmem > 0.1) {
			tmem = absTime;
			setChanged();
			notifyObservers();
		}
		// Any event still addressed to a suspended processor is dropped.
		if (suspended.containsKey(s.proc)) return;
		if (s.name == kInit) 
			s.proc.init();
		else {
			Object data = s.data;
			if (s.name == kMessage) 
				data = comm.receive(s);
			s.proc.signalEvent(s.name, data);
		}
	}
	
	// -------------------------------------------------- GUI-thread data and methods
	double tmem; // time of the last observer notification
	boolean paused;
	Hashtable suspended;

	/** Returns the current simulator time. */
	public double getTime() { return absTime; }
	public EmbeddedNetwork getNet() { return net; }
	public void setPaused(boolean p) { paused = p; }
	public synchronized void suspendProcessor(Processor p) {
		if (suspended.containsKey(p)) return;
		Vector save = new Vector();
		Iterator i = events.iterator();
		while (i.hasNext()) {
			SimulatorEvent s = (SimulatorEvent)i.next();
			if (s.proc == p) {
				// Pending timer and init events are saved with times relative to now, and messages
				// are discarded. A timer due at 12.5 that is suspended at 10 is saved as 2.5;
				// revived at 20, it runs at 22.5.
				if (s.name != kMessage)
					save.add(new SimulatorEvent(s.proc, s.time - absTime, s.name, s.data));
				i.remove();
			}
		}
		suspended.put(p, save);
		p.suspend();
	}
	public synchronized void reviveProcessor(Processor p) {
		if (!suspended.containsKey(p)) return;
		Vector save = (Vector)suspended.get(p);
		Iterator i = save.iterator();
		while (i.hasNext()) {
			SimulatorEvent s = (SimulatorEvent)i.next();
			events.add(new SimulatorEvent(s.proc, s.time + absTime, s.name, s.data));
		}
		suspended.remove(p);
		p.revive();
	}
	public synchronized void resetProcessor(Processor p) {
		suspendProcessor(p);
		// The old processor's saved events are discarded. The replacement gets one init event at
		// offset 0, which reviveProcessor schedules at the current time, and observers receive the
		// old and new processor as a Pair.
		suspended.remove(p);
		Point2D loc = net.getLocation(p);
		net.removeNode(p);
		Processor pnew = pfac.MakeProcessor(this, loc.getX(), loc.getY());
		net.addNode(pnew, loc.getX(), loc.getY());
		Vector v = new Vector();
		v.add(new SimulatorEvent(pnew, 0, kInit, null));
		suspended.put(pnew, v);
		reviveProcessor(pnew);
		setChanged();
		notifyObservers(new Pair(p, pnew));
	}
	
	// -------------------------------------------------- accessable to processors
	public void processor_broadcast(Processor p, Object message) {
		SimulatorEvent e = new SimulatorEvent(p, absTime, kMessage, message);
		events.addAll(comm.broadcast(e));
	}
	
	public void processor_timer(Processor p, double delay, Object data) {
		SimulatorEvent e = new SimulatorEvent(p, absTime + delay, kDelay, data);
		events.add(e);
	}
	
	public boolean processor_carrierSense(Processor p) {
		Point2D loc = net.getLocation(p);
		return comm.carrierSense(absTime, loc.getX(), loc.getY());
	}
	
	// -------------------------------------------------- accessable to user
	public synchronized void userSendMessage(Processor p, Object message) {
		SimulatorEvent e = new SimulatorEvent(p, absTime, kMessage, message);
		events.add(e);
	}
	
	// --------------------------------------------------
	private final void initFields() {
		tmem = 0d;
		paused = true;
		suspended = new Hashtable();
	}

	public Simulator(CommunicationsModel comm, ProcessorFactory pfac, int numProcessors, double nbrRadius) {
		initFields();
		this.pfac = pfac;
		absTime = 0;
		this.comm = comm;
		events = new TreeSet();
		net = new EmbeddedNetwork(nbrRadius);
		System.out.print("Creating processors");
		for (int i = 0; i < numProcessors; i++) {
			if (i%1000 == 0) System.out.print(".");
			double x, y;
			if (jiggrid) {
				double width = Math.ceil(Math.sqrt(numProcessors));
				double unit = 1d/width;
				// Grid cells are 1/ceil(sqrt(n)) wide. For n = 10 the width is 4 and unit is 0.25,
				// so processor 5 sits in column 1, row 1, centered at (0.375, 0.375) and shifted
				// by up to ±0.075 with factor 0.6.
				x = (0.5d + (i%width))*unit + (Math.random() - 0.5) * (jigfac*unit);
				y = (0.5d + Math.floor(i/width))*unit + (Math.random() - 0.5) * (jigfac*unit);
			} else {
				x = Math.random();
				y = Math.random();
			}
			Processor p = pfac.MakeProcessor(this, x, y);
			net.addNode(p, x, y);
			events.add(new SimulatorEvent(p, Math.random(), kInit, null));
		}
		comm.setNetwork(net);
		System.out.println();
	}
	
}
