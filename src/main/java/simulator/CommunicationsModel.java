package simulator;

import java.util.Collection;

import utils.Symbol;

/**
 * <pre>
 * Abstract:
 * CommunicationsModel describes the way the simulator
 * processes messages between nodes. On broadcast, the
 * simulator passes the message to the model, which returns
 * the events to deliver. On arrival, the model produces the
 * data item handed to the receiving node.
 * Different CommunicationsModels can provide different
 * dropping and timing semantics.
 *
 * PUBLIC METHODS:
 *   Name                Arguments       Returns        Description
 * setNetwork():        EmbeddedNetwork void            network whose topology the model uses
 * broadcast():         SimulatorEvent  Collection      for a broadcast event, generate the SimulatorEvents
 *                                      of events       delivered to the nodes that get the message
 * receive():           SimulatorEvent  Object          generate the data item delivered for an event
 * carrierSense():      time, x, y      boolean         whether the channel is busy at that time and place
 * </pre>
 */


public abstract interface CommunicationsModel {
    /**
     * Interface fields are implicitly public static final, so every model shares this one Symbol.
     */
    Symbol CONFLICT = Symbol.GetSymbol ("conflict");

    void setNetwork (EmbeddedNetwork net);

    /**
     * An empty collection means no node receives the message.
     */
    Collection broadcast (SimulatorEvent e);

    Object receive (SimulatorEvent e);

    /**
     * True when the channel counts as busy at that time and position.
     */
    public boolean carrierSense (double time, double x, double y);
}
