/*
 * Runs a dataflow demo in the simulator. The first processor to initialise builds a small program
 * as a static queue of dataflow nodes followed by one call value, and all processors share that
 * queue. Each UI message makes the receiving processor take the head of the queue on its next
 * clock tick. A node becomes a persistent node with persistent lines to its port targets, while a
 * non-node value becomes the function's argument. Every tick also colours the processor by what it
 * holds, and the code checks for the returned value until one processor reports it.
 */
package belrorio;

import java.awt.Color;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import modules.color.ColorModule;
import modules.dataflow.DFNConstant;
import modules.dataflow.DFNLambda;
import modules.dataflow.DFNOperator;
import modules.dataflow.DFNPort;
import modules.dataflow.DFNVariable;
import modules.dataflow.DFNode;
import modules.dataflow.DataflowInterpreter;
import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;
import modules.line.LineAnchor;
import modules.line.NodeAnchor;
import modules.line.PersistentLineB;
import modules.node.PersistentNodeB;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Pair;
import utils.Symbol;

public class DataflowProc implements ProcessorModule {
    // implement required methods
    public Symbol getName() { return Symbol.GetSymbol("DataflowProc"); }

    /**
     * Keeps the color, gradient, persistent node and persistent line modules of the same
     * processor; signalEvent uses all four on every clock tick.
     */
    public void link(PortedProcessor p) {
	pp = p;
	pp.addClockListener(this);
	pp.openNetworkPort(this, uiPort);
	ag = (ActiveGradient)p.getModule("ActiveGradient");
	cm = (ColorModule)p.getModule("Color");
	pn = (PersistentNodeB)p.getModule("PersistentNode");
	pl = (PersistentLineB)p.getModule("PersistentLine");
    }

    /**
     * NaN is unequal to every UID, so no processor starts a queued item until this is set to a
     * real UID. It is reset to NaN before each start, so one assignment starts exactly one item.
     * A UI message sets it to the receiving processor's UID.
     */
    public static double initiator = Double.NaN;

    static final Symbol uiPort = Symbol.GetSymbol("UI");

    /**
     * Tag used as the first element of every line key built in startNextCheat.
     */
    static Symbol line = Symbol.GetSymbol("line");

    /**
     * The static guard means only the first processor to initialise builds the program and the
     * node table, and later processors share them. H must run before makeNodeTable because
     * makeNodeTable reads the queue that H fills.
     */
    public void init() {
	if (!initted) {
	    initted = true;
	    H();
	    makeNodeTable();
	}
    }

    /**
     * Maps node name to DFNode for every node in the queue; the same table is handed to
     * DataflowInterpreter and read by nodeColor and checkResult.
     */
    public static Hashtable nodetable = new Hashtable();
    void makeNodeTable() {
	for (Iterator i = cheatNodes.iterator(); i.hasNext(); ) {
            Object o = i.next();
            // The trailing call value in the queue is not a node, so it gets no table entry.
            if (!(o instanceof DFNode)) continue;
	    DFNode df = (DFNode)o;
	    nodetable.put(df.getName(), df);
	}
	DataflowInterpreter.nodetable = nodetable;
    }

    /**
     * Consumes one queue entry per call and does nothing once the queue is empty. For the program
     * H builds, five UI messages place the five nodes in queue order and a sixth supplies the call
     * value.
     */
    void startNextCheat() {
        if (cheatNodes.isEmpty()) return;
        if (cheatNodes.firstElement() instanceof DFNode) {
            DFNode df = (DFNode)cheatNodes.firstElement();
            cheatNodes.remove(df);
            pn.initiateNode(df.getName());
            Iterator i = df.getPorts();
            while (i.hasNext()) {
                DFNPort port = (DFNPort)i.next();
                LineAnchor la1 = new NodeAnchor(df.getName());
                // Each target in the port's out() list gets its own line, keyed by (line, (this
                // node, target)); a port listing 611840 and 804668 yields two lines from this
                // node.
                Vector l = new Vector(Arrays.asList(port.out()));
                for (Iterator j = l.iterator(); j.hasNext(); ) {
                    Object end = j.next();
                    LineAnchor la2 = new NodeAnchor(end);
                    pl.initiateLine(new Pair(line, new Pair(df.getName(), end)), la1, la2);
                }
            }
        } else {
            // Stored in the static DFNLambda.init, so the value is visible to every processor.
            DFNLambda.init = cheatNodes.firstElement();
            System.out.println("Function called with value: "+DFNLambda.init);
            cheatNodes.remove(0);
        }
    }

    static boolean report = false;

