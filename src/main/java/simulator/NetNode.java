/*
 * A plain record of package-level fields for one network node; the constructor starts it with an
 * empty neighbors vector, so links can only be added afterwards.
 */
package simulator;

import java.util.Vector;

/**
 * One node of an EmbeddedNetwork: its key (the Processor), its location, and the keys of the
 * nodes linked to it.
 */
class NetNode {
    Object p;
    double x, y;
    Vector neighbors;

    NetNode (Object p, double x, double y) {
	this.p = p;
	this.x = x;
	this.y = y;
	neighbors = new Vector();
    }
}
