/*
 * Runs a moving-source experiment in which one node emits a hop-count gradient and every node
 * rates its neighbors against it. On clock ticks the source emits, every fifth tick each node
 * broadcasts its PV, and each received PV is filed by hop relative to this node's own. From those
 * lists the node recomputes value (1 plus its successors' values) and value2 (the mean of all
 * filed neighbors' values). After each gap of more than 50 ticks, the source role passes to the
 * successor with the highest value. The initiator fields are static and shared by every instance
 * in the JVM, and link must run before init, which reads pp.
 */
package belrorio;

import java.awt.Color;
import java.util.Iterator;

import modules.codegas.CodeGas;
import modules.color.ColorModule;
import modules.gradient.ActiveGradient;
import modules.gradient.DistancePropagation;
import modules.gradient.Gradient;
import modules.gradient.GradientInternalPropagation;
import modules.gradient.PropagationTest;
import modules.neighborset.NeighborSet;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

public class MyProc implements ProcessorModule {

	static final Symbol testPort = Symbol.GetSymbol("test");
	static final Symbol test = Symbol.GetSymbol("test");
	static final Symbol test2 = Symbol.GetSymbol("test2");
	static final Symbol gin = Symbol.GetSymbol("g-in");
	
	static final PropagationTest dp = new DistancePropagation(10);
	static final PropagationTest git = new GradientInternalPropagation(new Object[]{test});

	/**
	 * NaN or 0 means no initiator yet; the first node to run init claims it, and lastMove holds
	 * the tick of the last hand-off.
	 */
	public static double initiator = Double.NaN;
	static double initiator2 = 0;
	public static int lastMove = 0;

	PortedProcessor pp;
	ActiveGradient ag;
	ColorModule cm;
	NeighborSet ns;
	CodeGas cg;

	PV pv;

	public Symbol getName() {
		return Symbol.GetSymbol("MyProc");
	}

	public void link(PortedProcessor p) {
		pp = p;
		pp.addClockListener(this);
		pp.openNetworkPort(this, testPort);
		ag = (ActiveGradient) p.getModule("ActiveGradient");
		cm = (ColorModule) p.getModule("Color");
		cg = (CodeGas) p.getModule("CodeGas");
		ns = (NeighborSet) p.getModule("NeighborSet");
	}

	public void init() {
		if (initiator == 0 || Double.isNaN(initiator)) {
			initiator = pp.getUID();
		} else if (initiator2 == 0) {
			initiator2 = pp.getUID();
		}
		// pv.name carries this node's UID in each broadcast; receivers drop any PV whose name is
		// still NaN.
		pv.name = pp.getUID();
	}

	/**
	 * On clock ticks the initiator emits the test gradient and periodically hands the
	 * initiator role to its best successor; every node broadcasts its PV and is colored
	 * by its gradient state. Received PVs are sorted into predecessors, successors and
	 * others by hop count.
	 */

