/*
 * Scales photos to a bounded display size and to small thumbnails, and writes them as JPEG files
 * using Java Advanced Imaging operators and the com.sun JPEG codec. The public resize and
 * resizeThumbNail methods choose a route from the source. An http: URL (resize only) is loaded
 * through JAI and stretched to the size limits. A .jpg/.jpeg path is tried first through the
 * BufferedImage codec route, and any other path, or a failed first attempt, goes through JAI
 * fileload. Every route reads its size limits from the instance fields, so the setters must be
 * called before resizing. Directory helpers create, empty and remove folders, and convert
 * re-encodes a JAI-readable file as JPEG.
 */
package cyranex.photo.win;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.util.FileUtil;
import cyranex.photo.Converter;

public class ConverterWin extends Converter {
	private static Log log = LogFactory.getLog(ConverterWin.class);

	/**
	 * Bounding box for the display-size image, read by each resize route; with the defaults, full
	 * images end up fitted or stretched into 720 by 480 pixels.
	 */
	private int origMaxWidth = 720;
	private int origMaxHeight = 480;
	/**
	 * Thumbnail size; the thumbnail routes scale width and height independently to these values,
	 * so a 1000x1000 source becomes about 63x42 and loses its aspect ratio.
	 */
	private int thumbMaxWidth = 63;
	private int thumbMaxHeight = 42;
	private double maxRatio = 1.5;
	private double minRatio = 1.3;
	private String outDir;
	private String outThumbDir;
	private String outTempDir;

	private String outputFormat = "JPEG";

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public String getOutputFormat() {
		return this.outputFormat;
	}

	public double getMaxRatio() {
		return this.maxRatio;
	}

	public void setMaxRatio(double maxRatio) {
		this.maxRatio = maxRatio;
	}

	public double getMinRatio() {
		return this.minRatio;
	}

	public void setMinRatio(double minRatio) {
		this.minRatio = minRatio;
	}

	public int getOrigMaxWidth() {
		return this.origMaxWidth;
	}

	public void setOrigMaxWidth(int origMaxWidth) {
		this.origMaxWidth = origMaxWidth;
	}

	public int getOrigMaxHeight() {
		return this.origMaxHeight;
	}

	public void setOrigMaxHeight(int origMaxHeight) {
		this.origMaxHeight = origMaxHeight;
	}

	public void setOutDir(String outDir) {
		this.outDir = outDir;
	}

	public int getThumbMaxWidth() {
		return this.thumbMaxWidth;
	}

	public void setThumbMaxWidth(int thumbMaxWidth) {
		this.thumbMaxWidth = thumbMaxWidth;
	}

	public int getThumbMaxHeight() {
		return this.thumbMaxHeight;
	}

	public void setThumbMaxHeight(int thumbMaxHeight) {
		this.thumbMaxHeight = thumbMaxHeight;
	}

	public String getOutThumbDir() {
		return outThumbDir;
	}

	public void setOutThumbDir(String outThumbDir) {
		this.outThumbDir = outThumbDir;
	}

	public String getOutTempDir() {
		return outTempDir;
	}

	public void setTempDir(String outTempDir) {
		this.outTempDir = outTempDir;
	}

	public String getOutDir() {
		return this.outDir;
	}

