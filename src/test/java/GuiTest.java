/*
 * Drives InfoMouse and ButtonsListener directly with synthetic Swing events against a live Harness
 * of 100 processors, without showing any window. The mouse test places the pointer over the
 * processor nearest the centre. It then steps through the print, message, death, life and reset
 * modes, running the simulation between clicks so each effect can be checked. InfoMouse.mode and
 * InfoMouse.message are static, so each setting carries over to later clicks and to the other
 * test.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.ChangeEvent;

import org.junit.Test;

import belrorio.HTestProc;

import simulator.Harness;
import simulator.PortedProcessor;
import simulator.SimViewer;

public class GuiTest {
    static final String script = "modules.color.ColorModule modules.gradient.ActiveGradient"
	+ " modules.neighborset.NeighborSet modules.hierarchy.Hierarchy belrorio.HTestProc";

    Harness h = new Harness (script, 100);
    SimViewer view = new SimViewer();
    InfoMouse im = new InfoMouse (h.sim, view);

    {
	// Width and height are 404 while positions scale by 400, so pixels carry a 2-pixel offset,
	// which the coordinates below add back.
	view.setSize (404, 404); // a 400-pixel canvas
    }

    int px, py; // the pixel clicked

    /**
     * Builds a one-click MOUSE_CLICKED event at (px, py), with the shift modifier when asked, and
     * hands it straight to the listener.
     */
    void click (boolean shift) {
	im.mouseClicked (new MouseEvent (view, MouseEvent.MOUSE_CLICKED, 0, shift ? InputEvent.SHIFT_MASK : 0,
					 px, py, 1, false));
    }

    /**
     * True when p lies within 10/400 of at in both x and y, a square of 10 pixels each way; these
     * are the processors the test expects a click to reach.
     */
    boolean near (Object p, Point2D at) {
	Point2D l = h.sim.getNet().getLocation (p);
	return Math.abs (l.getX() - at.getX()) <= 10./400 && Math.abs (l.getY() - at.getY()) <= 10./400;
    }

    @Test
    public void mouseModesReachTheProcessorsUnderThePointer () {
	h.runUntil (5);
	PortedProcessor p = h.at (0.5, 0.5);
	Point2D at = h.sim.getNet().getLocation (p);
	px = (int) (at.getX() * 400 + 2);
	py = (int) (at.getY() * 400 + 2);
	// Truncating to an int moves the pointer slightly, so at is rebuilt from the pixel itself and
	// near() measures from the exact clicked point; e.g. x 0.5013 gives 200.52 + 2, pixel 202,
	// back to 0.5.
	at = new Point2D.Double ((px - 2) / 400., (py - 2) / 400.);

	// Standard output is swapped for a buffer around the plain click, which must print a line
	// starting with PP and the processor's UID.
	PrintStream out = System.out;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	System.setOut (new PrintStream (buf, true));
	click (false);
	System.setOut (out);
	assertTrue (buf.toString().startsWith ("PP " + p.getUID()));

	InfoMouse.mode = "msg-mouse";
	InfoMouse.message = "level 3";
	click (true);
	// The message only arrives when the simulation runs, so the level is checked after one more
	// time unit.
	h.runUntil (6);
	assertEquals (3, HTestProc.level);

	InfoMouse.mode = "death-mouse";
	click (true);
	// Exactly the processors in the 10-pixel square are suspended, and at least one must be there.
	int under = 0;
	for (Object q : h.procs()) {
	    assertEquals (near (q, at), ((PortedProcessor) q).suspended());
	    if (near (q, at)) under++;
	}
	assertTrue (under > 0);

	InfoMouse.mode = "life-mouse";
	click (true);
	// A life click leaves no processor suspended.
	assertEquals (0, h.count (q -> q.suspended()));

	InfoMouse.mode = "reset-mouse";
	// Processors outside the square are recorded first, because the reset click replaces the ones
	// inside with new objects while the total stays at 100.
	java.util.Vector kept = new java.util.Vector();
	for (Object q : h.procs())
	    if (!near (q, at)) kept.add (q);
	click (true);
	assertFalse (h.procs().contains (p));
	assertTrue (h.procs().containsAll (kept));
	assertEquals (100 - under, kept.size());
	assertEquals (100, h.procs().size());
    }

    @Test
    public void buttonsSetPauseModeAndMessage () {
	ButtonsListener bl = new ButtonsListener (h.sim, view, new JLabel());
	JToggleButton pause = new JToggleButton ("Pause");
	pause.setActionCommand ("pause");
	pause.setSelected (true);
	bl.stateChanged (new ChangeEvent (pause));
	assertTrue (Harness.paused (h.sim));
	pause.setSelected (false);
	bl.stateChanged (new ChangeEvent (pause));
	assertFalse (Harness.paused (h.sim));

	// An action command naming a mouse mode sets InfoMouse.mode; the pause command leaves it
	// unchanged.
	bl.actionPerformed (new ActionEvent (pause, 0, "reset-mouse"));
	assertEquals ("reset-mouse", InfoMouse.mode);
	bl.actionPerformed (new ActionEvent (pause, 0, "pause"));
	assertEquals ("reset-mouse", InfoMouse.mode);

	JTextArea text = new JTextArea ("broadcast area");
	// With dot and mark both 0 there is no selection, and the whole text becomes the message.
	bl.caretUpdate (new CaretEvent (text) {
		public int getDot () { return 0; }
		public int getMark () { return 0; }
	    });
	assertEquals ("broadcast area", InfoMouse.message);
    }
}
