/*
 * Sets up a persistent line between two persistent nodes and colors each node by its part in it.
 * The first node to run init becomes the initiator, creating node test and a line anchored at test
 * and test2. The second node creates node test2. On each clock tick the node is colored from the
 * line and node modules' state, with anchor members shown yellow. The initiator fields are static,
 * so this claim order holds across all instances in the JVM.
 */
package belrorio;

import java.awt.Color;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import modules.color.ColorModule;
import modules.gradient.ActiveGradient;
import modules.line.LineAnchor;
import modules.line.NodeAnchor;
import modules.line.PersistentLineB;
import modules.node.PersistentNodeB;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

public class PLTestProc implements ProcessorModule {

    public Symbol getName() {
        return Symbol.GetSymbol("MyProc");
    }

    public void link(PortedProcessor p) {
        pp = p;

        pp.addClockListener(this);

        ag = (ActiveGradient) p.getModule("ActiveGradient");
        cm = (ColorModule) p.getModule("Color");
        pn = (PersistentNodeB) p.getModule("PersistentNode");
        pl = (PersistentLineB) p.getModule("PersistentLine");
    }

    static final Symbol test = Symbol.GetSymbol("test");
    static final Symbol test2 = Symbol.GetSymbol("test2");
    static final LineAnchor la = new NodeAnchor(test);
    static final LineAnchor la2 = new NodeAnchor(test2);
    static final Symbol line = Symbol.GetSymbol("line");

    static double initiator = 0;
    static double initiator2 = 0;

    PortedProcessor pp;
    ActiveGradient ag;
    ColorModule cm;
    PersistentNodeB pn;
    PersistentLineB pl;

    public void init() {
        if (initiator == 0) {
            initiator = pp.getUID();
            pn.initiateNode(test);
            pl.initiateLine(line, la, la2);
        } else if (initiator2 == 0) {
            initiator2 = pp.getUID();
            pn.initiateNode(test2);
        }
    }

    public boolean signalEvent(Symbol name, Object data) {

        boolean dirty = false;

        if (name == PortedProcessor.kClock) {

            // plvS holds the IDs of this node's line-search gradients; live becomes true when at
            // least one of them is not dead.
            Set plvS = ag.getType(PersistentLineB.searchType);
            Vector nodes = pn.getNodes();
            Vector lines = pl.getLines();
            boolean live = false;

            Iterator i = plvS.iterator();
            while (i.hasNext()) {
                if (!ag.get(i.next()).isDead())
                    live = true;
            }

            boolean node1 = nodes.contains(test);
            boolean node2 = nodes.contains(test2);
            boolean backbone = pl.inLine();

            // The first match wins: on the line is green, holding a line is white, holding either
            // test node is red, a live search is magenta, only dead searches is cyan, and none is
            // blue.
            if (backbone)
                cm.setColor(Color.green);
            else if (lines.size() > 0)
                cm.setColor(Color.white);
            else if (node1 || node2)
                cm.setColor(Color.red);
            else if (live)
                cm.setColor(Color.magenta);
            else if (plvS.size() > 0)
                cm.setColor(Color.cyan);
            else
                cm.setColor(Color.blue);

            // Anchor membership overrides every color chosen above.
            if (la.member(pp) || la2.member(pp))
                cm.setColor(Color.yellow);
        }

        return dirty;
    }

    public String toString() {
        return "";
    }
}
