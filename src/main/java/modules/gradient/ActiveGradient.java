package modules.gradient;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

/*
 * PortedProcessor module.  Provides local and global access to distributed
 * gradients.  A gradient is defined by a gid (gradient id) and a payload.  The
 * gid is assumed to be a unique identifier, and the payload to be attached to
 * the id.
 * 
 * Nodes that wish to declare a source for a gradient can do so with the
 * sendGradient method.  Nodes wishing to lookup the resulting gradient can
 * do so using the get method.
 *
 */
public class ActiveGradient implements ProcessorModule {
    static final Symbol port = Symbol.GetSymbol ("activeGradient");
    PortedProcessor pp;
    /**
     * Set by each kTransmit event and cleared by each broadcast, so at most one message goes out
     * per transmit permission; it stays set while the store is empty.
     */
    boolean xmitok;
    AGSet gradients;

    /**
     * Returns the symbolic name for the ProcessorModule.
     */
    public Symbol getName () {
        return Symbol.GetSymbol ("ActiveGradient");
    }

    /**
     * Stores the pointer to the PortedProcessor.
     */
    public void link (PortedProcessor p) {
        // AGSet needs pp for its message UID and for propagation tests, so it gets the same
        // reference.
        gradients.pp = pp = p;
        pp.addClockListener (this);
        pp.openNetworkPort (this, port);
    }

    public void init () {};

    public boolean signalEvent (Symbol name, Object data) {
        boolean changed = false;

        if (name == PortedProcessor.kTransmit) {
            xmitok = true;
        }
        else if (name == PortedProcessor.kClock) {
            // Clock data is the tick count; decay and broadcast run only on even ticks, so aging
            // runs at half the clock rate.
            int c = ((Integer)data).intValue();

            // Decay and broadcast every other tick.
            if (c % 2 == 0) {
                gradients.decay ();

                if (xmitok && ! gradients.isEmpty ())
                    {
                        xmitok = false;
                        pp.sendMessage (port, gradients.toMessage ());
                    }
            }
        }
        else if (name == port) {
            // Neighbor messages are merged as soon as they arrive, between decays.
            gradients.integrate (data);
        }

        return changed;
    }

    /**
     * Sends a gradient with unlimited propagation.
     *
     * @param gid    gradient id
     * @param type   gradient type
     * @param data   payload
     */
    public void sendGradient (Object gid, Symbol type, Object data) {
        sendGradient (gid, type, data, new UnlimitedPropagation ());
    }

    /**
     * @param gid     gradient id
     * @param type    gradient type
     * @param data    payload
     * @param limit   propagation test
     */
    public void sendGradient (Object gid, Symbol type, Object data, PropagationTest limit) {
        sendGradient (new Gradient (gid, type, data, limit));
    }

    /**
     * @param newg    gradient to store and renew locally
     */
    public void sendGradient (Gradient newg) {
        // Storing then renewing makes this node a source: hop count 0 and a fresh life.
        Gradient g = gradients.get (newg.gid);
        if (g != null)
            gradients.replace (g, newg);
        else
            gradients.add (newg);
        renewGradient (newg);
    }

    /**
     * Renews an existing gradient.
     *
     * @param g gradient to update
     */
    public void renewGradient (Gradient g) {
        // Hop count 0 marks this node as a source for the gradient.
        renewGradient (g, 0);
    }

    /**
     * Renews an existing gradient with the given hop count.
     *
     * @param g      gradient to update
     * @param hops   hop count to set
     */
    public void renewGradient (Gradient g, int hops) {
        // Does nothing when no gradient with this gid is stored; the stored object is updated, not
        // g.
        Gradient existing = gradients.get (g.gid);
        if (existing != null) {
            existing.hopcount = hops;
            existing.resetLife ();
        }
    }

    /**
     * Null when no gradient with this gid is stored.
     */
    public Gradient get (Object gid) {
        return gradients.get (gid);
    }


    public Set getType (Symbol type) {
        return gradients.getType (type);
    }

    /**
     * Returns the ids of the given type whose gradients are not dead.
     */
    public Set getTypeLive (Symbol type) {
        Set live = new HashSet ();
        Iterator it = getType (type).iterator ();
        while (it.hasNext ()) {
            Object id = it.next ();
            if (! get (id).isDead ())
                live.add (id);
        }
        return live;
    }


    public String toString () {
        return new StringBuffer ()
            .append ("ActiveGradient: ")
            .append (gradients.toMessage ().toString ())
            .toString ();
    }

    private final void initFields () {
        xmitok = true;
        gradients = new AGSet ();
    }

    public ActiveGradient () {
        initFields ();
    }
}
