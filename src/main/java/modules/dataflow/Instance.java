/*
 * Tracks one call of a dataflow node through three phases, advanced by update on each call. It
 * waits until the node is primed, then holds the pending map returned by execute, then counts time
 * after death. pending maps a gradient id to a kill gradient id, and an entry leaves the map once
 * its kill gradient appears in ActiveGradient.
 */
package modules.dataflow;

import java.util.Hashtable;
import java.util.Iterator;

import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;

class Instance {
    DFNode dfn;
    Object callID;
    boolean waiting;
    boolean dead;
    int deadtime;
    Hashtable pending;

    public void update (ActiveGradient ag) {
        if (dead)
            deadtime++;
        else if (waiting) {
            // Removal goes through the iterator so the map can shrink during the scan.
            Iterator it = pending.keySet().iterator ();
            while (it.hasNext ()) {
                Object gid = it.next ();
                Object killid = pending.get (gid);
                if (ag.get (killid) != null)
                    it.remove ();
                else {
                    // Keep the pending gradient alive until its kill gradient shows up.
                    Gradient g = ag.get (gid);
                    if (g != null)
                        ag.renewGradient (g);
                }
            }                
            if (pending != null && pending.isEmpty ())
                dead = true;
        }
        else if (dfn.isPrimed (callID, ag)) {
            pending = dfn.execute (callID, ag);
            waiting = true;
        }
    }

    public boolean done () {
        // deadtime counts updates after death, so done turns true on the 51st update after the one
        // that set dead.
        return deadtime > 50;
    }

    public String toString () {
        return new StringBuffer ()
            .append ('[')
            .append (dfn)
            .append (", ")
            .append (callID)
            .append (", ")
            .append (waiting)
            .append (", ")
            .append (pending)
            .append (']')
            .toString ();
    }

    private final void initFields () {
        waiting = false;
        dead = false;
        deadtime = 0;
        pending = null;
    }

    public Instance (DFNode n, Object cid) {
        initFields ();
        dfn = n;
        callID = cid;
    }
}
