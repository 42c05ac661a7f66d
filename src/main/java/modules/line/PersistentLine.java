package modules.line;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import modules.gradient.ActiveGradient;
import modules.gradient.DistancePropagation;
import modules.gradient.FringedPropagation;
import modules.gradient.Gradient;
import modules.gradient.GradientInternalPropagation;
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
public class PersistentLine implements ProcessorModule{
    /**
     * Type tags for the four gradients of a line. The search, maintenance and anchor ids are
     * Pair(root, tag), where root is Pair(lid, src). The filler gradient uses the bare lid.
     */
    public static Symbol searchType=Symbol.GetSymbol("line-S");
    public static Symbol maintType=Symbol.GetSymbol("line-M");
    public static Symbol fillType=Symbol.GetSymbol("line-F");
    public static Symbol anchorType=Symbol.GetSymbol("line-A");
    static final int maxVersionLag= 5;
    /**
     * A node stays connected for up to this many ticks without confirmation, and drops out on the
     * next one (the 6th).
     */
    static final int connectDecay=5;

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
     * The same line id keyed by the other endpoint: Pair(lid, dst).
     */
    Object invertID(Object gid, PLGDataA plgd){
	return new Pair(rootID(gid),plgd.dst);}
    Object rootID(Object gid){ return ((Pair)gid).car();}
    Object searchID(Object gid){return new Pair(gid,searchType);}
    Object maintID(Object gid){return new Pair(gid,maintType);}
    Object anchorID(Object gid){return new Pair(gid,anchorType);}

    /**
     * Root ids are gathered in a table so a line with both a search and a maintenance gradient is
     * handled once per tick.
     */
    Iterator getSMGradients(){
	Hashtable h=new Hashtable();
	Iterator i=ag.getType(searchType).iterator();
	while(i.hasNext()){
	    Object gid=rootID(i.next());
	    h.put(gid,gid);}
	i=ag.getType(maintType).iterator();
	while(i.hasNext()){
	    Object gid=rootID(i.next());
	    h.put(gid,gid);}
	return h.values().iterator();}
    
    // handle clock events
    public boolean signalEvent(Symbol name,Object data){
	boolean changed=false;
	if(name==PortedProcessor.kClock){
	    // for each gradient
	    // re-emit gradient
	    Iterator i=getSMGradients();
	    while(i.hasNext()){
		Object gid=i.next();
		VersionedGradient gS=(VersionedGradient)ag.get(searchID(gid));
		VersionedGradient gM=(VersionedGradient)ag.get(maintID(gid));
		// When both gradients are missing or dead, the stored line state is cleared so neighbors
		// stop seeing it.
		if(((gS==null)||gS.isDead())&&((gM==null)||gM.isDead())){
		    // if gradient is gone, forget neighbors
		    ns.setData(gid,null);}
		else{
		    VersionedGradient g;
		    // Once the maintenance gradient is alive it takes precedence over the search gradient.
		    if((gM!=null)&&!gM.isDead()) g=gM;
		    else g=gS;
		    // calc line params
		    PLGDataA plgd=(PLGDataA)g.data;
		    // Built from the state stored on the previous tick, which is null the first time this
		    // node sees the line.
		    LineDataA ld=new LineDataA((LineDataA)ns.getData(gid));
		    // collect anchor behavior
		    AnchorData ad=maintainAnchorData(g,ld);
		    // calc hop count
		    ld.hop=g.getHopcount();
		    // Hop and version must be set before predecessors are computed, since they are
		    // compared against them. Predecessors run before successors, so they test the
		    // successor set left from the previous tick.
		    ld.version=g.getVersion();
		    // calc predecessors
		    calculatePredecessors(gid,plgd,ld);
		    // calc successors
		    calculateSuccessors(gid,plgd,ld);
		    // calc connectivity
		    calculateInLine(gid,plgd,ld,ad);
		    // Published before any gradient is emitted, so neighbors read this tick's line state
		    // on their next pass.
		    ns.setData(gid,ld);
				    
		    // emit gradient
		    if(plgd.src.member(pp)){ // src controls line placement
			if(ad.connected) // line established
			    sendMaint(gid,plgd,ad);
			else // use original gradient
			    sendSearch(gid,plgd,ad,ld);}
		    else{ // interior fillers watch the tail edge
			// A connected non-source node with no next link is the growing tail, and it re-emits
			// the search from its own hop count.
			if(lineEdge(gid,ld)){
			    sendSearch(gid,plgd,ad,ld);
			    System.out.println("edgetick");}}
		    // Only connected nodes spread the filler, and it carries their line version.
		    if(ld.connected)
			sendFiller(gid,plgd,ld);}
	    }}
	return changed;}


