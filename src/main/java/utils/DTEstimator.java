package utils;

/** A DTEstimator is a lagged discrete-time signal estimator.
  */
public interface DTEstimator
{

    /**
     * Feeds one sample per discrete time step.
     */
    public void update(double v);

    /**
     * Returns the current lagged estimate without changing it.
     */
    public double value();

    Object clone();
}
