/*
 * Builds the "Controls" window: a time label, a pause toggle, mouse-mode radio buttons and the
 * message text box. One ButtonsListener handles every control and also observes the simulator to
 * refresh the time label. The constructor must store sim and view before calling makeButtons,
 * which reads both.
 */
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import simulator.SimViewer;
import simulator.Simulator;

class ButtonWindow extends JFrame {
  Simulator sim;
  SimViewer view;

  void makeButtons () {
    Box rootBox = Box.createVerticalBox();
    getContentPane().add("Center", rootBox);

    JLabel tLbl = new JLabel("Time: ");
    rootBox.add(tLbl);

    ButtonsListener buttonListener = new ButtonsListener(sim, view, tLbl);
    // Registered as an observer so each simulator notification rewrites the time label.
    sim.addObserver(buttonListener);

    JToggleButton bp = new JToggleButton("Pause");
    bp.addChangeListener(buttonListener);
    bp.setActionCommand("pause");
    // The change listener is attached first, so this selection goes through stateChanged and the
    // simulation starts paused.
    bp.setSelected(true);
    rootBox.add(bp);

    JLabel bLbl = new JLabel("Mouse Function: ");
    rootBox.add(bLbl);

    Box blay = Box.createVerticalBox();
    JRadioButton bmm = new JRadioButton("Send Message");
    bmm.addActionListener(buttonListener);
    bmm.setActionCommand("msg-mouse");
    // Selecting in code fires no action event; it matches InfoMouse's default mode "msg-mouse".
    bmm.setSelected(true);
    blay.add(bmm);

    // text of the message sent by the "Send Message" mouse function
    JTextArea text = new JTextArea(1,20);
    text.addCaretListener(buttonListener);
    // Pinned to the radio button's preferred size so the vertical box does not stretch it.
    text.setMaximumSize(bmm.getPreferredSize());
    text.setMinimumSize(bmm.getPreferredSize());
    text.setPreferredSize(bmm.getPreferredSize());
    text.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    blay.add(text);
    rootBox.add(blay);

    JRadioButton bm2 = new JRadioButton("Kill Processor");
    bm2.addActionListener(buttonListener);
    bm2.setActionCommand("death-mouse");
    rootBox.add(bm2);

    JRadioButton bm3 = new JRadioButton("Revive Processor");
    bm3.addActionListener(buttonListener);
    bm3.setActionCommand("life-mouse");
    rootBox.add(bm3);

    JRadioButton bm4 = new JRadioButton("Reset Processor");
    bm4.addActionListener(buttonListener);
    bm4.setActionCommand("reset-mouse");
    rootBox.add(bm4);

    // Makes the four mode buttons mutually exclusive; the pause toggle stays outside the group.
    ButtonGroup mgroup = new ButtonGroup();
    mgroup.add(bmm);  mgroup.add(bm2);
    mgroup.add(bm3);  mgroup.add(bm4);
  }

  ButtonWindow (Simulator s, SimViewer v) {
    super("Controls");
    sim = s;
    view = v;
    
    setSize(200,360);
    addWindowListener(new Closer());
    makeButtons();
    show();
  }
}
