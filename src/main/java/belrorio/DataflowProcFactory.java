/*
 * Builds each simulated processor for the dataflow demo by adding the color, gradient, neighbor
 * set, persistent node, persistent line and dataflow interpreter modules, then DataflowProc, whose
 * link looks the others up by name.
 */
package belrorio;

import modules.color.ColorModule;
import modules.dataflow.DataflowInterpreter;
import modules.gradient.ActiveGradient;
import modules.line.PersistentLineB;
import modules.neighborset.NeighborSet;
import modules.node.PersistentNodeB;

import simulator.PortedProcessor;
import simulator.Processor;
import simulator.ProcessorFactory;
import simulator.Simulator;

class DataflowProcFactory implements ProcessorFactory {

  // implement required methods  
  public Processor MakeProcessor(Simulator s, double x, double y) {
    PortedProcessor pp=new PortedProcessor(s);
    pp.addModule (new ColorModule());
    pp.addModule (new ActiveGradient());
    pp.addModule (new NeighborSet());
    pp.addModule (new PersistentNodeB());
    pp.addModule (new PersistentLineB());
    pp.addModule (new DataflowInterpreter());
    pp.addModule (new DataflowProc());
    return pp;
  }

}
