package simulator;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <pre>
 * Abstract:
 * PerfectCommunicationsModel is a CommunicationsModel
 * that never loses any messages due to network conditions,
 * and delivers every message after a fixed delay to every
 * neighbor of the sender. The channel is never sensed as busy.
 * </pre>
 */


public class PerfectCommunicationsModel implements CommunicationsModel {
    private EmbeddedNetwork net;

    private double delay;

    public void setDelay (double d) {
	delay = d;
    }

    public void setNetwork (EmbeddedNetwork net) {
	this.net = net;
    }

    /**
     * Gives one event per current neighbor, with the same name and data at time+delay. setNetwork
     * must be called first. A node with no neighbors gets an empty collection.
     */
    public Collection broadcast (SimulatorEvent e) {
	Vector bcast = new Vector();
	Enumeration en = net.getNeighbors (e.proc);
	while (en.hasMoreElements()) {
	    Processor p = (Processor) en.nextElement();
	    bcast.add (new SimulatorEvent (p, e.time+delay, e.name, e.data));
	}
	return bcast;
    }

    public Object receive (SimulatorEvent e) {
	return e.data;
    }

    public boolean carrierSense (double time, double x, double y) {
	return false;
    }

    private final void initFields() {
	net = null;
	// Default delay of 0.1 time units.
	delay = 0.1d;
    }

    public PerfectCommunicationsModel() {
	initFields();
    }

    /**
     * This constructor only allows whole-number delays. setDelay takes any double.
     */
    public PerfectCommunicationsModel(int d) {
	initFields();
	delay = d;
    }

}
