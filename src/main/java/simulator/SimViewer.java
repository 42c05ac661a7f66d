/*
 * Swing panel that draws the simulated network. Nodes are stored with locations in the unit square
 * and scaled to the panel size, links are kept as symmetric adjacency lists, and a NodeColorModel
 * supplies every color. A full repaint draws links first and then nodes over them. The public
 * paintLink and paintNode calls instead draw a single item at once through getGraphics, between
 * repaints. Nothing is drawn while no color model is set.
 */
package simulator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

public class SimViewer extends JPanel
{
	int flysize;
	Hashtable nodes;
	/**
	 * Maps each node to a Vector of its neighbors; addLink records both directions, so paintLinks
	 * draws each link twice.
	 */
	Hashtable links;
	boolean showLinks;
	NodeColorModel colormodel;
	
	public void setFlySize(int size) { flysize = size; }
	public int getFlySize() { return flysize; }
	
	public void setShowLinks(boolean show) { showLinks = show; }
	
	public void setColorModel(NodeColorModel cm) { colormodel = cm; }

	public void addLink(Object from, Object to) {
		Vector nbrs = (Vector)links.get(from);
		if (nbrs == null) {
			nbrs = new Vector();
			links.put(from, nbrs);
		}
		nbrs.add(to);
		nbrs = (Vector)links.get(to);
		if (nbrs == null) {
			nbrs = new Vector();
			links.put(to, nbrs);
		}
		nbrs.add(from);
	}
	
	public void addNode(Object node, Point2D loc) {
		nodes.put(node, loc);
		// Replaces any earlier neighbor list for the node; removeNode needs this entry to exist.
		links.put(node, new Vector());
	}
	
	public void removeNode(Object node) {
		nodes.remove(node);
		Vector v = (Vector)links.remove(node);
		Iterator i = v.iterator();
		while (i.hasNext()) {
			Vector nbrs = (Vector)links.get(i.next());
			if (nbrs != null)
				nbrs.remove(node);
		}
	}
	
	public void paintComponent(Graphics g) {
		setOpaque(true);
		setBackground(Color.black);
		super.paintComponent(g);
		if (colormodel != null) {
			if (showLinks) paintLinks(g);
			paintNodes(g);
		}
	}
            
	private final void paintLinks(Graphics g) {
		Iterator i = links.keySet().iterator();
		while (i.hasNext()) {
			Object n1 = i.next();
			Iterator j = ((Vector)links.get(n1)).iterator();
			while (j.hasNext()) {
				Object n2 = j.next();
				paintLink(n1, n2, g);
			}
		}
	}
	
	private final void paintNodes(Graphics g) {
		Iterator i = nodes.keySet().iterator();
		while (i.hasNext()) {
			Object n = i.next();
			paintNode(n, g);
		}
	}
	
	/**
	 * The node size is subtracted so that a node at coordinate 1 still fits on the panel.
	 */
	public int getCanvasWidth() { return super.getWidth() - flysize; }
	
	public int getCanvasHeight() { return super.getHeight() - flysize; }
	
	public void paintLink(Object from, Object to) {
		if (!showLinks) return;
		Graphics g = getGraphics();
		if (g != null && colormodel != null) {
			paintLink(from, to, g);
		}
		if (g != null) g.dispose();
	}
	
	public void paintNode(Object n) {
		Graphics g = getGraphics();
		if (g != null && colormodel != null) {
			paintNode(n, g);
		}
		if (g != null) g.dispose();
	}
	
	private final void paintLink(Object from, Object to, Graphics g) {
		int canvasHeight = getCanvasHeight();
		int canvasWidth = getCanvasWidth();
		Point2D loc1 = (Point2D)nodes.get(from);
		Point2D loc2 = (Point2D)nodes.get(to);
		if (loc1 == null || loc2 == null) return;
		// Links join node centers: with a width of 500 and flysize 4 the canvas width is 496, so x
		// = 0.5 gives 0.5*496 + 2 = 250.
		int x1 = (int)(loc1.getX() * canvasWidth + (double)flysize/2);
		int y1 = (int)(loc1.getY() * canvasHeight + (double)flysize/2);
		int x2 = (int)(loc2.getX() * canvasWidth + (double)flysize/2);
		int y2 = (int)(loc2.getY() * canvasHeight + (double)flysize/2);
		g.setColor(colormodel.getLinkColor(from, to));
		g.drawLine(x1, y1, x2, y2);
	}
	
	public void paintNode(Object n, Graphics g) {
		int canvasHeight = getCanvasHeight();
		int canvasWidth = getCanvasWidth();
		Point2D loc = (Point2D)nodes.get(n);
		// Here the location sets the square's top-left corner; the node must have been added,
		// since its location is read without a check.
		int x = (int)(loc.getX() * canvasWidth);
		int y = (int)(loc.getY() * canvasHeight);
		NodeImage ni = colormodel.getNodeImage(n);
		
		// Draw the outer square.
		g.setColor(ni.core);
		g.fillRect(x, y, flysize, flysize);
		g.setColor(ni.rim);
		g.drawRect(x, y, flysize, flysize);
		if (ni.ring != null) {
			g.setColor(ni.ring);
			// The ring sits one pixel outside the rim.
			g.drawRect(x-1, y-1, flysize+2, flysize+2);
		}
		
		// Draw the rays.
		if (ni.hasRays()) {
			int cx = x + flysize/2; //center
			int cy = y + flysize/2;
			Iterator i = ni.getRays();
			while (i.hasNext()) {
				NodeImageRay r = (NodeImageRay)i.next();
				// Compute the x,y ray offsets. Multiply in the desired ray length later.
				double xp = Math.cos(Math.PI*2 * r.phase);
				double yp = Math.sin(Math.PI*2 * r.phase);
				
				// Rays are twice the node size, so they reach past the square.
				double length = 2*flysize;
				
				g.setColor(r.color);
				
				g.drawLine(cx, cy, 
								cx + (int)(length * xp), 
								cy + (int)(length * yp));
			}
		}
	}
	
	private final void initFields() {
		showLinks = true;
		colormodel = null;
		flysize = 4;
	}

	public SimViewer()
	{
		initFields();
		nodes = new Hashtable();
		links = new Hashtable();
		setOpaque(true);
		setBackground(Color.black);
	}
}
