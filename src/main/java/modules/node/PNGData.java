/*
 * Node configuration carried in the gradient: radius, umbra multiplier, and the load estimator
 * used for the value calculation.
 */
package modules.node;

class PNGData {
  final int radius;
  final double umbra;
  final ProcessorLoadEstimator load;

  public String toString() {
    return
      (new StringBuffer("(")).append(radius).append(", ").append(umbra).
      append(", ").append(load).append(')').toString();
  }

  public PNGData(int r, double u, ProcessorLoadEstimator l) {
    radius = r;
    umbra = u;
    load = l;
  }
}
