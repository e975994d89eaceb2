/*
 * Turns images into 32-bit JPEG files through QuickTime and sizes them for display and as
 * thumbnails. convert writes a JPEG to a temp path. resize scales that file within the display
 * bounds under the configured zoom method, and resizeThumbNail scales it to the configured
 * thumbnail limits and brightens it with RescaleOp. The importPhotosAlbum overloads chain these
 * three calls per photo, and the folder overload also numbers outputs from the shared count field
 * and walks one level of subfolders. The constructor opens the QuickTime session the importers and
 * exporters need.
 */
package cyranex.photo.mac;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import quicktime.QTSession;
import quicktime.io.QTFile;
import quicktime.qd.QDRect;
import quicktime.std.StdQTConstants;
import quicktime.std.StdQTConstants4;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.image.GraphicsImporter;

import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.FileUtil;
import cyranex.photo.Converter;

/**
 * Converts and resizes photos using QuickTime.
 */
public class ConverterMac extends Converter implements StdQTConstants, StdQTConstants4 {

	int quality = 80;
	int maxOrigWidth = 720;
	int maxOrigHeight = 480;
	int origQuality = 80;

	/**
	 * Default thumbnail bounds; resizeThumbNail replaces both maxima from the configuration on
	 * every call, so these defaults and the setters hold only until then.
	 */
	int maxThumbWidth = 84;
	int maxThumbHeight = 56;
	int thumbQuality = 100;

	/**
	 * Numbering for the folder import; it is incremented before use and never reset, so the first
	 * photo becomes photo2.jpg and numbers keep rising across recursive calls and later imports on
	 * the same instance.
	 */
	int count = 1;

	/**
	 * Thumbnail aspect band: a width/height ratio strictly between minRatio and maxRatio is scaled
	 * to fill both limits, anything else to fit within them.
	 */
	private double maxRatio = 1.5;
	private double minRatio = 1.3;

	/**
	 * Target folders for the folder import; outDir and outThumbDir are created there if missing,
	 * while outTempDir must already exist or convert fails and the file is skipped.
	 */
	String outDir;
	String outThumbDir;
	String outTempDir;

	/**
	 * Exporter type for JPEG
	 */
	public static final int JPEG = 0x4a504547;

	/**
	 * Exporter type for PNG
	 */
	public static final int PNG = 0x504e4766;

	/**
	 * Exporter type for TIFF
	 */
	public static final int TIFF = 0x54494646;

	/**
	 * Exporter type for GIF
	 */
	public static final int GIF = 0x47494666;

	/**
	 * Exporter type for BMP
	 */
	public static final int BMP = 0x424d5066;

	/**
	 * Every exporter in this class is built with this format.
	 */
	private int outputFormat = JPEG;

	/**
	 * Default constructor opens a QTSession
	 */
	public ConverterMac() {
		// QuickTime calls need an open session; a failure here is swallowed and shows up later as
		// exceptions from the importers and exporters.
		openQTSession();
	}

	public void setMaxRatio(double x) {
		maxRatio = x;
	}

	public double getMaxRatio() {
		return maxRatio;
	}

	public void setMinRatio(double x) {
		minRatio = x;
	}

	public double getMinRatio() {
		return minRatio;
	}

	private void setQuality(int q) {
		quality = q;
	}

	public void setOrigMaxWidth(int width) {
		maxOrigWidth = width;
	}

	public void setOrigMaxHeight(int height) {
		maxOrigHeight = height;
	}

	public void setOrigQuality(int quality) {
		origQuality = quality;
	}

	public void setOutDir(String dir) {
		outDir = dir;
	}

	public void setThumbMaxWidth(int width) {
		maxThumbWidth = width;
	}

	public void setThumbMaxHeight(int height) {
		maxThumbHeight = height;
	}

	public void setThumbQuality(int quality) {
		thumbQuality = quality;
	}

	public void setOutThumbDir(String dir) {
		outThumbDir = dir;
	}

	public void setTempDir(String dir) {
		outTempDir = dir;
	}

