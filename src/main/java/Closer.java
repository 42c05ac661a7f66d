/*
 * Exits the whole program with status 0 when an attached window starts closing.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class Closer extends WindowAdapter {
  public void windowClosing (WindowEvent e) {
    System.exit(0);
  }
}
