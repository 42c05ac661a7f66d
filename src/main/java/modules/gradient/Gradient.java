/*
 * Per-node copy of one distributed gradient: an id, a type, a payload, a propagation test and a
 * hop count from the source, plus a decay state machine. Each decay moves it from live to dead to
 * finaldead to deleted unless resetLife restarts it. integrate merges a neighbor's copy, keeping
 * the shortest live path, and allowResets then restarts the life only when integrate adopted that
 * path. clone and copyFromNeighbor make the copies exchanged with neighbors.
 */
package modules.gradient;

import utils.Symbol;

public class Gradient {
    /**
     * With base 3, a gradient renewed to age 0 turns dead on the 4th decay, finaldead 7 decays
     * later, and delete 4 decays after that.
     */
    static public int kDecayBase = 3;
    public Object gid;
    public Symbol type;
    public Object data;
    public PropagationTest limit;

    int hopcount;
    boolean dead;
    boolean finaldead;
    boolean delete;
    int age;
    boolean edge;
    int edgeage;
    /**
     * Set only by integrate and read by allowResets, so allowResets must follow integrate for the
     * same neighbor.
     */
    boolean flagreset;

    public String toString () {
        return new StringBuffer ()
            .append ('(')
            .append (gid)
            .append (", ")
            .append (type)
            .append (", ")
            .append (hopcount)
            .append (", ")
            .append (dead)
            .append (", ")
            .append (finaldead)
            .append (", ")
            .append (age)
            .append (", ")
            .append (data)
            .append (')')
            .toString ();
    }

    public int getHopcount () {
        return hopcount;
    }

    public boolean isFinalDead () {
        return finaldead;
    }

    public boolean isDead () {
        return dead;
    }

    public int getAge () {
        return age;
    }

    public boolean isEdge () {
        return edge;
    }

    public Object clone () {
        Gradient copy = new Gradient (gid, type, data, limit, hopcount);
        // Life state is copied, but the copy starts with edge true, edgeage 0 and flagreset false.
        copy.dead = dead;
        copy.finaldead = finaldead;
        copy.delete = delete;
        copy.age = age;
        return copy;
    }

    static public Gradient copyFromNeighbor (Gradient nbr) {
        Gradient g = (Gradient)nbr.clone ();
        g.hopcount = nbr.hopcount + 1;
        g.resetLife ();
        return g;
    }

    void resetLife () {
        dead = false;
        finaldead = false;
        delete = false;
        age = 0;
    }

    void integrate (Gradient nbr) {
        flagreset = false;
        // Example: local hopcount 5 against a live neighbor at 2, so this copy takes hopcount 3
        // and the neighbor's data.
        if (! nbr.dead && hopcount > nbr.hopcount) {
            hopcount = nbr.hopcount + 1;
            data = nbr.data;
            flagreset = true;
        }

        // Suppresses edges
        else if (! nbr.dead && hopcount < nbr.hopcount) {
            // edge becomes true again after 4 decays without such a neighbor.
            edge = false;
            edgeage = 0;
        }

        // Keeps a dead gradient from finalizing while a farther neighbor
        // still reports it dead but not final.
        else if (nbr.dead && dead && ! nbr.finaldead && hopcount < nbr.hopcount) {
            finaldead = false;
            age = 0;
        }
    }

    void allowResets () {
        if (flagreset)
            resetLife ();
    }

    void decay () {
        age++;
        edgeage++;

        // age and edgeage still grow after delete, but no state changes; AGSet drops the entry in
        // the same pass.
        if (delete)
            return;

        if (finaldead) {
            if (age > kDecayBase)
                delete = true;
        } else if (dead) {
            if (age > kDecayBase*2) {
                finaldead = true;
                age = 0;
            }
        } else if (age > kDecayBase) {
            dead = true;
            age = 0;
        }

        if (edgeage > kDecayBase)
            edge = true;
    }

    private final void initFields () {
        hopcount = 0;
        dead = false;
        finaldead = false;
        delete = false;
        age = 0;
        edge = true;
        edgeage = 0;
    }

    public Gradient (Object gid, Symbol type, Object data) {
        initFields ();
        this.gid = gid;
        this.type = type;
        this.data = data;
    }

    public Gradient (Object gid, Symbol type, Object data, PropagationTest limit) {
        initFields ();
        this.gid = gid;
        this.type = type;
        this.data = data;
        this.limit = limit;
    }

    public Gradient (Object gid, Symbol type, Object data, PropagationTest limit, int hop) {
        initFields ();
        this.gid = gid;
        this.type = type;
        this.data = data;
        this.limit = limit;
        hopcount = hop;
    }
}
