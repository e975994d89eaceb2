package cyranex.myihome;

/**
 * A service of the portal: the site in the folder webapps/ROOT/service/<name>, with its pages
 * under page[-<resolution>]/ and its images under image[-<resolution>]/.
 */
public class Service {
	private String name;
	private String language;
	private String indexFile;

	public Service(String name, String language, String indexFile) {
		this.name = name;
		this.language = language;
		this.indexFile = indexFile;
	}

	public String getName() {
		return name;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * The page shown when no other is asked for.
	 */
	public String getIndexFile() {
		return indexFile;
	}
}
