/*
 * Turns control-window events into shared state: mode buttons copy their action command into
 * InfoMouse.mode, the text box copies its whole text into InfoMouse.message on every caret move,
 * and the pause toggle sets the simulator's paused flag. As an Observer it rewrites the time
 * label.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import simulator.SimViewer;
import simulator.Simulator;

class ButtonsListener implements ActionListener, ChangeListener, CaretListener, Observer {
  Simulator sim;
  SimViewer view;
  JLabel time;

  /**
   * Any command other than the four mode names is ignored and leaves the mode unchanged.
   */
  public void actionPerformed (ActionEvent e) {
    String s = e.getActionCommand();
    if (s.equals("msg-mouse")) {
      InfoMouse.mode = s;
    } else if (s.equals("death-mouse")) {
      InfoMouse.mode = s;
    } else if (s.equals("life-mouse")) {
      InfoMouse.mode = s;
    } else if (s.equals("reset-mouse")) {
      InfoMouse.mode = s;
    }
  }

  /**
   * Button change events also fire on press and rollover, so setPaused can be called repeatedly
   * with the same value.
   */
  public void stateChanged (ChangeEvent e) {
    AbstractButton button = (AbstractButton)e.getSource();
    String s = button.getActionCommand();
    if (s.equals("pause")) {
      sim.setPaused(button.getModel().isSelected());
    }
  }

  public void caretUpdate (CaretEvent e) {
    JTextComponent text = (JTextComponent)e.getSource();
    InfoMouse.message = text.getText();
  }

  public void update (Observable o, Object arg) {
    time.setText("Time: "+sim.getTime());
  }

  public ButtonsListener (Simulator sim, SimViewer v, JLabel time) {
    super();
    this.sim = sim;
    view = v;
    this.time = time;
  }
}
