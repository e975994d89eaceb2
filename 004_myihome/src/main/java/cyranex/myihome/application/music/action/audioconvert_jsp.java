/*
 * Streams an audio file to the client, either as raw bytes or converted to WAV. The path comes
 * from the "path" request attribute or, failing that, the "path" parameter, which must resolve
 * inside the configured audio folder. An HTTP byte range, from the header or a parameter, sets the
 * start and end offsets. Files ending in .aac, .m4a, .aiff or .aif go through AAC2WAV onto the
 * response stream; anything else is copied through a direct ByteBuffer between file and response
 * channels. After streaming, the page's own writer is cleared and redirected so that template text
 * is not appended to the audio.
 */
package cyranex.myihome.application.music.action;

import com.britevan.AAC2WAV;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class audioconvert_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List dependants;

  public Object getDependants() {
    return dependants;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");

    FileChannel rbc = null;
    WritableByteChannel wbc = null;
    long startpos=0, endpos=0;
    boolean isAAC = false;
        
    try {
        // A path already set as a request attribute is used as it is and skips the folder check
        // below.
        String filename = (String) request.getAttribute("path");
        
        if(filename == null) {
            filename = request.getParameter("path");
            // a path that the request names is played from the music folder only
            String folder = new File(cyranex.myihome.config.ConfigLoader.getConfig().getAudioPath()).getCanonicalPath();
            if (!new File(filename).getCanonicalPath().startsWith(folder + File.separator)) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
        }
        File file = new File(filename);    
        String range = request.getHeader("Range");
        if(range == null)         range    = request.getParameter("Range");
        if(range != null) {
           try {
            // The substring from index 6 skips the "bytes=" prefix of a range. "bytes=100-199"
            // gives startpos 100 and endpos 200. For "bytes=100-", the empty end fails to parse
            // and the exception is swallowed, so endpos stays 0, which means "to end of file". A
            // malformed range leaves both offsets at 0.
            startpos = Integer.parseInt(range.substring(6, range.lastIndexOf("-")));
            if(range.lastIndexOf("-") < range.length()) 
                endpos = Integer.parseInt(range.substring(range.lastIndexOf("-") + 1)) + 1; // the last byte is included
           } catch (Exception x) {}
        }
        
        String filenameLowerCase = filename.toLowerCase();
        // The extension test is on the lower-cased name, so ".M4A" matches as well.
        isAAC = filenameLowerCase.endsWith(".aac") 
                    || filenameLowerCase.endsWith(".m4a") 
                    || filenameLowerCase.endsWith(".aiff") 
                    || filenameLowerCase.endsWith(".aif");                
        if(isAAC) {
            System.out.println("Playing AAC audio.");
            
            wbc = Channels.newChannel(response.getOutputStream());    
            response.setContentType("audio/x-wav;");
            
            AAC2WAV aac2wav = new AAC2WAV(wbc);
            if (aac2wav != null) {
                try {                    
                    if(startpos < 0) startpos = 0;
                    // With no range end, the end becomes the length that AAC2WAV reports for the
                    // stream. A start past the end is clamped to the end, which gives a zero
                    // Content-Length.
                    if(endpos <= 0) endpos = aac2wav.getStreamLength(filename);
                    if(startpos > endpos) startpos = endpos;
                    
                    response.setHeader("Content-Length", String.valueOf(endpos > 0 ? endpos-startpos : file.length() - startpos));                                        
                    // A non-zero result from the conversion counts as failure. The catch can still
                    // send a 500 only if no bytes have been committed to the client yet.
                    if (aac2wav.convertAAC2WAV(filename,startpos, endpos) != 0)
                        throw new java.io.IOException("Cannot convert " + filename);
                } catch (Throwable x) {
                    x.printStackTrace();
                    if (!response.isCommitted()) {
                        response.reset();
                        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                }
            }    
            wbc.close();
            
        } else {
            System.out.println("Playing Non-AAC audio.");    
            
            rbc = new FileInputStream(file).getChannel();
            rbc.position(startpos);
            wbc = Channels.newChannel(response.getOutputStream());
            
            // The content type comes from the servlet context's MIME mapping of the file name. The
            // download name is the part after the last separator.
            response.setContentType(getServletContext().getMimeType(filename));
            response.setHeader("Content-Length", String.valueOf(endpos > 0 ? endpos-startpos : file.length() - startpos));
            response.setHeader("Content-Disposition", "attachment; filename=" + filename.substring(filename.lastIndexOf(File.separator)+1) + ";");                                    
                  
            // 11680 is the copy buffer size unless the "buffer" context init parameter gives
            // another. A value that does not parse keeps 11680.
            int intBufValue = 11680;
            try {
                String strBufValue = application.getInitParameter("buffer");
                intBufValue = strBufValue == null ? intBufValue : Integer.parseInt(strBufValue);
            } catch (Exception x) {}
            
	    // For a bounded range, the buffer is no larger than the range. A 100-byte range gets a
	    // 100-byte buffer.
	    ByteBuffer bb = endpos > 0 ? ByteBuffer.allocateDirect((int) Math.min(endpos - startpos, intBufValue)) : ByteBuffer.allocateDirect(intBufValue);
            if (endpos > 0) {
		long remaining = endpos - startpos;
		while (remaining > 0) {
		    // Each read is capped at the bytes still owed. The last chunk therefore stops exactly
		    // at endpos, and a file that ends early exits on -1.
		    bb.limit((int) Math.min(remaining, bb.capacity()));
		    int n = rbc.read(bb);
		    if (n == -1) break;
		    remaining -= n;
		    bb.flip();
		    wbc.write(bb);
		    bb.clear();
		}
	    } else {
		while ((rbc.read(bb)) != -1) {
		    bb.flip();
		    wbc.write(bb);
		    bb.clear();
		}
	    }
            
	    wbc.close();
	    rbc.close();
        }        
        
    } catch(Exception exp) {
	exp.printStackTrace();
        if(wbc != null) wbc.close();
        if(rbc != null) rbc.close();        
    }    
    // Clearing drops the buffered text written earlier. pushBody sends the template output that
    // follows into a body buffer, so it is not written after the audio bytes.
    out.clear();
    out = _jspx_page_context.pushBody();

      out.write('\r');
      out.write('\n');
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
