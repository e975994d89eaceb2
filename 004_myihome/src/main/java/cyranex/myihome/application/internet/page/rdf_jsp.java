package cyranex.myihome.application.internet.page;

//
// rdf.jsp - showlist's page for an RSS 1.0 (RDF) feed, shown as rss.jsp shows a feed.
//
public final class rdf_jsp extends rss_jsp {
}
