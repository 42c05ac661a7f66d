/*
 * Holds the colors a viewer draws for one node: a core, a rim, an optional ring and a lazily
 * created list of colored rays with phases. A new image has a gray core, a black rim and no ring
 * or rays. equals compares the three colors but treats any image that has rays as unequal.
 */
package simulator;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;


public class NodeImage {

    public Color core;

    public Color rim;

    public Color ring;

    private Vector rays;


    public boolean hasRays () {
	return rays != null;
    }

    public Iterator getRays () {
	if (rays != null)
	    return rays.iterator();
	else
	    return new Vector().iterator();
    }

    public void addRay (Color c, double phase) {
	if (rays == null)
	    rays = new Vector();

	rays.add (new NodeImageRay (c, phase));
    }

    // Images with rays never compare equal
    public boolean equals (Object o) {
	if (o == null || ! (o instanceof NodeImage))
	    return false;

	NodeImage n = (NodeImage) o;
	// A null color equals only another null color.
	if ((core == null && n.core != null) || (core != null && !core.equals (n.core)))
	    return false;
	if ((rim == null && n.rim != null) || (rim != null && !rim.equals (n.rim)))
	    return false;
	if ((ring == null && n.ring != null) || (ring != null && !ring.equals (n.ring)))
	    return false;
	if (hasRays() || n.hasRays())
	    return false;
	return true;
    }

    private final void initFields() {
	core = Color.gray;
	rim = Color.black;
	ring = null;
	rays = null;
    }

    public NodeImage() {
	initFields();
    }
}
