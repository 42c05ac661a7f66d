package simulator;

import utils.Symbol;

/**
 * <pre>
 * Abstract:
 *   Modules must provide these methods in order to be useful to a
 * PortedProcessor. link() hands the module its PortedProcessor,
 * init() is called once all modules are linked.
 * </pre>
 */


public interface ProcessorModule {

    /**
     * The name keys the module in PortedProcessor's module, port and timer tables, so it must stay
     * fixed.
     */
    abstract Symbol getName();

    /**
     * Called on every module before any module's init.
     */
    abstract void link (PortedProcessor p);

    // All set up code in here
    abstract void init();

    // Return true IF AND ONLY IF the signal made a state
    // change that should be passed on to the simulator
    abstract boolean signalEvent (Symbol name, Object data);
}
