/*
 * Sits between processors and a SimViewer: it observes every processor and the simulator, and
 * serves as the viewer's color model. When a processor notifies, updateDisplay asks the installed
 * color model for each link color and for the node image. It stores changed values in cache and
 * repaints only those links and the node, and lookups fall back to dark gray links and a default
 * NodeImage. When the simulator notifies with an (old, new) processor pair, the old node leaves
 * the view and the new one is added with its links.
 */
package simulator;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import utils.Pair;

/**
 * <pre>
 * Abstract:
 * ProcessorDisplayManager watches every Processor in the network
 * for changes, and acts as the SimViewer's NodeColorModel. It
 * caches the link colors and node images from its own color model
 * and repaints only what has changed.
 * </pre>
 */


public class ProcessorDisplayManager implements Observer, NodeColorModel {
    static Color defaultLink = Color.darkGray;
    static NodeImage defaultNode = new NodeImage();

    SimViewer view;
    Simulator sim;
    NodeColorModel colormodel;
    /**
     * Link colors are keyed by Pair(processor, neighbor), and node images are keyed by the
     * processor itself.
     */
    Hashtable cache;

    private final void addProcToViewer (Processor p) {
	EmbeddedNetwork net = sim.getNet();
	p.addObserver (this);
	view.addNode (p, net.getLocation (p));
	Enumeration e2 = net.getNeighbors (p);
	while (e2.hasMoreElements()) {
	    Processor nbr = (Processor) e2.nextElement();
	    view.addLink (p, nbr);
	}
    }

    public void setColorModel (NodeColorModel cm) {
	colormodel = cm;
    }

    // if it's the processor updateDisplay(p)
    // if it's the simulator, update the view's data structures
    public void update (Observable o, Object arg) {
	if (o instanceof Processor) {
	    Processor p = (Processor) o;
	    updateDisplay (p);
	} else if (o instanceof Simulator) {
	    if (arg instanceof Pair) {
		Processor oldp = (Processor) ((Pair) arg).car();
		Processor newp = (Processor) ((Pair) arg).cdr();
		view.removeNode (oldp);
		addProcToViewer (newp);
		view.repaint ();
	    }
	} else {
	    System.out.println ("What the hell am I observing?");
	}
    }

    synchronized void updateDisplay(Processor p) {
	EmbeddedNetwork net = sim.getNet();
	Enumeration e = net.getNeighbors (p);
	while (e.hasMoreElements()) {
	    Processor nbr = (Processor) e.nextElement();
	    Color c = defaultLink;
	    if (colormodel != null) {
		c = colormodel.getLinkColor (p, nbr);
	    }
	    // Comparing against the cached color skips repaints when nothing changed. With no color
	    // model, every link stays at defaultLink and is never repainted.
	    if (! c.equals (getLinkColor (p, nbr))) {
		cache.put (new Pair(p, nbr), c);
		view.paintLink (p, nbr);
	    }
	}
	NodeImage ni = defaultNode;
	if (colormodel != null) {
	    ni = colormodel.getNodeImage (p);
	}
	// Images with rays never compare equal, so a node drawn with rays is re-cached and repainted
	// on every update.
	if (! ni.equals (getNodeImage (p))) {
	    cache.put (p, ni);
	    view.paintNode (p);
	}
    }

    public Color getLinkColor (Object a, Object b) {
	Color c = (Color) cache.get (new Pair(a, b));
	if (c != null) return c;
	return defaultLink;
    }

    public NodeImage getNodeImage (Object o) {
	NodeImage ni = (NodeImage) cache.get (o);
	if (ni != null) return ni;
	return defaultNode;
    }

    private final void initFields() {
	cache = new Hashtable();
    }

    public ProcessorDisplayManager (SimViewer view, Simulator sim) {
	initFields();
	this.view = view;
	this.sim = sim;
	sim.addObserver (this);

	EmbeddedNetwork net = sim.getNet();
	Enumeration e = net.getNodes();
	while (e.hasMoreElements()) {
	    Processor p = (Processor) e.nextElement();
	    addProcToViewer (p);
	}

	view.setColorModel (this);
    }
        
}
