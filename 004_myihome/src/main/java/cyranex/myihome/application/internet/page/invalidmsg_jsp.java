package cyranex.myihome.application.internet.page;

//
// invalidmsg.jsp - showlist's page for an address that answers no feed.
//
public final class invalidmsg_jsp extends message_jsp {

  protected String getText() {
    return "invalidmsg";
  }
}
