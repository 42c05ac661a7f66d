/*
 * Tracks, per processor, whether it belongs to a region set by text commands on the UI port, and
 * on each clock tick spreads a quantity among in-region neighbors by sending shares over the "Rv"
 * port. The static fields are shared by every instance: the member count, the probe and sink UIDs,
 * the two filters and the estimate. Each in-region processor adds influx every tick, and the sink
 * drains a smoothed share of its own per-tick change, which becomes the estimate the probe prints
 * beside the real count. link must run before any event, since it sets pp, cm and ns.
 */
package belrorio;

import java.awt.Color;
import java.util.Iterator;
import java.util.StringTokenizer;

import modules.color.ColorModule;
import modules.neighborset.NeighborSet;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.DTEstimator;
import utils.ExponentialBackoffFilter;
import utils.Pair;
import utils.Symbol;

public class RegionAlpha
    implements ProcessorModule
{
    static final Symbol uiPort = Symbol.GetSymbol("UI");
    static final Symbol type = Symbol.GetSymbol("Rv");

    PortedProcessor pp;
    ColorModule cm;
    NeighborSet ns;

    boolean inregion;
    double value;
    double oldvalue;

    /**
     * Changes only when a processor actually enters or leaves, so a repeated "region" command does
     * not count twice.
     */
    static int count = 0;
    /**
     * NaN means none: a NaN compares unequal to every UID, so no processor matches.
     */
    static double probeID = Double.NaN;
    static double sinkID = Double.NaN;
    static double estimate = 0.0;

    static double influx = 1.0;
    /**
     * Fraction of each neighbor difference moved per tick, split evenly over the neighbors that
     * publish a value.
     */
    static double k_d = 0.95;
    
    static DTEstimator flux = new ExponentialBackoffFilter(0, 0.5); 
    /**
     * Only updated here and shown by toString; the estimate comes from flux.
     */
    static DTEstimator netflux = new ExponentialBackoffFilter(0, 0.10); 

    public Symbol getName ()
    { return Symbol.GetSymbol("RMTestProc"); }

    public void link (PortedProcessor p)
    {
	pp = p;
	pp.addClockListener(this);
	pp.openNetworkPort(this, uiPort);
	pp.openNetworkPort(this, type);
	cm = (ColorModule) p.getModule("Color");
	ns = (NeighborSet) p.getModule("NeighborSet");
    }

    public void init ()
    { }

    public boolean signalEvent (Symbol name, Object data)
    {
	boolean dirty = false;
	if (name == uiPort)
    {
	    StringTokenizer tok = new StringTokenizer(data.toString());
	    if (tok.hasMoreTokens())
	    {
		String cmd = tok.nextToken();

		if (cmd.equals("region"))
        {
            // "region none" leaves; "region" alone or with any other word joins.
            if (tok.hasMoreTokens() && tok.nextToken().equals("none"))
            {
                if (inregion)
                    count--;
                inregion = false;
            }
            else
            {
                if (!inregion)
                    count++;
                inregion = true;

                // The first processor to join becomes sink only while no sink has been chosen.
                if(Double.isNaN(sinkID))
                    sinkID=pp.getUID();
            }
        }
        else if (cmd.equals("probe"))
        {
            if (tok.hasMoreTokens() && tok.nextToken().equals("off"))
            {
                probeID = Double.NaN;
            }
            else
            {
                probeID = pp.getUID();
            }
        }
        else if(cmd.equals("sink"))
        {
            if(inregion)
            {
                sinkID=pp.getUID();
            }
        }
	    }
    }
    else if (name == type)
    {
	    Pair p = (Pair) data;
	    // The car is the target UID and the cdr is the amount, so messages meant for other
	    // processors are ignored.
	    if (((Double)p.car()).doubleValue()==pp.getUID())
        {
	        value += ((Double) p.cdr()).doubleValue();
	    }
    }
    else if (name == PortedProcessor.kClock)
    {
	    int now = ((Integer) data).intValue();

        if(pp.getUID()==probeID)
        {
            System.out.println( " Estimate: "+estimate+
                    " Actual: "+count );
        }

        if (inregion)
        {
            value += influx;

            // pass out 
            int nn = 0;
            // The neighbor count nn has to be known before any delta is computed, because each
            // delta divides by it; with nn at 0 the next loop sends nothing.
            for (Iterator i = ns.getNeighbors(); i.hasNext(); )
            {
                Double nbrdata = (Double) ns.getData(type, i.next());
                if ( nbrdata != null)
                {
                    ++nn;
                }
            }

            double total_delta = 0;
            for (Iterator i = ns.getNeighbors(); i.hasNext(); )
            {
                Object id = i.next();
                Double nbrdata = (Double) ns.getData(type, id);

                if ( nbrdata != null)
                {
                    // Example: neighbor 10, own 4, k_d 0.95, nn 2 gives delta 2.85; this side
                    // gains 2.85 and the neighbor is sent -2.85, so the exchange conserves the
                    // total.
                    double delta = (nbrdata-value)*(k_d/nn);
                    total_delta += delta;
                    pp.sendMessage(type, new Pair(id, new Double(-delta)));
                }
            }

            // Applied after the loop so every delta is computed from the same value.
            value += total_delta;

            if(sinkID==pp.getUID())
            {
                // Example: flux at 0 and a change of 10 make flux 5, and 5 is drained.
                flux.update(value-oldvalue);

                value -= flux.value();

                netflux.update(value-oldvalue);
                estimate = flux.value();
            }

            ns.setData(type,new Double(value));
            // Holds the value after draining, so the next tick measures the change from it.
            oldvalue = value;
        }
        else
        {
            value = 0;
            // Clearing the published data stops neighbors from counting or exchanging with this
            // processor.
            ns.setData(type, null);
        }

        if (!inregion)
        {
            cm.setColor(Color.blue);
        }
        else if(sinkID==pp.getUID())
        {
            cm.setColor(Color.red);
        }
        else
        {
            cm.setColor(Color.green);
        }
	}

	return dirty;
    }

    public String toString ()
    {
	return "RegionAlpha: "+inregion+", "+value+", "+flux+", "+netflux+", "+count;
    }

    private void initFields ()
    {
	inregion = false;
	value = 0;
	oldvalue = 0;
    }

    public RegionAlpha ()
    { initFields(); }
}
