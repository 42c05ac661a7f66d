/*
 * A dataflow node that applies one named arithmetic, comparison or boolean operator to the values
 * on its first port and sends the result out on every port. execute gathers the live input
 * gradients through getPortValues, and doOp picks the operation by comparing op with == against
 * the shared symbols below. A null result, from an unknown operator or the wrong number of inputs,
 * sends nothing.
 */
package modules.dataflow;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import modules.gradient.ActiveGradient;

import utils.Symbol;

public class DFNOperator extends DFNode {

  public static Symbol plus = Symbol.GetSymbol("plus");
  public static Symbol minus = Symbol.GetSymbol("minus");
  public static Symbol times = Symbol.GetSymbol("times");
  public static Symbol divide = Symbol.GetSymbol("divide");
  public static Symbol greaterthan = Symbol.GetSymbol("gt");
  public static Symbol lessthan = Symbol.GetSymbol("lt");
  public static Symbol equal = Symbol.GetSymbol("equal");
  public static Symbol and = Symbol.GetSymbol("and");
  public static Symbol or = Symbol.GetSymbol("or");
  public static Symbol not = Symbol.GetSymbol("not");

  Symbol op; // operator
  
  Hashtable execute(Object callID, ActiveGradient ag) {
    // gather all inputs, then execute operation on them
    // we only have ID definitions in our ports - we could optimize this by caching
    // this, but that's future work
    Iterator i = getPorts();
    // Only the first port's inputs are read. Any further ports still receive the output through
    // sendToAll.
    if(i.hasNext()) {
      Vector v = getPortValues(ag, callID, (DFNPort)i.next());
      Object output = doOp(v);
      if(output != null) {
        return sendToAll(ag, callID, output);
      }
    }
    // Returned when there are no ports or the operation produced null, so no output gradients are
    // expected.
    return new Hashtable();
  }

  Object doOp(Vector v) {
    if(op==plus) return plus(v);
    else if(op==minus) return minus(v);
    else if(op==times) return times(v);
    else if(op==divide) return divide(v);
    else if(op==greaterthan) return greaterthan(v);
    else if(op==lessthan) return lessthan(v);
    else if(op==equal) return equal(v);
    else if(op==and) return and(v);
    else if(op==or) return or(v);
    else if(op==not) return not(v);
    else return null;
  }

  /**
   * No inputs give 0.0. Every input must be a Number, or the cast throws.
   */
  Object plus(Vector v) {
    double s = 0.0;
    for(Iterator i = v.iterator();i.hasNext();) {
      s += ((Number)(i.next())).doubleValue();
    }
    return new Double(s);
  }

  /**
   * The first input minus the rest: [5, 3] gives 2.0. A single input v gives -v, and no inputs give
   * 0.0.
   */
  Object minus(Vector v) {
    double s = 0.0;
    boolean first = v.size() > 1;
    for(Iterator i = v.iterator();i.hasNext();) {
      double val = ((Number)(i.next())).doubleValue();
      if(first) s = val;
      else s -= val;
      first = false;
    }
    return new Double(s);
  }

  /**
   * No inputs give 1.0.
   */
  Object times(Vector v) {
    double s = 1.0;
    for(Iterator i = v.iterator();i.hasNext();) {
      s *= ((Number)(i.next())).doubleValue();
    }
    return new Double(s);
  }

  /**
   * NaN marks "no value seen yet". For [8, 2, 2]: s becomes 8, then 4, then 2.0. A single input
   * [4] gives 1/4 = 0.25, and no inputs give NaN.
   */
  Object divide(Vector v) {
    double s = Double.NaN;
    for(Iterator i = v.iterator();i.hasNext();) {
      double val = ((Number)(i.next())).doubleValue();
      if(Double.isNaN(s)) {
	if(i.hasNext()) s = val;
	else s = 1.0/(val);
      } else {
        s /= val;
      }
    }
    return new Double(s);
  }

  Object greaterthan(Vector v) {
    // Each comparison needs exactly two inputs. Any other count returns null, so execute sends
    // nothing.
    if(v.size() != 2) return null;
    double a = ((Number)(v.get(0))).doubleValue();
    double b = ((Number)(v.get(1))).doubleValue();
    return new Boolean(a > b);
  }

  Object lessthan(Vector v) {
    if(v.size() != 2) return null;
    double a = ((Number)(v.get(0))).doubleValue();
    double b = ((Number)(v.get(1))).doubleValue();
    return new Boolean(a < b);
  }

  Object equal(Vector v) {
    if(v.size() != 2) return null;
    // Uses equals on the raw objects, so Double 2.0 and Integer 2 are not equal.
    return new Boolean((v.get(0)).equals(v.get(1)));
  }

  /**
   * An empty input list gives TRUE here and FALSE in or. Anything that is not Boolean.TRUE counts
   * as false.
   */
  Object and(Vector v) {
    for(Iterator i = v.iterator();i.hasNext();) {
      Object o = i.next();
      if(!o.equals(Boolean.TRUE)) return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }

  Object or(Vector v) {
    for(Iterator i = v.iterator();i.hasNext();) {
      Object o = i.next();
      if(o.equals(Boolean.TRUE)) return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }

  Object not(Vector v) {
    if(v.size() != 1) return null;
    Object a = v.get(0);
    // Only an input equal to Boolean.FALSE yields true. Any other object, including a non-boolean,
    // yields false.
    return new Boolean((a.equals(Boolean.FALSE)));
  }
  
  public DFNOperator(double id, Symbol op, DFNPort io) {
    super(id, io);
    this.op = op;
  }

}
