/*
 * Checks Level.calculateNextID on hand-built neighbour levels, reading back the resulting status
 * and nextID.
 */
package modules.hierarchy;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class LevelTest {
    /**
     * Builds a level with the given id, then sets its status and next id.
     */
    static Level level (double id, int status, double next) {
	Level l = new Level (id, 0);
	l.setStatus (status, next);
	return l;
    }

    /**
     * Runs the calculation over the neighbours as a set and returns the new status.
     */
    static int next (Level l, Level... nbrs) {
	l.calculateNextID (new HashSet (Arrays.asList (nbrs)));
	return l.getStatus();
    }

    @Test
    public void calculateNextIDFollowsTheHighestSelfNeighbor () {
	Level l = new Level (3, 0);
	assertEquals (Level.NID_PENDING, next (l));
	// With only a lower SELF neighbour, 2, the level chooses itself, so nextID is its own id, 3.
	assertEquals (Level.NID_SELF, next (l, level (2, Level.NID_SELF, 0), level (1, Level.NID_PENDING, 0)));
	assertEquals (3, l.nextID, 0);
	// Neighbour 4 is the highest with status SELF, and nextID becomes 4, despite the pending 5 and
	// the NBR 9.
	assertEquals (Level.NID_NBR, next (l, level (5, Level.NID_PENDING, 0), level (4, Level.NID_SELF, 0),
					     level (3.5, Level.NID_SELF, 0), level (9, Level.NID_NBR, 10)));
	assertEquals (4, l.nextID, 0);
	// A lone pending neighbour with a higher id leaves the level pending.
	assertEquals (Level.NID_PENDING, next (l, level (5, Level.NID_PENDING, 0)));
    }
}
