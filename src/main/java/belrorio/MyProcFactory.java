/*
 * Builds each simulated node as a PortedProcessor carrying color, active-gradient, neighbor-set,
 * persistent-node and PNTestProc modules.
 */
package belrorio;

import modules.color.ColorModule;
import modules.gradient.ActiveGradient;
import modules.neighborset.NeighborSet;
import modules.node.PersistentNodeB;

import simulator.PortedProcessor;
import simulator.Processor;
import simulator.ProcessorFactory;
import simulator.Simulator;

/**
 * Produces test processors.
 */

class MyProcFactory implements ProcessorFactory {

    /**
     * Produces a test processor at coordinates (x,y), as specified by ProcessorFactory.
     */

    public Processor MakeProcessor(Simulator s, double x, double y) {

		PortedProcessor pp = new PortedProcessor(s);

		// PNTestProc.link looks up the ActiveGradient, Color and PersistentNode modules by name,
		// so those modules are added alongside it here.
		pp.addModule(new ColorModule());
		pp.addModule(new ActiveGradient());
		pp.addModule(new NeighborSet());
		pp.addModule(new PersistentNodeB());
		pp.addModule(new PNTestProc());

		return pp;
    }
}
