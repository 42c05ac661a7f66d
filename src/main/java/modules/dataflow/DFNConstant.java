package modules.dataflow;

import java.util.Hashtable;

import modules.gradient.ActiveGradient;

public class DFNConstant extends DFNode {
  
  Object c; // constant value
  
  /**
   * Inputs are ignored. Each call pushes the constant along every output of every port.
   */
  Hashtable execute(Object callID, ActiveGradient ag) {
    // on receiving a call, send the constant value to all connections
    return sendToAll(ag, callID, c);
  }

  public DFNConstant(double id, Object v, DFNPort io) {
    super(id, io);
    c = v;
  }

}
