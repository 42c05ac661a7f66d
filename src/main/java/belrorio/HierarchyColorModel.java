/*
 * Colors links and nodes for a hierarchy display of PortedProcessor nodes, reading the Hierarchy
 * and ActiveGradient modules that each node holds. Both methods read the shared static
 * HTestProc.level to choose which hierarchy level's IDs and stability to show. Both paint
 * suspended nodes dark gray before any other test.
 */
package belrorio;

import java.awt.Color;

import modules.gradient.ActiveGradient;
import modules.gradient.Gradient;
import modules.hierarchy.Hierarchy;

import simulator.NodeColorModel;
import simulator.NodeImage;
import simulator.PortedProcessor;

import utils.Pair;
import utils.Symbol;

public class HierarchyColorModel implements NodeColorModel {

	/**
	 * A color for rendering.
	 */
	static final Color dkgreen = Color.green.darker().darker();

	public Color getLinkColor(Object nodeA, Object nodeB) {
		PortedProcessor pa = (PortedProcessor) nodeA;
		PortedProcessor pb = (PortedProcessor) nodeB;
		if (pa.suspended() || pb.suspended())
			return Color.darkGray;

		// A negative level skips every hierarchy test, so every link between live nodes is drawn
		// dark gray.
		int level = HTestProc.level;
		if (level >= 0) {
			Hierarchy hma = (Hierarchy) pa.getModule("Hierarchy");
			ActiveGradient aga = (ActiveGradient) pa.getModule("ActiveGradient");
			Hierarchy hmb = (Hierarchy) pb.getModule("Hierarchy");
			ActiveGradient agb = (ActiveGradient) pb.getModule("ActiveGradient");

			boolean neighbora = false;
			boolean neighborb = false;
			boolean group = false;
			boolean subgroup = false;

			double[] ida = hma.getID();
			double[] idb = hmb.getID();
			// Both ID arrays must reach index level; otherwise all four flags stay false and the
			// link falls through to dark gray.
			if (ida != null && idb != null && ida.length > level && idb.length > level) {
				if (ida[level] == idb[level])
					group = true;
				if (level > 0)
					if (ida[level-1] == idb[level-1])
						subgroup = true;
				Symbol type = Symbol.GetSymbol(new StringBuffer("HM").append(level).toString());
				Gradient g;
				// neighbora is true when node A holds a live gradient of type HM<level> keyed by
				// B's ID at that level; neighborb is the same test from B's side.
				g = aga.get(new Pair(type,new Double(idb[level])));
				if (g != null && !g.isDead())
					neighbora = true;
				g = agb.get(new Pair(type,new Double(ida[level])));
				if (g != null && !g.isDead())
					neighborb = true;
			}

			// The first matching test wins. Example at level 2 with IDs A = [5,7,9] and B =
			// [4,7,3]: group is false (9 ≠ 3) and subgroup is true (7 = 7), so a live gradient on
			// either side gives magenta, and none gives green.
			if ((neighbora || neighborb) && group)
				return Color.red;
			if ((neighbora || neighborb) && subgroup)
				return Color.magenta;
			if (neighbora && neighborb)
				return Color.blue;
			if (neighbora || neighborb)
				return Color.cyan;
			if (subgroup)
				return Color.green;
			if (group)
				return dkgreen;
		}
		
		return Color.darkGray;
	}

	public NodeImage getNodeImage(Object obj) {
		NodeImage ni = new NodeImage();
		PortedProcessor p = (PortedProcessor) obj;
		if (p.suspended()) {
			ni.core = Color.darkGray;
		} else {
			ni.core = p.getColor();
			int level = HTestProc.level;
			Hierarchy hm = (Hierarchy) p.getModule("Hierarchy");
			int s = hm.getStability();
			// The ring reflects stability at the shown level and the rim reflects overall
			// stability; above 5 (or -1 at the level) gives a black ring or gray rim, otherwise
			// white or green.
			int ls = hm.getStability(level);
			if (ls == -1 || ls > 5)
				ni.ring = Color.black;
			else
				ni.ring = Color.white;
			if (s > 5)
				ni.rim = Color.gray;
			else
				ni.rim = Color.green;
		}
		return ni;
	}

}
