package cyranex.myihome.util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The context parameters of a web application descriptor. The last one read is the one
 * WebXMLFactory.getWebXML() gives, whether it was made there or with new.
 */
public class WebXML {
	private HashMap params = new HashMap();

	public WebXML(String webXmlPath, String theme, String language) throws Exception {
		Element root = new SAXReader().read(new File(webXmlPath)).getRootElement();
		for (Iterator iter = root.elementIterator(); iter.hasNext();) {
			Element element = (Element) iter.next();
			// compared by local name: a Servlet 2.4 descriptor has a default namespace
			if (element.getName().equals("context-param"))
				params.put(element.elementTextTrim("param-name"), element.elementTextTrim("param-value"));
		}
		WebXMLFactory.webxml = this;
	}

	public String getContextParam(String name) {
		return (String) params.get(name);
	}
}
