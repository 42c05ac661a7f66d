/*
 * Checks VersionedData ordering and merging: version first, then quality, with the data itself
 * ignored.
 */
package modules.node;

import static org.junit.Assert.*;

import org.junit.Test;

public class VersionedDataTest {
    @Test
    public void mergeAndCompareRankVersionThenQuality () {
	VersionedData local = new VersionedData ("local", 1, 9);
	VersionedData newer = new VersionedData ("newer", 2, 0.5);
	// Version 2 outranks version 1 even with quality 0.5 against 9.
	assertTrue (local.compareTo (newer) < 0);
	assertTrue (newer.compareTo (new VersionedData ("q", 2, 0.4)) > 0);
	assertEquals (0, newer.compareTo (new VersionedData ("other data", 2, 0.5)));
	local.merge (newer);
	assertEquals ("newer", local.get());
	assertEquals (2, local.getVersion());
	// An equally ranked value does not replace the current one; a higher quality at the same
	// version does.
	local.merge (new VersionedData ("tie", 2, 0.5));
	assertEquals ("newer", local.get());
	local.merge (new VersionedData ("better", 2, 0.6));
	assertEquals ("better", local.get());
	// compareTo(null) throws ClassCastException instead of ranking null.
	try {
	    local.compareTo (null);
	    fail();
	} catch (ClassCastException e) {}
    }
}
