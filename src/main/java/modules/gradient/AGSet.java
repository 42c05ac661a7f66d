/*
 * Per-processor store of gradients keyed by gid, with a second index from gradient type to the
 * gids of that type; add, remove, replace and decay update both. toMessage packs the whole store
 * for a broadcast, and integrate merges a neighbor's broadcast, gated by each gradient's
 * propagation test. pp must be set before either runs.
 */
package modules.gradient;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import simulator.PortedProcessor;

import utils.Pair;
import utils.Symbol;

class AGSet {
    PortedProcessor pp;
    Hashtable table;
    Hashtable typesets;

    public boolean isEmpty () {
        return table.isEmpty ();
    }

    /**
     * table.put in add overwrites the old entry for the same gid, so only the type index needs
     * explicit removal.
     */
    public void replace (Gradient oldg, Gradient newg) {
        typeRemove (oldg);
        add (newg);
    }

    public void add (Gradient g) {
        table.put (g.gid, g);
        typeTable (g.type).add (g.gid);
    }

    public void remove (Gradient g) {
        table.remove (g.gid);
        typeRemove (g);
    }

    public Gradient get (Object gid) {
        return (Gradient)table.get (gid);
    }

    /**
     * Returns the live index set rather than a copy, or a fresh empty set for an unknown type.
     */
    public Set getType (Symbol type) {
        HashSet set = (HashSet)typesets.get (type);
        if (set == null)
            return new HashSet ();
        return set;
    }

    private final HashSet typeTable (Object type) {
        HashSet set = (HashSet)typesets.get (type);
        if (set == null) {
            set = new HashSet ();
            typesets.put (type, set);
        }
        return set;
    }

    private final void typeRemove (Gradient g) {
        HashSet set = (HashSet)typesets.get (g.type);
        if (set != null) {
            set.remove (g.gid);
            if (set.isEmpty ())
                typesets.remove (g.type);
        }
    }

    public Object toMessage () {
        Vector list = new Vector ();
        Iterator it = table.values ().iterator ();
        while (it.hasNext ())
            list.add (((Gradient)it.next ()).clone ());
        // The message is a Pair of this processor's uid as a Double and a Vector of clones, the
        // shape integrate unpacks.
        return new Pair(new Double (pp.getUID ()), list);
    }

    public void integrate (Object message) {
        Double nbrID = (Double)((Pair)message).car ();
        Iterator it = ((Vector)((Pair)message).cdr ()).iterator ();

        while (it.hasNext ()) {
            Gradient nbr = (Gradient)it.next ();
            Gradient g = get (nbr.gid);
            // An unknown gid is accepted only from a live neighbor copy; the copy gets one more
            // hop before the propagation test sees it, so a neighbor at hop 2 is tested as hop 3.
            if (g == null) {
                if (!nbr.isDead ()) {
                    g = Gradient.copyFromNeighbor (nbr);
                    boolean prop = false;
                    if (g.limit instanceof PropagationTestExt)
                        prop = ((PropagationTestExt)g.limit).propagate (g, pp, nbrID);
                    else
                        prop = g.limit.propagate (g, pp);

                    if (prop)
                        add (g);
                }
            }
            else {
                // For a known gid the test runs on the local copy before merging, and life resets
                // happen only if integrate adopted the neighbor's path.
                boolean prop = false;
                if (g.limit instanceof PropagationTestExt)
                    prop = ((PropagationTestExt)g.limit).propagate (g, pp, nbrID);
                else
                    prop = g.limit.propagate (g, pp);

                if (prop) {
                    g.integrate (nbr);
                    g.allowResets ();
                }
            }

        }
    }

    public void decay () {
        Iterator it = table.values ().iterator ();
        while (it.hasNext ()) { 
            Gradient g = (Gradient)it.next ();
            g.decay ();
            if (g.delete) {
                it.remove ();
                typeRemove (g);
            }
        }
    }

    private final void initFields () {
        table = new Hashtable ();
        typesets = new Hashtable ();
    }

    AGSet () {
        initFields ();
    }
}
