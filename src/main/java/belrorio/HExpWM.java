/*
 * Measures hierarchy convergence time on a 40 by 40 grid while sweeping Level.w_m, with ten runs
 * per value and one tab-separated row per run. Processors keep a shared count of unstable
 * processors. After tick 10, once that count reaches zero, the ruler snapshots its top level. Any
 * later mismatch aborts the run; otherwise the ruler writes the row on the next tick. The row also
 * records the deepest hierarchy any processor reached during the run.
 */
package belrorio;

import java.io.FileWriter;
import java.io.PrintWriter;

import modules.color.ColorModule;
import modules.gradient.ActiveGradient;
import modules.hierarchy.Hierarchy;
import modules.hierarchy.Level;

import scripting.ScriptProcFactory;

import simulator.CommunicationsModel;
import simulator.PerfectCommunicationsModel;
import simulator.PortedProcessor;
import simulator.ProcessorFactory;
import simulator.ProcessorModule;
import simulator.Simulator;

import utils.Symbol;

public class HExpWM implements ProcessorModule {
    static final String script =
	"modules.color.ColorModule\n"
	+"modules.gradient.ActiveGradient\n"
	+"modules.neighborset.NeighborSet\n"
	+"modules.hierarchy.Hierarchy\n"
	+"belrorio.HExpWM";

    public static void main(String[] argv) {
	try {
	    out = new PrintWriter(new FileWriter("wm40.out"), true);
	    out.println("Convergence Time for varying W_m, Diamater 40");
	} catch (Exception e) {
	    System.out.println("failure: "+e);
	}
		
	int d = 40;
	// vary W_m
	for (double w_m=1.2; w_m<=2.05; w_m += .1) {
	    for (int i=0; i<10; i++) {
		exptid = i;
		diam = d;
		Level.w_m = w_m;

		System.out.println("W_m "+w_m+" Experiment "+i);
	    
		CommunicationsModel comm =  new PerfectCommunicationsModel();
		ProcessorFactory pf = new ScriptProcFactory(script);
		Simulator.jiggledGrid(0);
		// With d=40 this is 1600 processors with range 0.0375.
		Simulator sim = new Simulator(comm, pf, d*d, 1.0/d*1.5);
		sim.setPaused(false);
		sim.run();

		cleanup();
	    }
	}

    }


    static void cleanup() {
	unstable = 0;
	initiator = Double.NaN;
	poll = false;
	// maxlevels must return to zero, or a deep hierarchy from one run would carry into the next
	// row.
	maxlevels = 0;
    }

    // implement required methods
    public Symbol getName() { return Symbol.GetSymbol("HExtProc"); }

    public void link(PortedProcessor p) {
	pp = p;
	pp.addClockListener(this);
	hm = (Hierarchy)p.getModule("Hierarchy");
    }

    public void init() {
	if (Double.isNaN(initiator)) {
	    initiator = pp.getUID();
	    ruler = true;
	    System.out.println("Starting...");
	}

	unstable++;
	myunstable = true;
    }

    public boolean signalEvent(Symbol name, Object data) {
	boolean dirty = false;
	if (name == PortedProcessor.kClock) {
	    int t = ((Integer)data).intValue();
	    // maxlevels holds the largest hierarchy size any processor has reported at any tick of the
	    // run.
	    if (maxlevels < hm.size()) maxlevels = hm.size();

	    // Unstable means not converged or held for fewer than 10 ticks; only changes of state
	    // adjust the shared count.
	    boolean us = !hm.converged() || hm.getStability()<10;
	    if (us != myunstable) {
		myunstable = us;
		if (us) unstable++;
		else unstable--;
	    }

	    if (poll) {
		if (us 
		    || maxlevel != hm.size()-1 
		    || hm.getID()[maxlevel] != maxid
		    || hm.getStability() < 10) {
		    System.out.println("Premature convergence! Abort!");
		    System.out.println(this+" "+hm);
		    Simulator.kludgeterm = true;
		} else {
		    // minstable is taken over every level of each processor, not only the top level.
		    for (int i=0; i<hm.size(); i++) {
			if (hm.getStability(i) < minstable) {
			    minstable = hm.getStability(i);
			}
		    }
		}
	    }

	    if (ruler) {
		if ((t%5) == 0) System.out.println("t="+t);
		// The row holds w_m, run index, tick, t-minstable, the ruler's hierarchy size and the
		// deepest size seen.
		if (poll && !Simulator.kludgeterm) {
		    out.println(Level.w_m+"\t"+exptid+"\t"+t+"\t"+(t-minstable)+"\t"+hm.size()
				+"\t"+maxlevels);
		    Simulator.kludgeterm = true;
		}
		if (t > 10 && unstable == 0) {
		    poll = true;
		    maxlevel = hm.size()-1;
		    maxid = hm.getID()[maxlevel];
		    minstable = hm.getStability(maxlevel);
		}
	    }
	}

	return dirty;
    }


    static double initiator = Double.NaN;
    static PrintWriter out;
    static int exptid = 0;
    static int diam = 0;
    static int unstable = 0;
    static boolean poll = false;
    static int minstable, maxlevel, maxlevels;
    static double maxid;

    PortedProcessor pp;
    ActiveGradient ag;
    ColorModule cm;
    Hierarchy hm;
    boolean ruler;
    boolean myunstable;

}
