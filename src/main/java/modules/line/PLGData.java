/*
 * Immutable parameters of a line gradient: radius, the two anchors and a load estimator.
 * LineSumPropagation casts gradient data to this type to find dst.
 */
package modules.line;

import modules.node.ProcessorLoadEstimator;

class PLGData {
  final int radius;
  final ProcessorLoadEstimator load;
  final LineAnchor src, dst;

  public String toString() {
    StringBuffer buf = new StringBuffer("(");

    buf.append(radius).append(", ").append(src).append(", ").append(dst);
    buf.append(", ").append(load).append(')');

    return buf.toString();
  }

  public PLGData(int r, LineAnchor s, LineAnchor d, ProcessorLoadEstimator l) {
    super();
    radius = r;
    src = s;
    dst = d;
    load = l;
  }
}
