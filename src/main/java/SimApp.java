/*
 * Starts the application: main opens a 500-by-500 frame holding the applet. The constructor wires
 * a perfect communications model, a script-driven processor factory, the simulator, its viewer,
 * the glass-pane mouse handler, the control window and a display manager, then runs the simulator
 * on its own thread.
 */
import java.awt.Component;
import java.io.File;

import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JFrame;

import modules.hierarchy.Level;

import scripting.ScriptProcFactory;

import simulator.CommunicationsModel;
import simulator.OutputColorModel;
import simulator.PerfectCommunicationsModel;
import simulator.ProcessorDisplayManager;
import simulator.ProcessorFactory;
import simulator.SimViewer;
import simulator.Simulator;

public class SimApp extends JApplet {
  public static void main (String argv[]) {
    // Needs the script file path as the first argument; with none, argv[0] throws
    // ArrayIndexOutOfBoundsException.
    File f = new File(argv[0]);
    JFrame frame = new JFrame("Group Formation Experiment");
    frame.setSize(500,500);
    SimApp app = new SimApp(f);
    frame.getContentPane().add(app, "Center");
    frame.show();
    frame.addWindowListener(new Closer());
  }

  public SimApp (File f) {
    CommunicationsModel comm = new PerfectCommunicationsModel();
    ProcessorFactory pf = new ScriptProcFactory(f);

    Level.w_m = 1.5;
    Simulator sim = new Simulator(comm, pf, 2000, 0.04);

    Box rootBox = Box.createVerticalBox();
    getContentPane().add("Center", rootBox);

    SimViewer viewer = new SimViewer();
    rootBox.add(viewer);

    InfoMouse im = new InfoMouse(sim, viewer);
    Component gp = getGlassPane();
    gp.addMouseListener(im);
    gp.addMouseMotionListener(im);
    // The glass pane covers the viewer and must be visible to receive its mouse events.
    gp.setVisible(true);

    new ButtonWindow(sim, viewer);

    ProcessorDisplayManager pdm = new ProcessorDisplayManager(viewer, sim);
    pdm.setColorModel(new OutputColorModel());

    Thread simthread = new Thread(sim);
    sim.mythread = simthread;
    simthread.start();
  }
}
