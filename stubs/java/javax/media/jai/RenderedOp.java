/*
 * Stand-in for javax.media.jai.RenderedOp (Java Advanced Imaging): the result of a JAI operation,
 * computed at once.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage {

	RenderedOp(BufferedImage image) {
		super(image);
	}

}
