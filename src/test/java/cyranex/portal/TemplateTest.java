package cyranex.portal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TemplateTest {

	/** Tagged blocks are cut and replaced with their tags; a missing tag or a null value changes nothing or counts as "". */
	@Test
	public void tagsMissingTagsAndNulls() {
		Template temp = new Template("<p>[x]<menubar>a<menus>m</menus>b</menubar>[x]<nav>n</nav>");
		assertEquals("m", temp.getString("<menus>", "</menus>"));
		assertEquals("", temp.getString("<next>", "</next>"));
		assertEquals("<p>[x]", temp.getStringBefore("<menubar>"));
		assertEquals("", temp.getStringAfter("<next>"));
		temp.replace("<menubar>", "</menubar>", "M").remove("<nav>", "</nav>").remove("<next>", "</next>")
				.replace("[y]", "y").replace("", "z");
		assertEquals("<p>[x]M[x]", temp.toString());
		assertEquals("<p>1M[x]", new Template(temp.toString()).replace("[x]", new Integer(1)).toString());
		assertEquals("<p>M", temp.replaceAll("[x]", null).toString());
	}
}
