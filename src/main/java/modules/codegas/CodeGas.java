package modules.codegas;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import modules.neighborset.NeighborSet;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Symbol;

/** Code gas implementation
 *
 * CodeGases are essentially particle swarm algorithms embedded into an
 * amorphous computer.
 *
 */
public class CodeGas implements ProcessorModule {
    
    static final Symbol gasPort = Symbol.GetSymbol("codegas");
    
    /**
     * Shared by every CodeGas in the run. It counts particles added or spawned minus those that
     * died, and moving a particle does not change it.
     */
    public static int globalCount = 0;
    static boolean desynchronize = false;
    
    PortedProcessor pp;
    NeighborSet ns;
    
    double k_r; // rate of particle regeneration
    double k_d; // rate of particle death
    double temp; // period of diffusion
    
    Vector particles;           // a vector of GasParticle's
    Hashtable counts;           // a hash of particle -> integers
		Hashtable fixed;						// hash to prevent one from sending particles
    int lastT;
    
    public Symbol getName() {
        return Symbol.GetSymbol("CodeGas");
    }
    
    /** Link in the host
     */
    public void link(PortedProcessor p) {
        pp=p;
        pp.addClockListener(this);
        pp.openNetworkPort(this,gasPort);
        
        ns = (NeighborSet)p.getModule("NeighborSet");
    }
    
    public void init() {
    }
    
    public boolean signalEvent(Symbol name, Object data) {
        boolean dirty = false;
        if(name == PortedProcessor.kClock) {
            int t = ((Integer)data).intValue();
            // A step runs only once more than temp ticks have passed. With temp 10 and lastT 0,
            // the first step comes at tick 11.
            if(t-lastT > temp) {
                lastT = t;
                // Shifts the next step by up to half a period either way, so nodes stop stepping
                // in lockstep.
                if(desynchronize) 
                    lastT -= (int)((Math.random()-.5) * temp);
                
                // calculate the number of total tickets
                
                Iterator i = counts.values().iterator();
                // Sum of 1/c over the distinct kinds held here. Copies {a:1, b:4} give 1.25.
                double rtickets = 0.0;
                while(i.hasNext()){
                    double c = ((Integer)i.next()).doubleValue();
                    rtickets += 1 / c;
                }
                
                // deal with death and replication
                
                Vector newp = new Vector();
				// Working copy, so each fixed kind exempts only its first instance per step. The
				// fixed table itself is never changed here.
				Hashtable fixtmp = new Hashtable(fixed);
                for(i = particles.iterator(); i.hasNext();){
                    GasParticle p = (GasParticle)i.next();
                    
                    // should we have been killed?
                    
                    // Death odds grow with the number of other particles here, so a lone particle
                    // never dies. The size shrinks as earlier particles are removed.
                    boolean die = Math.random() < k_d * (particles.size()-1);
					// fixed don't die
					if(fixtmp.containsKey(p.particle)) {
						die = false;
						fixtmp.remove(p.particle);
					}
					// should we have spawned?
					
					double c = ((Integer)counts.get(p.particle)).doubleValue();
					// Rarer kinds get more tickets. With {a:1, b:4}, five particles and rtickets
					// 1.25, a gets 4 and b gets 0.25, so a spawns with odds 0.2. Every kind held
					// here must have an entry in counts.
					double tickets = (particles.size()/(rtickets * c*c));
					
					boolean spawn = Math.random() < k_r * tickets;
					
					// two booleans allow for death and life at once =>
					// usually no effect, but sometime noticable perturbation
					if(die && spawn) 
							continue;
					
					if(die) {
						i.remove();
						globalCount--;
						continue;
					}
					if(spawn){
						// Clones wait in newp so they are not rolled again this step, and they
						// keep the parent's location.
						newp.add(p.clone());
						globalCount++;
					}
				}
                particles.addAll(newp);
                
				// move remaining particles
				fixtmp = new Hashtable(fixed);
				// Works on a fresh copy of fixed again, so one instance of each fixed kind stays
				// home. With no neighbors every particle stays.
				if(ns.size() > 0 && particles.size() > 0) {
					Vector l = new Vector();
					for(i = particles.iterator(); i.hasNext();){
						GasParticle p = (GasParticle)i.next();
						if(fixtmp.containsKey(p.particle)){
							fixtmp.remove(p.particle);
							continue; // don't send fixed particles
						}

                        double d = ns.getRandomNeighbor(true);
						p.location = d;
						l.add(p);
						i.remove();
					}
					
					// One message carries all movers, even when none moved. Each receiver keeps
					// only the particles addressed to its own UID.
					pp.sendMessage(gasPort, l);
				}
                
                // rebuild hashtable
                counts.clear();
                // Counts are rebuilt from the particles still here, dropping kinds that died or
                // left.
                for(i = particles.iterator(); i.hasNext();){
                    GasParticle p = (GasParticle)i.next();
                    incrementCount(p.particle);
                }
            }
        }
        else if(name == gasPort) {
            Vector v = (Vector)data;
            for(Iterator i = v.iterator();i.hasNext();) {
                GasParticle p = (GasParticle)i.next();
                if(pp.getUID()==p.location) {
                    particles.add(p);
                    incrementCount(p.particle);
                }
            }
        }
        return dirty;
    }

    void incrementCount(Object p) {
        if(counts.containsKey(p)) {
            int c = ((Integer)counts.get(p)).intValue();
            counts.put(p,new Integer(c+1));
        }
        else 
            counts.put(p, new Integer(1));
    }
    
	/**
	*   fixParticle
	*		Prevents one particular instance of a particle class from diffusing.
	*  @arg  particle
	*/
	public void fixParticle(Object data) {
		// Keyed by the payload's equals, so one instance of each equal payload stays put.
		fixed.put(data, data);
	}
	
	public void unfixParticle(Object data) {
		fixed.remove(data);
	}
	
    /** Add a particle to this gas
     */
    public void addParticle(Object data) {
        particles.add(new GasParticle(pp.getUID(),data));
        incrementCount(data);
        globalCount++;
    }
    
    /** Self explanatory
     */
    public int countParticles() {
        return particles.size();
    }
    
    /** Returns the particles from the gas
     */
    public Vector getParticles() {
        Vector v = new Vector();
        for(Iterator i=particles.iterator();i.hasNext();) 
            v.add(((GasParticle)i.next()).particle);
        return v;
    }
    
    public String toString() {
        return new StringBuffer("CodeGas: ").append(globalCount).append(" Fixed:").append(fixed.toString()).append(" Particles:").append(particles.toString()).toString();
    }

    private final void initFields() {
        
        k_r = .05;
        k_d = .025;
        temp = 10;
        
        particles = new Vector();
        counts = new Hashtable();
		fixed = new Hashtable();
        lastT = 0;
    }
    
    public CodeGas() {
        initFields();
    }
    
}
