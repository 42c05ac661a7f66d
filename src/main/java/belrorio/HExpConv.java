/*
 * Measures how long the hierarchy takes to converge on square grids, with ten runs per diameter
 * from 5 to 50 and one tab-separated row per run. Every processor keeps a shared count of
 * processors still unstable up to date. When the count reaches zero after tick 10, the ruler
 * snapshots its top level. Each processor then checks its own hierarchy against that snapshot
 * every tick and aborts the run on any change, and on the following tick the ruler writes the row
 * and ends the run.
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

public class HExpConv implements ProcessorModule {
    static final String script =
	"modules.color.ColorModule\n"
	+"modules.gradient.ActiveGradient\n"
	+"modules.neighborset.NeighborSet\n"
	+"modules.hierarchy.Hierarchy\n"
	+"belrorio.HExpConv";

    public static void main(String[] argv) {
	Level.w_m = 1.5;
	try {
	    out = new PrintWriter(new FileWriter("detailconv.out"), true);
	    out.println("Convergence Time for w_m="+Level.w_m);
	} catch (Exception e) {
	    System.out.println("failure: "+e);
	}
		
	// vary diameter
	for (int d = 5; d<=50; d++) {
	    for (int i=0; i<10; i++) {
		exptid = i;
		diam = d;

		System.out.println("Diameter "+d+" Experiment "+i);
	    
		CommunicationsModel comm =  new PerfectCommunicationsModel();
		ProcessorFactory pf = new ScriptProcFactory(script);
		Simulator.jiggledGrid(0);
		// Diameter d gives d*d processors with range 1.5/d; for d=10 that is 100 processors with
		// range 0.15.
		Simulator sim = new Simulator(comm, pf, d*d, 1.0/d*1.5);
		sim.setPaused(false);
		sim.run();

		cleanup();
	    }
	}

    }


    /**
     * The counters are static and survive across runs, so each run must start with zero unstable,
     * a NaN initiator and polling off.
     */
    static void cleanup() {
	unstable = 0;
	initiator = Double.NaN;
	poll = false;
    }

    // implement required methods
    public Symbol getName() { return Symbol.GetSymbol("HExtProc"); }

    public void link(PortedProcessor p) {
	pp = p;
	pp.addClockListener(this);
	hm = (Hierarchy)p.getModule("Hierarchy");
    }

    /**
     * The first processor to initialise becomes the ruler that logs and ends the run; every
     * processor starts counted as unstable.
     */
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
	    // A processor counts as unstable until its hierarchy has converged and held for at least
	    // 10 ticks. Only changes of state adjust the shared count, so the count stays equal to the
	    // number of unstable processors.
	    boolean us = !hm.converged() || hm.getStability()<10;
	    if (us != myunstable) {
		myunstable = us;
		if (us) unstable++;
		else unstable--;
	    }

	    if (poll) {
		// Every processor must still match the ruler's snapshot, with the same top level index and
		// the same top-level id.
		if (us 
		    || maxlevel != hm.size()-1 
		    || hm.getID()[maxlevel] != maxid
		    || hm.getStability() < 10) {
		    System.out.println("Premature convergence! Abort!");
		    Simulator.kludgeterm = true;
		} else {
		    // minstable ends as the smallest top-level stability seen on any processor, which
		    // gives t-minstable in the output row.
		    if (hm.getStability(maxlevel) < minstable) {
			minstable = hm.getStability(maxlevel);
		    }
		}
	    }

	    if (ruler) {
		if ((t%5) == 0) System.out.println("t="+t);
		// Checked before poll is set, so the row is written one tick after stability, unless this
		// tick's poll aborted the run. t-minstable estimates when the top level settled.
		if (poll && !Simulator.kludgeterm) {
		    out.println(diam+"\t"+exptid+"\t"+t+"\t"+(t-minstable)+"\t"+hm.size());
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
    static int minstable, maxlevel;
    static double maxid;

    PortedProcessor pp;
    ActiveGradient ag;
    ColorModule cm;
    Hierarchy hm;
    boolean ruler;
    boolean myunstable;

}
