package modules.region;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Pair;
import utils.Symbol;

public class RegionManager implements ProcessorModule {
    static final Symbol port = Symbol.GetSymbol("RegionPort");

    PortedProcessor pp;
    Hashtable regions;
    HashSet pendingSends;
    Hashtable oldSends;
    boolean sendable;

    /**
     * This is overwritten for every region in the loop, so it reflects only the last region
     * visited on the tick.
     */
    public boolean kludge_originate;

    /**
     * Required by the ProcessorModule base class.
     *
     */
    public Symbol getName() { 
	return Symbol.GetSymbol("RegionManager");
    }

    /**
     * Required by the ProcessorModule base class.
     *
     * @param p The PortedProcessor that owns this module.
     */
    public void link(PortedProcessor p) {
	pp = p;
	pp.addClockListener(this);
	pp.openNetworkPort(this, port);
    }

    /**
     * Required by the ProcessorModule base class.
     */
    public void init() {	
    }

    /**
     * Required by the ProcessorModule base class.
     *
     * @param name Symbol passed in via callback
     * @param data Event-specific data passed along with callback
     */
    public boolean signalEvent(Symbol name, Object data) {
	boolean changed = false;

	if (name == PortedProcessor.kClock) {
	    int value = ((Integer) data).intValue();
	    // we're just going to do some bookkeeping
	    for (Iterator i = regions.values().iterator(); i.hasNext();) {
		Region r = (Region) i.next();
		r.update();
		if (r.fire()) {
		    // The originating region counts its own message, like a region that receives it.
		    r.increment();
		    // A message is identified by (region id, origin UID), so the set sends each pair at
		    // most once per batch.
		    pendingSends.add(new Pair(r.getID(), 
					      new Double(pp.getUID())));
		    kludge_originate = true;
		} else {
		    kludge_originate = false;
		}
	    }
	    // age out old messages
	    for (Iterator i = oldSends.values().iterator(); i.hasNext();) {
		Timer tm = (Timer) i.next();
		tm.increment();
		if (tm.expired()) i.remove();
	    }
	    // push messages along
	    if (!pendingSends.isEmpty() && sendable) {
		// copy to oldSends
		for (Iterator i = pendingSends.iterator(); i.hasNext();) {
		    oldSends.put(i.next(), new Timer());
		}
		pp.sendMessage(port, pendingSends);
		sendable = false;
		// A fresh set is made, so the set just passed to sendMessage is never changed afterwards.
		pendingSends = new HashSet();
	    }
	} else if (name == PortedProcessor.kTransmit) {
	    sendable = true;
	} else if (name == port) {
	    HashSet incoming = (HashSet) data;
	    for (Iterator i = incoming.iterator(); i.hasNext();) {
		Pair p = (Pair) i.next();
		Object rid = p.car();
		// A pair is forwarded and counted once, and only by members of its region. Pairs for other
		// regions are dropped, not relayed.
		if (!oldSends.containsKey(p) && !pendingSends.contains(p)) {
		    Region r = (Region) regions.get(rid);
		    if (r != null) {
			pendingSends.add(p);
			r.increment();
		    }
		}
	    }
	}

	return changed;
    }

    public boolean inRegion(Object id) {
	return regions.containsKey(id);
    }

    public void joinRegion(Object id) {
	// Joining twice keeps the existing Region and its learned estimates.
	if (regions.containsKey(id)) return;
	regions.put(id, new Region(id));
    }

    public void leaveRegion(Object id) {
	if (regions.containsKey(id)) {
	    regions.remove(id);
	}
    }

    public double area(Object id) {
	Region r = (Region) regions.get(id);
	// A region that has not been joined reports an area of 0.
	if (r == null) return 0.;
	return r.getArea();
    }

    public Set getRegions() {
	return regions.keySet();
    }

    public String toString() {
	return new StringBuffer("RegionManager: (")
	    .append(regions.toString())
	    .append(", ")
	    .append(pendingSends.toString())
	    .append(", ")
	    .append(oldSends.toString())
	    .append(')')
	    .toString();
    }

    // constructors below

    /**
     * Sets the initial field values.
     * Clock and port are not hooked up until link.
     */
    private final void initFields() {
	regions = new Hashtable();
	pendingSends = new HashSet();
	oldSends = new Hashtable();
	sendable = true;
	kludge_originate = false;
    }

    public RegionManager() {
	super();
	initFields();
    }
}
