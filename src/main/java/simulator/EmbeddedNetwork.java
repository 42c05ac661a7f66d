/*
 * Keeps an undirected neighbor graph over objects placed on a plane, linking two objects when they
 * lie closer than net_radius. addNode files each node in a square grid of hash tables whose cells
 * are net_radius wide, and links it to close nodes in nearby cells. nearestNode searches outward
 * from the query point's cell. Every public method except the constructor synchronizes on the
 * network, and positions must map to a cell inside the grid, which covers at least 0 to 1 on each
 * axis.
 */
package simulator;

import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import utils.Pair;

/**
 * <pre>
 * Abstract:
 * EmbeddedNetwork provides network topology management
 * services, linking nodes that lie within net_radius of
 * each other. Nodes are kept in a grid of cells of size
 * net_radius to speed up neighbor and nearest-node lookups.
 * </pre>
 */


public class EmbeddedNetwork {
    double net_radius;
    /**
     * Maps each added object to its NetNode, which holds the object, its position and its list of
     * neighbor objects.
     */
    Hashtable nodes;
    /**
     * locals[i][j] maps each object whose cell is (floor(x/net_radius), floor(y/net_radius)) = (i,
     * j) to its NetNode.
     */
    Hashtable [][] locals;
    int gridsize;

    public synchronized void removeNode (Object p) {
	NetNode n = (NetNode) nodes.remove (p);

	// The node's cell is not recorded, so the node is removed from every cell.
	for (int i=0; i<locals.length; i++) {
	    for (int j=0; j<locals.length; j++) {
		locals[i][j].remove (p);
	    }
	}
	if (n != null) {
	    // Links are kept in both directions, so each neighbor drops p from its own list.
	    Iterator i = n.neighbors.iterator();
	    while (i.hasNext()) {
		NetNode nbr = (NetNode) nodes.get (i.next());
		nbr.neighbors.remove (p);
	    }
	}
    }

    public synchronized void addNode (Object p, double x, double y) {
	NetNode n = new NetNode (p, x, y);
	nodes.put (p, n);

	// Example: net_radius 0.25 and x 0.6 give column floor(2.4) = 2. A position outside the grid
	// makes the put below throw ArrayIndexOutOfBoundsException after the node is already in nodes.
	int gridx = (int) Math.floor (x/net_radius);
	int gridy = (int) Math.floor (y/net_radius);

	// Scans nearby in-range cells and links the new node both ways with each node strictly closer
	// than net_radius.
	for (int i=gridx-2; i<gridx+2; i++)
	    if (i >= 0 && i < gridsize)
		for (int j=gridy-2; j<gridy+2; j++)
		    if (j >= 0 && j < gridsize) {
			Enumeration e = locals[i][j].elements();
			while (e.hasMoreElements()) {
			    NetNode nbr = (NetNode) e.nextElement();
			    double dist = Math.sqrt((n.x-nbr.x)*(n.x-nbr.x) + (n.y-nbr.y)*(n.y-nbr.y));
			    if (dist < net_radius) {
				nbr.neighbors.add (n.p);
				n.neighbors.add (nbr.p);
			    }
			}
		    }
	// The node is filed in its cell only after the scan, so it never becomes its own neighbor.
	locals[gridx][gridy].put (p, n);
    }

    // Returns (closest node in the cell, its distance); (null, NaN) for an empty cell
    private final Pair bestingrid (double x, double y, Hashtable g) {
	double bestDist = Double.NaN;
	Object bestNode = null;
	Enumeration e = g.elements();
	while (e.hasMoreElements()) {
	    NetNode n = (NetNode) e.nextElement();
	    double dist = Math.sqrt((n.x-x)*(n.x-x) + (n.y-y)*(n.y-y));
	    if (Double.isNaN(bestDist) || dist < bestDist) {
		bestDist = dist;
		bestNode = n;
	    }
	}
	return new Pair (bestNode, new Double (bestDist));
    }

