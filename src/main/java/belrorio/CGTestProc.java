package belrorio;

import java.awt.Color;
import java.util.Vector;

import modules.codegas.CodeGas;
import modules.color.ColorModule;
import modules.gradient.ActiveGradient;
import modules.gradient.DistancePropagation;
import modules.gradient.PropagationTest;
import modules.neighborset.NeighborSet;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

/**
 * Demo processor for the CodeGas module. The first two processors to initialize
 * become initiators and inject two particles; the first initiator keeps a running
 * average of CodeGas.globalCount as its estimate.
 */
public class CGTestProc implements ProcessorModule
{
	public Symbol getName() { return Symbol.GetSymbol("MyProc"); }
	static final Symbol testPort = Symbol.GetSymbol("test");
	static final Symbol test = Symbol.GetSymbol("test");
	static final Symbol test2 = Symbol.GetSymbol("test2");

	static final PropagationTest dp = new DistancePropagation(10);
	/**
	 * Zero means no initiator has been chosen yet. These fields are static, so they are shared by
	 * every instance.
	 */
	static double initiator = 0;
	static double initiator2 = 0;

	/**
	 * The first two processors to run init become initiators. Because init times are random, which
	 * two is random.
	 */
	public void init() {
		if (initiator == 0)
			initiator = pp.getUID();
		else if (initiator2 == 0)
			initiator2 = pp.getUID();
	}
	
	static Vector savedata = new Vector();
	static double estimate = 0;
	static int count = 0;

	PortedProcessor pp;
	ActiveGradient ag;
	ColorModule cm;
	NeighborSet ns;
	CodeGas cg;
	
	public boolean signalEvent(Symbol name, Object data) {
		boolean dirty = false;
		if (name == PortedProcessor.kClock) {
			int t = ((Integer)data).intValue();
			// The first initiator adds a particle every 10 ticks early on.
			if (t % 10 == 0 && t < 100 && initiator == pp.getUID()) {
				cg.addParticle(test);
			}
			// The second initiator does the same with the second particle.
			if (t % 10 == 0 && t < 100 && initiator2 == pp.getUID()) {
				cg.addParticle(test2);
			}
			// Sampled every 50 ticks from tick 3000 onward.
			if (t >= 3000 && initiator == pp.getUID() && t%50 == 0) {
				// Running mean over count samples. An estimate of 4 from 2 samples plus a new
				// value of 7 gives (8+7)/3 = 5.
				estimate = (estimate * count + CodeGas.globalCount)/(count+1);
				count ++;
			}
			Vector v = cg.getParticles();
			boolean t1 = v.contains(test);
			boolean t2 = v.contains(test2);
			// White marks a node holding both particles, green only the first, red only the
			// second, and blue neither.
			if (t1 && t2) {
				cm.setColor(Color.white);
			} else if (t1) {
				cm.setColor(Color.green);
			} else if (t2) {
				cm.setColor(Color.red);
			} else
				cm.setColor(Color.blue);
		}
		return dirty;
	}
	
	public void link(PortedProcessor p) {
		pp = p;
		pp.addClockListener(this);
		pp.openNetworkPort(this, testPort);
		ag = (ActiveGradient)p.getModule("ActiveGradient");
		cm = (ColorModule)p.getModule("Color");
		cg = (CodeGas)p.getModule("CodeGas");
		ns = (NeighborSet)p.getModule("NeighborSet");
	}
	
	public String toString() {
		return new StringBuffer("Final Estimate: ").append(estimate)
			.append("\n(From: ").append(
				savedata.toString()).append(')').toString();
	}
}