    /**
     * True if any line passing through this node is currently connected here.
     */
    public boolean inLine(){
	Iterator i=getSMGradients();
	while(i.hasNext()){
	    Object gid=i.next();
	    LineDataA ld=(LineDataA)ns.getData(gid);
	    if((ld!=null)&&ld.connected) return true;}
	return false;}

    // update anchor data value -- presumes g is on this proc.
    AnchorData maintainAnchorData(VersionedGradient g, LineDataA ld){
	Object aID=anchorID(rootID(g.gid));
	PLGDataA plgd=(PLGDataA)g.data;
	VersionedGradient ga=(VersionedGradient)ag.get(aID);
	// With no anchor gradient, a default AnchorData stands in.
	AnchorData ad=new AnchorData();
	// NOTE default anchor data is used as head has 0 hops.
	if(ga!=null) ad=(AnchorData)ga.data;
	// On non-source nodes the anchor data is returned as received and is never modified.
	if(!plgd.src.member(pp))
	    // if not src, AnchorData is read only.
	    return ad;
	// src action
	if(ga==null){ // anchor instance does not exist
	    ad=ad.update(g,ld);
	    // The new anchor is bounded by the line radius around the line body. The fringe starts
	    // only after the gradient has been sent.
	    FringedPropagation limit=
		new FringedPropagation
		(plgd.radius,new LineBodyPropagation(plgd));
	    ga=new VersionedGradient(aID,anchorType,ad,limit);
	    ag.sendGradient(ga);
	    limit.startFringe(ga,pp);}
	else{ // maintain existing head
	    // hopcount zero == src == send news
	    boolean hopZero=false; 
	    if(ga.getHopcount()==0) hopZero=true;
	    // is connectivity flipping to on? ==> send news
	    boolean origin=hopZero;
	    origin=plgd.src.member(pp);
	    // Past the early return this node is a source, so this condition holds and the anchor is
	    // refreshed on every tick.
	    if(ga.isDead()||origin||((!ad.connected)&&ld.connected)){
		ga.data=ad=ad.update(g,ld);
		ga.setVersion(ad.version);
		// Quality follows connectivity: 1 while connected, 0 when the link to the far end is lost.
		if(ad.connected) ga.setQuality(1.);
		else ga.setQuality(0.); // severing the dst2tail connection
		ag.renewGradient(ga);}}
	return ad;}
			
    // calculate predecessors
    void calculatePredecessors(Object gid,PLGDataA plgd, LineDataA ld){
	ld.predecessors.clear();
	// dst is exempt from the successor requirement
	if((!plgd.dst.member(pp))&&ld.successors.isEmpty()){
	    return;} // short circuit off-line senders
	Iterator i=ns.getNeighbors();
	while(i.hasNext()){
	    Object nid=i.next();
	    LineDataA d=(LineDataA)ns.getData(gid,nid);
	    // does neighbor agree that we are on line?
	    // dont check for connectedness (allow it to decay naturally)
	    if((d!=null)&&(d.version==ld.version)){
		// A predecessor is a neighbor on the same version exactly one hop closer, e.g. a node at
		// hop 3 accepts only hop-2 neighbors.
		if(d.hop==ld.hop-1)
		    // if he is one hop closer then add him as predecessor
		    ld.predecessors.add(nid);}}}
    
