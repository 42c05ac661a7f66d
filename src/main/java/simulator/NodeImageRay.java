/*
 * Pairs one ray's color with its phase for a NodeImage.
 */
package simulator;

import java.awt.Color;


public class NodeImageRay {

    Color color;

    double phase;


    public NodeImageRay (Color c, double p) {
	color = c;
	phase = p;
    }
}