	/**
	 * Dispatches on the source string. A leading "http:" goes to the URL overload, whose
	 * RuntimeException passes out unchanged; "https:" does not match and is treated as a file
	 * path. A name ending in .jpg or .jpeg, in any letter case, is scaled by JAIResize and only on
	 * an exception by JMagickResize. Every other name goes straight to JMagickResize. The outer
	 * catch rethrows the same exception, so callers see the failure of the last route tried.
	 */
	public void resize(String source, String target) throws Exception {
		String tempSource = source;
		try {
			if (source.startsWith("http:")) {
				this.resize(new URL(source), target);
			} else {
				String tmpSrc = source.toLowerCase();
				if (tmpSrc.endsWith(".jpg") || tmpSrc.endsWith(".jpeg")) {
					try {
						// If JAIResize fails after opening the target, JMagickResize reopens the
						// same target and truncates it before writing.
						JAIResize(tempSource, target);
					} catch (Exception e) {
						JMagickResize(tempSource, target);
					}
				} else {
					JMagickResize(tempSource, target);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (!tempSource.equals(source)) {
				File f = new File(tempSource);
				if (f.exists()) {
					f.delete();
				}

				FileUtil.copyFile(tempSource + ".jpg", target);
				f = new File(tempSource + ".jpg");
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Any failure here is rethrown wrapped in a RuntimeException, so the public resize reports it.
	 */
	private void resize(URL url, String target) {
		try {
			// The URL image is stretched, not fitted: each axis gets its own factor. A 1440x480
			// image gives ratioW 0.5 and ratioH 1.0, yielding 720x480, while a 720x720 image gives
			// 1.0 and about 0.667, squashing it to 720x480.
			PlanarImage pi = (PlanarImage) JAI.create("url", url);
			int height = pi.getHeight();
			int width = pi.getWidth();
			float ratioH = ((float) origMaxHeight) / height;
			float ratioW = ((float) origMaxWidth) / width;

			ParameterBlock pb = new ParameterBlock();
			pb.addSource(pi); // The source image

			pb.add(ratioW);
			pb.add(ratioH);
			pb.add(0.0F);
			pb.add(0.0F);
			pb.add(new InterpolationNearest());

			//Create a rescaled image using nearest-neighbour interpolation
			//on the source image

			RenderedOp op1 = JAI.create("scale", pb, null);

			ParameterBlock pb1 = new ParameterBlock();
			pb1.addSource(op1);
			// Adds 25 to each sample in the three bands after scaling, lightening the image before
			// it is encoded.
			pb1.add(new double[] {25,25,25});//addconst
			RenderedOp op = JAI.create("addconst", pb1, null);

			JPEGEncodeParam jpegParam = new JPEGEncodeParam();
			jpegParam.setQuality(0.75f);

			FileOutputStream out = new FileOutputStream(target);
			try {
				ImageEncoder encoder = ImageCodec.createImageEncoder("JPEG", out, jpegParam);

				// JAI rendering is deferred, so the scaling and the addition actually run inside
				// encode; a failure there surfaces as the wrapped RuntimeException.
				encoder.encode(op);
			} finally {
				// Closing in finally releases the target file even when encoding throws; a partly
				// written file stays on disk.
				out.close();
			}
			out = null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return;
	}

	private void JMagickResize(String source, String target) throws Exception {
		PlanarImage pi = (PlanarImage) JAI.create("fileload", source);
		int height = pi.getHeight();
		int width = pi.getWidth();
		int newWidth = origMaxWidth;
		int newHeight = origMaxHeight;

		// With a 1600x1200 source, ratioW is 0.45 and ratioH is 0.4. Since ratioW is not the
		// smaller, the height is pinned to 480 and the width becomes (int)(1600*0.4)=640. Sources
		// smaller than the box are enlarged: 360x240 gives equal ratios of 2 and ends as 720x480.
		float ratioH = ((float) origMaxHeight) / height;
		float ratioW = ((float) origMaxWidth) / width;

		// The image is scaled to newWidth x newHeight, which keep its aspect ratio inside the
		// origMaxWidth x origMaxHeight box.
		if (ratioW < ratioH) { 
			newWidth = origMaxWidth; 
			newHeight = (int)(height * ratioW); 
		} else                          { 
			newWidth = (int)(width * ratioH);
			newHeight = origMaxHeight; 
		}

		// These clamps only ever lower a value, so float rounding in the products cannot push
		// either side past the box.
		if (newWidth > origMaxWidth) { newWidth = origMaxWidth; }
		if (newHeight > origMaxHeight) { newHeight = origMaxHeight; }

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(pi); // The source image

		// The scale operator takes factors rather than pixel sizes, so the target size is turned
		// back into per-axis ratios; the 0.0F pair that follows is the x and y translation.
		pb.add((float) newWidth / width);
		pb.add((float) newHeight / height);
		pb.add(0.0F);
		pb.add(0.0F);
		pb.add(new InterpolationNearest());

		//Create a rescaled image using nearest-neighbour interpolation
		//on the source image

		RenderedOp op = JAI.create("scale", pb, null);

		JPEGEncodeParam jpegParam = new JPEGEncodeParam();
		jpegParam.setQuality(0.75f);

		FileOutputStream out = new FileOutputStream(target);
		try {
			ImageEncoder encoder = ImageCodec.createImageEncoder("JPEG", out, jpegParam);

			encoder.encode(op);
		} finally {
			out.close();
		}
		out = null;
		return;
	}

	/**
	 * Uses the same fitting arithmetic as JMagickResize, but in double, with bilinear filtering
	 * through AffineTransformOp and a JPEG quality of 0.99. The com.sun decoder reads only JPEG
	 * data, so non-JPEG content makes it throw and resize then falls back to JMagickResize.
	 */
	private void JAIResize(String source, String target) throws Exception {
		File file = new File(source);
		FileInputStream in = new FileInputStream(file);
		BufferedImage src;
		try {
			JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(in);
			src = decoder.decodeAsBufferedImage();
		} finally {
			// Closing here, before any scaling, is possible because decodeAsBufferedImage has
			// already read the whole image into memory.
			in.close();
		}

		int height = src.getHeight();
		int width = src.getWidth();
		int newWidth = origMaxWidth;
		int newHeight = origMaxHeight;

		double ratioH = ((double) origMaxHeight) / height;
		double ratioW = ((double) origMaxWidth) / width;

		if (ratioW < ratioH) {
			newWidth = origMaxWidth; 
			newHeight = (int)(height * ratioW);
		} else {
			newWidth = (int)(width * ratioH);
			newHeight = origMaxHeight; 
		}


		if (newWidth > origMaxWidth) { newWidth = origMaxWidth; }
		if (newHeight > origMaxHeight) { newHeight = origMaxHeight; }



		AffineTransform tx = AffineTransform.getScaleInstance(((double) newWidth) / width, ((double) newHeight) / height);

		AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);

		// createCompatibleDestImage sizes the destination from the transformed bounds of src, so
		// dst already has the new width and height.
		BufferedImage dst = op.filter(src, op.createCompatibleDestImage(src, src.getColorModel()));

		FileOutputStream fout = null;
		try {
			// If the target cannot be opened, the error is reported and rethrown.
			fout = new FileOutputStream(target);
		} catch (FileNotFoundException e) {
			System.out.println("File Not Found");
			throw e;
		}

		// Encode the scaled image as JPEG
		JPEGImageEncoder encode = JPEGCodec.createJPEGEncoder(fout);
		com.sun.image.codec.jpeg.JPEGEncodeParam param = encode.getDefaultJPEGEncodeParam(dst);
		// The false flag applies the quality value without forcing baseline quantization tables.
		param.setQuality(0.99f, false);
		encode.encode(dst, param);

		fout.close();
		fout = null;
	}

	/**
	 * Errors are logged and rethrown, so callers see the failure when no thumbnail is produced.
	 */
	public void resizeThumbNail(String source, String target) throws Exception {
		String tempSource = source;
		try {
			String tmpSrc = source.toLowerCase();
			// JPEG names are first thumbnailed straight into target. On failure, and for all other
			// names, JMagickResizeThumb writes a sidecar named after the source plus ".jpg"
			// (photo.png becomes photo.png.jpg beside it), so the source's directory must be
			// writable.
			if (tmpSrc.endsWith(".jpg") || tmpSrc.endsWith(".jpeg")) {
				try {
					JAIResizeThumb(tempSource, target);
				} catch (Exception e) {
					JMagickResizeThumb(tempSource, tempSource + ".jpg");
				}
			} else {
				JMagickResizeThumb(tempSource, tempSource + ".jpg");
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[resizeThumbNail]", e);
			}
			throw e;
		} finally {
			if (!tempSource.equals(source)) {
				File f = new File(tempSource);
				if (f.exists()) {
					f.delete();
				}
			}

			// This is the only step that moves the fallback output to target, and it runs whether
			// or not an exception is propagating; the sidecar is deleted after copying.
			File f = new File(tempSource + ".jpg");
			if (f.exists()) {
				FileUtil.copyFile(tempSource + ".jpg", target);
				f.delete();
			}
		}
	}

	/**
	 * Stretches a remote image to exactly thumbMaxWidth by thumbMaxHeight, adds 25 to each band
	 * and writes a JPEG at quality 0.75. Unlike the URL overload of resize, exceptions propagate
	 * unwrapped, and the String overload does not route http: sources here.
	 */
	public void resizeThumbNail(URL url, String target) throws Exception {

		PlanarImage pi = (PlanarImage) JAI.create("url", url);
		int height = pi.getHeight();
		int width = pi.getWidth();
		float ratioH = ((float) thumbMaxHeight) / height;
		float ratioW = ((float) thumbMaxWidth) / width;

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(pi); // The source image
		pb.add(ratioW);
		pb.add(ratioH);
		pb.add(0.0F);
		pb.add(0.0F);
		pb.add(new InterpolationNearest());

		//Create a rescaled image using nearest-neighbour interpolation
		//on the source image

		RenderedOp op1 = JAI.create("scale", pb, null);

		ParameterBlock pb1 = new ParameterBlock();
		pb1.addSource(op1);
		pb1.add(new double[] {25,25,25});//addconst
		RenderedOp op = JAI.create("addconst", pb1, null);

		JPEGEncodeParam jpegParam = new JPEGEncodeParam();
		jpegParam.setQuality(0.75f);

		FileOutputStream out = new FileOutputStream(target);
		try {
			ImageEncoder encoder = ImageCodec.createImageEncoder("JPEG", out, jpegParam);

			encoder.encode(op);
		} finally {
			out.close();
		}
		out = null;
	}

	/**
	 * Same stretch-and-brighten pipeline as the URL thumbnail, but it reads from a file through
	 * JAI fileload, so it accepts any format JAI can decode.
	 */
	private void JMagickResizeThumb(String source, String target) throws Exception {
		PlanarImage pi = (PlanarImage) JAI.create("fileload", source);
		int height = pi.getHeight();
		int width = pi.getWidth();
		float ratioH = ((float) thumbMaxHeight) / height;
		float ratioW = ((float) thumbMaxWidth) / width;

		ParameterBlock pb = new ParameterBlock();
		pb.addSource(pi); // The source image
		pb.add(ratioW);
		pb.add(ratioH);
		pb.add(0.0F);
		pb.add(0.0F);
		pb.add(new InterpolationNearest());

		//Create a rescaled image using nearest-neighbour interpolation
		//on the source image

		RenderedOp op1 = JAI.create("scale", pb, null);

		ParameterBlock pb1 = new ParameterBlock();
		pb1.addSource(op1);
		pb1.add(new double[] {25,25,25});//addconst
		RenderedOp op = JAI.create("addconst", pb1, null);

		JPEGEncodeParam jpegParam = new JPEGEncodeParam();
		jpegParam.setQuality(0.75f);

		FileOutputStream out = new FileOutputStream(target);
		try {
			ImageEncoder encoder = ImageCodec.createImageEncoder("JPEG", out, jpegParam);

			encoder.encode(op);
		} finally {
			out.close();
		}
		out = null;
		return;
	}

	/**
	 * Decodes with the com.sun JPEG codec and stretches to the thumbnail size with bilinear
	 * filtering. It then brightens by multiplying samples rather than adding a constant.
	 */
	private void JAIResizeThumb(String source, String target) throws Exception {

		File file = new File(source);
		FileInputStream in = new FileInputStream(file);
		BufferedImage src;
		try {
			JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(in);
			src = decoder.decodeAsBufferedImage();
		} finally {
			in.close();
		}

		int height = src.getHeight();
		int width = src.getWidth();
		double ratioH = ((double) thumbMaxHeight) / height;
		double ratioW = ((double) thumbMaxWidth) / width;

		AffineTransform tx = AffineTransform.getScaleInstance(ratioW, ratioH);

		AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);

		BufferedImage dst = op.filter(src, op.createCompatibleDestImage(src, src.getColorModel()));

		// Create the RescaleOp
		RescaleOp rop = new RescaleOp(1.25f, 0f, null);
		// Filter the BufferedImage using the RescaleOp
		BufferedImage bi = rop.filter(dst, null);

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(target);
		} catch (FileNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("[JAIResizeThumb]", e);
			}
			throw e;
		}

		// Encode the brightened thumbnail as JPEG
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fout);
		com.sun.image.codec.jpeg.JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
		// Thumbnails from this route are stored at quality 0.70, below the 0.99 that JAIResize
		// uses for full-size images.
		param.setQuality(0.70f, false);
		encoder.encode(bi, param);
		fout.close();
		fout = null;
	}

	/**
	 * Applies the same 1.25 brightening as JAIResizeThumb to a whole JPEG without resizing, and
	 * writes the result to target at quality 0.70.
	 */
	private void JAIBrighten(String source, String target) throws Exception {
		File file = new File(source);
		FileInputStream in = new FileInputStream(file);
		JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(in);
		BufferedImage src = decoder.decodeAsBufferedImage();
		in.close();

		// Create the RescaleOp
		RescaleOp rop = new RescaleOp(1.25f, 0f, null);
		// Filter the BufferedImage using the RescaleOp
		BufferedImage bi = rop.filter(src, null);

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(target);
		} catch (FileNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("[JAIResizeThumb]", e);
			}
		}

