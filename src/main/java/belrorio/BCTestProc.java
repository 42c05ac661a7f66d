/*
 * Test node for the Broadcast module. A "broadcast" command on the UI port sends a symbol or an
 * AreaQuery through the module's test port and remembers each send under the key the module
 * returns. Transmit acknowledgements whose key is pending are printed and cleared, and the answer
 * to an acknowledged AreaQuery is broadcast again. Each clock tick colors the node by the module's
 * debug state.
 */
package belrorio;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;

import modules.broadcast.AreaQuery;
import modules.broadcast.Broadcast;
import modules.color.ColorModule;

import simulator.PortedProcessor;
import simulator.ProcessorModule;

import utils.Pair;
import utils.Symbol;

public class BCTestProc implements ProcessorModule
{
	static final Symbol uiPort = Symbol.GetSymbol("UI");
	static final Symbol port = Symbol.GetSymbol("testPort");
	Broadcast bc;
	PortedProcessor pp;
	ColorModule cm;
	Object value;
	/**
	 * Maps the key returned by Broadcast.broadcast to the message sent, until its acknowledgement
	 * arrives.
	 */
	Hashtable pending;

	public Symbol getName() { return Symbol.GetSymbol("BCTestProc"); }
	
	static Color dkGreen = Color.green.darker().darker();

	public void link(PortedProcessor p) {
		pp = p;
		pp.addClockListener(this);
		pp.openNetworkPort(this, uiPort);
		bc = (Broadcast)p.getModule("Broadcast");
		bc.openBroadcastPort(this, port);
		cm = (ColorModule)p.getModule("Color");
	}

	public void init() {
	}

	public boolean signalEvent(Symbol name, Object data) {
		boolean dirty = false;

		if (name == uiPort) {
			StringTokenizer tok = new StringTokenizer(data.toString());
			if (tok.hasMoreTokens()) {
				String cmd = tok.nextToken();
				if (cmd.equals("broadcast")) {
					Symbol s = Symbol.GetSymbol("default");
					value = s;
					if (tok.hasMoreTokens()) {
						s = Symbol.GetSymbol(tok.nextToken());
						if (s.equals("area"))
							value = new AreaQuery();
						else value = s;
					}
					// value also keeps the last message sent or received, which toString shows.
					pending.put(bc.broadcast(port, value), value);
					System.out.println(new StringBuffer("Node ").append(pp.getUID())
						.append(" Broadcasting ").append(value));
				}
			}
			
		} else if (name == port) {
			value = data;
			
		} else if (name == PortedProcessor.kTransmit) {
			// The transmit data is a Pair whose cdr is itself a Pair of the send key and the
			// acknowledgement.
			Pair p = (Pair)((Pair)data).cdr();
			Object key = p.car();
			Object ack = p.cdr();
			if (pending.containsKey(key)) {
				System.out.println(new StringBuffer("Broadcast Ack at Node ")
					.append(pp.getUID()).append(" for message ").append(pending.get(key))
					.append(": ").append(ack));
				if (pending.get(key) instanceof AreaQuery) {
					pending.put(bc.broadcast(port, ack), ack);
				}
				// Once reported, the key is removed, so a repeated acknowledgement for the same
				// send is ignored.
				pending.remove(key); 
			}
			
		} else if (name == PortedProcessor.kClock) {
			// Color the node by the broadcast module's debug state.
			int state = bc.debugState();
			// States outside -1 to 6 leave the previous color.
			switch (state) {
				case -1:
					cm.setColor(Color.blue);
					break;
				case 0:
					cm.setColor(Color.magenta);
					break;
				case 1:
					cm.setColor(Color.red);
					break;
				case 2:
					cm.setColor(dkGreen);
					break;
				case 3:
					cm.setColor(Color.green);
					break;
				case 4:
					cm.setColor(Color.yellow);
					break;
				case 5:
					cm.setColor(Color.cyan);
					break;
				case 6:
					cm.setColor(Color.orange);
					break;
			}
		}
		return dirty;
	}

	public String toString() {
		return new StringBuffer("BCTestProc ").append(value)
			.append("   (pending sends: ").append(pending).append(')').toString();
	}
	
	private final void initFields() {
		value = "";
		pending = new Hashtable();
	}
	
	public BCTestProc() {
		initFields();
	}
}
