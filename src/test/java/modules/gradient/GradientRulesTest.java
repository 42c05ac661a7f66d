/*
 * Checks the Gradient life cycle and merge rules directly, without a simulator. A fresh gradient
 * becomes dead, final-dead and deleted after fixed numbers of decays. integrate takes shorter live
 * paths, adds one hop and resets the age. VersionedGradient ranks incoming gradients by version,
 * then quality, then hop count.
 */
package modules.gradient;

import static org.junit.Assert.*;

import org.junit.Test;

import utils.Symbol;

public class GradientRulesTest {
    static final Symbol type = Symbol.GetSymbol ("t");

    @Test
    public void unrenewedGradientDiesFinalisesAndIsDeletedAfterFifteenDecays () {
	Gradient g = new Gradient ("g", type, null);
	int decays = 0;
	while (!g.isDead()) { g.decay(); decays++; }
	// Counted from a fresh gradient: dead after 4 decays, final-dead after 11, delete set after
	// 15.
	assertEquals (4, decays);
	while (!g.isFinalDead()) { g.decay(); decays++; }
	assertEquals (11, decays);
	while (!g.delete) { g.decay(); decays++; }
	assertEquals (15, decays);
	g.resetLife();
	assertFalse (g.isDead() || g.isFinalDead() || g.delete);
    }

    @Test
    public void integrateTakesShorterLivePathsAndKeepsDeadOnesFromFinalising () {
	// 5 hops and age 2, then a neighbour's 2-hop gradient arrives: 2 + 1 = 3 is shorter, so hops,
	// data and age all change.
	Gradient g = new Gradient ("g", type, "old", null, 5);
	g.age = 2;
	g.integrate (new Gradient ("g", type, "new", null, 2));
	g.allowResets();
	assertEquals (3, g.getHopcount());
	assertEquals ("new", g.data);
	assertEquals (0, g.getAge());

	g.edge = true;
	// 4 + 1 = 5 hops is longer than 3, so the data stays, but the edge flag is still cleared; four
	// decays set it again.
	g.integrate (new Gradient ("g", type, "far", null, 4));
	assertFalse (g.isEdge());
	assertEquals ("new", g.data);
	for (int i = 0; i < 4; i++) g.decay();
	assertTrue (g.isEdge());

	Gradient dead = new Gradient ("g", type, null, null, 4);
	dead.dead = true;
	g.dead = g.finaldead = true;
	// Receiving a dead gradient clears this one's final-dead state.
	g.integrate (dead);
	assertFalse (g.isFinalDead());
    }

    @Test
    public void versionedGradientRanksVersionThenQualityThenHops () {
	VersionedGradient g = new VersionedGradient ("g", type, "mine", null, 3, 0.9, 2);
	// An older version and a plain Gradient both leave "mine" in place.
	g.integrate (new VersionedGradient ("g", type, "older", null, 0, 1.0, 1));
	g.integrate (new Gradient ("g", type, "plain", null, 0));
	assertEquals ("mine", g.data);
	// A newer version wins despite its lower quality: 5 + 1 = 6 hops at version 3.
	g.integrate (new VersionedGradient ("g", type, "newer", null, 5, 0.1, 3));
	assertEquals (6, g.getHopcount());
	assertEquals (3, g.getVersion());
	// At equal versions the higher quality wins; with quality also equal, fewer hops win: 1 + 1 =
	// 2.
	g.integrate (new VersionedGradient ("g", type, "better", null, 7, 0.5, 3));
	assertEquals ("better", g.data);
	g.integrate (new VersionedGradient ("g", type, "closer", null, 1, 0.5, 3));
	assertEquals (2, g.getHopcount());
	assertEquals ("closer", g.data);
    }
}
