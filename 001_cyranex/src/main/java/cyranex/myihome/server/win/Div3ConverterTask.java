package cyranex.myihome.server.win;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.myihome.server.TomcatServer;
import cyranex.video.VideoServer;

/**
 * The DivX 3 auto-conversion: a timer that, when it starts and then every period hours, converts
 * each DivX 3 movie of the video folder (VideoServer.getDivMovie: AVIs in DivX 3/4 or MS-MPEG4,
 * which the players don't take) into a DivX 5 movie beside it, name.divx (MPEG-4 part 2 in AVI),
 * with ffmpeg, and then removes the source when so set. A movie whose .divx exists is left alone.
 */
public class Div3ConverterTask extends TimerTask {
    private static Log log = LogFactory.getLog(Div3ConverterTask.class);

    private Timer timer;

    private boolean removeAfterConvert;

    private String path;

    private int period;

    public void setRemoveAfterConvert(boolean removeAfterConvert) {
        this.removeAfterConvert = removeAfterConvert;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The hours between two conversions.
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    public void startTimer() {
        timer = new Timer("Div3ConverterTask", true);
        timer.schedule(this, 0, period * 3600000L);
    }

    public void stopTimer() {
        if (timer != null)
            timer.cancel();
    }

    public void run() {
        List movies = VideoServer.getInstance().getDivMovie(path);
        for (int i = 0; movies != null && i < movies.size(); i++) {
            File movie = (File) movies.get(i);
            String name = movie.getName();
            File divx = new File(movie.getParentFile(), name.substring(0, name.lastIndexOf('.') + 1) + "divx");
            if (divx.exists())
                continue;
            try {
                Process ffmpeg = new ProcessBuilder(new String[] { "ffmpeg", "-nostdin", "-loglevel", "error", "-i",
                        movie.getPath(), "-c:v", "mpeg4", "-vtag", "DX50", "-q:v", "3", "-c:a", "copy", "-f", "avi",
                        divx.getPath() }).redirectErrorStream(true).start();
                new TomcatServer.StreamGobbler(ffmpeg.getInputStream(), "ffmpeg").start();
                if (ffmpeg.waitFor() != 0)
                    throw new IllegalStateException("ffmpeg ended with " + ffmpeg.exitValue());
                if (removeAfterConvert)
                    movie.delete();
            } catch (Exception e) {
                divx.delete();
                if (log.isErrorEnabled())
                    log.error("[run()] " + movie, e);
            }
        }
    }
}
