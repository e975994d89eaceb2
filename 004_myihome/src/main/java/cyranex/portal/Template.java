package cyranex.portal;

/**
 * The text of a theme template, changed in place by chained calls. Tags are plain strings such as
 * "<listing>" and "</listing>"; a value of null counts as "", and a tag that is not found leaves
 * the text as it is.
 */
public class Template {
	private StringBuffer text;

	public Template(String text) {
		this.text = new StringBuffer(text == null ? "" : text);
	}

	public boolean contains(String s) {
		return text.indexOf(s) != -1;
	}

	/**
	 * Cuts the first startTag and everything up to the end of the endTag after it.
	 */
	public Template remove(String startTag, String endTag) {
		return replace(startTag, endTag, "");
	}

	/**
	 * Replaces the first occurrence of target.
	 */
	public Template replace(String target, Object value) {
		int start = target == null || target.length() == 0 ? -1 : text.indexOf(target);
		if (start != -1)
			text.replace(start, start + target.length(), value == null ? "" : value.toString());
		return this;
	}

	/**
	 * Replaces the block from startTag to the end of endTag, both tags included.
	 */
	public Template replace(String startTag, String endTag, Object value) {
		int start = text.indexOf(startTag);
		int end = start == -1 ? -1 : text.indexOf(endTag, start + startTag.length());
		if (end != -1)
			text.replace(start, end + endTag.length(), value == null ? "" : value.toString());
		return this;
	}

	public Template replaceAll(String target, Object value) {
		String s = value == null ? "" : value.toString();
		int start = target.length() == 0 ? -1 : text.indexOf(target);
		while (start != -1) {
			text.replace(start, start + target.length(), s);
			start = text.indexOf(target, start + s.length());
		}
		return this;
	}

	/**
	 * The text between startTag and the endTag after it, or "" when either is missing.
	 */
	public String getString(String startTag, String endTag) {
		int start = text.indexOf(startTag);
		int end = start == -1 ? -1 : text.indexOf(endTag, start + startTag.length());
		return end == -1 ? "" : text.substring(start + startTag.length(), end);
	}

	public String getStringBefore(String tag) {
		int start = text.indexOf(tag);
		return start == -1 ? "" : text.substring(0, start);
	}

	public String getStringAfter(String tag) {
		int start = text.indexOf(tag);
		return start == -1 ? "" : text.substring(start + tag.length());
	}

	public String toString() {
		return text.toString();
	}
}
