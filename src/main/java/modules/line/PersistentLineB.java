package modules.line;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import modules.gradient.ActiveGradient;
import modules.gradient.DistancePropagation;
import modules.gradient.Gradient;
import modules.gradient.PropagationTest;
import modules.gradient.VersionedGradient;
import modules.neighborset.NeighborSet;
import modules.node.ProcessorLoadEstimator;
import modules.node.UnitEstimator;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Pair;
import utils.Symbol;

/** PersistentLine provides support for line-shaped maintained gradients.  It ensures that there is always a large-radius gradient that overlays the shortest path between two (changing) end-points, as long as both endpoints reside on the network.
Lines are represented as gradients, so alternative line maintenance methods only need to provide the "Line Gradient" function.
 */
public class PersistentLineB implements ProcessorModule{
    /**
     * These tags and the module name are the same as in PersistentLine.
     */
    public static Symbol searchType=Symbol.GetSymbol("line-S");
    public static Symbol fillType=Symbol.GetSymbol("line-F");

    public Symbol getName(){ return Symbol.GetSymbol("PersistentLine");}

    PortedProcessor pp;
    ActiveGradient ag;
    NeighborSet ns;
    public void link(PortedProcessor p){
	pp=p;
	ag=(ActiveGradient)p.getModule("ActiveGradient");
	ns=(NeighborSet)p.getModule("NeighborSet");
	pp.addClockListener(this);}

    public void init(){}

    /**
     * The reverse line's search gradient id, looked up directly in mirrorGradient.
     */
    Object invertID(Object gid,PLGData plgd){
	return new Pair(rootID(gid),plgd.dst);}
    Object rootID(Object gid){ return ((Pair)gid).car();}
    
    // handle clock events
    public boolean signalEvent(Symbol name,Object data){
	boolean changed=false;
	if(name==PortedProcessor.kClock){
	    // A copy, since mirrorGradient may add the reverse search gradient to the live set.
	    Iterator i=new HashSet(ag.getType(searchType)).iterator();
	    while(i.hasNext()){
		VersionedGradient g=(VersionedGradient)ag.get(i.next());
		if(g.isDead())
		    ns.setData(g.gid,null);
		else{
		    PLGData plgd=(PLGData)g.data;
		    LineData ld=new LineData((LineData)ns.getData(g.gid));
		    // The source re-sends the search with a limit derived from the line state.
		    if(plgd.src.member(pp)){ // src controls line placement
			sendSearch(g,ld);}
		    // The destination starts or renews the reverse line.
		    if(plgd.dst.member(pp))
			mirrorGradient(g.gid,plgd,ld);
		    boolean mem=ld.connected;
		    // Runs before the state is published, so neighbors see this tick's connectivity.
		    lineBackprop(g,ld); // communicate connectivity w/ predecessors
		   
		    ns.setData(g.gid,ld);
		   		    
		    if(ld.connected){
			sendFiller(g.gid,plgd,ld);}
		    }}
	    }
	return changed;}

    public boolean inLine(){
	Iterator i=ag.getType(searchType).iterator();
	while(i.hasNext()){
	    LineData ld=(LineData)ns.getData(i.next());
	    if((ld!=null)&&ld.connected)return true;}
	return false;}


    // lineBackprop(): communicate line connectivity
    // what do we consider to be a valid followup message
    void lineBackprop(Gradient g,LineData ld){
	PLGData plgd=(PLGData)g.data;
	ld.forwAge++;
	// get next confirmed sender if I see one and he's newer
	// reset forw age each time
	Iterator i=ns.getNeighbors();
	while(i.hasNext()){
	    Object nid=i.next();
	    LineData nld=(LineData)ns.getData(g.gid,nid);
	    if(nld!=null){
		// The newest forward version among neighbors is adopted, and seeing a newer one resets the
		// forward age.
		if(nld.forwVersion>ld.forwVersion){
		    ld.forwVersion=nld.forwVersion;
		    ld.forwAge=0;}}}

	// if you are src and forw age is above limit -- age forward version
	if(plgd.src.member(pp)){
	    // this implies source dependance!

	    if(ld.forwAge>LineData.timeout){
		ld.forwAge=0;
		ld.forwVersion=ld.forwVersion+1;}}
	    
	// update hop count
	ld.hop=g.getHopcount();

	Object myid=ns.getSelf();
	
	// calc backversion estimated presence
	// check backpropage conditions here        
	if(!plgd.dst.member(pp)){ // for non destinations
	    i=ns.getNeighbors(); // find a neighbor who advertizes us as predecessor
	    while(i.hasNext()){
		Object nid=i.next();
		LineData nld=(LineData)ns.getData(g.gid,nid);
		if(nld!=null){
		    //  -- he advertizes us as predecessor & version at least as new
		    if((nld.predecessor==myid)&&(nld.backVersion>=ld.backVersion)){
			//   if propagation version is too short, take back version and accept true estimated distance.
			//   of neighbor, and reset aging.
			// also accept info from neighbor if estimated distance it records is shorter **AND** 
			//   we're not on a longer propagation cycle than he reports.
			if((ld.backVersion<nld.backVersion)||(ld.estDist>nld.estDist)){
			    ld.estDist=nld.estDist;
			    ld.distAge=0;}
			ld.connected=true;
			ld.backAge=0;
			ld.backVersion=nld.backVersion;}
		}}
	    if(ld.connected){ // age back info.
		ld.backAge++;
		// Confirmation sets backAge to 0 and this raises it to 1, so connectivity is lost after 5
		// unconfirmed ticks.
		if(ld.backAge>LineData.backPersist)
		    ld.connected=false;}}
	else{
	    // The destination is always connected. It starts the back version from its forward version
	    // and takes its own hop count as the distance.
	    ld.connected=true;
	    ld.backAge=0;
	    ld.backVersion=ld.forwVersion;
	    ld.estDist=g.getHopcount();
	    ld.distAge=0;} // only live for at most 4 * dist!!!!!!!!!

	ld.distAge++;
	// age distance
	if(ld.distAge>(ld.estDist*LineData.timeFactor)){
	    ld.distAge=0;
	    ld.estDist*=2;}
    
	// find a closer predecessor.
	if(ld.connected){
	    int best=ld.hop;
	    LineData pd=null;
	    if(ld.predecessor!=null){
		pd=(LineData)ns.getData(g.gid,ld.predecessor);}
	    // A new predecessor is sought only while the current one is absent or on the same forward
	    // version. Only a strictly closer neighbor replaces it.
	    if((pd==null)||(pd.forwVersion==ld.forwVersion)){
		if(pd!=null) best=pd.hop;
		// pick a predecessor
		i=ns.getNeighbors();
		while(i.hasNext()){
		    Object nid=i.next();
		    LineData nld=(LineData)ns.getData(g.gid,nid);
		    if((nld!=null)&&(nld.hop<best)&&(nld.forwVersion==ld.forwVersion))
			{ // known to be connected to line and closer.
			    best=nld.hop;
			    ld.predecessor=nid;}}}} // take him.
	else ld.predecessor=null;
    }


