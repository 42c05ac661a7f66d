/*
 * Processor module that, when linked, registers itself as a clock listener and looks up the
 * ActiveGradient, CodeGas and PersistentLine modules on the same processor. Its clock branch takes
 * no action, so signalEvent returns false for every event.
 */
package modules.dataflow;

import modules.codegas.CodeGas;
import modules.gradient.ActiveGradient;
import modules.line.PersistentLineB;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

public class GraphBuilder implements ProcessorModule {
    PortedProcessor pp;
    ActiveGradient ag;
    CodeGas cg;
    PersistentLineB pl;

    public Symbol getName () {
        return Symbol.GetSymbol ("GraphBuilder");
    }

    public void link (PortedProcessor p) {
        pp = p;
        pp.addClockListener (this);
        ag = (ActiveGradient)p.getModule ("ActiveGradient");
        cg = (CodeGas)p.getModule ("CodeGas");
        // The module registered as PersistentLine must be a PersistentLineB, or this cast throws.
        pl = (PersistentLineB)p.getModule ("PersistentLine");
    }

    public void init () {};

    public boolean signalEvent (Symbol name, Object data) {
        boolean changed = false;

        if (name == PortedProcessor.kClock) {
        }
        return changed;
    }

    public String toString () {
        return "GraphBuilder: ";
    }
}
