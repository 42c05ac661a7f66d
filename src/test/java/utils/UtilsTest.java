/*
 * Checks Queue order, Counter's stop at its alarm, and the update and clone of
 * ExponentialBackoffFilter.
 */
package utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void queuePopsInPushOrder () {
	Queue q = new Queue();
	q.push ("a");
	q.push ("b");
	assertEquals ("a", q.pop());
	q.push ("c");
	assertEquals ("b", q.pop());
	assertEquals ("c", q.pop());
	assertTrue (q.isEmpty());
	q.push ("d");
	assertEquals ("d", q.pop());
    }

    @Test
    public void counterStopsAtItsAlarm () {
	Counter c = new Counter (2);
	c.tick();
	assertFalse (c.expired());
	c.tick();
	// The third tick goes past the alarm, yet the count stays at 2.
	c.tick();
	assertTrue (c.expired());
	assertEquals (2, c.get());
	c.reset();
	assertFalse (c.expired());
	// Setting the count above the alarm also counts as expired.
	c.set (5);
	assertTrue (c.expired());
    }

    @Test
    public void filterMovesAlphaOfTheWayAndClonesIndependently () {
	ExponentialBackoffFilter f = new ExponentialBackoffFilter (230, 0.1);
	f.update (228);
	// Each update moves 0.1 of the gap: 230 + 0.1 * (228 - 230) = 229.8, then 229.8 + 0.1 * (228 -
	// 229.8) = 229.62.
	assertEquals (229.8, f.value(), 1e-9);
	DTEstimator copy = (DTEstimator) f.clone();
	f.update (228);
	assertEquals (229.62, f.value(), 1e-9);
	// The clone keeps 229.8, so it shares no state with f.
	assertEquals (229.8, copy.value(), 1e-9);
    }
}
