package simulator;

import java.awt.Color;

/**
 * <pre>
 * Abstract:
 * NodeColorModel gives the GUI a data source for displaying the network.
 * </pre>
 */

public interface NodeColorModel {
    public abstract Color getLinkColor (Object a, Object b);

    public abstract NodeImage getNodeImage (Object o);
}
