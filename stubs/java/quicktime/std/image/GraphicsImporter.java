/*
 * Stand-in for quicktime.std.image.GraphicsImporter (QuickTime for Java) over javax.imageio: reads
 * an image file and gives it drawn at the destination size (its own size until one is set).
 */
package quicktime.std.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import quicktime.io.QTFile;
import quicktime.qd.QDRect;

public class GraphicsImporter {

	private BufferedImage image;
	private QDRect dest;

	/**
	 * Throws IOException when the file holds no image that javax.imageio reads.
	 */
	public GraphicsImporter(QTFile file) throws IOException {
		image = ImageIO.read(file);
		if (image == null)
			throw new IOException("no image in " + file);
		dest = getBoundsRect();
	}

	public QDRect getBoundsRect() {
		return new QDRect(image.getWidth(), image.getHeight());
	}

	public void setDestRect(QDRect dest) {
		this.dest = dest;
	}

	/**
	 * The javax.imageio writers use their own default quality, so this has no effect.
	 */
	public void setQuality(int quality) {
	}

	BufferedImage draw() {
		BufferedImage out = new BufferedImage(dest.getWidth(), dest.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, dest.getWidth(), dest.getHeight(), null);
		g.dispose();
		return out;
	}

}