    void sendSearch(VersionedGradient g, LineData ld){
	// The cast relies on search gradients always carrying an LSPFringe. The fringe is rebuilt only
	// when the computed limit changes.
	LSPFringe ft=(LSPFringe)g.limit;
	int limitdist=ld.calcLimit();
	if(ft.getLimit()!=limitdist){
	    ft=new LSPFringe(LineData.fringe,limitdist);
	    ft.startFringe(g,pp);
	    g.limit=ft;}
	g.setVersion(ld.forwVersion);
	ag.renewGradient(g);}

    // use the backversion for the fill -- LEAVES SPAWN!
    void sendFiller(Object gid, PLGData plgd, LineData ld){
	VersionedGradient vg=(VersionedGradient)ag.get(rootID(gid));
	if(vg==null){
	    PropagationTest limit=
		new DistancePropagation(plgd.radius);
	    vg=new VersionedGradient(rootID(gid),fillType,plgd,limit,0.,ld.backVersion);
	    ag.sendGradient(vg);}
	else{
	    // The filler version is raised but never lowered.
	    if(ld.backVersion>vg.getVersion())
		vg.setVersion(ld.backVersion);
	    ag.renewGradient(vg);}}

    void mirrorGradient(Object gid,PLGData plgd,LineData ld){
	Object iid=invertID(gid,plgd);
	Gradient ginv=ag.get(iid);
	if(ginv==null) // no gradient
	    initiateLine
		(rootID(gid),plgd.dst,plgd.src,plgd.radius,plgd.load,ld.estDist);
	else ag.renewGradient(ginv);}
    


    int defaultRadius;
    public void initiateLine(Object lid,LineAnchor src, LineAnchor dst){
	initiateLine(lid,src,dst,defaultRadius);}
    public void initiateLine(Object lid,LineAnchor src, LineAnchor dst, int r){
	initiateLine(lid,src,dst,r,new UnitEstimator());}
    public void initiateLine(Object lid,LineAnchor src, LineAnchor dst, ProcessorLoadEstimator l){
	initiateLine(lid,src,dst,defaultRadius,l);}
    public void initiateLine(Object lid,LineAnchor src, LineAnchor dst, int r, ProcessorLoadEstimator l){
	// The default initial distance estimate is 5.
	initiateLine(lid,src,dst,r,l,LineData.base);}
    public void initiateLine
	(Object lid,LineAnchor src, LineAnchor dst, int r, ProcessorLoadEstimator l, int distEst){
	// create
	PLGData d=new PLGData(r,src,dst,l);
	// with low propagation guarenties
	Object gid=new Pair(lid,src);
	LSPFringe ft=new LSPFringe(LineData.fringe,distEst);
	VersionedGradient g=new VersionedGradient(gid,
					searchType,
					d,
					ft);
	// and emit
	ag.sendGradient(g);
	// The fringe starts only after the gradient has been sent.
	ft.startFringe(g,pp);}
    
    public Vector getLines(){ // POINT OF ENTRY FOR CONSUMERS OF LINE GRADIENTS
	Vector ll=new Vector();
	Iterator i=ag.getType(fillType).iterator();
	while(i.hasNext()){
	    Gradient g=ag.get(i.next());
	    // Unlike PersistentLine, every live filler is reported, with no hop filter.
	    if(!g.isDead()&&(!ll.contains(g.gid)))
		ll.add(g.gid);}
	return ll;}

    public String toString(){
	String s="Persistent Line: "+getLines().toString();
	return s;}
		    


    private final void initDefaults(){
	defaultRadius=2;}
    public PersistentLineB(){
	initDefaults();}}
