package cyranex.portal;

/**
 * An image of a theme with the size and margins the pages lay it out with.
 */
public class Image {
	private String path;
	private int width;
	private int height;
	private int marginWidth;
	private int marginHeight;

	public Image(String path, int width, int height, int marginWidth, int marginHeight) {
		this.path = path;
		this.width = width;
		this.height = height;
		this.marginWidth = marginWidth;
		this.marginHeight = marginHeight;
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getMarginWidth() {
		return marginWidth;
	}

	public int getMarginHeight() {
		return marginHeight;
	}
}