	public boolean signalEvent(Symbol name, Object data) {

		boolean dirty = false;

		if (name == PortedProcessor.kClock) {

			int t = ((Integer) data).intValue();

			if (initiator == pp.getUID()) {
				ag.sendGradient(MyProc.test, MyProc.test, null, dp);
				// best starts at -10 so that any successor can win; with no successors the
				// initiator stays the same, but lastMove is still reset.
				if (t - lastMove > 50) {
					System.out.println("Transfer!");
					lastMove = t;
					Iterator i = pv.successors.iterator();
					double best = -10;
					while (i.hasNext()) {
						PV spv = (PV) i.next();
						if (spv.value > best) {
							best = spv.value;
							initiator = spv.name;
						}
					}
				}
			}

			Gradient g = ag.get(MyProc.test);

			if (t % 5 == 0) {
				pp.sendMessage(testPort,pv);
			}

			if ((g != null) && !g.isDead()) {
				// A NaN hop means the gradient has just (re)appeared, so neighbor lists from an
				// earlier gradient are discarded and value is reseeded to 1 on an edge, otherwise
				// 0.
				if (Double.isNaN(pv.hop)) {
					pv.predecessors.clear();
					pv.successors.clear();
					pv.others.clear();
				    if (g.isEdge())
				        pv.value = 1;
					else
						pv.value = 0;
				}
					
				pv.hop = g.getHopcount();
			} else {
				// Setting NaN makes the next arrival of the gradient take the reset branch above.
				pv.hop = Double.NaN;
			}

			if (g == null) {
				cm.setColor(Color.blue);
			} else if (g.isFinalDead()) {
				cm.setColor(Color.magenta);
			} else if (g.isDead()) {
				cm.setColor(Color.green);
			} else if (pv.isMax()) {
				cm.setColor(Color.cyan);
			} else if (g.isEdge()) {
				cm.setColor(Color.red);
			} else {
				cm.setColor(Color.white);
			}
			
			// Yellow is set last so that the initiator is marked whatever its gradient state.
			if (initiator == pp.getUID()) {
			    cm.setColor(Color.yellow);
			}
			
		} else if (name == testPort) {

			PV nbrpv = (PV) data;
			
			if (Double.isNaN(nbrpv.name) || Double.isNaN(nbrpv.hop))
				return dirty;
			
			// The lists are pruned against this node's current hop before the new PV is filed. If
			// the own hop is NaN, every comparison is false, so predecessors and successors empty
			// out, others keep everything, and each new PV goes to others.
			Iterator i = pv.predecessors.iterator();
			while (i.hasNext()) {
				PV n = (PV) i.next();
				if (n.hop != pv.hop - 1)
				    i.remove();
			}
			
			i = pv.successors.iterator();
			while (i.hasNext()) {
				PV n = (PV) i.next();
				if (n.hop != pv.hop + 1)
				    i.remove();
			}
			
			i = pv.others.iterator();
			while (i.hasNext()) {
				PV n = (PV) i.next();
				if (n.hop == pv.hop - 1 || n.hop == pv.hop + 1)
				    i.remove();
			}
			
			if (nbrpv.hop == pv.hop + 1) {
				// Vector.contains uses equals, which PV does not override, so only the very same
				// PV object counts as a duplicate.
				if (!pv.successors.contains(nbrpv))
				    pv.successors.add(nbrpv);
			} else if (nbrpv.hop == pv.hop - 1) {
				if (!pv.predecessors.contains(nbrpv))
				    pv.predecessors.add(nbrpv);
			} else {
				if (!pv.others.contains(nbrpv))
				    pv.others.add(nbrpv);
			}
			
			
			// Example: successors with values 2 and 3 give value 1 + 2 + 3 = 6; a node with no
			// successors gets 1.
			if (pv.successors.size() != 0) {
				pv.value = 1.0;
				i = pv.successors.iterator();
				while (i.hasNext()) {
					PV spv = (PV) i.next();
					pv.value += spv.value;
				}
			} else {
				pv.value = 1.0;
			}
			
			pv.value2 = 0;
			i = pv.predecessors.iterator();
			while (i.hasNext()) {
				PV spv = (PV) i.next();
				pv.value2 += spv.value;
			}
			i = pv.successors.iterator();
			while (i.hasNext()) {
				PV spv = (PV) i.next();
				pv.value2 += spv.value;
			}
			i = pv.others.iterator();
			while (i.hasNext()) {
				PV spv = (PV) i.next();
				pv.value2 += spv.value;
			}
			// The divisor is at least 1, because nbrpv was just filed in one of the three lists.
			pv.value2 /= pv.predecessors.size() + pv.successors.size() + pv.others.size();
	
		}

		return dirty;
	}

	public String toString() {
		return pv.toString();
	}
	public MyProc() {
		initFields();
	}
	private void initFields() {
		pv = new PV();
	}
}
