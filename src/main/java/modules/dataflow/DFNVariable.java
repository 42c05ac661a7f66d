package modules.dataflow;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import modules.gradient.ActiveGradient;

import utils.Symbol;

// variables in this model basically act as identities over their
// inputs
public class DFNVariable extends DFNode {
  
  Symbol v; // bound to variable
  
  Hashtable execute(Object callID, ActiveGradient ag) {
    // gather inputs (should be only one!), then send that value
    // out along all connections
    // we only have ID definitions in our ports - we could optimize this by caching
    // this, but that's future work
    Iterator i = getPorts();
    // Only the first port is read. With no live input, nothing is sent and an empty table is
    // returned.
    if(i.hasNext()) {
      Vector v = getPortValues(ag, callID, (DFNPort)i.next());
      // FIXME: only sending along the first value - we should really be
      // checking that we only have one value, as there should only be one
      // variable that we are sending
      if(!v.isEmpty()) return sendToAll(ag, callID, v.firstElement());
    }
    return new Hashtable();
  }

  public DFNVariable(double id, Symbol name, DFNPort io) {
    super(id, io);
    v = name;
  }
}
