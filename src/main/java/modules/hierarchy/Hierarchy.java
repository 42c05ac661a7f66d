package modules.hierarchy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import modules.gradient.ActiveGradient;
import modules.gradient.PropagationTest;
import modules.neighborset.NeighborSet;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Pair;
import utils.Symbol;

/**
   This module maintains leader <> follower hierarchies on a
   processor's neighborhood.
 */

public class Hierarchy
	implements ProcessorModule {
	//   // Class Fields

	public static final Symbol myType = Symbol.GetSymbol("HM");


	//   // Instance Fields

	PortedProcessor pp;
	ActiveGradient ag;
	NeighborSet ns;

	/**
	 * Per-level state, indexed by level number; index 0 is the base level seeded with this
	 * processor's UID.
	 */
	Vector levels;

	/**
	 * Snapshots rebuilt by commitstate, so after each commit id.length and lvlStability.length
	 * equal levels.size().
	 */
	double[] id;
	int[] lvlStability;
	/**
	 * Neighbor levels whose ID differs from ours at the same index; cleared and refilled on every
	 * clock tick.
	 */
	HashSet localNbrs;

	/**
	 * Consecutive commits with no ID change at any level and no change in the number of levels.
	 */
	int stability;

	//   // Public Methods
	public Symbol getName() { return Symbol.GetSymbol("Hierarchy"); }

	public void link(PortedProcessor p) {
		pp = p;
		ag = (ActiveGradient)p.getModule("ActiveGradient");
		ns = (NeighborSet)pp.getModule("NeighborSet");
		pp.addClockListener(this);
	}
    
	public void init() {
		// Commit right away so the base level is published to neighbors before the first clock
		// tick.
		levels.add(new Level(pp.getUID(), 0));

		commitstate();
	}

	public boolean signalEvent(Symbol name, Object data) {
		boolean changed = false;

		if (name == PortedProcessor.kClock) {
			// Order matters: gather reads what neighbors published last tick, update mutates
			// levels, commit publishes the result and refreshes id.
			gatherstate();
			update();
			commitstate();
		}
    
		return changed;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("Hierarchy: ");

		buf.append("[s=").append(stability).append(']');
    
		buf.append(levels.toString());

		return buf.toString();
	}

    
	public int size() { return id.length; }

	public double[] getID() { return id; }

	public int getStability() { return stability; }

	public int getStability(int i) {
		// Out-of-range levels report -1.
		if (i >= 0 && i < lvlStability.length) return lvlStability[i];
    
		return -1;
	}

	public int status(int i) {
		if (i >= 0 && i < levels.size()) {
			Level l = (Level)levels.get(i);

			return l.getStatus();
		}
    
		// Levels that don't exist report pending.
		return Level.NID_PENDING;
	}
    
	/**
	   check to see if the hierarchy has converged. That is, the top
	   level has timed out with a pending status and no live neighbors,
	   and every level below it has left the pending status.
	 */
	public boolean converged() {
		Level l, top;
		Set nbrs;

		// Uses the committed level count (id.length), not levels.size().
		top = (Level)levels.get(id.length-1);
		if (top.timeout > 0)
			return false;
		if (top.getStatus() != Level.NID_PENDING)
			return false;
		nbrs = ag.getTypeLive(LID(id.length-1));

		if (!nbrs.isEmpty())
			return false;

		for (int i = 0; i < (id.length - 1); i++) {
			l = (Level)levels.get(i);
      
			if (l.getStatus() == Level.NID_PENDING)
				return false;
		}

		return true;
	}


	//   // Private Methods

	/**
	   This method gathers the neighbors' levels whose IDs differ from
	   ours at the same level.
	 */
	private final void gatherstate() {
		Iterator i;
		Level nbrl[];
		int minsize;

		// the local version needs to be built anew each time

		localNbrs.clear();

		for (i = ns.getNeighbors(); i.hasNext(); ) {
			nbrl = (Level[])ns.getData(myType, i.next());

			if (nbrl == null) continue;

			// Only levels present on both sides are compared.
			minsize = Math.min(nbrl.length, levels.size());
			for (int j = 0; j < minsize; j++)
				if (nbrl[j].ID != ((Level)levels.get(j)).ID)
					localNbrs.add(nbrl[j]);
		}
	}

	/**
	   commit our local datastructures to the underlying
	   implementation's data structures
	 */
	private final void commitstate() {
		int n = levels.size();
		// Each level's counter grows by one per commit while its ID holds and drops to 0 on
		// change; a newly added level starts at 0.
		double[] oldid = id;
		int[] oldlvls = lvlStability;
		boolean changed = false;

		id = new double[n];
		lvlStability = new int[n];
    
		Level nsdata[] = new Level[n];

		for (int i = 0; i < n; i++) {
			Level l = (Level)levels.get(i);

			if (oldid.length > i) {
				if (l.ID != oldid[i]) {
					lvlStability[i] = 0;
					changed = true;
				} else {
					lvlStability[i] = oldlvls[i] + 1;
				}
			}
      
			id[i] = l.ID;
			// Clones are published, so later edits in update don't reach neighbors until the next
			// commit.
			nsdata[i] = (Level)l.clone();
		}
    
		ns.setData(myType, nsdata);
    
		if (changed || oldid.length != n)  stability = 0;
		else  ++stability;
	}

	private final void update() {
		Level l, nl;
		Set nbrs, ndata;
		Symbol type;

		// Each foreign neighbor level seeds a gradient keyed by its level symbol and ID, so
		// distinct clusters at one level get distinct gradients.
		for (Iterator i = localNbrs.iterator(); i.hasNext(); ) {
			nl = (Level)i.next();
			type = LID(nl.level);
			PropagationTest limit = new HierarchyPropagation(nl.level, nl.ID);
			ag.sendGradient(new Pair(type, new Double(nl.ID)), type, nl, limit);
		}

		// levels.size() is re-read each pass because the loop may drop upper levels or append one,
		// which is then processed in the same call.
		for (int j = 0; j < levels.size(); j++) {
			l = (Level)levels.get(j);
			nbrs = ag.getTypeLive(LID(j));
			ndata = new HashSet();

			// Gather neighbors data
			for (Iterator i = nbrs.iterator(); i.hasNext(); ) {
				ndata.add(ag.get(i.next()).data);
			}

			// recalculate our own ID against neighbors
			l.calculateNextID(ndata);

			// No neighbors?  Drop every level above this one
			if (nbrs.size() == 0)
				for (int k = levels.size()-1; k > j; --k)
					levels.removeElementAt(k);

			// above the base level, follow the next ID chosen by the level below
			if (j > 0) {
				// A NaN nextID means the level below is still pending, so the current ID is kept.
				double preID = ((Level)levels.get(j-1)).nextID;

				if (l.ID != preID && !Double.isNaN(preID)) {
					l.ID = preID;
					l.setStatus(Level.NID_PENDING);
				}
			}
      
			// tick down timeouts
			if (l.timeout > 0)  --l.timeout;
      
			// handle adding a new level 
			if ((j == levels.size()-1) && l.getStatus() != Level.NID_PENDING && 
				(l.timeout == 0)) {
				levels.add(new Level(l.nextID, j+1));
			}
		}
	}


	/**
	 * For example, level 2 gives the symbol "HM2".
	 */
	static Symbol LID(int level) { return Symbol.GetSymbol(myType+String.valueOf(level)); }


	//   // Initializers, constructors, inits, cloneables and finalizers

	private final void initFields() {
		levels = new Vector();
		id = new double[0];
		lvlStability = new int[0];
		localNbrs = new HashSet();

		stability = 0;
	}

	public Hierarchy() { super(); initFields(); }
}
