package modules.node;

/**
 * dummy class for holding node data
 */

class VersionedData implements Comparable{
    Object data;
    int version;
    double quality;

    /**
     * initialize nodedata object
     */
    private final void init(Object d, int v, double q) {
	data = d;
	version = v;
	quality = q;
    }

    /**
     * Set the data, no other fields
     */
    public void set(Object d) {
	// Version and quality stay as they were, so merge still ranks this object by its old version.
	data = d;
    }
    
    /**
     * Reset all fields
     */
    public void reset() {
	init(null,0,0.0);
    }
	
    /**
     * Return the data in node
     *
     * @return an Object reference, which points to the data in node
     */
    public Object get() {
	return data;
    }

    /**
     * Merge with another VersionedData
     */
    public void merge(VersionedData vd) {
	// The other copy wins only with a strictly higher version, or an equal version and strictly
	// higher quality. For example, (v2, q0.5) beats (v1, q9), and an exact tie keeps the local
	// data.
	if (vd.version > version || 
	    vd.version == version && vd.quality > quality) {
	    data = vd.data;
	    version = vd.version;
	    quality = vd.quality;
	}
    }

    /**
     * Increment the version number by one
     */
    public void incrementVersion() {
	version++;
    }

    /**
     * Set the version number
     */
    public void setVersion (int v) {
	version = v;
    }

    /**
     * Get the version number
     */
    public int getVersion() {
	return version;
    }

    /**
     * Set the data quality
     */
    public void setQuality(double q) {
	quality = q;
    }

    /**
     * Get the data quality
     */
    public double getQuality () {
	return quality;
    }

    /**
     * Check equality
     */
    public boolean equals(Object o) {
	if (o != null && o instanceof VersionedData) {
	    VersionedData d = (VersionedData) o;
	    boolean deq = false;
	    // Data is compared with equals and both nulls count as equal. compareTo ignores data, so a
	    // result of 0 does not mean equals is true.
	    if ((data != null && data.equals(d.data)) ||
		(d.data == null && data == null)) {
		deq = true;
	    }
	    return (deq && version == d.version
		    && quality == d.quality);
	}
	return false;
    }

    /**
     * For ordering
     *
     * <p>
     * Orders by version first, then by quality; the data itself is
     * not compared.
     */
    public int compareTo(Object o) {
	if (o != null && o instanceof VersionedData) {
	    VersionedData d = (VersionedData) o;
	    if (version < d.version)
		return -1;
	    if (version > d.version)
		return 1;
	    if (quality < d.quality)
		return -1;
	    if (quality > d.quality)
		return 1;
	    return 0;
	}
	// A null or non-VersionedData argument throws ClassCastException.
	throw new ClassCastException();
    }

    public String toString() {
	return new StringBuffer("(")
	    .append(data)
	    .append(", ")
	    .append(version)
	    .append(", ")
	    .append(quality)
	    .append(')')
	    .toString();
    }

    public Object clone() {
	// The copy holds the same data reference; only version and quality are separate values.
	return new VersionedData(data, version, quality);
    }

    /**
     * Constructs a new VersionedData object
     * Default fields are data = null, version = 0, 
     * quality = 0.0
     */
    public VersionedData() {
	init(null, 0, 0.0);
    }

    /**
     * Constructs a new VersionedData object
     * with the given data
     * Default fields are version = 0, quality = 0.0
     *
     * @param d The data to associate with the tree
     */
    public VersionedData(Object d) {
	init(d, 0, 0.0);
    }

    /**
     * Constructs a new VersionedData object
     * with the given version and quality
     * Default fields are data = null
     *
     * @param v the version number
     * @param q the data quality number
     */
    public VersionedData(int v, double q) {
	init(null, v, q);
    }
    
    /**
     * Constructs a new VersionedData object
     * with all fields given
     *
     * @param d The data to associate with node
     * @param v The version number to associate with node
     * @param q The data quality to associate with tree
     */
    public VersionedData(Object d, int v, double q) {
	init(d,v,q);
    }
}
