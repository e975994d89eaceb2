/*
 * Stand-in for quicktime.std.image.GraphicsExporter (QuickTime for Java) over javax.imageio:
 * writes the importer's image to the output file in the format named by the OSType
 * ('JPEG', 'PNGf', 'TIFF' or 'BMPf').
 */
package quicktime.std.image;

import java.io.IOException;

import javax.imageio.ImageIO;

import quicktime.io.QTFile;

public class GraphicsExporter {

	private String format;
	private GraphicsImporter importer;
	private QTFile output;

	public GraphicsExporter(int osType) throws IOException {
		if (osType == 0x4a504547)
			format = "jpeg";
		else if (osType == 0x504e4766)
			format = "png";
		else if (osType == 0x54494646)
			format = "tiff";
		else if (osType == 0x424d5066)
			format = "bmp";
		else
			throw new IOException("no exporter for type " + Integer.toHexString(osType));
	}

	/**
	 * Images are always written as 24-bit RGB, so this has no effect.
	 */
	public void setDepth(int depth) {
	}

	public void setInputGraphicsImporter(GraphicsImporter importer) {
		this.importer = importer;
	}

	public void setOutputFile(QTFile output) {
		this.output = output;
	}

	public void doExport() throws IOException {
		if (!ImageIO.write(importer.draw(), format, output))
			throw new IOException("no writer for " + format);
	}

}
