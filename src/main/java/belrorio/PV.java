/*
 * Holds one node's view of its neighbors for MyProc: neighbor PVs filed by hop count, the node's
 * own value and value2, and its UID and hop, with NaN marking an unknown name or hop.
 */
package belrorio;

import java.util.Iterator;
import java.util.Vector;

class PV {

	Vector predecessors;
	Vector successors;
	Vector others;
	double value;
	double value2;
	double name;
	double hop;
	
	/**
	 * Scans predecessors, then successors, then others, and returns false at the first neighbor
	 * whose value is strictly greater; ties and empty lists count as a maximum.
	 */
	boolean isMax() {
		Iterator i = predecessors.iterator();
		do {
			if (!i.hasNext()) {
				i = successors.iterator();
				do {
					if (!i.hasNext()) {
						i = others.iterator();
						do {
							if (!i.hasNext())
								return true;
						} while (!(((PV) i.next()).value > value));
						return false;						
					}
				} while (!(((PV) i.next()).value > value));
				return false;
			}
		} while (!(((PV) i.next()).value > value));
		return false;
	}
	
	public String toString() {
		String s = "";
		s += '(';
		s += predecessors.size();
		s += ", ";
		s += successors.size();
		s += ", ";
		s += others.size();
		s += ", ";
		s += value;
		s += ", ";
		s += value2;
		s += ", ";
		s += name;
		s += ", ";
		s += hop;
		s += ')';

		return s;
	}
	
	{
		// MyProc treats a NaN hop as meaning no gradient has been seen, and it drops received PVs
		// whose name is still NaN.
		predecessors = new Vector();
		successors = new Vector();
		others = new Vector();
		value = 0;
		value2 = 0;
		name = Double.NaN;
		hop = Double.NaN;
	}
}
