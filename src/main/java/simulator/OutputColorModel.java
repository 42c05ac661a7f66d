package simulator;

import java.awt.Color;

/**
 * <pre>
 * Abstract:
 * OutputColorModel is a simple NodeColorModel: links are dark gray,
 * suspended nodes are dark gray, and other nodes show their
 * Processor's output color.
 * </pre>
 */


public class OutputColorModel implements NodeColorModel {
    public Color getLinkColor (Object a, Object b) {
	return Color.darkGray;
    }

    /**
     * o must be a Processor. Each call builds a fresh image, so only the core differs from the
     * NodeImage defaults.
     */
    public NodeImage getNodeImage (Object o) {
	NodeImage ni = new NodeImage();
	Processor p = (Processor) o;

	if (p.suspended())
	    ni.core = Color.darkGray;
	else
	    ni.core = p.getColor();

	return ni;
    }
}
