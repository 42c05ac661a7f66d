package simulator;

import java.awt.Color;
import java.util.Observable;

import utils.Symbol;

/**
 * <pre>
 * Abstract:
 *   Processor is the abstract parent class for all simulated processors.
 * It wraps the Simulator's broadcast, timer and carrier sense services,
 * keeps an output color, and can be suspended and revived.
 * </pre>
 */


public abstract class Processor extends Observable {
    private Simulator sim;
    private Color outcolor;
    /**
     * A random double, not guaranteed unique.
     */
    private double uid;
    private boolean suspended;

    // Pushes the message to the Simulator for dispersal, based on that Simulator's broadcast calculation method
    protected void broadcast (Object msg) {
	sim.processor_broadcast (this, msg);
    }

    // just wraps the simulator timer method, which notifies the Processor when delay is over
    protected void timer (double delay, Object signal) {
	sim.processor_timer (this, delay, signal);
    }

    protected boolean carrierSense () {
	return sim.processor_carrierSense (this);
    }

    public abstract void init();

    public abstract void signalEvent (Symbol name, Object data);


    public double getUID() {
	return uid;
    }

    public Color getColor() {
	return outcolor;
    }

    protected void colorme(Color c) {
	// Only an actual change marks the processor changed. Observers still see it only after
	// notifyObservers.
	if (! outcolor.equals (c)) {
	    setChanged(); // so the GUI can maintain its node color hash
	}
	outcolor = c;
    }

    public boolean suspended () {
	return suspended;
    }

    public void suspend () {
	// suspend and revive always notify observers, even when the state does not change.
	suspended = true;
	setChanged();
	notifyObservers();
    }

    public void revive () {
	suspended = false;
	setChanged();
	notifyObservers();
    }

    private final void initFields() {
	outcolor = Color.darkGray;
	suspended = false;
    }

    public Processor (Simulator sim) {
	initFields();
	this.sim = sim;
	uid = Math.random();
    }
}
