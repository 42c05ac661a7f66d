/*
 * Tracks an anchor's search for its line. Each update builds a new record from the previous one
 * and the latest LineDataA. The update counts ages, bumps a version every period ticks and widens
 * the search radius the longer the anchor stays unconnected.
 */
package modules.line;

import modules.gradient.VersionedGradient;

class AnchorData {
  //   // Class Fields
  static final int base = 5;

  static final int timeFactor = 2;
  static final int period = 10;

  //   // Instance fields
  int age;
  int searchAge;
  boolean connected;
  int searchLevel;
  int version;
  int lastChange;
  int lastLineVersion;

  //   // Public methods
  AnchorData update(VersionedGradient g, LineDataA ld) { return new AnchorData(this, g, ld); }
  
  /**
   * base·2^searchLevel: level 0 gives 5, level 3 gives 40.
   */
  public int getRadius() { return (int)(base*Math.pow(2,searchLevel)); }

  /**
   * Number of versions since the line's version was last seen to change.
   */
  public int getVersionLag() { return version - lastChange; }

  public String toString() {
    StringBuffer buf = new StringBuffer("(");

    buf.append(age).append(", ").append(searchAge).append(", ").append(connected);
    buf.append(", ").append(searchLevel).append(", ").append(version).append(", ");
    buf.append(lastChange).append(", ").append(lastLineVersion);

    buf.append(')');
    
    return buf.toString();
  }

  //   // Constructors
  public AnchorData() {
    super();
    age = 0;
    searchAge = 0;
    connected = false;
    searchLevel = 0;
    version = 0;
    lastChange = 0;
    lastLineVersion = 0;
  }

  private AnchorData(AnchorData ad, VersionedGradient g, LineDataA ld) {
    super();

    searchLevel = ad.searchLevel;
    connected = ld.connected;
    version = ad.version;
    age = ad.age + 1;
    lastLineVersion = ld.lineVersion;
    lastChange = ad.lastChange;

    if (!connected) searchAge = ad.searchAge + 1;
    else  searchAge = 0;

    // Any change in connection resets both ages; losing the connection also drops the search back
    // to level 0.
    if (ad.connected != ld.connected) {
      age = 0;
      searchAge = 0;
      if (!ld.connected) searchLevel = 0;
    } else {

      // The test uses the old age, so the record with age 10 lives one tick before the reset and
      // the version bump.
      if (ad.age >= period) {
	age = 0;
	++version;
      }

      // The search level rises once searchAge reaches 10·2^searchLevel: after 10 ticks at level 0,
      // then 20 at level 1, then 40 at level 2.
      if (!ad.connected && searchAge >= period*Math.pow(timeFactor, searchLevel)) {
	searchAge = 0;
	++searchLevel;
      }
    }

    // Takes the old version, before any bump made above in this update.
    if (ad.lastLineVersion != ld.lineVersion)  lastChange = ad.version;
  }
}
