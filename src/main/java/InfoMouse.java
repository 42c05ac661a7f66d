/*
 * Turns clicks and drags on the applet's glass pane into simulator actions. A plain click prints
 * the processor nearest the pointer. With shift held, clicks and drags act according to the static
 * mode and message that ButtonsListener sets, shared by all instances. getRelevantProcs maps the
 * pixel into network coordinates and finds the processors within 10 pixels plus the nearest one,
 * serving both single-target and region actions.
 */
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.MouseInputAdapter;

import simulator.EmbeddedNetwork;
import simulator.Processor;
import simulator.SimViewer;
import simulator.Simulator;

import utils.Pair;
import utils.Symbol;

class InfoMouse extends MouseInputAdapter {
  static String mode = "msg-mouse";
  static String message = "";

  Simulator sim;
  SimViewer view;
  Processor lastproc;

  public void mouseClicked (MouseEvent e) {
    int modifiers = e.getModifiers();
    // without shift, only print the closest processor
    if ((modifiers&e.SHIFT_MASK)==0) {
      Processor p = getClosestProc( e.getX(), e.getY() );
      if ( p!=null ) System.out.println(p);
    } else if ( mode.equals("msg-mouse") ) {
      messageproc(e, false);
    } else if ( mode.equals("death-mouse") ) {
      suspendzone(e);
    } else if ( mode.equals("life-mouse") ) {
      revivezone(e);
    } else if ( mode.equals("reset-mouse") ) {
      resetzone(e);
    } else {
      System.out.println("Unknown mouse command! "+mode);
    }
  }

  public void mouseDragged (MouseEvent e) {    
    int modifiers = e.getModifiers();
    // Unshifted drags do nothing, unlike unshifted clicks.
    if ((modifiers&e.SHIFT_MASK)==0) {
      return;
    } else if ( mode.equals("msg-mouse") ) {
      messageproc(e, true);
    } else if ( mode.equals("death-mouse") ) {
      suspendzone(e);
    } else if ( mode.equals("life-mouse") ) {
      revivezone(e);
    } else if ( mode.equals("reset-mouse") ) {
      resetzone(e);
    } else {
      System.out.println("Unknown mouse command! "+mode);
    }
  }

  private final void messageproc (MouseEvent e, boolean drag) {
    Processor p = getClosestProc(e.getX(), e.getY());
    // while dragging, send only once per processor
    if ( p == null  ||  (p == lastproc  &&  drag) ) return;

    lastproc = p;
    System.out.println("Sent message "+message+" to "+p.getUID()+" on port UI");
    Symbol ui = Symbol.GetSymbol("UI");
    Symbol msg = Symbol.GetSymbol(message);
    // The message travels as a pair of the "UI" symbol and the symbol for the typed text.
    sim.userSendMessage(p, new Pair(ui, msg));
  }

  private final void suspendzone (MouseEvent e) {
    // Acts on every processor in the 10-pixel box around the pointer; an empty box does nothing.
    Vector v = getRegionProcs(e.getX(), e.getY());
    Iterator i = v.iterator();
    while (i.hasNext()) {
      sim.suspendProcessor((Processor)i.next());
    }
  }

  private final void revivezone (MouseEvent e) {
    Vector v = getRegionProcs(e.getX(), e.getY());
    Iterator i = v.iterator();
    while (i.hasNext()) {
      sim.reviveProcessor((Processor)i.next());
    }
  }

  private final void resetzone (MouseEvent e) {
    Vector v = getRegionProcs(e.getX(), e.getY());
    Iterator i = v.iterator();
    while (i.hasNext()) {
      sim.resetProcessor((Processor)i.next());
    }
  }

  private final Vector getRegionProcs (double ex, double ey) {
    return (Vector)getRelevantProcs(ex, ey).car();
  }

  private final Processor getClosestProc (double ex, double ey) {
    return (Processor)getRelevantProcs(ex, ey).cdr();
  }

  // returns (processors near the point, closest of them)
  private final Pair getRelevantProcs (double ex, double ey) {
    // Subtracting half the fly size and dividing by the canvas size turns pixels into location
    // units. For example, width 500, fly size 10 and ex 255 give x = 250/500 = 0.5 and xThreshold
    // = 0.02, so a processor at x 0.51 is inside.
    double halffly = (double)view.getFlySize()/2;
    double x = (ex-halffly)/view.getCanvasWidth();
    double y = (ey-halffly)/view.getCanvasHeight();
    double xThreshold = 10./view.getCanvasWidth();
    double yThreshold = 10./view.getCanvasHeight();
    EmbeddedNetwork net = sim.getNet();

    Vector inThreshold = new Vector();
    Processor best = null;
    double bestval = Double.NaN;

    Enumeration i = net.getNodes();
    while (i.hasMoreElements()) {
      Processor pd = (Processor)i.nextElement();
      Point2D loc = net.getLocation(pd);
      if ( Math.abs(loc.getX()-x)>xThreshold ) continue;
      if ( Math.abs(loc.getY()-y)>yThreshold ) continue;
      inThreshold.add(pd);

      // Manhattan distance; the NaN start lets the first node in the box win, and strict < keeps
      // the earlier of tied nodes.
      double score = Math.abs(loc.getX()-x) + Math.abs(loc.getY()-y);
      if ( Double.isNaN(bestval)  ||  (score<bestval) ) {
	best = pd;
	bestval = score;
      }
    }
    // best is null when no processor lies in the box, so getClosestProc callers must check it.
    return new Pair(inThreshold, best);
  }

  private final void initFields () {
    lastproc = null;
  }

  InfoMouse (Simulator s, SimViewer v) {
    super();
    initFields();
    sim = s;
    view = v;
  }
}
