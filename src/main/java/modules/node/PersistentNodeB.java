package modules.node;

import java.util.ConcurrentModificationException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;
import modules.neighborset.NeighborSet;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.DelayedReturn;
import utils.Pair;
import utils.Symbol;

/**
 * PersistentNode is a neighbor-set-based shared data structure
 * interface implementation.
 */

public class PersistentNodeB implements ProcessorModule {

    /**
     * how will we tag out persistent nodes?
     */
    public static Symbol pnType = Symbol.GetSymbol("persistentnode");
    /**
     * This symbol is both the network port opened in link and the event name matched by identity
     * in signalEvent.
     */
    public static Symbol pnXfer = Symbol.GetSymbol("pnXfer");

    PortedProcessor pp;
    ActiveGradient ag;
    NeighborSet ns;

    /**
     * Entries leave this table only through the clock loop, when a node's update() returns false.
     */
    Hashtable nodes; // node id -> Node
    int defaultRadius;
    double defaultUmbra;
    ProcessorLoadEstimator defaultEstimator;

    /**
     * Required by the ProcessorModule base class.
     *
     */
    public Symbol getName() { 
	return Symbol.GetSymbol("PersistentNode");
    }
    
    /**
     * Required by the ProcessorModule base class.
     *
     * @param p The PortedProcessor that owns this module.
     */
    public void link(PortedProcessor p) {
	pp = p;
	// Both modules are used on every clock tick, so link must run before the first tick.
	ag = (ActiveGradient) p.getModule("ActiveGradient");
	ns = (NeighborSet) p.getModule("NeighborSet");	
	pp.addClockListener(this);
	pp.openNetworkPort(this, pnXfer);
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
	// Tracking must come before updating, so a node for a newly seen pnType gradient is updated on
	// the same tick it is found.
	if (name == PortedProcessor.kClock){
	    // refresh all persistent nodes
	    Set glist = ag.getType(pnType);
	    for (Iterator i = glist.iterator(); i.hasNext();) {
		Gradient g = ag.get(i.next());
		if (nodes.get(g.gid) == null) {
		    // add reference to the persistent node
		    nodes.put(g.gid, new Node(g.gid, pp));
		}
	    }
	    // update persistent nodes
	    for (Iterator i = nodes.keySet().iterator(); i.hasNext();) {
		Object id = i.next();
		if (!((Node) nodes.get(id)).update()) {
		    // Removal goes through the iterator; calling nodes.remove inside this loop would make
		    // the Hashtable iterator throw ConcurrentModificationException.
		    i.remove();
		}
	    }
	} else if (name == pnXfer) {
	    Pair p = (Pair) data;
	    // A transfer is a Pair of (node id, target UID as a Double); only the processor whose UID
	    // equals that value takes over, and a null target is ignored.
	    if (p.cdr() != null && pp.getUID() == ((Double) p.cdr()).doubleValue()) {
		Node n = (Node) nodes.get(p.car());
		if (n != null) {
		    n.becomeCenter();
		}
	    }
	}
	// Always false; no branch here sets it.
	return changed;
    }
    
    /**
     * Starts a node with the default radius
     *
     * @param nid The ID of a gradient whose tree is going to hold the node
     */
    public void initiateNode(Object nid) {
	initiateNode(nid, defaultRadius, defaultUmbra);
    }

    /**
     * Starts a node with given parameters
     *
     * @param nid The ID of a gradient whose tree is going to hold the node
     * @param r   The radius of the new node (IN TREE METRIC)
     */
    public void initiateNode(Object nid, int r, double u) {
	initiateNode(nid, r, u, defaultEstimator);
    }

    /**
     * Creates a node using the given estimator
     *
     * @param nid The ID of a gradient whose tree shoudl hold the node
     * @param l   The estimator to calculate local load
     */
    public void initiateNode(Object nid, ProcessorLoadEstimator l) {
	initiateNode(nid, defaultRadius, defaultUmbra, l);
    }
    
