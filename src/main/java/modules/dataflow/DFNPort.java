/*
 * Describes one port of a dataflow node as an id plus arrays of the node ids wired to its inputs
 * and outputs. The numeric constructors box each double into a Double, so these ids compare by
 * equals with Double node names. The Object-array constructor keeps the given arrays as they are.
 */
package modules.dataflow;

import java.util.Arrays;
import java.util.Iterator;

public class DFNPort {
  
  Object id;
  Object[] in;
  Object[] out;

  private final void make(Object id, double[] in, double[] out) {
    this.id = id;
    this.in = new Object[in.length];
    for(int i = 0;i < in.length;i++) {
      this.in[i] = new Double(in[i]);
    }
    this.out = new Object[out.length];
    for(int i = 0;i < out.length;i++) {
      this.out[i] = new Double(out[i]);
    }
  }

  public Object id() {
    return id;
  }

  public Object[] in() {
    return in;
  }
  
  public Object[] out() {
    return out;
  }

  /**
   * These iterators walk Arrays.asList views of the arrays, so they do not support remove().
   */
  public Iterator getIn() {
    return Arrays.asList(in).iterator();
  }
  
  public Iterator getOut() {
    return Arrays.asList(out).iterator();
  }

  public DFNPort(Object id, double in, double out) {
    make(id, new double[]{in}, new double[]{out});
  }

  public DFNPort(Object id, double[] in, double out) {
    make(id, in, new double[]{out});
  }

  public DFNPort(Object id, double in, double[] out) {
    make(id, new double[]{in}, out);
  }

  public DFNPort(Object id, double[] in, double[] out) {
    make(id, in, out);
  }

  public DFNPort(Object id, Object[] in, Object[] out) {
    this.id = id;
    this.in = in;
    this.out = out;
  }

}
