/*
 * Drives persistent nodes from text commands and shows their state as node colors. Messages on the
 * UI port are split into tokens, and the init, kill, get and set commands create, remove, read and
 * write persistent nodes through PersistentNodeB. A set reports its completion back through
 * update, since this module observes the DelayedReturn. Each clock tick gathers the node's
 * persistent-node gradients, the nodes it holds and their debug flags, picks one color from them,
 * and then marks source nodes. init records the first two nodes to run it in the shared static
 * initiator fields.
 */
package belrorio;

import java.awt.Color;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import modules.color.ColorModule;
import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;
import modules.node.PersistentNodeB;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.DelayedReturn;
import utils.Symbol;

public class PNTestProc implements ProcessorModule, Observer {

    public Symbol getName() {
        return Symbol.GetSymbol("MyProc");
    }

    public void link(PortedProcessor p) {
        pp = p;

        pp.addClockListener(this);
        pp.openNetworkPort(this, uiPort);

        ag = (ActiveGradient) p.getModule("ActiveGradient");
        cm = (ColorModule) p.getModule("Color");
        pn = (PersistentNodeB) p.getModule("PersistentNode");
    }

    static final Symbol uiPort = Symbol.GetSymbol("UI");
    static final Symbol test = Symbol.GetSymbol("test");
    static final Symbol test2 = Symbol.GetSymbol("test2");
    
    static double initiator = 0;
    static double initiator2 = 0;

    public void init() {
        if (initiator == 0) {
            initiator = pp.getUID();
        } else if (initiator2 == 0) {
            initiator2 = pp.getUID();
        }
    }

    static final Symbol initCmd = Symbol.GetSymbol("init");
    static final Symbol killCmd = Symbol.GetSymbol("kill");
    static final Symbol getCmd = Symbol.GetSymbol("get");
    static final Symbol setCmd = Symbol.GetSymbol("set");

    PortedProcessor pp;
    ActiveGradient ag;
    ColorModule cm;
    PersistentNodeB pn;

    /**
     * Called when the DelayedReturn passed to setData notifies its observers, that is, when a set
     * command's write completes.
     */
    public void update(Observable observable, Object argument) {
        System.out.println("Write completed for " + pp.getUID());
    }

