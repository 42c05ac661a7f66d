/*
 * Each node holds a random 0-or-1 value, blends it with the average its neighbors publish through
 * NeighborSet, republishes the blend every clock tick and colors itself by the result. Commands on
 * the "UI" port either change the mix weight p or start a flip episode that re-randomizes values.
 * flip and p are static, so every AbyzProc instance sees the same ones.
 */
package belrorio;

import java.awt.Color;
import java.util.Iterator;
import java.util.StringTokenizer;

import modules.color.ColorModule;
import modules.neighborset.NeighborSet;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

public class AbyzProc implements ProcessorModule
{
	static final Symbol uiPort = Symbol.GetSymbol("UI");
	static final Symbol type = Symbol.GetSymbol("abyz");
	/**
	 * One node's "flip" command sets this for all nodes, but only that node's timer counts down
	 * and clears it.
	 */
	static boolean flip = false;
	static double p = 0.5;
	
	PortedProcessor pp;
	ColorModule cm;
	NeighborSet ns;
	int timer;
	double value;
	boolean flipped;

	public Symbol getName() { return Symbol.GetSymbol("AbyzProc"); }

	public void link(PortedProcessor p) {
		pp = p;
		pp.addClockListener(this);
		pp.openNetworkPort(this, uiPort);
		cm = (ColorModule)p.getModule("Color");
		ns = (NeighborSet)p.getModule("NeighborSet");
	}

	public void init() {
		value = flip();
	}
	
	double flip() {
		if (Math.random() > 0.5) return 1;
		return 0;
	}

	public boolean signalEvent(Symbol name, Object data) {
		boolean dirty = false;
		
		if (name == uiPort) {
			StringTokenizer tok = new StringTokenizer(data.toString());
			if (tok.hasMoreTokens()) {
				String cmd = tok.nextToken();
				if (cmd.equals("flip")) {
					timer = 10;
					flip = true;
				} else if (cmd.equals("setp")) {
					if (tok.hasMoreTokens()) {
						// A value that is not a number leaves p as it was.
						try {
							p = new Double(tok.nextToken()).doubleValue();
						} catch (NumberFormatException e) {}
					} else p = 0.5;
				}
			}
			
		} else if (name == PortedProcessor.kClock) {
			// flipped makes a node re-randomize once per flip episode rather than on every tick.
			// Clearing its published entry keeps neighbors from averaging the old value.
			if (flip && !flipped) {
				value = flip();
				ns.setData(type, null);
				flipped = true;
			} else if (flipped && !flip) {
				flipped = false;
			}
			if (timer > 0) {
				timer--;
				if (timer == 0) flip = false;
			}
			double x=0;
			int n=0;
			Iterator i = ns.getNeighbors();
			while (i.hasNext()) {
				Double d = (Double)ns.getData(type, i.next());
				if (d != null) {
					x += d.doubleValue();
					n++;
				}
			}
			if (n > 0) x /= n;
			// Example: p = 0.5, value = 1 and a neighbor average of 0.4 give ev = 0.7, which is
			// colored red. With no neighbor data, x stays 0.
			double ev = p*value + (1-p)*x;
			if (!flip)
				ns.setData(type, new Double(ev));
			// Values outside 0..1 occur only when p is outside 0..1. A value of exactly 1 shows
			// magenta, as the top band.
			if (ev < 0 || ev > 1) {
				cm.setColor(Color.white);
			} else {
				if (ev < (1f/4))
					cm.setColor(Color.cyan);
				else if (ev < (2f/4))
					cm.setColor(Color.blue);
				else if (ev < (3f/4))
					cm.setColor(Color.red);
				else if (ev <= 1)
					cm.setColor(Color.magenta);
			}
		}
		return dirty;
	}
	
	public String toString() {
		return new StringBuffer("AbyzProc: (").append(value)
			.append(", ").append(ns.getData(type))
			.append(')').toString();
	}
	
	private final void initFields() {
		timer = 0;
		flipped = false;
	}
	
	public AbyzProc() {
		initFields();
	}
}
