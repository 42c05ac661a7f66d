/*
 * Checks that both processor factories build processors that answer UI messages: one starts a
 * named node, the other takes the next node from DataflowProc's shared queue.
 */
package belrorio;

import static org.junit.Assert.*;

import org.junit.Test;

import modules.node.PersistentNodeB;

import simulator.Harness;
import simulator.PortedProcessor;

import utils.Symbol;

public class FactoriesTest {
    /**
     * True when p's PersistentNode module lists node among its nodes.
     */
    static boolean holds (PortedProcessor p, Object node) {
	return ((PersistentNodeB) p.getModule ("PersistentNode")).getNodes().contains (node);
    }

    @Test
    public void myProcFactoryRunsPNTestProcsNode () {
	Harness h = new Harness (new MyProcFactory(), 64);
	h.runUntil (5);
	h.ui (h.at (.5, .5), "init foo");
	assertTrue (h.runUntil (100, () -> h.count (p -> holds (p, Symbol.GetSymbol ("foo"))) > 0));
    }

    @Test
    public void dataflowProcFactoryStartsTheQueuedGraph () {
	Harness h = new Harness (new DataflowProcFactory(), 64);
	h.runUntil (5);
	// The queue is static and shared, so its size is read just before the click; one "go" must
	// remove exactly one entry, and the clicked processor must then hold that node.
	int queued = DataflowProc.cheatNodes.size();
	PortedProcessor p = h.at (.5, .5);
	h.ui (p, "go");
	h.runUntil (10);
	assertEquals (queued - 1, DataflowProc.cheatNodes.size());
	assertTrue (holds (p, new Double (480375)));
    }
}