     // calculate successors
    void calculateSuccessors(Object gid, PLGDataA plgd,LineDataA ld){
	// The successor map (neighbor to version) is never cleared. A neighbor leaves it only through
	// the decay below.
	Object myid=ns.getSelf();
	Iterator i=ns.getNeighbors();
	while(i.hasNext()){
	    Object nid=i.next();
	    LineDataA d=(LineDataA)ns.getData(gid,nid);
	    if(d!=null){
		// does neighbor agree that we are on line?
		// dont check for connectedness (allow it to decay naturally)
		if(d.predecessors.contains(myid))
		    // if he claims us as predecessor then add him
		    ld.successors.put(nid,new Integer(d.version));}}
	// decay succesors
	i=ld.successors.values().iterator();
	while(i.hasNext()){
	    // Successors whose version is more than 2 behind lineVersion are dropped, e.g. with
	    // lineVersion 10, versions 8 and up stay.
	    if(((Integer)i.next()).intValue()<ld.lineVersion-2)
		i.remove();}}
    // inline (head/tail/middle) connectivity test  
    void calculateInLine(Object gid, PLGDataA plgd, LineDataA ld,AnchorData ad){
	boolean instConnect; // connectedness this epoc
	// With no successors this node is the end of the line: it has no next link and gets no
	// confirmation this tick.
	if(ld.successors.isEmpty()){
	    Gradient fg=ag.get(rootID(gid));
	    ld.nextLink=null;
	    instConnect=false;
	    // reset version from the filler gradient
	    if(fg!=null) ld.lineVersion=((Integer)fg.data).intValue();}
	else{ // not last link in line
	    // reset line version
	    // src uses max successor version
	    if(plgd.src.member(pp)){
		// The source raises lineVersion to the highest version reported by its successors.
		Iterator i=ld.successors.values().iterator();
		while(i.hasNext()){
		    int v=((Integer)i.next()).intValue();
		    if(v>ld.lineVersion) ld.lineVersion=v;}
		// up-stream if successors connected
		// src may emit *new* fillers with an elevated version number
		// to kill off connected halves of disconnected lines
		// which do not match.
		boolean lagOk=false;
		if(ad.getVersionLag()<maxVersionLag)
		    lagOk=true;
		instConnect=lagOk;
		instConnect=true;
	    }
	    else{ // not src
		// A non-source node is confirmed only if some neighbor names it as next link. The first
		// match supplies the lineVersion.
		instConnect=false;
		Object myid=ns.getSelf();
		Iterator i=ns.getNeighbors();
		while(i.hasNext()){
		    Object nid=i.next();
		    LineDataA d=(LineDataA)ns.getData(gid,nid);
		    if((d!=null)&&(d.nextLink==myid)){
			instConnect=true;
			// reset line version
			ld.lineVersion=d.lineVersion;
			// end early
			break;}}}
		
	    // This reads the connected flag from the previous tick, because the flag is updated only
	    // at the end.
	    if(ld.connected){
		// select next link
		int best=-1;
		// start from the current next link's version, if it is still a successor
		if((ld.nextLink!=null)&&
		   ld.successors.containsKey(ld.nextLink))
		    best=((Integer)ld.successors.get(ld.nextLink)).intValue();
		// if successor has greater connectivty ==>
		Iterator i=ld.successors.keySet().iterator();
		// A node switches next link only to a successor that is strictly newer and farther out,
		// e.g. from version 7 to version 8 at a higher hop. If the current link is gone, best is
		// -1 and any farther successor qualifies.
		while(i.hasNext()){
		    Object nid=i.next();
		    int v=((Integer)ld.successors.get(nid)).intValue();
		    LineDataA nld=(LineDataA)ns.getData(gid,nid);
		    if((v>best)&&(nld!=null)&&(nld.hop>ld.hop)){
			// switch to advertising him and seek him
			ld.nextLink=nid;
			best=v;}}}
	    else // not connected => no link selected
		ld.nextLink=null;}
	// count down from connectivity
	if(instConnect){
	    ld.age=0;
	    ld.connected=true;}
	else{
	    // The age counts unconfirmed ticks, and connectivity decays instead of dropping at once.
	    ld.age++;
	    if(ld.age>connectDecay)ld.connected=false;}} 

    
    // first gradient on the line --
    // it is used to advertise the head to the tail and 
    // as a legit connecting source for body gradients
    // called by head of the line
    void sendMaint(Object gid,PLGDataA plgd,AnchorData ad){
	VersionedGradient vg=(VersionedGradient)ag.get(maintID(gid));
	if(vg==null){
	    PropagationTest limit= 
		new GradientInternalPropagation(rootID(gid));
	    vg=new VersionedGradient
		(maintID(gid),maintType,plgd,limit,0.,ad.version);
	    ag.sendGradient(vg);}
	else{
	    vg.setVersion(ad.version);
	    ag.renewGradient(vg);}}
	
