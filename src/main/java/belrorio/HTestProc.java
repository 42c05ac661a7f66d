/*
 * Colours processors by hierarchy status for a chosen level. A UI message "level N" sets a static
 * level shared by all processors, and each tick colours the processor magenta for NID_SELF at
 * level N-1, red for NID_NBR, and blue otherwise.
 */
package belrorio;

import java.awt.Color;
import java.util.Set;
import java.util.StringTokenizer;

import modules.color.ColorModule;
import modules.gradient.ActiveGradient;
import modules.hierarchy.Hierarchy;
import modules.hierarchy.Level;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

public class HTestProc implements ProcessorModule {
	// implement required methods
	public Symbol getName() { return Symbol.GetSymbol("HTestProc"); }

	public void link(PortedProcessor p) {
		pp = p;
		pp.addClockListener(this);
		pp.openNetworkPort(this, uiPort);
		ag = (ActiveGradient)p.getModule("ActiveGradient");
		cm = (ColorModule)p.getModule("Color");
		hm = (Hierarchy)p.getModule("Hierarchy");
	}

    static final Symbol uiPort = Symbol.GetSymbol("UI");

    public void init() {}
	
    public static int level = 0;

    public boolean signalEvent(Symbol name, Object data) {
		boolean dirty = false;
		if (name == uiPort) {
		    StringTokenizer tok = new StringTokenizer(data.toString());
		    if (tok.hasMoreTokens()) {
			String cmd = tok.nextToken();
			// A bare "level" resets to 0; a non-integer token makes the Integer constructor throw
			// NumberFormatException.
			if (cmd.equals("level")) {
			    if (tok.hasMoreTokens()) {
				Integer i = new Integer(tok.nextToken());
				level = i.intValue();
			    } else level = 0;
			}
		    }
		} else if (name == PortedProcessor.kClock) {
			double[] id = hm.getID();

			cm.setColor(cm.numberToColor(id.length));

			// The status is read at level-1, so the default level 0 queries status(-1).
			int status = hm.status(level-1); 
			if (status == Level.NID_SELF)
			    cm.setColor(Color.magenta);
			else if (status == Level.NID_NBR)
			    cm.setColor(Color.red);
			else cm.setColor(Color.blue);
			
		}
		return dirty;
	}
	
    PortedProcessor pp;
    ActiveGradient ag;
    ColorModule cm;
    Hierarchy hm;
	
    /**
     * Lists the live gradients of type "HM" followed by the level, for example HM2 when level is
     * 2.
     */
    public String toString() {
	Symbol type = Symbol.GetSymbol("HM"+level);
	Set nbrs = ag.getTypeLive(type);
	return "\nLevel "+level+" nbrs: "+nbrs.toString()+"\n\n";
    }
}
