/*
 * Holds one hierarchy level's state: its ID, the next ID it has chosen (NaN while undecided), a
 * countdown timeout and its level index. calculateNextID picks the next ID from neighbors' levels,
 * and getStatus reads that choice back.
 */
package modules.hierarchy;

import java.util.Iterator;
import java.util.Set;

public class Level {
	static public double w_0 = 5;
	static public double w_m = 2;

	/**
	 * Status is never stored; getStatus derives it from nextID each time.
	 */
	public static final int NID_PENDING = 0;
	public static final int NID_SELF = 1;
	public static final int NID_NBR = 2;

	double ID;
	double nextID;

	int timeout;
	int level;

	public String toString() {
		StringBuffer sbuf = new StringBuffer("(").append(ID).append(", ");
		sbuf.append(nextID).append(", ").append(timeout).append(')');

		return sbuf.toString();
	}
    
	public Object clone() {
		Level l;

		l = new Level(ID, level);
		l.timeout = timeout;
		l.nextID = nextID;

		return l;
	}

	public int getStatus() {
		// The NaN test comes first because NaN equals nothing, so a pending level can't report
		// NID_SELF.
		if (Double.isNaN(nextID)) return NID_PENDING;
		if (nextID == ID) return NID_SELF;

		return NID_NBR;
	}

	public void setStatus(int status) { setStatus(status, Double.NaN); }
    
	/**
	 * nbrID is used only for NID_NBR; any status other than pending or self is treated as NID_NBR.
	 */
	public void setStatus(int status, double nbrID) {
		if (status == NID_PENDING) nextID = Double.NaN;
		else if (status == NID_SELF) nextID = ID;
		else nextID = nbrID;
	}

	/**
	 * A level picks itself only if no pending or self-choosing neighbor has a higher ID. Otherwise
	 * it takes the highest ID among self-choosing neighbors, or stays pending; NID_NBR neighbors
	 * are ignored. Example: own 0.4, neighbors (0.7 self) and (0.9 pending) gives NID_NBR 0.7.
	 */
	void calculateNextID(Set nbrs) {
		if (nbrs.isEmpty()) {
			setStatus(Level.NID_PENDING);
			return;
		}

		boolean self = true;
		double best = Double.NaN;
		Level nd;

		for (Iterator i = nbrs.iterator(); i.hasNext(); ) {
			nd = (Level)i.next();
		
			switch (nd.getStatus()) {
			case NID_PENDING:
				if (nd.ID > ID) self = false;
				break;
			case NID_SELF:
				if (nd.ID > ID) {
					if (Double.isNaN(best) || best < nd.ID) {
						best = nd.ID;
						self = false;
					}
				}
			}
		}
    
		if (self) setStatus(Level.NID_SELF);
		else if (!Double.isNaN(best)) setStatus(Level.NID_NBR, best);
		else setStatus(Level.NID_PENDING);
	}


	private final void initFields() {
		nextID = Double.NaN;
	}

	//   // Constructor
	public Level(double ID, int level) {
		initFields();
		this.ID = ID;
		this.level = level;
		// With w_0 = 5 and w_m = 2, level 0 waits 5 ticks and level 3 waits 40.
		timeout = (int)(w_0*Math.pow(w_m,level));
	}
}