    public synchronized Object nearestNode (double x, double y) {
	double bestDist = Double.NaN;
	Object bestNode = null;
	Pair t = null;

	int gridx = (int) Math.floor (x/net_radius);
	int gridy = (int) Math.floor (y/net_radius);
	// The search starts with the query point's own cell, whose indices must lie inside the grid.
	t = bestingrid (x, y, locals[gridx][gridy]);
	bestDist = ((Double) t.cdr()).doubleValue();
	bestNode = t.car();

	// Rings of cells are searched only if the starting cell is empty. The search goes on past empty
	// rings until a node is found, then while a ring improves the result.
	boolean newtest = false;
	if (bestNode == null)
	    newtest = true;

	// Search rings of cells around the starting cell, corners included, while they keep improving
	// the result
	for (int search_radius = 1; (newtest || bestNode == null) && search_radius < gridsize; search_radius++) {
	    newtest = false;
	    // For ring radius r, the four blocks visit rows gridy-r and gridy+r and columns gridx-r
	    // and gridx+r. For example, r = 1 around (5,5) covers the eight cells from (4,4) to (6,6).
	    // Corner cells are checked twice, which cannot change the result, and out-of-grid cells
	    // are skipped.
	    for (int i=-search_radius; i <= search_radius; i++) {
		int cx = gridx+i, cy = gridy-search_radius;
		if (cx >= 0 && cx < gridsize && cy >= 0 && cy < gridsize) {
		    t = bestingrid (x, y, locals[cx][cy]);
		    if (t.car() != null && (Double.isNaN (bestDist) || bestDist > ((Double) t.cdr()).doubleValue())) {
			bestDist = ((Double) t.cdr()).doubleValue();
			bestNode = t.car();
			newtest = true;
		    }
		}

		cx = gridx+i; cy = gridy+search_radius;
		if (cx >= 0 && cx < gridsize && cy >= 0 && cy < gridsize) {
		    t = bestingrid (x, y, locals[cx][cy]);
		    if (t.car() != null && (Double.isNaN (bestDist) || bestDist > ((Double) t.cdr()).doubleValue())) {
			bestDist = ((Double) t.cdr()).doubleValue();
			bestNode = t.car();
			newtest = true;
		    }
		}

		cy = gridy+i; cx = gridx-search_radius;
		if (cx >= 0 && cx < gridsize && cy >= 0 && cy < gridsize) {
		    t = bestingrid (x, y, locals[cx][cy]);
		    if (t.car() != null && (Double.isNaN (bestDist) || bestDist > ((Double) t.cdr()).doubleValue())) {
			bestDist = ((Double) t.cdr()).doubleValue();
			bestNode = t.car();
			newtest = true;
		    }
		}

		cy = gridy+i; cx = gridx+search_radius;
		if (cx >= 0 && cx < gridsize && cy >= 0 && cy < gridsize) {
		    t = bestingrid (x, y, locals[cx][cy]);
		    if (t.car() != null && (Double.isNaN (bestDist) || bestDist > ((Double) t.cdr()).doubleValue())) {
			bestDist = ((Double) t.cdr()).doubleValue();
			bestNode = t.car();
			newtest = true;
		    }
		}
	    }
	}

	// Returns the stored object, not its NetNode, and returns null only when no cell held a node.
	if (bestNode != null)
	    return ((NetNode) bestNode).p;
	else
	    return null;
    }
    
    public synchronized Enumeration getNeighbors (Object p) {
	NetNode n = (NetNode) nodes.get (p);
	// An unknown object gets an empty enumeration instead of null.
	if (n == null)
	    return (new Vector()).elements();
	return n.neighbors.elements();
    }

    public synchronized Point2D getLocation (Object p) {
	NetNode n = (NetNode) nodes.get (p);
	// p must have been added first; otherwise n is null and this line throws NullPointerException.
	return new Point2D.Double (n.x, n.y);
    }

    public synchronized Enumeration getNodes() {
	return nodes.keys();
    }

    public EmbeddedNetwork (double r) {
	// Example: r = 0.3 gives gridsize = ceil(3.33) = 4 cells per side, covering 0 to 1.2.
	gridsize = (int) Math.ceil (1/r);

	net_radius = r;
	nodes = new Hashtable (1000, 0.25f);
	locals = new Hashtable[gridsize][];
	for (int i=0; i<gridsize; i++) {
	    locals[i] = new Hashtable[gridsize];
	    for (int j=0; j<gridsize; j++)
		locals[i][j] = new Hashtable ();
	}
    }
}
