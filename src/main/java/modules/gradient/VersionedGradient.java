/*
 * Gradient that also carries a version and a quality, and ranks neighbor copies by version first,
 * then quality, then hop count. When integrate adopts a neighbor it takes that neighbor's hopcount
 * plus one, data, version, quality and propagation test, and sets flagreset so allowResets renews
 * its life. clone keeps version and quality, so copies sent to neighbors compete on the same
 * terms.
 */
package modules.gradient;

import utils.Symbol;

public class VersionedGradient extends Gradient {
    double quality;
    int version;

    public String toString () {
        return new StringBuffer ()
            .append ('(')
            .append (super.toString ())
            .append (", ")
            .append (quality)
            .append (", ")
            .append (version)
            .append (')')
            .toString ();
    }

    public double getQuality () {
        return quality;
    }

    public void setQuality (double q) {
        quality = q;
    }

    public int getVersion () {
        return version;
    }

    public void setVersion (int v) {
        version = v;
    }

    public void incrementVersion () {
        version += 1;
    }

    public Object clone () {
        VersionedGradient copy = new VersionedGradient (gid, type, data, limit, hopcount, quality, version);
        copy.dead = dead;
        copy.finaldead = finaldead;
        copy.delete = delete;
        copy.age = age;
        return copy;
    }

    void integrate (Gradient n) {
        flagreset = false;

        // A plain Gradient neighbor is ignored, and flagreset stays false so allowResets does
        // nothing.
        if (! (n instanceof VersionedGradient))
            return;

        VersionedGradient nbr = (VersionedGradient)n;

        // Adopt a live neighbor with a newer version, or the same version
        // with better quality, or equal quality and a shorter path.
        if (! nbr.dead) {
            // Example: version 2, quality 0.5 at hop 4 against a neighbor's version 2, quality 0.5
            // at hop 1 gives hop 2; a neighbor at version 1 loses whatever its quality.
            if ( (version < nbr.version)
                 ||
                 (version == nbr.version
                  &&
                  (quality < nbr.quality
                   ||
                   quality == nbr.quality && hopcount > nbr.hopcount))
                 ) {
                    hopcount = nbr.hopcount + 1;
                    data = nbr.data;
                    version = nbr.version;
                    quality = nbr.quality;
                    // Taking the neighbor's test means later propagation checks for this gid use
                    // the winning copy's limit.
                    limit = nbr.limit;
                    flagreset = true;
                 }
        }
        
        // Keep a dead gradient from finalizing while a farther neighbor
        // with the same version and quality is not final yet
        else if (nbr.dead && dead && ! nbr.finaldead)
            if (version == nbr.version &&
                quality == nbr.quality) {
                if (hopcount < nbr.hopcount) {
                    finaldead = false;
                    age = 0;
                }
            }
    }

    private final void initFields () {
        quality = 0;
        version = 0;
    }

    /**
     * New gradients start at version 1; incrementVersion lets a source issue a copy that wins over
     * neighbors still holding the old version.
     */
    public VersionedGradient (Object gid, Symbol type, Object data, PropagationTest limit) {
        super (gid, type, data, limit);
        // initFields zeroes quality and version, so every constructor assigns them afterwards.
        initFields ();
        quality = 0;
        version = 1;
    }

    public VersionedGradient (Object gid, Symbol type, Object data, PropagationTest limit, double quality, int version) {
        super (gid, type, data, limit);
        initFields ();
        this.quality = quality;
        this.version = version;
    }

    public VersionedGradient (Object gid, Symbol type, Object data, PropagationTest limit, int hop, double quality, int version) {
        super (gid, type, data, limit, hop);
        initFields ();
        this.quality = quality;
        this.version = version;
    }

}
