/*
 * Immutable queue entry for the simulator, ordered by time.
 */
package simulator;

import utils.Symbol;

public class SimulatorEvent implements Comparable
{
  private static int nextuid = 0;

  public final double time;
  public final Processor proc;
  public final Object data;
  public final Symbol name;
  private final int uid;

  public int compareTo(Object o) {
    SimulatorEvent s = (SimulatorEvent)o;
    if (time < s.time) return -1;
    if (time > s.time) return 1;
    // Ties go to the earlier-created event, so distinct events never compare equal and a TreeSet
    // keeps both.
    if (uid < s.uid) return -1;
    if (uid > s.uid) return 1;
    return 0;
  }

  SimulatorEvent(Processor proc, double time, Symbol name, Object data) {
    this.proc = proc;
    this.time = time;
		this.data = data;
		this.name = name;
    uid = nextuid;
    ++nextuid;
  }
}