    /**
     * Starts a node with given parameters
     *
     * @param nid The ID of a gradient whose tree is going to hold the node
     * @param r   The radius of the new node (IN TREE METRIC)
     * @param u   The umbral threshold of the node
     * @param l   The estimator to calculate local load
     */
    public void initiateNode(Object nid, int r, double u, ProcessorLoadEstimator l){
	// Any Node already stored under nid is replaced without die() being called on it.
	nodes.put(nid, new Node(nid, pp, r, u, l));
    }
    
    /**
     * Kills a node
     *
     * @param nid The ID of a gradient whose tree holds the node
     */
    public void killNode(Object nid) {
	Node n = (Node) nodes.get(nid);
	if (n != null) {
	    // The entry is not removed here; it stays until a later update() returns false.
	    n.die();
	}
    }
    
    /**
     * Returns data in a given node
     *
     * @param nid The ID of a gradient whose tree holds a node
     */
    public Object getData(Object nid) {
	Node n = (Node) nodes.get(nid);
	if (n == null) {
	    return null;
	}
	return n.getData();
    }
    
    /**
     * Writes data to a given node
     *
     * @param nid The ID of a gradient whose tree holds a node
     */
    public boolean setData(Object nid, Object data) throws ConcurrentModificationException {
	return setData(nid, data, null);
    }
    
    public boolean setData(Object nid, Object data, DelayedReturn ret) throws ConcurrentModificationException{
	Node n = (Node) nodes.get(nid);
	// False means no node is held for nid; true only means the write was passed to the node.
	if (n == null) return false;
	n.setData(data, ret);
	return true;
    }
    
    /**
     * Returns the list of nodes currently registered
     */
    public Vector getNodes() {
	// Only ids whose node reports inNode() are listed, so a tracked node can be missing from this
	// result.
	Vector nl = new Vector();
	for (Iterator i = nodes.keySet().iterator(); i.hasNext();) {
	    Object id = i.next();
	    if (((Node) nodes.get(id)).inNode()) {
		nl.add(id);
	    }
	}
	return nl;
    }

    /**
     * Returns the list of node reflectors currently registered
     */
    public Vector getNodeReflectors() {
	Vector nl = new Vector();
	for (Iterator i = nodes.keySet().iterator(); i.hasNext();) {
	    Object id = i.next();
	    if (((Node) nodes.get(id)).inReflector()) {
		nl.add(id);
	    }
	}
	return nl;
    }

    /**
     * Returns the list of node umbras currently registered
     */
    public Vector getNodeUmbras() {
	Vector nl = new Vector();
	for (Iterator i = nodes.keySet().iterator(); i.hasNext();) {
	    Object id = i.next();
	    if (((Node) nodes.get(id)).inUmbra()) {
		nl.add(id);
	    }
	}
	return nl;
    }

    /**
     * Returns the list of node penumbras currently registered
     * accepting updates within pu units of the node
     */
    public Vector getNodePenumbras(double pu) {
	Vector nl = new Vector();
	for (Iterator i = nodes.keySet().iterator(); i.hasNext();) {
	    Object id = i.next();
	    if (((Node) nodes.get(id)).inPenumbra(pu)) {
		nl.add(id);
	    }
	}
	return nl;
    }

    /**
     * Not much to report atm.
     *
     */
    public String toString() {
	return new StringBuffer("Persistent Node: ")
	    .append(nodes.toString())
	    .toString();
    }
    
    /** Simple debugging fxn to get back the state of a node **/
    public int debugit(Object nid) {
	// Bit 0 is set when data is pending and bit 1 when backprop is set; for example, 3 means both.
	int value = 0;
	PNData pnd = (PNData) ns.getData(nid);
	if (pnd != null && pnd.data != null) {
	    if (pnd.data.pending != null) {
		value ++;
	    }
	    if (pnd.data.backprop) {
		value += 2;
	    }
	}
	return value;
    }

    // constructors below

    /**
     * Constructor.
     * Other modules are not looked up until link (at which point
     * ActiveGradient and NeighborSet are retrieved from the processor).
     */
    public PersistentNodeB() {
	super();
	initFields();
    }
    
    private final void initFields() {
	nodes = new Hashtable();
	// The default radius is in tree metric. Both defaults apply to every initiateNode overload
	// that omits them.
	defaultRadius = 3;
	defaultUmbra = 3;
	defaultEstimator = new NodeCountEstimator();
    }
}
