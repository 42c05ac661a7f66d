package simulator;

/**
 * <pre>
 * Abstract:
 * ProcessorFactory describes what information is required to make
 * a new processor: the simulator and the node's location.
 * </pre>
 */


public interface ProcessorFactory {
    /**
     * x and y are the new node's location. An implementation may return null on failure.
     */
    public abstract Processor MakeProcessor(Simulator s, double x, double y);
}
