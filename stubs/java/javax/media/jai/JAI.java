/*
 * Stand-in for javax.media.jai.JAI (Java Advanced Imaging, not on Maven Central) over
 * javax.imageio and java.awt.image. Only the operations the photo converter uses: "url",
 * "fileload", "scale" (nearest neighbour), "addconst" and "filestore" (JPEG). Loaded images are
 * TYPE_INT_RGB, so they have the three bands "addconst" adds to.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class JAI {

	/**
	 * "url" reads the image at a java.net.URL, "fileload" the image file at a path.
	 */
	public static RenderedOp create(String op, Object param) {
		try {
			BufferedImage img;
			if (op.equals("url"))
				img = ImageIO.read((URL) param);
			else if (op.equals("fileload"))
				img = ImageIO.read(new File((String) param));
			else
				throw new IllegalArgumentException("JAI: unsupported operation " + op);
			if (img == null)
				throw new IllegalArgumentException("JAI: no image in " + param);
			BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			return new RenderedOp(rgb);
		} catch (IOException e) {
			throw new IllegalArgumentException("JAI: " + op + " " + param + ": " + e);
		}
	}

	/**
	 * "scale": parameters xScale, yScale, xTrans, yTrans (floats) and the interpolation;
	 * "addconst": one constant per band (double[]). The source is the block's first source.
	 */
	public static RenderedOp create(String op, ParameterBlock pb, RenderingHints hints) {
		BufferedImage src = ((PlanarImage) pb.getSource(0)).getAsBufferedImage();
		if (op.equals("scale")) {
			AffineTransform tx = new AffineTransform(pb.getFloatParameter(0), 0, 0, pb.getFloatParameter(1),
					pb.getFloatParameter(2), pb.getFloatParameter(3));
			// the destination is sized by rounding, as JAI does, not by the float bounds
			BufferedImage dst = new BufferedImage(Math.round(src.getWidth() * pb.getFloatParameter(0) + pb.getFloatParameter(2)),
					Math.round(src.getHeight() * pb.getFloatParameter(1) + pb.getFloatParameter(3)), src.getType());
			return new RenderedOp(new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(src, dst));
		}
		if (op.equals("addconst")) {
			double[] c = (double[]) pb.getObjectParameter(0);
			float[] scales = new float[c.length];
			float[] offsets = new float[c.length];
			for (int i = 0; i < c.length; i++) {
				scales[i] = 1;
				offsets[i] = (float) c[i];
			}
			return new RenderedOp(new RescaleOp(scales, offsets, null).filter(src, null));
		}
		throw new IllegalArgumentException("JAI: unsupported operation " + op);
	}

	/**
	 * "filestore": writes the image to the file p1 in the format p2 ("JPEG").
	 */
	public static RenderedOp create(String op, PlanarImage src, Object p1, Object p2, Object p3) {
		if (!op.equals("filestore"))
			throw new IllegalArgumentException("JAI: unsupported operation " + op);
		try {
			if (!ImageIO.write(src.getAsBufferedImage(), (String) p2, new File((String) p1)))
				throw new IllegalArgumentException("JAI: no writer for " + p2);
		} catch (IOException e) {
			throw new IllegalArgumentException("JAI: filestore " + p1 + ": " + e);
		}
		return new RenderedOp(src.getAsBufferedImage());
	}

}