    public boolean signalEvent(Symbol name, Object data) {
	boolean dirty = false;
	if (name == PortedProcessor.kClock) {
            if (initiator == pp.getUID()) {
                initiator = Double.NaN;
                startNextCheat();
            }
	    // report is static, so once any processor prints the return value, no processor checks
	    // again.
	    if (!report && checkResult()) report = true;

	    Vector nodes = pn.getNodes();
	    Vector lines = pl.getLines();

	    Set calls = ag.getType(DFNode.call);
            boolean isdata = false;
	    // isdata becomes true when at least one call gradient on this processor is not dead.
	    for (Iterator i = calls.iterator(); i.hasNext(); ) {
		Gradient g = ag.get(i.next());
		if (!g.isDead()) isdata = true;
	    }

            // Priority order: a node here shows its type's color, else a live call shows magenta,
            // else a line passing through shows white, else blue.
            if (nodes.size() > 0) {
                cm.setColor(nodeColor(nodes.get(0)));
            } else if (isdata) {
                cm.setColor(Color.magenta);
            } else if (lines.size() > 0) {
                cm.setColor(Color.white);
            } else {
                cm.setColor(Color.blue);
            }
	} else if (name == uiPort) {
	    initiator = pp.getUID();
	}

	return dirty;
    }

    /**
     * Prints the name and falls back to blue when the table has no DFNode of a known type for it.
     */
    Color nodeColor(Object name) {
        Object n = nodetable.get(name);
        if (n instanceof DFNLambda) return Color.green;
        if (n instanceof DFNConstant) return Color.orange;
        if (n instanceof DFNVariable) return Color.red;
        if (n instanceof DFNOperator) return Color.cyan;
        System.out.println("unknown node type: "+n);
        return Color.blue;
    }

    /**
     * Both accessors expect a gradient id whose car is a Pair of source and destination node
     * names.
     */
    Object nodeIDsrc(Object gid) {
	return ((Pair)((Pair)gid).car()).car();
    }
    Object nodeIDdst(Object gid) {
	return ((Pair)((Pair)gid).car()).cdr();
    }


  /** Spot check results. */
    boolean checkResult() { 
	// Only a processor holding the lambda node looks for the result. It prints the data of the
	// first call gradient whose destination equals endID, which is 480375 after H.
	DFNode n = null;
	for (Iterator i = pn.getNodes().iterator(); i.hasNext(); ) {
	    Object o = nodetable.get(i.next());
	    if (o != null && o instanceof DFNLambda) {
		n = (DFNode)o;
		break;
	    }
	}
	if (n == null) return false;

	Set calls = ag.getType(DFNode.call);
	for (Iterator i = calls.iterator(); i.hasNext(); ) {
	    Gradient g = ag.get(i.next());
	    if (nodeIDdst(g.gid).equals(endID)) {
		System.out.println("Function returns value: "+g.data);
		return true;
	    }
	}
	return false;
    }


    static boolean initted = false;
    static Vector cheatNodes = new Vector();
    static Object endID = null;
    PortedProcessor pp;
    ActiveGradient ag;
    ColorModule cm;
    PersistentNodeB pn;
    PersistentLineB pl;

    /**
     * Queues program h: lambda 480375 with a return port naming operator 123225, variable 48408
     * linked to the lambda and to constants 611840 (3) and 804668 (4), operator 123225 over those
     * constants with the lambda as target, and the activation symbol as the call value. The
     * numbers serve as node names.
     */
    public void H() {
        double[] x = {};
        Object[] y = {};
	Symbol h = Symbol.GetSymbol("h");
	Symbol io = Symbol.GetSymbol("io");
	Symbol plus = Symbol.GetSymbol("plus");

	Vector l = cheatNodes;
	l.add(new DFNLambda(480375, h, y, new DFNPort[] {new DFNPort(DFNode._return, 123225, x), new DFNPort(DFNode._nvl, x, x), new DFNPort(DFNode._activate, x, 48408)}));
	l.add(new DFNVariable(48408, DFNode._activate, new DFNPort(io, 480375, new double[] {611840, 804668})));
	l.add(new DFNConstant(611840, new Integer(3), new DFNPort(io, 48408, 123225)));
	l.add(new DFNConstant(804668, new Integer(4), new DFNPort(io, 48408, 123225)));
	l.add(new DFNOperator(123225, plus, new DFNPort(io, new double[] {611840, 804668}, 480375)));
	l.add(DFNode._activate);

	// expect: returns 7
        endID = new Double(480375);
    }

    /**
     * Queues program g: variable 337476 appears twice as the input of times operator 857566, and
     * the call value is 2. Calling it appends to the same queue and sets endID to 733233.
     */
    public void G() {
	double[] x = {};
	Object[] y = {};
	Symbol g = Symbol.GetSymbol("g");
	Symbol x1 = Symbol.GetSymbol("x");
	Symbol io1 = Symbol.GetSymbol("io");
	Symbol timesQ = Symbol.GetSymbol("times");

	Vector l = cheatNodes;
	l.add(new DFNLambda(733233, g, y, new DFNPort[] {new DFNPort(DFNode._return, 857566, x), new DFNPort(x1, x, 337476)}));
	l.add(new DFNVariable(337476, x1, new DFNPort(io1, 733233, new double[] {857566, 857566})));
	l.add(new DFNOperator(857566, timesQ, new DFNPort(io1, new double[] {337476, 337476}, 733233)));
	l.add(new Double(2));

	// expect: return 4
        endID = new Double(733233);

    }

}