	public int getOrigMaxWidth() {
		return maxOrigWidth;
	}

	public int getOrigMaxHeight() {
		return maxOrigHeight;
	}

	public int getOrigQuality() {
		return origQuality;
	}

	public String getOutDir() {
		return outDir;
	}

	public int getThumbMaxWidth() {
		return maxThumbWidth;
	}

	public int getThumbMaxHeight() {
		return maxThumbHeight;
	}

	public int getThumbQuality() {
		return thumbQuality;
	}

	public String getOutThumbDir() {
		return outThumbDir;
	}

	public String getOutTempDir() {
		return outTempDir;
	}

    /**
     * Writes to a fixed name, newphoto.jpg, in the destination folder and then renames it onto the
     * destination. Two resizes into the same folder at once would therefore overwrite each other.
     * The destination must contain "/", otherwise substring throws and the call fails with an
     * IOException.
     */
    public void resize(String source, String destination) throws IOException {
		try {
	        GraphicsImporter importer=null;

	        String tempSource = null;

			boolean bCopied = false;
	        String tempDest = destination;
	        
	        // The original path is kept in tempDest; destination is cut back to its folder, so
	        // "/out/photo3.jpg" gives "/out/" and the export goes to "/out/newphoto.jpg" before
	        // the rename.
	        destination = destination.substring(0,destination.lastIndexOf("/"))+"/";
	        String finaldestination = destination+"newphoto.jpg";

	        // If QuickTime cannot open the source, it retries on a timestamped copy in the
	        // destination folder; when that fails too, the copy is deleted and importer stays
	        // null, so the next call throws and the outer catch turns it into an IOException.
	        try {
		        QTFile sourceFile = new QTFile(source);
				importer = new GraphicsImporter(sourceFile);
	        }
	        catch (Exception ex) {
		        // retry from a copy in the destination folder
		        tempSource = destination+"photo"+System.currentTimeMillis()+".jpg";
		        FileUtil.copyFile(source, tempSource);
		        source = tempSource;
		        bCopied = true;

		        try {
			        QTFile sourceFile = new QTFile(source);
					importer = new GraphicsImporter(sourceFile);
		        }
		        catch (Exception ex2) {
		        	new File(tempSource).delete();
		        }
	        }

			int newX=0, newY=0;

			int maxWidth = maxOrigWidth;
			int maxHeight = maxOrigHeight;
			int width = importer.getBoundsRect().getWidth();
			int height = importer.getBoundsRect().getHeight();
			// xDiff is the scale that makes the height equal maxOrigHeight, and yDiff the scale
			// that makes the width equal maxOrigWidth.
			double ratio = (double) width / (double) height;
			double xDiff = (double) maxOrigHeight / (double) height;
			double yDiff = (double) maxOrigWidth / (double) width;

			String m = ConfigLoader.getConfig().getPhotoZoomMethod();
			File f = new File (source);
			// Actual size is kept only for sources of at most 2,000,000 bytes; a larger file falls
			// to the else branch and, not being "fullscreen", is fitted like the default mode.
			if ("actualsize".equals(m) && f.length() <= 2000000) {
				newX = width;
				newY = height;
			}
			else {
				if ("fullscreen".equals(m)) {
					// Landscape or square images are stretched to exactly the maximum box,
					// ignoring aspect; portrait ones are scaled to full height, e.g. 960×1920 into
					// 720×480 gives xDiff 0.25 and 240×480.
					if (ratio >= 1.0) {
						newX = maxOrigWidth;
						newY = maxOrigHeight;
					}
					else {
						newX = (int) (xDiff * width);
						newY = maxOrigHeight;
					}
				}
				else {
					// Default fit mode takes the smaller scale so both sides fit: 1600×1200 gives
					// yDiff 0.45 and xDiff 0.4, so 640×480; smaller images are scaled up the same
					// way, 360×240 becoming 720×480.
					if (yDiff < xDiff) {
						newX = maxOrigWidth;
						newY = (int) (yDiff * height);
					}
					else {
						newX = (int) (xDiff * width);
						newY = maxOrigHeight;
					}
				}
				if (newX > maxOrigWidth)
					newX = maxOrigWidth;
				if (newY > maxOrigHeight)
					newY = maxOrigHeight;
			}

			importer.setDestRect( new QDRect(newX, newY) );
	        importer.setQuality(origQuality);
			QTFile myDest = new QTFile(finaldestination);
			GraphicsExporter exporter = new GraphicsExporter(outputFormat);
			exporter.setDepth(32);
			exporter.setInputGraphicsImporter(importer);
			exporter.setOutputFile(myDest);
			exporter.doExport();

			// The temporary copy is removed only after the export has read it; the scaled file is
			// then renamed onto the path the caller passed.
			if (bCopied) {
				new File(tempSource).delete();
				tempSource = "";
			}
			File srcFile = new File (finaldestination);
			File destFile = new File (tempDest);
			srcFile.renameTo(destFile);
		} catch (Exception e) {
			// Every failure, including a null importer, reaches the caller as an IOException whose
			// message is the original exception's text.
			throw new IOException(e.toString());
		}
    }

