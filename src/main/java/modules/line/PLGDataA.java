/*
 * Immutable line parameters. LineBodyPropagation uses radius as its strict hop bound and lets
 * processors in either anchor through.
 */
package modules.line;

import modules.node.ProcessorLoadEstimator;

class PLGDataA {
  final int radius;
  final ProcessorLoadEstimator load;
  final LineAnchor src, dst;

  public String toString() {
    StringBuffer buf = new StringBuffer("(");

    buf.append(radius).append(", ").append(src).append(", ").append(dst);
    buf.append(", ").append(load).append(')');
    
    return buf.toString();
  }

  public PLGDataA(int r, LineAnchor s, LineAnchor d, ProcessorLoadEstimator l) {
    super();
    radius = r;
    src = s;
    dst = d;
    load = l;
  }
}
