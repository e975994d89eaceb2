/*
 * Stand-in for quicktime.io.QTFile (QuickTime for Java): a file path.
 */
package quicktime.io;

import java.io.File;

public class QTFile extends File {

	public QTFile(String path) {
		super(path);
	}

}
