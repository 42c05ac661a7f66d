/*
 * Exercises region membership and area estimation through RegionManager. Commands on the UI port
 * join the node to a named region or make it the probe node. On each clock tick the probe node
 * prints the manager's area estimate beside the static count of joins made through this class.
 * Each node is colored by the first region returned by getRegions. count, probeID and probeType
 * are static, so all instances share one tally and one probe.
 */
package belrorio;

import java.awt.Color;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import modules.color.ColorModule;
import modules.region.RegionManager;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

public class RMTestProc implements ProcessorModule {

    public Symbol getName() {
        return Symbol.GetSymbol("RMTestProc");
    }

    public void link(PortedProcessor p) {
        pp = p;

        pp.addClockListener(this);
        pp.openNetworkPort(this, uiPort);

        rm = (RegionManager) p.getModule("RegionManager");
        cm = (ColorModule) p.getModule("Color");
    }

    static final Symbol uiPort = Symbol.GetSymbol("UI");

    public void init() {
    }

    public static int count = 0;
    public static double probeID = Double.NaN;
    public static Object probeType = null;

    PortedProcessor pp;
    ColorModule cm;
    RegionManager rm;

    public boolean signalEvent(Symbol name, Object data) {
        boolean dirty = false;

        if (name == uiPort) {
            StringTokenizer tok = new StringTokenizer(data.toString());
            if (tok.hasMoreTokens()) {
                String cmd = tok.nextToken();
                if (cmd.equals("region")) {
                    // region with no name joins the region named default; when the node is already
                    // a member, the join is skipped and count is left unchanged.
                    Symbol s = Symbol.GetSymbol("default");
                    if (tok.hasMoreTokens())
                        s = Symbol.GetSymbol(tok.nextToken());
                    if (s.equals("none")) {
                        Iterator i = rm.getRegions().iterator();
                        while (i.hasNext()) {
                            rm.leaveRegion(i.next());
                            count--;
                        }
                        return dirty;
                    }
                    if (!rm.inRegion(s)) {
                        count++;
                        rm.joinRegion(s);
                    }
                } else if (cmd.equals("probe")) {
                    // probe with a name makes this node the probe for that region type; with no
                    // name it keeps the previous type, or default if none was set.
                    if (tok.hasMoreTokens()) {
                        Symbol s = Symbol.GetSymbol(tok.nextToken());
                        if (s.equals("off"))
                            probeID = Double.NaN;
                        else {
                            probeID = pp.getUID();
                            probeType = s;
                        }
                    } else {
                        probeID = pp.getUID();
                        if (probeType == null)
                            probeType = Symbol.GetSymbol("default");
                    }
                }
            }
        } else if (name == PortedProcessor.kClock) {
            // probeID starts as NaN, and NaN compares unequal to every UID, so no node prints
            // until a probe command sets it.
            if (pp.getUID() == probeID) {
                System.out.println("Region " + probeType
                        + " Estimate: " + rm.area(probeType)
                        + " Actual: " + count);
            }

            Set r = rm.getRegions();
            if (r.isEmpty())
                cm.setColor(Color.blue);
            else {
                Object id = r.iterator().next();
                // Java's remainder keeps the sign of the hash, so the index passed to
                // numberToColor lies in -8..8. kludge_originate then overrides that color with
                // white.
                cm.setColor(cm.numberToColor(id.hashCode() % 9));
                if (rm.kludge_originate)
                    cm.setColor(Color.white);
            }
        }

        return dirty;
    }

    public String toString() {
        return "RMTestProc";
    }
}
