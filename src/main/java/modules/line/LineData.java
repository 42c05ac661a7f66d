/*
 * Per-processor line state: forward and backward version and age counters, a hop count, a
 * connection flag, a distance estimate and a predecessor link. The copy constructor copies every
 * field, or keeps the defaults when given null.
 */
package modules.line;

class LineData {
  static final int base = 5;
  static final int fringe = 4;
  static final double timeFactor = 4.0;
  static final int timeout = 10;
  static final int backPersist = 5;

  int forwVersion;
  int forwAge;
  int hop;
  boolean connected;

  int estDist;
  int distAge;

  int backVersion;
  int backAge;

  Object predecessor;

  public int calcLimit() {
    // The limit is estDist plus 10%, but the margin is at least base. For example, estDist 30
    // gives 30 + 5 = 35, and estDist 120 gives 120 + 12 = 132.
    int limitplus = (int)(estDist*0.1);

    if (limitplus < base) limitplus = base;

    return estDist + limitplus;
  }

  public String toString() {
    StringBuffer bf = new StringBuffer("(");

    bf.append(forwVersion).append(", ").append(forwAge).append(", ").append(hop);
    bf.append(", ").append(connected).append(", ").append(estDist).append(", ");
    bf.append(distAge).append(", ").append(backVersion).append(", ");
    bf.append(backAge).append(", ").append(predecessor).append(')');

    return bf.toString();
  }

  private final void initFields() {
    forwVersion = 0;
    forwAge = 0;
    hop = 0;
    connected = false;
    // The distance estimate starts at base, so a fresh record's calcLimit is 5 + 5 = 10.
    estDist = base;
    distAge = 0;
    // backVersion starts one below forwVersion's starting value of 0.
    backVersion = -1;

    backAge = 0;
    predecessor = null;
  }

  public LineData() { super(); initFields(); }
  
  public LineData(LineData d) {
    super();

    initFields();
    if (d != null) {
      forwVersion = d.forwVersion;
      forwAge = d.forwAge;
      hop = d.hop;
      connected = d.connected;

      estDist = d.estDist;
      distAge = d.distAge;

      backVersion = d.backVersion;
      backAge = d.backAge;

      predecessor = d.predecessor;
    }
  }
}
