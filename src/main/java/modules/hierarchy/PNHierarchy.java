/*
 * On each clock tick, keeps at most one persistent node in this processor's node list. When
 * several are present, it kills every node but the one with the greatest ID. When at most one is
 * present and the penumbra list is empty, it rarely starts a new node with a random ID. link must
 * run before the first tick, because update uses the module references that link fetches.
 */
package modules.hierarchy;

import java.util.Iterator;
import java.util.Vector;

import modules.gradient.ActiveGradient;
import modules.neighborset.NeighborSet;
import modules.node.NodeExclusionEstimator;
import modules.node.PersistentNodeB;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

/**
   Hierarchy module built on persistent nodes.
 */

public class PNHierarchy
	implements ProcessorModule {
	//   // Class Fields

	public static final Symbol myType = Symbol.GetSymbol("HM");


	//   // Instance Fields

	PortedProcessor pp;
	ActiveGradient ag;
	NeighborSet ns;
	PersistentNodeB pn;

	double[] id;

	//   // Public Methods
	public Symbol getName() { return Symbol.GetSymbol("Hierarchy"); }

	public void link(PortedProcessor p) {
		pp = p;
		ag = (ActiveGradient)p.getModule("ActiveGradient");
		ns = (NeighborSet)pp.getModule("NeighborSet");
		// The node module is looked up by name and cast to PersistentNodeB; a different type under
		// that name fails on the cast.
		pn = (PersistentNodeB)p.getModule("PersistentNode");
		pp.addClockListener(this);
	}
    
	public void init() {
	}

	public boolean signalEvent(Symbol name, Object data) {
		boolean changed = false;

		if (name == PortedProcessor.kClock) update();
    
		return changed;
	}
    
	public int size() { return id.length; }

	public double[] getID() { return id; }

	void update() {
		maintainPNs(0);
	}

	void maintainPNs(int level) {
		Vector nodes = pn.getNodes();
		Vector reflectors = pn.getNodeReflectors();
		Vector umbras = pn.getNodeUmbras();
		Vector penumbras = pn.getNodePenumbras(2.5);
		
		// keep only the node with the greatest ID, or occasionally start one
		if (nodes.size() > 1) {
			Iterator i = nodes.iterator();
			Double best = null;
            
			// Walks the IDs once, keeping the largest seen in best and killing the smaller of each
			// pair. For IDs 0.2, 0.7 and 0.5 it kills 0.2, then 0.5, and keeps 0.7.
			while (i.hasNext()) {
				Double nid = (Double)i.next();
				
				if (best == null) {
					best = nid;
				} else if (best.compareTo(nid) < 0) {
					pn.killNode(best);
					best = nid;
				} else {
					pn.killNode(nid);
				}
			}
		} else if (penumbras.isEmpty()) {
			// Each qualifying tick has a 0.00002 chance of starting a node, so a new node stays
			// rare even across many processors.
			if (Math.random() < 0.00002) {
				// The same random value is both the node's ID and the estimator's argument.
				Double nid = new Double(Math.random());
                
				pn.initiateNode(nid, 16, 3, new NodeExclusionEstimator(nid));
			}
		}
	}

	void maintainHierarchy() {
	}


	static Symbol LID(int level) { return Symbol.GetSymbol(myType+String.valueOf(level)); }


	//   // Initializers, constructors, inits, cloneables and finalizers

	private final void initFields() {
		id = new double[0];
	}

	public PNHierarchy() { super(); initFields(); }
}
