/*
 * Copies a binary body into the response and honors a byte range. The source is an InputStream in
 * the "inputstream" request attribute, with its length in "size". Without it, the source is a
 * connection to the "url" attribute. A Range header sets a start and an optional inclusive end;
 * the code skips to the start, sets Content-Length and moves the bytes through NIO channels. A
 * failure while streaming ends quietly once the streams are closed.
 */
package cyranex.myihome.action;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import javax.servlet.jsp.SkipPageException;

public final class streamurl_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request,final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      // the type of the page that forwards here stays
      if (response.getContentType() == null)
        response.setContentType("text/html");
      // Unlike the other pages, no session is requested here.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, false, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

		WritableByteChannel wbc	= null;
		ReadableByteChannel rbc = null;

		InputStream is = null;
		try {
			String size = (String) request.getAttribute("size");
			is = (InputStream) request.getAttribute("inputstream");

			// A missing "size" counts as 0.
			long filesize = Long.parseLong(size == null ? "0" : size);

			if(is == null) {
				String urlstr = (String) request.getAttribute("url");

				URL url = new URL(urlstr);
				URLConnection urlConnection = url.openConnection();
				urlConnection.connect();

				is = urlConnection.getInputStream();
				// For a URL source the length comes from the connection, replacing any "size"
				// value.
				filesize = urlConnection.getContentLength();
			}

			String range = request.getHeader("Range");
			long startpos = 0;
			long endpos = 0;

			if(range!=null) {
				try{
					int index = range.lastIndexOf("-");

					// Expects "bytes=start-end", with the start between the six-character prefix
					// and the last hyphen: "bytes=100-199" gives start 100 and end 200, since the
					// end byte is included; "bytes=100-" leaves end 0, meaning to the end. A parse
					// failure keeps whatever was parsed before it.
					startpos = Long.parseLong(range.substring(6, index));
					if(index+1<range.length())
						endpos = Long.parseLong(range.substring(index+1)) + 1; // the last byte is included
				}catch(Exception x){
					// ignore
				}
			}

			wbc = Channels.newChannel(response.getOutputStream());

			// The start offset is skipped on the raw stream before it is wrapped in a channel.
			is.skipNBytes(startpos);
			rbc = Channels.newChannel(is);

			// default buffer size, overridable by the "buffer" init parameter
			int intBufValue = 11680;
			String strBufValue = application.getInitParameter("buffer");
			if(strBufValue!=null){
				try{
					intBufValue = Integer.parseInt(strBufValue);
				}catch(Exception x){
					// ignore
				}
			}

			response.setBufferSize(intBufValue);
			// Example: "bytes=100-199" gives Content-Length 100, and an open range gives filesize
			// minus 100.
			response.setHeader("Content-Length", String.valueOf(endpos>0 ? (endpos-startpos) : (filesize-startpos)));

			// allocate buffer
			long remaining = endpos>0 ? (endpos-startpos) : 0;
			// For a bounded range the buffer is no larger than the bytes wanted, so a 100-byte
			// range uses a 100-byte buffer.
			ByteBuffer buf = ByteBuffer.allocateDirect(endpos>0 ? (int)Math.max(0, Math.min(remaining, (long)intBufValue)) : intBufValue);

			if(endpos>0){
				while(remaining>0 && rbc.read(buf) != -1){
					buf.flip();
					while(buf.hasRemaining())
						remaining -= wbc.write(buf);
					buf.clear();
					// Near the end the limit is cut to what is left, so the next read can't go
					// past the range end.
					if(remaining < buf.capacity())
						buf.limit((int)Math.max(0, remaining));
				}
			}else{
				while(rbc.read(buf) != -1){
					buf.flip();
					wbc.write(buf);

					// If a write sends only part of the buffer, compact moves the unsent bytes to
					// the front so they go out before new data.
					if(buf.hasRemaining()){
						buf.compact();
					}else
						buf.clear();
				}				
			}

			is.close();
			wbc.close();
			rbc.close();
		}catch(Exception exp){
			if(is!=null) is.close();
			if(wbc!=null) wbc.close();
			if(rbc!=null) rbc.close();
		}

      // Drops the newlines buffered above so no text follows the binary data; the trailing space
      // goes into a pushed body buffer instead of the response.
      out.clear();
      out = _jspx_page_context.pushBody();
      out.write(' ');
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