    public boolean signalEvent(Symbol name, Object data) {

        boolean dirty = false;

        if (name == uiPort) {
            System.out.println("recv msg: " + data);
            // Tokens are split on whitespace; an empty message does nothing.
            StringTokenizer tok = new StringTokenizer(data.toString());
            if (tok.hasMoreTokens()) {

                Symbol cmd = Symbol.GetSymbol(tok.nextToken());

                if (cmd == initCmd) {
                    // Defaults: the node is named by this processor's UID as a Double, with size 3
                    // and umbra 3. Optional tokens override the name, then the size, then the
                    // umbra, in that order.
                    Object nodename = new Double(pp.getUID());
                    int size = 3;
                    double umbra = 3;
                    if (tok.hasMoreTokens()) {
                        nodename = Symbol.GetSymbol(tok.nextToken());
                        if (tok.hasMoreTokens()) {
                            // A non-integer size token makes the Integer constructor throw
                            // NumberFormatException, and a non-numeric umbra does the same through
                            // Double.
                            Integer i = new Integer(tok.nextToken());
                            size = i.intValue();
                            if (tok.hasMoreTokens()) {
                                Double d = new Double(tok.nextToken());
                                umbra = d.doubleValue();
                            }
                        }
                    }
                    pn.initiateNode(nodename, size, umbra);
                } else if (cmd == killCmd) {
                    // Without a name, kill removes every persistent node this processor holds.
                    if (!tok.hasMoreTokens()) {
                        Iterator i = pn.getNodes().iterator();
                        while (i.hasNext())
                            pn.killNode(i.next());
                        return dirty;
                    }
                    Object nodename = Symbol.GetSymbol(tok.nextToken());
                    pn.killNode(nodename);
                } else if (cmd == getCmd) {
                    if (tok.hasMoreTokens()) {
                        Object nodename = Symbol.GetSymbol(tok.nextToken());
                        // get prints the value stored under the named node; without a name it does
                        // nothing.
                        Object d = pn.getData(nodename);
                        System.out.println("Value stored in " + nodename + " at "
                                + pp.getUID() + ": " + d);
                    }
                } else if (cmd == setCmd) {
                    if (tok.hasMoreTokens()) {
                        Object nodename = Symbol.GetSymbol(tok.nextToken());
                        if (tok.hasMoreTokens()) {
                            // The value is stored as a Symbol made from one token, and set with
                            // fewer than two arguments is ignored.
                            Object value = Symbol.GetSymbol(tok.nextToken());
                            DelayedReturn dr = new DelayedReturn.Boolean();
                            dr.addObserver(this);
                            pn.setData(nodename, value, dr);
                        }
                    }
                }
            }

        } else if (name == PortedProcessor.kClock) {

            // pnv holds the IDs of the persistent-node gradients seen here; live becomes true when
            // at least one is not dead.
            Set pnv = ag.getType(PersistentNodeB.pnType);
            Vector nodes = pn.getNodes();
            boolean live = false;
            Iterator i = pnv.iterator();
            while (i.hasNext()) {
                if (!ag.get(i.next()).isDead())
                    live = true;
            }

            boolean node1 = nodes.contains(test);
            boolean node2 = nodes.contains(test2);
            boolean pending = false;
            boolean backprop = false;
            i = nodes.iterator();
            // bit 0 of the debug state marks a pending node, bit 1 back-propagation
            while (i.hasNext()) {
                int v = pn.debugit(i.next());
                if ((v % 2) == 1)
                    pending = true;
                // Example: v = 3 sets both flags, v = 2 sets only backprop ((2 % 4) / 2 = 1), and
                // v = 1 sets only pending.
                if (((v % 4)/2) == 1)
                    backprop = true;
            }

            final boolean falsecolor = false;

            if (falsecolor) {
                if (nodes.size() > 0)
                    cm.flash();

                if (pnv.size() == 0)
                    cm.setColor(Color.gray);
                else {
                    int closest = -1;
                    Object best = null;
                    i = pnv.iterator();
                    while (i.hasNext()) {
                        Object nid = i.next();
                        Gradient g = ag.get(nid);
                        if (!g.isDead() && (closest == -1 || g.getHopcount() < closest)) {
                            best = g.gid;
                            closest = g.getHopcount();
                        }
                    }
                    if (best != null) {
                        int n = (int) (((Double) best).doubleValue() * 10000);
                        cm.setColor(cm.numberToColor(n));
                    } else
                        cm.setColor(Color.gray);
                }

                return dirty;
            }

            // The first match wins: no gradients is blue, more than one held node is white, then
            // back-propagation is green, pending is red, a held node other than test or test2 is
            // light gray, a live gradient is magenta, and otherwise cyan.
            if (pnv.size() == 0)
                cm.setColor(Color.blue);
            else if (nodes.size() > 1)
                cm.setColor(Color.white);
            else if (backprop)
                cm.setColor(Color.green);
            else if (pending)
                cm.setColor(Color.red);
            else if (!node1 && !node2 && nodes.size() > 0)
                cm.setColor(Color.lightGray);
            else if (live)
                cm.setColor(Color.magenta);
            else
                cm.setColor(Color.cyan);

            // A hop count of 0 means this node is that gradient's source. It turns yellow if it
            // also holds that node and orange if not, and a later gradient in the loop overrides
            // an earlier one.
            i = pnv.iterator();
            while (i.hasNext()) {
                Object nid = i.next();
                if (ag.get(nid).getHopcount() == 0)
                    if (nodes.contains(nid))
                        cm.setColor(Color.yellow);
                    else
                        cm.setColor(Color.orange);
            }
        }

        return dirty;
    }

    public String toString() {
        return "";
    }
}
