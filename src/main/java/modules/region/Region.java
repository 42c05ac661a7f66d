/*
 * Tracks a region's estimated area and a per-round message count. Each round, update feeds the
 * count into k and rescales the area by k over k_ideal, and fire draws at random with chance
 * k_ideal over the area.
 */
package modules.region;

import utils.DTEstimator;
import utils.ExponentialBackoffFilter;

class Region {
    static final double k_ideal = 2; // two of my area neighbors ...
    static final double alpha_k = .1;
    static final double alpha_A = .5;
    
    Object id;
    DTEstimator A;
    DTEstimator k;
    int counter;
    int lastcounter;
    
    public Object getID() { return id; }
    public double getArea() { return A.value(); }

    public String toString() {
	return new StringBuffer("(").append(id)
	    .append(", ").append(A)
	    .append(", ").append(k)
	    .append(", ").append(lastcounter)
	    .append(')')
	    .toString();
    }
    
    public boolean fire() {
	return Math.random() < k_ideal / A.value();
    }
    
    public void increment() {
	counter++;
    }
    
    public void update() {
	// update k
	k.update(counter);
	// update A
	double inst_A = A.value() * k.value() / k_ideal;
	// Example: area 4 and k of 3 give 4 * 3 / 2 = 6; any result under 1 is raised to 1.
	if (inst_A < 1.0) {
	    inst_A = 1.0;
	}
	A.update(inst_A);
	// Keeps this round's count for toString, then clears it so the next round counts from zero.
	lastcounter = counter;
	counter = 0;
    }

    private final void initFields() {
	A = new ExponentialBackoffFilter(1., alpha_A);
	k = new ExponentialBackoffFilter(k_ideal, alpha_k);
	counter = 0;
	lastcounter = 0;
    }

    public Region(Object _id) {
	initFields();
	id = _id;
    }
}