	public void resizeThumbNail(String source, String destination) throws IOException
	{
		// Same open, retry-from-copy and rename flow as resize, but through newthumb.jpg and a
		// "thumb" copy.
		try {
	        GraphicsImporter importer=null;

	        String tempSource = null;

			boolean bCopied = false;
	        String tempDest = destination;
	        destination = destination.substring(0,destination.lastIndexOf("/"))+"/";
	        String finaldestination = destination+"newthumb.jpg";

	        try {
		        QTFile sourceFile = new QTFile(source);
				importer = new GraphicsImporter(sourceFile);
	        }
	        catch (Exception ex) {
		        // retry from a copy in the destination folder
		        tempSource = destination+"thumb"+System.currentTimeMillis()+".jpg";
		        FileUtil.copyFile(source, tempSource);
		        source = tempSource;
		        bCopied = true;

		        try {
			        QTFile sourceFile = new QTFile(source);
					importer = new GraphicsImporter(sourceFile);
		        }
		        catch (Exception ex2) {
		        	new File(tempSource).delete();
		        }
	        }

			// Re-read on every call, overriding values given through setThumbMaxWidth or
			// setThumbMaxHeight.
			maxThumbWidth = ConfigLoader.getConfig().getMaxThumbWidth();
			maxThumbHeight = ConfigLoader.getConfig().getMaxThumbHeight();

			int newX=0, newY=0;
			int cropX=0, cropY=0;
			int maxWidth = maxThumbWidth;
			int maxHeight = maxThumbHeight;
			int width = importer.getBoundsRect().getWidth();
			int height = importer.getBoundsRect().getHeight();
			double ratio = (double) width / (double) height;
			double xDiff = (double) maxThumbHeight / (double) height;
			double yDiff = (double) maxThumbWidth / (double) width;

			// In the band the larger scale is used and the overshooting side is clamped below:
			// 168×120 (ratio 1.4) into 84×56 gives scale 0.5, 84×60, then 84×56. Outside it the
			// smaller scale fits: 168×84 gives 84×42.
			if (ratio > minRatio && ratio < maxRatio) {
				if (yDiff > xDiff) {
					newX = (int) (yDiff * width);
					newY = (int) (yDiff * height);
				}
				else {
					newX = (int) (xDiff * width);
					newY = (int) (xDiff * height);
				}
			}
			else {
				if (yDiff < xDiff) {
					newX = (int) (yDiff * width);
					newY = (int) (yDiff * height);
				}
				else {
					newX = (int) (xDiff * width);
					newY = (int) (xDiff * height);
				}
			}
			cropX = 0;
			cropY = 0;

			if (newX > maxThumbWidth) {
				cropX = (newX - maxThumbWidth) / 2;
				newX = maxThumbWidth;
			}
			if (newY > maxThumbHeight) {
				cropY = (newY - maxThumbHeight) / 2;
				newY = maxThumbHeight;
			}

	        importer.setDestRect( new QDRect(newX, newY) );
	        importer.setQuality(thumbQuality);
			QTFile myDest = new QTFile(finaldestination);
			GraphicsExporter exporter = new GraphicsExporter(outputFormat);
			exporter.setDepth(32);
			exporter.setInputGraphicsImporter(importer);
			exporter.setOutputFile(myDest);
			exporter.doExport();

			if (bCopied) {
				new File(tempSource).delete();
				tempSource = "";
			}
			File srcFile = new File (finaldestination);
			File destFile = new File (tempDest);
			srcFile.renameTo(destFile);
			// Runs after the rename, so it brightens the final thumbnail in place, reading and
			// writing the same path.
			JAIBrighten(tempDest, tempDest);
		} catch (Exception e) {
			// Prints the stack trace before wrapping, since the IOException keeps only the
			// message.
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}
	public void resizeThumbNail(URL source, String destination) throws Exception{
	}
	
	/**
	 * Brightens a JPEG file by a factor of 1.25.
	 */
	private void JAIBrighten(String filein, String fileout) throws Exception{

		File inputFile = new File(filein);
		// A missing input, for example after a rename that did not happen, returns without writing
		// anything.
		if(!inputFile.exists()){
			return;
		}
		FileInputStream inputStream =new FileInputStream(inputFile);
		BufferedImage inputImage;
		// The whole image is decoded and the input closed before the output opens; this matters
		// because the caller passes the same path for both, and opening the output truncates the
		// file.
		try {
			JPEGImageDecoder jpegdecoder = JPEGCodec.createJPEGDecoder(inputStream);
			inputImage = jpegdecoder.decodeAsBufferedImage();
		} finally {
			inputStream.close();
		}

		int height = inputImage.getHeight();
		int width = inputImage.getWidth();
		float brightenFactor = 1.25f;
		// Multiplies every sample by 1.25 with no offset; 8-bit values are clipped, so 100 becomes
		// 125 and 220 becomes 255.
		RescaleOp op = new RescaleOp(brightenFactor, 0, null);
		BufferedImage outputImage = op.filter(inputImage, null);
		FileOutputStream outStream = null;

		try {
			outStream = new FileOutputStream(fileout);
			} catch (FileNotFoundException ex) {
				System.out.println("File Not Found");
				throw ex;
				}

		try {
			JPEGImageEncoder jpegencoder = JPEGCodec.createJPEGEncoder(outStream);
			JPEGEncodeParam param = jpegencoder.getDefaultJPEGEncodeParam(outputImage);
			param.setQuality(1.0f, false); //set the quality to 100%
			jpegencoder.encode(outputImage, param);
		} finally {
			outStream.close();
		}
	}

	public boolean createNewDir(String pathname )
	{
		// Makes a single directory only when nothing exists at the path; the parent must already
		// exist, and the result is false both when something is already there and when mkdir
		// fails.
		File f = new File(pathname);
		boolean result = false;
		if(!(f.isDirectory() || f.isFile())){
			result = f.mkdir();
		}
		return result;
	}
	
	/**************************************************************************************************
	 * Converts each source to its temp path, then resizes the temp file to the
	 * destination and thumbnail paths at the same index.
	 *************************************************************************************************/
	public void importPhotosAlbum(ArrayList sourcePathList, ArrayList tempPathList, ArrayList destPathList,ArrayList thumbPathList)
	throws Exception{
		String destFullPath;
		String temp;
		String thumbFullPath;
		int limit = 0;
		String sourcePath="";
		// All four lists are indexed together, so each must be at least as long as sourcePathList.
		for(int i = 0 ; i< sourcePathList.size(); i++){
			temp = (String)tempPathList.get(i);
			sourcePath = (String)sourcePathList.get(i);
			// A source QuickTime cannot convert is skipped, so no display image or thumbnail is
			// produced for that index.
			if (!convert(sourcePath, temp))
				continue;
			setOrigMaxWidth(maxOrigWidth);
			setOrigMaxHeight(maxOrigHeight);
			setQuality(origQuality);
			destFullPath = (String)destPathList.get(i);
			resize(temp, destFullPath);

			setThumbMaxWidth(maxThumbWidth);
			setThumbMaxHeight(maxThumbHeight);
			setQuality(thumbQuality);
			thumbFullPath = (String)thumbPathList.get(i);
			resizeThumbNail(temp, thumbFullPath);
		}
	}
	/**
	 * Like the list version, the thumbnail here goes through resizeThumbNail, which applies the
	 * ratio crop rule and the brightening step.
	 */
	public void importPhotosAlbum(String sourcePath, String tempPath, String destFullPath, String thumbFullPath)
	throws Exception{
		// Unlike the list version, a failed conversion stops the call with an IOException naming
		// the source path.
		if (!convert(sourcePath, tempPath))
			throw new IOException(sourcePath);
		setOrigMaxWidth(maxOrigWidth);
		setOrigMaxHeight(maxOrigHeight);
		setQuality(origQuality);
		resize(tempPath, destFullPath);

		setThumbMaxWidth(maxThumbWidth);
		setThumbMaxHeight(maxThumbHeight);
		setQuality(thumbQuality);
		resizeThumbNail(tempPath, thumbFullPath);
	}
	
	/**
	 * Imports the pictures in the given folder and, for the base folder,
	 * its direct subfolders. The resized images and thumbnails are placed
	 * into the output and thumbnail directories, which must be set before.
	 *
	 * @param folderName	the name of the folder, empty for the base folder
	 * @param folderPath	the path of the folder
	 * @return ArrayList;  the file names (String) of the images imported
	 *		  inside a subfolder; for the base folder, a HashMap per
	 *		  subfolder (key: folder name, value: ArrayList of file names)
	 *		  and a HashMap with key "---" for its own images
	 */
	public ArrayList importPhotosAlbum(String folderName, String folderPath) throws IOException,
	FileNotFoundException
	{
		File srcFolder = new File(folderPath);
		if (srcFolder == null) {
			return null;
		}

		// A missing folder throws, while an empty listing below returns null rather than an empty
		// list.
		if(!srcFolder.exists()){
			throw new FileNotFoundException(srcFolder.getPath());
		}

		// A folder with this reserved name is skipped entirely, returning null.
		if(srcFolder.getName().equals("myiHome Library")){
			return null;
		}

		File[] dirContent = srcFolder.listFiles(new SupportFileFilter());
		if (dirContent.length == 0) {
			return null;
		}

		ArrayList folderList = new ArrayList();
		ArrayList folderContent = new ArrayList();
		ArrayList firstLevelContent = new ArrayList();

		String child ;
		HashMap map ;
		ArrayList photoList ;

		// create output directories
		createNewDir(outDir);
		createNewDir(outThumbDir);

		for(int i = 0 ; i< dirContent.length ; i++)  {
			File current = dirContent[i];

			child = current.getName();
			if(child != null) {
				// Only the base call (empty folderName) descends, so folders inside a subfolder
				// match neither branch and are ignored; a subfolder with no supported content
				// still adds an empty HashMap.
				if(current.isDirectory() && folderName.equals("")){
					photoList = importPhotosAlbum(child, current.toString());

					map = new HashMap();
					if (photoList != null) {
						map.put(child, photoList);
					}
					folderContent.add(map);
				} else if (!current.isDirectory()) {
					count++;
					// The name is cut at its first dot, so "a.b.png" becomes "a.jpg" in the temp
					// folder; a name with no dot makes substring throw
					// StringIndexOutOfBoundsException out of this method.
					String newChild = child.substring(0,child.indexOf("."))+".jpg";
					String converttemp = outTempDir  +"/"+ newChild;
					// count has already advanced, so a skipped file leaves a gap in the photo
					// numbers.
					if (!convert(current.toString(), converttemp))
						continue;
					setOrigMaxWidth(maxOrigWidth);
					setOrigMaxHeight(maxOrigHeight);
					setQuality(origQuality);
					String filename = outDir + "/" + "photo" + count + ".jpg";
					resize(converttemp, filename);
					setThumbMaxWidth(maxThumbWidth);
					setThumbMaxHeight(maxThumbHeight);
					setQuality(thumbQuality);
					String thumbfilename = outThumbDir + "/" + "photo" + count + ".jpg";
					resizeThumbNail(converttemp, thumbfilename);

					if (!folderName.equals(""))
						folderContent.add("photo" + count + ".jpg");
					else
						firstLevelContent.add("photo" + count + ".jpg");
				}
			}
		}
		// The base folder's own images come last, in a map under the key "---".
		if (firstLevelContent.size() > 0) {
			map = new HashMap();
			map.put("---", firstLevelContent);

			folderContent.add(map);
		}
		return folderContent;
	}
	public boolean clearDir(String folderPath) throws IOException, FileNotFoundException
	{
		File Folder = new File(folderPath);
		if (Folder == null) {
			return false;
		}

		if(!Folder.exists()){
			throw new FileNotFoundException(Folder.getPath());
		}
		File[] dirContent = Folder.listFiles();
		File current;
		ArrayList deleteList = new ArrayList();

		// Subfolders are removed as they are met through removeDir, which calls back into
		// clearDir; plain files are collected and deleted afterwards.
		for(int i = 0 ; i< dirContent.length ; i++)  {
			current = dirContent[i];
			if(current.isDirectory()){
				removeDir(current.toString());
			} else{
				deleteList.add(current);
			}
		}
		File dFile = null;
		// The retries run back to back without waiting; a file still present afterwards is left,
		// and the method returns true either way.
		for (int i = 0; i < deleteList.size(); i++) {
			dFile = (File)deleteList.get(i);
			int tries=0;
			// give up on a file after 1000 failed attempts
			while(!dFile.delete()){
				tries++;
				if (tries==1000) {
					break;
				}
			}
		}
		return true;
	}
	public boolean removeDir(String folderPath) throws IOException, FileNotFoundException
	{
		File thisFolder = new File(folderPath);
		// A folder that does not exist makes clearDir throw FileNotFoundException; the final
		// delete's result is ignored, so true is returned even if the folder remains.
		clearDir(folderPath);
		thisFolder.delete();
		return true;
	}
	/**
	 * Generates a new image file in the output format. This function calls the
	 * importer and an exporter.
	 * 
	 * @param in
	 *            the input file (fileName.fileType)
	 * @param out
	 *            the target output file
	 * @return <B>true</B> if the operation was a success
	 */
	public boolean convert(String in, String out) {
		// Any failure in opening, exporting or writing is reported only as false; the output's
		// extension is not checked, since the format always comes from outputFormat.
		try {
			QTFile myInput = new QTFile(in);
			GraphicsImporter importer = new GraphicsImporter(myInput);
			QTFile myDest = new QTFile(out);
			GraphicsExporter exporter = new GraphicsExporter(outputFormat);
			exporter.setDepth(32);
			exporter.setInputGraphicsImporter(importer);
			exporter.setOutputFile(myDest);
			exporter.doExport();
	    }
		catch (Exception e){
			return false;
		}
		return true;
	}

	public void openQTSession() {
		try {
			// Errors are ignored here; nothing in this class calls closeQTSession, so the
			// converter's owner has to end the session.
			QTSession.open();
		}
		catch (Exception e) {
		}
	}

	public void closeQTSession() {
		try {
			QTSession.close();
		}
		catch (Exception e) {
		}
	}

	public void setOutputFormat(String format) {
	}
	public String getOutputFormat() {
		return null;
	}

	/**
	 * A testing main
	 */
	public static void main(String[] args) {

		try {
			ConverterMac converter = new ConverterMac();
			System.out.println("It's here!(1)");
			converter.resizeThumbNail("/Users/demo/Pictures/iPhoto Library/2003/09/10/sample photo.jpg","/Users/demo/Library/myiHome/thumb/English%20Pr%A8%A8mi%A8%A8r%20L%A8%A6%3Fgu%A8%A611null.jpg");
			System.out.println("It's here!(2)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