		// Encode the brightened image as JPEG
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fout);
		com.sun.image.codec.jpeg.JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
		param.setQuality(0.70f, false);
		encoder.encode(bi, param);
		fout.close();
		fout = null;
	}

	/**
	 * Creates only the last path element, and only when nothing exists at that path. It returns
	 * false when the path is already a directory or file, or when mkdir fails, for example because
	 * a parent is missing.
	 */
	public boolean createNewDir(String directory) {
		File f = new File(directory);
		boolean result = false;
		if (!f.isDirectory() && !f.isFile()) {
			result = f.mkdir();
		}

		return result;
	}

	public static void convertImage(String source, String targetDir, String imageFilename) {
		return;
	}

	public void importPhotosAlbum(String source, String tempFile, String targetDir, String imageFilename)
			throws Exception {
		// Paths with non-ASCII characters are copied to a temporary path first
		if (source.getBytes().length == source.length()) {
			convertImage(source, targetDir, imageFilename);
		} else if (FileUtil.copyFile(source, tempFile)) {
			convertImage(tempFile, targetDir, imageFilename);
		}
		return;
	}

	/**
	 * Empties the directory but keeps it. Subdirectories are removed through removeDir, which
	 * calls back into clearDir, so nesting is handled depth-first; plain files are collected and
	 * deleted afterwards. A missing path throws FileNotFoundException, and the result is true
	 * whatever the individual deletions achieved.
	 */
	public boolean clearDir(String directory) throws IOException, FileNotFoundException {
		File f = new File(directory);
		boolean result = false;

		if (f == null) {
			return result;
		}
		if (!f.exists()) {
			throw new FileNotFoundException(f.getPath());
		}
		result = false;
		int i;
		int j;
		File[] files = f.listFiles();
		ArrayList deleteFiles = new ArrayList();

		for (i = 0; i < files.length; i++) {
			File file1 = files[i];
			if (file1.isDirectory()) {
				removeDir(file1.toString());
			} else {
				deleteFiles.add(file1);
			}
		}

		// Retry each deletion up to 1000 times
		for (i = 0; i < deleteFiles.size(); i++) {
			File file1 = (File) deleteFiles.get(i);
			j = 0;
			result = false;
			// Attempts follow one another with no pause; a file still not deleted after the 1000th
			// attempt is left in place and the loop moves on.
			do {
				result = file1.delete();
				j++;
				if (j == 1000) break;
			} while (!result);
		}

		return true;
	}

	/**
	 * Contents are cleared first because File.delete cannot remove a non-empty directory; the
	 * method returns true whatever f.delete() reports.
	 */
	public boolean removeDir(String directory) throws IOException, FileNotFoundException {
		File f = new File(directory);
		boolean result = false;

		clearDir(directory);
		result = f.delete();
		return true;
	}

	/**
	 * Loads with JAI fileload and saves with filestore as JPEG with default parameters. Any
	 * exception is logged and turned into false, so unlike the resize methods it never throws.
	 */
	public boolean convert(String source, String target) {
		try {
			PlanarImage pi = (PlanarImage) JAI.create("fileload", source);
			JAI.create("filestore", pi, target, "JPEG", null);
			return true;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("[convert]", e);
			}
			return false;
		}
	}

	public void openQTSession() {
	}

	public void closeQTSession() {
	}

	public void setOrigQuality(int origQuality) {
	}

	public void setThumbQuality(int thumbQuality) {
	}
}
