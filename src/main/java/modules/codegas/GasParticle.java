package modules.codegas;

/** Gas particle for the CodeGas implementation
 *
 * Holds a location and the particle itself.
 */

class GasParticle {
    
    double location;
    Object particle;
    
    /**
     * Shallow copy: the clone shares the same payload object and starts at the same location.
     */
    public Object clone() {
        return new GasParticle(location,particle);
    }

  public String toString() {
    return new StringBuffer("(")
			.append(location)
			.append(", ")
			.append(particle)
			.append(')').toString();
  }
    
    public GasParticle(double l,Object p) {
        location = l;
        particle = p;
    }
}
