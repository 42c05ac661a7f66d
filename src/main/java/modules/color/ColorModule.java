/*
 * Keeps a processor's displayed color in step with a stored color and can briefly flash a
 * different one. Clock ticks repaint the stored color unless a flash is underway. flash() paints
 * the flash color and starts a timer; the delay event that follows restores the stored color and
 * starts a second timer, whose own delay event sets flashable back to true.
 */
package modules.color;

import java.awt.Color;

import simulator.PortedProcessor;
import simulator.ProcessorModule;
import simulator.Simulator;

import utils.Symbol;

public class ColorModule implements ProcessorModule {

	static final double kFlashTime = .05; // time to flash for
	
  PortedProcessor pp;
	
	boolean flashing;
	boolean flashable;
	
  Color color;

  public Symbol getName() {
    return Symbol.GetSymbol("Color");
  }
	
  /** Link in the host
   */
  public void link(PortedProcessor p) {
    pp=p;
    pp.addClockListener(this);
  }
	
  public void init() {
  }

  public boolean signalEvent(Symbol name, Object data) {
    boolean changed=false;
    if(name == PortedProcessor.kClock) {
			if(flashing) {
				return changed;
			}
      // Reports a change only when the processor's current color differs from the stored one; the
      // repaint on the next line happens either way.
      changed = !color.equals(pp.getColor());			
      pp.colorme(color);			
    } else if(name == Simulator.kDelay) {
				// The first delay after a flash ends it and restores the color. The second delay
				// comes from the timer started here and falls to the else branch.
				if(flashing) {
					flashing = false;
					pp.colorme(color);			
					pp.timer(this,kFlashTime,null);
					changed = true;					
				}
				else {
					flashable = true;
					changed = true;					
				}
    }
    return changed;
  }
		
  public void setColor(Color c) {
    color = c;
  }
	
	public void flash() {
		flash(Color.white);
	}
	
	public void flash(Color c) {
		// Flashing the color already shown would be invisible, so black is used instead.
		if(color.equals(c)) {
			pp.colorme(Color.black);
		}
		else {
			pp.colorme(c);
		}
		flashable = false;
		flashing = true;
		pp.timer(this,kFlashTime,null);
	}
	
	/** 
	*   randomColor
	*   Chooses a random color from a set of pre-chosen ones (all pretty bright).
	* @return Color 
	*/
	public Color randomColor() {
		return numberToColor((int)Math.floor(Math.random()*10));
	}
	
	/**
	*   numberToColor
	*   Maps small integers to a set of colors (basically spectral)
	* @return Color
	* @arg N
	*/
	public Color numberToColor(int n) {
		// Java's % keeps the sign of the dividend, so negative n is shifted into range. For
		// example, -3 gives -3 + 10 = 7 (red), and -10 gives 0 + 10 = 10, which then maps to 0
		// (cyan).
		if(n < 0) n = n%10 + 10;
		switch(n%10) {
			case 0:
				return Color.cyan;
			case 1:
				return Color.pink;
			case 2:
				return Color.green;
			case 3:
				return Color.white;
			case 4:
				return Color.orange;
			case 5:
				return Color.lightGray;
			case 6:
				return Color.magenta;
			case 7:
				return Color.red;
			case 8:
				return Color.yellow;
			case 9:
				return Color.blue;
		}
		System.out.println("Number To Color failure! Shouldn't ever happen!");
		return null;
	}
	
  public String toString() {
    return new StringBuffer("Color: ").append(color.toString()).toString();
  }
	
  private final void initFields() {
			
		flashing = false;
		flashable = true;
    color = Color.blue;
  }

	public ColorModule() {
		initFields();
	}
	
}