    void sendSearch(Object gid, PLGDataA plgd,AnchorData ad,LineDataA ld){
	VersionedGradient vg=(VersionedGradient)ag.get(searchID(gid));
	if(vg==null){
	    // The search radius comes from the anchor data.
	    PropagationTest limit=new DistancePropagation(ad.getRadius());
	    vg=new VersionedGradient
		(searchID(gid),searchType,plgd,limit,0.,ad.version);
	    ag.sendGradient(vg);}
	else{
	    // The limit is rebuilt only when the radius changes. The cast relies on search gradients
	    // always carrying a DistancePropagation.
	    if(((DistancePropagation)vg.limit).getLimit()!=ad.getRadius())
		vg.limit=new DistancePropagation(ad.getRadius());
	    vg.setVersion(ad.version);
	    ag.renewGradient(vg,ld.hop);}}

	    
    void sendFiller(Object gid, PLGDataA plgd, LineDataA ld){
	VersionedGradient vg=(VersionedGradient)ag.get(rootID(gid));
	if(vg==null){
	    // The filler reaches twice the line radius, e.g. radius 2 gives limit 4.
	    PropagationTest limit=new DistancePropagation(plgd.radius*2);
	    vg=new VersionedGradient(rootID(gid),fillType,new Integer(ld.lineVersion),limit,0.,
				     ld.version);
	    ag.sendGradient(vg);}
	else{
	    vg.data=new Integer(ld.lineVersion);
	    vg.setVersion(ld.version);
	    ag.renewGradient(vg);}}
	
		
    // gradient on dst: only maintain mirrored gradient on src
    // enables src body gradient edge nodes to propagate in reverse,
    // and therefore terminate fillers and connecting walks
    void mirrorGradient(Object gid,PLGDataA plgd){
	// The reverse line is looked up under its maintenance id first, then its search id. If neither
	// exists, a line from dst back to src is started.
	Object iid=invertID(gid,plgd);
	Gradient ginv=ag.get(maintID(iid));
	if(ginv==null){
	    ginv=ag.get(searchID(iid));}
	if(ginv==null){
	    initiateLine
		(rootID(gid),plgd.dst,plgd.src,plgd.radius,plgd.load);}
	else ag.renewGradient(ginv);}
    
    /**
     * True only for a connected node with no next link.
     */
    boolean lineEdge(Object gid,LineDataA ld){
	// is gradient connected?
	if(!ld.connected) return false;
	// is next link non-existant?
	if(ld.nextLink==null) return true;
	// otherwise disconnect link.
	return false;}
	    


    int defaultRadius;
    public void initiateLine(Object lid,LineAnchor src, LineAnchor dst){
	initiateLine(lid,src,dst,defaultRadius);}
    public void initiateLine(Object lid,LineAnchor src, LineAnchor dst, int r){
	initiateLine(lid,src,dst,r,new UnitEstimator());}
    public void initiateLine(Object lid,LineAnchor src, LineAnchor dst, ProcessorLoadEstimator l){
	initiateLine(lid,src,dst,defaultRadius,l);}
    /**
     * The search starts with a fixed distance limit of 5 whatever r is. The radius r is carried in
     * the data.
     */
    public void initiateLine(Object lid,LineAnchor src, LineAnchor dst, int r, ProcessorLoadEstimator l){
	// create
	PLGDataA d=new PLGDataA(r,src,dst,l);
	// with low propagation guarenties
	VersionedGradient g=new VersionedGradient(searchID(new Pair(lid,src)),
					searchType,
					d,
					new DistancePropagation(AnchorData.base));
	// and emit
	ag.sendGradient(g);}
    
    public Vector getLines(){ // POINT OF ENTRY FOR CONSUMERS OF LINE GRADIENTS
	Vector ll=new Vector();
	Iterator i=ag.getType(fillType).iterator();
	while(i.hasNext()){
	    Gradient g=ag.get(i.next());
	    // Only nodes below half the filler limit report the line, e.g. limit 4 admits hops 0 and
	    // 1.
	    if(!g.isDead()&&(!ll.contains(g.gid))&&
	       // don't add line if we are off it's tail
	       (g.getHopcount()<((DistancePropagation)g.limit).getLimit()/2))
		ll.add(g.gid);}
	return ll;}

    public String toString(){
	Vector lines=getLines();
	String s="Persistent Line: "+lines.toString()+" anchors: ";
	Iterator i=ag.getType(anchorType).iterator();
	while(i.hasNext()){
	    Gradient g=ag.get(i.next());
	    s+=g.data.toString();
	    if(i.hasNext()) s+=", ";}
	return s;}
		    





    private final void initDefaults(){
	defaultRadius=2;}
    public PersistentLine(){
	initDefaults();}}
