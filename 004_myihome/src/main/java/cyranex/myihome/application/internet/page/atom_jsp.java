package cyranex.myihome.application.internet.page;

//
// atom.jsp - showlist's page for an Atom feed, shown as rss.jsp shows a feed.
//
public final class atom_jsp extends rss_jsp {
}
