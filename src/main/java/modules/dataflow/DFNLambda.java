package modules.dataflow;

import java.util.Hashtable;

import modules.gradient.ActiveGradient;

import utils.Symbol;

public class DFNLambda extends DFNode {
  
  public static Object init = null; // initial execution action

  Symbol name; // bound to variable
  Object[] args;

  /**
   * Replaces the input check: primed exactly when the shared static init is set, for any call, and
   * no acknowledgements are sent.
   */
  boolean isPrimed(Object callID, ActiveGradient ag) {
    return init != null;
  }
  
  Hashtable execute(Object callID, ActiveGradient ag) {
    // on receiving a call, send the initial value to all connections
    return sendToAll(ag, callID, init);
  }

  public DFNLambda(double id, Symbol name, Object[] args, DFNPort[] ports) {
    super(id, ports);
    this.name = name;
    this.args = args;
  }

}
