/*
 * Records how many processors have a hierarchy at stability zero, sampled every tick of ten runs
 * on 2000 processors with range 0.04. Each processor adjusts the shared flux count only when its
 * own state flips. The first processor to initialise writes the run, tick and count to out.txt
 * each tick and ends the run at tick 700.
 */
package belrorio;

import java.io.FileWriter;
import java.io.PrintWriter;

import modules.color.ColorModule;
import modules.gradient.ActiveGradient;
import modules.hierarchy.Hierarchy;

import scripting.ScriptProcFactory;

import simulator.CommunicationsModel;
import simulator.PerfectCommunicationsModel;
import simulator.PortedProcessor;
import simulator.ProcessorFactory;
import simulator.ProcessorModule;
import simulator.Simulator;

import utils.Symbol;

public class HExperiments implements ProcessorModule {
    static final String script =
	"modules.color.ColorModule\n"
	+"modules.gradient.ActiveGradient\n"
	+"modules.neighborset.NeighborSet\n"
	+"modules.hierarchy.Hierarchy\n"
	+"belrorio.HExperiments";

    public static void main(String[] argv) {
	try {
	    out = new PrintWriter(new FileWriter("out.txt"), true);
	    out.println("Flux sampled once per timestep.");
	} catch (Exception e) {
	    System.out.println("failure: "+e);
	}
		
	for (int i=0; i<10; i++) {
	    exptid = i;
	    out.println("Experiment "+i);
	    
	    CommunicationsModel comm =  new PerfectCommunicationsModel();
	    ProcessorFactory pf = new ScriptProcFactory(script);
	    Simulator sim = new Simulator(comm, pf, 2000, .04);
	    sim.setPaused(false);
	    sim.run();

	    cleanup();
	}

    }


    /**
     * flux and initiator are static, so they must be reset before the next run's processors
     * initialise.
     */
    static void cleanup() {
	flux = 0;
	initiator = Double.NaN;
    }

    // implement required methods
    public Symbol getName() { return Symbol.GetSymbol("HExtProc"); }

    public void link(PortedProcessor p) {
	pp = p;
	pp.addClockListener(this);
	hm = (Hierarchy)p.getModule("Hierarchy");
    }

    /**
     * Only the first processor to initialise in a run sees a NaN initiator and becomes the ruler.
     */
    public void init() {
	if (Double.isNaN(initiator)) {
	    initiator = pp.getUID();
	    ruler = true;
	    System.out.println("Starting...");
	}
    }

    public boolean signalEvent(Symbol name, Object data) {
	boolean dirty = false;
	if (name == PortedProcessor.kClock) {
	    int t = ((Integer)data).intValue();
	    // myflux starts false and flux starts at zero, so flux always equals the number of
	    // processors currently at stability zero.
	    boolean newflux = hm.getStability() == 0;
	    if (newflux != myflux) {
		myflux = newflux;
		if (newflux) flux++;
		else flux--;
	    }

	    if (ruler) {
		if ((t%5) == 0) System.out.println("t="+t);
		out.println(exptid+"\t"+t+"\t"+flux);
		// The ruler writes one row per tick, so a run produces rows for ticks up to 700.
		if (t == 700) Simulator.kludgeterm = true;
	    }
	}

	return dirty;
    }


    static double initiator = Double.NaN;
    static PrintWriter out;
    static int exptid = 0;
    public static int level = 0;
    public static int flux = 0;

    PortedProcessor pp;
    ActiveGradient ag;
    ColorModule cm;
    Hierarchy hm;
    boolean ruler;
    boolean myflux;

}
