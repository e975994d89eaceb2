/*
 * Walks the configured audio directory, on its own thread or on the caller's, and fills maps
 * shared with the music server. Folders and playlist files become MusicCategory objects, and audio
 * files become Music entries. run then takes a snapshot of the music ids and can read ID3 tags to
 * group entries by artist, genre and album. It ends by removing entries and categories whose files
 * no longer exist. The caller passes in every map, and the code changes them in place. Other
 * threads can poll two volatile flags: initTaskFinish turns true once the walk is done, and
 * taskFinish once all of run is done.
 */
package cyranex.music.unix;

import de.ueberdosis.mp3info.ExtendedID3Tag;
import de.ueberdosis.mp3info.ID3Reader;
import de.ueberdosis.mp3info.id3v2.ID3V2Frame;
import de.ueberdosis.mp3info.id3v2.ID3V2Tag;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import cyranex.music.Album;
import cyranex.music.Artist;
import cyranex.music.Genre;
import cyranex.music.Music;
import cyranex.music.MusicCategory;
import cyranex.music.MusicFilter;
import cyranex.music.MusicServer;
import cyranex.music.mp3.ID3;
import cyranex.music.mp3.ID3Tag;
import cyranex.music.mp3.ID3v2;
import cyranex.music.playlist.PlaylistReader;
import cyranex.music.win.MusicCategoryWin;
import cyranex.music.win.MusicServerWin;
import cyranex.myihome.config.ConfigLoader;
import cyranex.myihome.util.MessageResourcesFactory;

/**
 * start() runs the full scan in run on a new thread. runInit runs only the directory walk, on the
 * thread that calls it.
 */
public class RetrieveMP3Task extends Thread
{
    private static Log log = LogFactory.getLog(RetrieveMP3Task.class);
    /**
     * Snapshot of the musicHsmp keys taken after the walk. The tag and cleanup loops iterate over
     * this fixed list, not the live map. 1000 is only a starting capacity.
     */
    private ArrayList musicIDList = new ArrayList(1000);
    /**
     * Maps each music id from MusicServer.getMusicID to its Music object.
     */
    private Map musicHsmp = null;
    /**
     * Maps a key name (the file's absolute path) to its music id. createMusic checks it so the
     * same file never gets a second Music.
     */
    private Map musicIDHsmp = null;
    /**
     * Maps a category full name such as "music/My%20Songs" to its MusicCategory.
     */
    private HashMap musicCatHsmp = null;
    /**
     * artistHsmp, albumHsmp and genreHsmp are keyed by URL-encoded names, or "--" for the Others
     * bucket. Only parseMusicInfo fills them.
     */
    private HashMap artistHsmp = null;
    private HashMap albumHsmp = null;
    private HashMap genreHsmp = null;
    /**
     * Display label for unknown artist, album or genre. run replaces it with the localized
     * message. It stays "Others" if that lookup fails or if only runInit is called.
     */
    private String othersStr = "Others";

    /**
     * Both flags are volatile so polling threads see each change. They start true, so a task that
     * was never started reads as finished.
     */
    private volatile boolean taskFinish = true;
    private volatile boolean initTaskFinish = true;
    private MusicFilter mFilter = null;
    private MusicServer mserver = null;

    /**
     * URLEncoder writes a space as '+'. The loops below replace every '+' with "%20", and a
     * literal '+' in a name is already encoded as "%2B", so the two never clash.
     */
    private static final String PLUS = "%20";

    /**
     * Stores references to the caller's maps and filter, so every later put or remove here changes
     * the server's own collections.
     */
    public RetrieveMP3Task(MusicServer mserver, Map musicHsmp, 
                           Map musicIDHsmp, HashMap musicCatHsmp, 
                           HashMap albumHsmp, HashMap artistHsmp, 
                           HashMap genreHsmp, MusicFilter mFilter)
    {
        this.mserver = mserver;
        this.musicHsmp = musicHsmp;
        this.musicIDHsmp = musicIDHsmp;
        this.musicCatHsmp = musicCatHsmp;
        this.albumHsmp = albumHsmp;
        this.artistHsmp = artistHsmp;
        this.genreHsmp = genreHsmp;
        this.mFilter = mFilter;
    }

    public boolean isInitTaskFinish()
    {
        return initTaskFinish;
    }

    public boolean isTaskFinish()
    {
        return taskFinish;
    }

    /**
     * Rebuilds only the category tree and the Music entries. It skips the label lookup, the tag
     * scan and the cleanup. Any exception ends the walk early without logging, and the flag is
     * still set back to true.
     */
    public void runInit()
    {
        initTaskFinish = false;
        try
        {
            // The walk starts at the root category "main" with the parent full name "music", so
            // every category and path name built below starts with "music/".
            visitAllDirsAndFiles(new File(ConfigLoader.getConfig().getAudioPath()), mserver.getMusicCategory("main"), "music", false);
        }
        catch(Exception e)
        {
        }

        initTaskFinish = true;
    }

    public void run()
    {
        long lStartTm0 = System.currentTimeMillis();
        // Both flags go false before any work, so pollers see the task as busy from the start.
        taskFinish = false;
        initTaskFinish = false;

        try
        {
            // Reads the "Title.Others" message, takes its bytes as ISO-8859-1 and decodes them
            // with the charset named by "Encode.Type". This turns text loaded as Latin-1 back into
            // its real characters. On failure the error is logged and the old label stays.
            othersStr = new String(new String(MessageResourcesFactory.getMessageResources().getMessage("Title.Others").getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type")));
        }
        catch(Exception err)
        {
            if (log.isErrorEnabled()) log.error("[run()]", err);
        }

        try
        {
            visitAllDirsAndFiles(new File(ConfigLoader.getConfig().getAudioPath()), mserver.getMusicCategory("main"), "music", false);

            long lStartTm1 = System.currentTimeMillis();

            if (log.isInfoEnabled()) log.info("[run()] init elapse time = "+(lStartTm1-lStartTm0));

            // Set before the tag scan so pollers can use the finished category tree while tags are
            // still being read.
            initTaskFinish = true;
            retrieveMusicID();

            // Scan song info (ID3)
            if (ConfigLoader.getConfig().isScanSongInfo())
            {
                // Scan ID3 for MP3
                Music mobj = null;
                String keyx = "";
                // The loop covers only ids present at snapshot time. parseMusicInfo never adds to
                // musicHsmp, so the list stays complete for this pass.
                int iSize = musicIDList.size();
                for (int i=0; i < iSize; i++)
                {
                    keyx = (String)musicIDList.get(i);
                    mobj = (Music)musicHsmp.get(keyx);
                    // parseMusicInfo returns early for a missing file or one whose modification
                    // time has not changed. On a later run, only changed files are read again.
                    parseMusicInfo(mobj);
                }
            }

            long lStartTm2 = System.currentTimeMillis();

            if (log.isInfoEnabled()) log.info("[run()] ID3 elapse time = "+(lStartTm2-lStartTm1));

            // Clean up
            ArrayList musicIDs = new ArrayList();
            ArrayList musicNIDs = new ArrayList();
            ArrayList catIDs = new ArrayList();
            Music m = null;

            // An entry is dropped when its own file is gone. It is also dropped when it has a
            // shortcut path, is not playlist music, and the shortcut file is gone. Playlist
            // members stay as long as their own file exists.
            int iSize = musicIDList.size();
            for (int i=0; i < iSize; i++)
            {
                m = (Music)musicHsmp.get(musicIDList.get(i));
                if (!(new File(m.getAbsolutePath())).exists())
                {
                    // Each id and its nameid are added at the same index, so the removal loop can
                    // clear both maps together.
                    musicIDs.add(m.getId());
                    musicNIDs.add(m.get("nameid"));
                }
                else if (m.getShortcutPath().length() > 0)
                {
                    if (!m.isPlaylistMusic())
                    {
                        if (!(new File(m.getShortcutPath())).exists())
                        {
                            musicIDs.add(m.getId());
                            musicNIDs.add(m.get("nameid"));
                        }
                    }
                    
                }
            }

            // Removal waits until the scan is over, so every decision above was made against the
            // same map contents.
            iSize = musicIDs.size();
            for (int i=0; i < iSize; i++)
            {
                musicHsmp.remove(musicIDs.get(i));
                musicIDHsmp.remove(musicNIDs.get(i));
            }

            MusicCategory mc = null;
            // Categories whose folder or playlist file has disappeared are collected first.
            // Removing them from the HashMap while iterating its values() would throw
            // ConcurrentModificationException.
            for (Object obj : musicCatHsmp.values())
            {
                mc = (MusicCategory)obj;
                if (!new File(mc.getAbsolutePath()).exists())
                {
                    catIDs.add(mc.getName());
                }
            }

            iSize = catIDs.size();
            for (int i=0; i < iSize; i++)
            {
                musicCatHsmp.remove(catIDs.get(i));
            }

            long lStartTm3 = System.currentTimeMillis();

            if (log.isInfoEnabled()) log.info("[run()] Clean elapse time = "+(lStartTm3-lStartTm2));
        }
        catch(Exception err)
        {
            // Any exception skips the remaining steps, but taskFinish below is still set to true.
            if (log.isErrorEnabled()) log.error("[run()]", err);
        }

        taskFinish = true;

        long lStartTm3 = System.currentTimeMillis();

        // The overall time is logged at error level, so it shows even when info logging is off.
        if (log.isErrorEnabled()) log.error("[run()] overall elapse time = "+(lStartTm3-lStartTm0));

    }

    /**
     * Copies every key of musicHsmp into musicIDList. If iterating throws, for example because
     * another thread changed the map, the list is cleared and the copy starts over through a
     * recursive call.
     */
    private void retrieveMusicID()
    {
        musicIDList.clear();
        try
        {
            for (Object id : musicHsmp.keySet())
            {
                musicIDList.add(id);
            }
        }
        catch(Exception e)
        {
            retrieveMusicID();
        }
    }
    
    public void updateMusicCategory(MusicCategoryUnix mcat)
    {
        
    }

    /**
     * Recursive depth-first walk. Each visible subdirectory becomes a child category of mcat,
     * named parentcatfullname plus "/" plus the URL-encoded folder name. Playlist files become
     * playlist categories, and other files become Music. Both callers pass false for pbparentshort
     * and recursion passes it on unchanged, so folder categories are never marked as shortcuts.
     */
    private void visitAllDirsAndFiles(File dir, MusicCategory mcat, String parentcatfullname, boolean pbparentshort)
    {
        if (dir.isDirectory())
        {
            // listFiles returns null when the directory cannot be read or an I/O error occurs, and
            // that folder is then skipped.
            File[] listFiles = dir.listFiles(mFilter);
            if (listFiles == null)
                return;

            int iLen = listFiles.length;

            for (int i=0; i < iLen; i++)
            {
                File f = listFiles[i];
                if (f.isDirectory() && !f.isHidden())
                {
                    String parentname = f.getName();
                    String fname = parentname;

                    try
                    {
                        // Example: the folder "My Songs" encodes to "My+Songs", and the loop turns
                        // it into "My%20Songs". If encoding fails, the raw folder name is used.
                        fname = URLEncoder.encode(fname, "UTF-8");
                        StringBuffer buf = new StringBuffer(fname.length());
                        int iLen2 = fname.length();
                        for (int j=0; j < iLen2; j++)
                        {
                            if (fname.charAt(j) == '+')
                                buf.append(PLUS);
                            else
                                buf.append(fname.charAt(j));
                        }
                        fname = buf.toString();
                    }
                    catch(Exception e)
                    {}

                    parentname = parentcatfullname+"/"+fname;

                    // A category already known from an earlier scan is reused, not rebuilt, so
                    // other holders of that object keep a valid reference.
                    if (!musicCatHsmp.containsKey(parentname))
                    {
                        HashMap categoryinfo = new HashMap();
                        categoryinfo.put("name", parentname);
                        categoryinfo.put("title", f.getName());
                        categoryinfo.put("absolutepath", f.getAbsolutePath());
                        categoryinfo.put("isplaylist", "false");
                        categoryinfo.put("iswatchfolder", "false");
                        categoryinfo.put("isshortcut", String.valueOf(pbparentshort));
                        // The parent name is left blank for children of the root "main" and set to
                        // the parent's full name otherwise.
                        categoryinfo.put("parentcategory", mserver.getMusicCategory("main").getName().equals(mcat.getName()) ? "" : mcat.getName());
                        MusicCategory mctemp = newMusicCategory(parentname, categoryinfo, mcat);
                        mcat.addMusicCategory(mctemp);
                        musicCatHsmp.put(parentname, mctemp);
                        visitAllDirsAndFiles(f, mctemp, parentname, pbparentshort);
                    }
                    else
                    {
                        // The existing category is added to its parent again and walked again, so
                        // files added since the last scan are picked up.
                        MusicCategory mctemp = (MusicCategory)musicCatHsmp.get(parentname);
                        mcat.addMusicCategory(mctemp);
                        visitAllDirsAndFiles(f, mctemp, parentname, pbparentshort);
                    }
                }
                else if (f.isFile() && !f.isHidden())
                {
                    // Only ".asx" is matched with its dot. The other three checks match any path
                    // that ends in those letters. The number passed to parsePlayList selects the
                    // reader in PlaylistReader.getInstance.
                    String lcpath = f.getAbsolutePath().toLowerCase();
                    if (lcpath.endsWith(".asx"))
                    {
                        parsePlayList(f, mcat, parentcatfullname, 0);
                    }
                    else if (lcpath.endsWith("wpl"))
                    {
                        parsePlayList(f, mcat, parentcatfullname, 3);
                    }
                    else if (lcpath.endsWith("m3u"))
                    {
                        parsePlayList(f, mcat, parentcatfullname, 2);
                    }
                    else if (lcpath.endsWith("b4s"))
                    {
                        parsePlayList(f, mcat, parentcatfullname, 1);
                    }
                    else
                    {
                        // Any other visible file that passed mFilter becomes a Music entry in this
                        // folder's category.
                        createMusic(f, mcat, parentcatfullname, pbparentshort, false, null);
                    }
                }
            }
        }
    }

    /**
     * A category under mcat, of mcat's own class: MusicCategoryWin or MusicCategoryUnix.
     */
    private MusicCategory newMusicCategory(String name, HashMap categoryinfo, MusicCategory mcat)
    {
        // The new category takes its parent's class. A MusicCategoryWin parent needs mserver to be
        // a MusicServerWin, and any other parent needs MusicCategoryUnix and MusicServerUnix, or
        // the casts throw ClassCastException.
        if (mcat instanceof MusicCategoryWin)
            return new MusicCategoryWin(name, mFilter, categoryinfo, (MusicCategoryWin)mcat, (MusicServerWin)mserver, musicHsmp, musicIDHsmp);
        return new MusicCategoryUnix(name, mFilter, categoryinfo, (MusicCategoryUnix)mcat, (MusicServerUnix)mserver, musicHsmp, musicIDHsmp);
    }

    /**
     * Builds a category for one playlist file, then adds a Music for each path the matching reader
     * returns. Unlike folders, a playlist category is rebuilt on every scan, and it replaces any
     * earlier map entry with the same name.
     */
    private void parsePlayList(File playlist, MusicCategory mcat, String parentcatfullname, int playlisttype)
    {
        String name = playlist.getName();
        name = name.substring(0, name.lastIndexOf("."));

        String iname = name;
        try
        {
            // Example: "Road Trip.m3u" gives the name "Road Trip", which encodes to
            // "is_playlist_Road%20Trip", giving the full name "music/is_playlist_Road%20Trip". The
            // prefix keeps it apart from a folder with the same name.
            iname = URLEncoder.encode("is_playlist_"+iname, "UTF-8");
            StringBuffer buf = new StringBuffer(iname.length());
            int iLen2 = iname.length();
            for (int j=0; j < iLen2; j++)
            {
                if (iname.charAt(j) == '+')
                    buf.append(PLUS);
                else
                    buf.append(iname.charAt(j));
            }
            iname = buf.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        String parentname = parentcatfullname+"/"+iname;
        HashMap categoryinfo = new HashMap();
        categoryinfo.put("name", parentname);
        categoryinfo.put("title", name);
        categoryinfo.put("absolutepath", playlist.getAbsolutePath());
        categoryinfo.put("isplaylist", "true");
        categoryinfo.put("iswatchfolder", "false");
        categoryinfo.put("isshortcut", "true");
        categoryinfo.put("parentcategory", mserver.getMusicCategory("main").getName().equals(mcat.getName()) ? "" : mcat.getName());
        MusicCategory mctemp = newMusicCategory(parentname, categoryinfo, mcat);
        mcat.addMusicCategory(mctemp);
        musicCatHsmp.put(parentname, mctemp);

        // If the reader fails, the error is logged and the category keeps only the music added
        // before the failure.
        try
        {
            PlaylistReader r = PlaylistReader.getInstance(playlisttype);
            r.setFile(playlist);
            r.read();
            List m = r.getMusicsPath();

            File f = null;
            int iSize = m.size();
            for (int i=0; i < iSize; i++)
            {
                f = new File((String)m.get(i));
                // Members are passed the folder's full name, not the playlist category's, so their
                // paths are relative to the folder that holds the playlist. They are marked as
                // shortcuts and as playlist music.
                createMusic(f, mctemp, parentcatfullname, true, true, playlist);
            }
        }
        catch(Exception e)
        {
            if (log.isErrorEnabled()) log.error("[parsePlayList()] " + playlist.getAbsolutePath(), e);
        }
    }

    /**
     * Creates a Music for a file, or reuses the one already registered under its key name, and
     * adds it to mcat. Every call shown either passes no playlist file or sets pbplaylistmusic, so
     * the key is always the file's own absolute path.
     */
    private void createMusic(File f, MusicCategory mcat, String parentcatfullname, boolean pbparentshort, boolean pbplaylistmusic, File fplaylistfile)
    {
        // Playlist entries that point to missing files or directories are skipped here without any
        // message.
        if (!f.isFile() || f.isHidden())
            return;

        String keyname = (fplaylistfile == null) ? f.getAbsolutePath() : 
                         (pbplaylistmusic ? f.getAbsolutePath() : fplaylistfile.getAbsolutePath());

        // A file seen before, on a rescan or through another playlist, keeps its old id and Music
        // object and is only added to this category.
        if (!musicIDHsmp.containsKey(keyname))
        {
            String path = "";
            try
            {
                // Example: "a b.mp3" becomes "a%20b.mp3", and in folder "music/Rock" the path is
                // "music/Rock/a%20b.mp3".
                path = URLEncoder.encode(f.getName(), "UTF-8");
                StringBuffer buf = new StringBuffer(path.length());
                int iLen2 = path.length();
                for (int j=0; j < iLen2; j++)
                {
                    if (path.charAt(j) == '+')
                        buf.append(PLUS);
                    else
                        buf.append(path.charAt(j));
                }
                path = buf.toString();
            }
            catch(Exception e1)
            {
                if (log.isErrorEnabled()) log.error("[createMusic()]", e1);
            }

            path = parentcatfullname.equals("") ? path : parentcatfullname+"/"+path;

            String mname = f.getName();
            // The extension is the text after the last dot. For "song.mp3" that gives ext "mp3"
            // and title "song". A name with no dot has pos -1, so ext is the whole name and the
            // title stays whole. ".mp3" has pos 0 and keeps ".mp3" as its title.
            int pos = mname.lastIndexOf('.');
            String ext = mname.substring(pos+1);

            if (pos > 0)
            {
                mname = mname.substring(0, pos);
            }

            if (fplaylistfile != null && !pbplaylistmusic)
            {
                mname = fplaylistfile.getName();
                mname = mname.substring(0, mname.lastIndexOf("."));
                pos = mname.lastIndexOf('.');
                if (ext.equals(mname.substring(pos+1)))
                    mname = mname.substring(0, pos);
            }

            String musicid = MusicServer.getMusicID();
            HashMap musicinfo = new HashMap();
            musicinfo.put("name", musicid);
            musicinfo.put("nameid", keyname);
            musicinfo.put("title", mname);
            musicinfo.put("path", path);
            musicinfo.put("absolutepath", f.getAbsolutePath());
            musicinfo.put("shortcutpath", fplaylistfile == null ? "" : fplaylistfile.getAbsolutePath());
            musicinfo.put("isshortcut", String.valueOf(pbparentshort));
            musicinfo.put("isplaylistmusic", String.valueOf(pbplaylistmusic));
            musicinfo.put("extension", ext);
            // A lastmodified of -1 makes the first parseMusicInfo call read the file whatever its
            // real time is.
            musicinfo.put("lastmodified", "-1");
            // Until tags are read, the entry sits in the Others bucket: ids are "--" and names are
            // the label.
            String artistfullname = "--";
            String genrefullname = "--";
            String albumfullname = "--";
            musicinfo.put("albumname", othersStr);
            musicinfo.put("albumid", albumfullname);
            musicinfo.put("artist", artistfullname);
            musicinfo.put("artistName", othersStr);
            musicinfo.put("year", "");
            musicinfo.put("genre", othersStr);
            musicinfo.put("genreid", String.valueOf(genrefullname));

            MusicUnix mobj = new MusicUnix(musicinfo, mserver);
            mcat.addMusic(mobj);
            // Both maps are updated together. The cleanup in run uses the stored "nameid" to
            // remove the matching musicIDHsmp entry.
            musicIDHsmp.put(keyname, musicid);
            musicHsmp.put(musicid, mobj);
        }
        else
        {
            mcat.addMusic((Music)musicHsmp.get(musicIDHsmp.get(keyname)));
        }
    }

    /**
     * Reads ID3 tags from an mp3 file and sets album, artist, genre, bitrate and duration on the
     * Music. It then adds the Music to the artist, genre and album groups, creating any group not
     * seen before. Files without a tag, and files that are not mp3, go into the "--" groups under
     * the Others label.
     */
    private void parseMusicInfo(Music mobj)
    {
        File f = new File(mobj.getAbsolutePath());
        if (!f.exists())
            return;

        // The new time is stored before parsing, so a parse that fails is not retried until the
        // file changes again.
        if (mobj.getLastmodified() != -1 && mobj.getLastmodified() == f.lastModified())
            return;
        else
            mobj.set("lastmodified", String.valueOf(f.lastModified()));

        String artistfullname = "--";
        String genrefullname = "--";
        String albumfullname = "--";

        String albumname = "";
        String artistname = "";
        String genrename = "";
        String tmpStr = "";
        String year = "";
        int flags = 0;
        RandomAccessFile file = null;

        // Only the "mp3" extension is checked, ignoring case. Any other file keeps flags at 0 and
        // takes the default branch at the end.
        if (mobj.getExtension().equalsIgnoreCase("mp3"))
        {
            if (!mobj.isShortcut() || mobj.isPlaylistMusic())
            {
                try
                {
                    // Check for id3 tags
                    file = new RandomAccessFile(mobj.getAbsolutePath(), "r");
                    // flags is a bit set from checkTag: 1 means an ID3v1 tag, 2 means an ID3v2
                    // tag, and 3 means both.
                    flags=checkTag(file);

                }
                catch(Exception e)
                {
                    if (log.isErrorEnabled()) log.error("[parseMusicInfo()]", e);
                }
                finally
                {
                    try
                    {
                        // When a tag was found, the file stays open because the readers below use
                        // it. It is closed here only when there is nothing to read.
                        if (flags==0 && file!=null)
                        {
                            file.close();
                        }
                    }
                    catch(Exception e)
                    {
                        if (log.isErrorEnabled()) log.error("[parseMusicInfo()]", e);
                    }
                }
            }
        }

        if (flags!=0)
        {
            try
            {
                ExtendedID3Tag tag = ID3Reader.readExtendedTag(file);  

                ID3V2Tag idV2Tag= ID3Reader.getV2Tag();

                // Uses the ID3v2 frames TALB for album, TOPE or TPE1 for artist (the later frame
                // wins), and TCON for genre. The genre starts in the Others bucket so the v1 step
                // can fill it if TCON is missing.
                if ((flags & 2) != 0)
                {
                    if (log.isDebugEnabled()) log.debug("Tag version 2.");
                    genrefullname="--";
                    genrename=othersStr;
                    if (idV2Tag != null)
                    {
                        for (ID3V2Frame frame : (Vector<ID3V2Frame>)idV2Tag.getFrames())
                        {
                            if ("TALB".equals(frame.getFrameID()))
                            {
                                // Raw frame bytes are decoded with the platform default charset.
                                // trim also removes leading and trailing control characters,
                                // because it strips every char up to U+0020.
                                tmpStr = new String(frame.getData()).trim();
                                albumname = tmpStr;
                            }
                            else if ("TOPE".equals(frame.getFrameID()))
                            {
                                tmpStr = new String(frame.getData()).trim();
                                artistname = tmpStr;
                            }
                            else if("TPE1".equals(frame.getFrameID()))
                            {
                                tmpStr=new String(frame.getData()).trim();
                                artistname = tmpStr;
                            }
                            else if ("TCON".equals(frame.getFrameID()))
                            {
                                tmpStr = new String(frame.getData()).trim();
                                try
                                {
                                    // Form "(n)": the number inside the parentheses becomes the id
                                    // and GENRES[n] the name. A missing ')' or a non-number inside
                                    // makes substring or parseInt throw, and the catch below files
                                    // the genre under Others.
                                    if (tmpStr.length() != 0 && tmpStr.charAt(0) == '(')
                                    {
                                        genrefullname=Integer.parseInt(tmpStr.substring(1,tmpStr.indexOf(')')))+"";
                                        tmpStr = tmpStr.substring(1, tmpStr.indexOf(')'));
                                        genrename = ID3Tag.GENRES[Integer.parseInt(tmpStr)];
                                    }
                                    else
                                    {
                                        // Plain text: first parsed as a number. If that fails, the
                                        // text is looked up by name in GENRES, ignoring case. If
                                        // it matches nothing, the text itself is URL-encoded as
                                        // the id.
                                        int y = -1;
                                        try { y = Integer.parseInt(tmpStr);} catch(Exception e) {}
                                        if (y == -1)
                                        {
                                            for (int i=0; i < ID3Tag.GENRES.length; i++)
                                            {
                                                if (ID3Tag.GENRES[i].equalsIgnoreCase(tmpStr))
                                                {
                                                    y = i;
                                                    break;
                                                }
                                            }
                                            if (y != -1)
                                            {
                                                genrefullname=y+"";
                                                genrename = ID3Tag.GENRES[y];
                                            }
                                            else
                                            {
                                                if(tmpStr.length() != 0)
                                                {
                                                    genrefullname=URLEncoder.encode(tmpStr, "UTF-8");
                                                    genrename=tmpStr;
                                                }
                                                else
                                                {
                                                    genrefullname="--";
                                                    genrename=othersStr;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Numbers equal to 12 or outside 0 to 147 fall through
                                            // to the free-text rule. So "200" gives id "200" and
                                            // name "200", while "12" gives id "12", which the
                                            // check further down moves to Others.
                                            if (y == 12 || y < 0 || y > 147)
                                            {
                                                y = -1;
                                            }
                                            if (y != -1)
                                            {
                                                genrefullname=y+"";
                                                genrename = ID3Tag.GENRES[y];
                                            }
                                            else
                                            {
                                                if(tmpStr.length() != 0)
                                                {
                                                    genrefullname=URLEncoder.encode(tmpStr, "UTF-8");
                                                    genrename=tmpStr;
                                                }
                                                else
                                                {
                                                    genrefullname="--";
                                                    genrename=othersStr;
                                                }
                                            }
                                        }
                                    }
                                }
                                catch(Exception e)
                                {
                                    // Invalid Genre Keyword
                                    genrefullname="--";
                                    genrename=othersStr;

                                }
                            }
                        }
                    }
                }

                // The ID3v1 tag only fills fields still empty after ID3v2. Its genre is used only
                // when the genre id is still "--", which is always true for a file with only a v1
                // tag.
                if ((flags & 1) != 0)
                {
                    if (log.isDebugEnabled()) log.debug("Tag version 1.");
                    if (tag != null)
                    {
                        try
                        {
                            ID3Tag iD3Tag = ID3.readTag(file.getChannel(), ID3.checkTagPosition(file.getChannel()));
                            if ("".equals(albumname))
                            {
                                tmpStr=iD3Tag.getAlbum()==null ? "" : iD3Tag.getAlbum().trim();
                                albumname = tmpStr;
                            }
                            if ("".equals(artistname))
                            {
                                tmpStr=iD3Tag.getArtist()==null ? "" : iD3Tag.getArtist().trim();
                                artistname = tmpStr;
                            }

                            if (genrefullname.equals("--"))
                            {
                                int y = iD3Tag.getGenreNo();
                                genrename = iD3Tag.getGenre();
                                // Genre number 12 is shown with the Others label. The check
                                // further down also moves its id "12" to "--".
                                if (y == 12)
                                    genrename = othersStr;
                                genrefullname = y+"";
                            }
                        }
                        catch(Exception ed)
                        {
                            log.debug("aa",ed);
                        }
                        finally
                        {
                            // The file is closed here after the v1 read. Closing a
                            // RandomAccessFile again later has no effect.
                            if(file!=null)
                                file.close();
                        }

                    }
                }

                // Bitrate and duration come from the extended tag, and getRuntime is formatted by
                // formatDuration.
                if (tag == null)
                {
                    mobj.set("bitrate", "");
                    mobj.set("duration", "");
                }
                else
                {
                    mobj.set("bitrate", tag.getBitrateS());
                    mobj.set("duration", formatDuration(tag.getRuntime()));
                }

                albumname = albumname.trim();
                artistname = artistname.trim();
                genrename = genrename.trim();

                // An empty artist, or one equal to the label, goes to the "--" bucket. Otherwise
                // the id is encoded from the raw tag text before the display name is decoded again
                // with the configured charset.
                if (artistname.length() == 0 || artistname.equalsIgnoreCase(othersStr))
                {
                    artistname = othersStr;
                    artistfullname="--";
                }
                else
                {
                    artistfullname = URLEncoder.encode(artistname, "UTF-8");
                    try
                    {
                        artistname = new String(artistname.getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
                    }
                    catch(Exception err)
                    {
                    }
                }

                // Album follows the same rule as artist: an empty name or the label goes to "--",
                // otherwise the raw text is encoded as the id and the display name is decoded
                // again.
                if(albumname==null||albumname.equals("")||albumname.equalsIgnoreCase(othersStr))
                {
                    albumname=othersStr;
                    albumfullname="--";
                }
                else
                {
                    albumfullname = URLEncoder.encode(albumname, "UTF-8");
                    try
                    {
                        albumname = new String(albumname.getBytes("iso-8859-1"), MessageResourcesFactory.getMessageResources().getMessage("Encode.Type"));
                    }
                    catch(Exception err)
                    {
                        err.printStackTrace();
                    }
                }

                // Genre ids "--" and "12", and the literal name "others" in any case, are merged
                // into the Others bucket.
                if(genrefullname.equals("--") || genrefullname.equals("12") || genrename.equalsIgnoreCase("others"))
                {
                    genrefullname="--";
                    genrename=othersStr;
                }
                mobj.set("albumname", albumname);
                mobj.set("albumid", albumfullname);
                mobj.set("artist", artistfullname);
                mobj.set("artistName", artistname);
                mobj.set("year", year);
                mobj.set("genre", genrename);
                mobj.set("genreid", String.valueOf(genrefullname));
                // Each group is created the first time its id is seen and reused for later files
                // with the same id.
                if (artistHsmp.get(artistfullname) == null)
                {
                    // new Artist
                    ArtistUnix a = new ArtistUnix(artistfullname, artistname, mserver);
                    a.addMusic(mobj);
                    artistHsmp.put(artistfullname, a);
                }
                else
                {
                    ((Artist)artistHsmp.get(artistfullname)).addMusic(mobj);
                }

                if (genreHsmp.get(genrefullname) == null)
                {
                    // new Genre
                    GenreUnix g = new GenreUnix(genrefullname, genrename, mserver);
                    g.addMusic(mobj);
                    genreHsmp.put(genrefullname, g);
                }
                else
                {
                    ((Genre)genreHsmp.get(genrefullname)).addMusic(mobj);
                }

                if (albumHsmp.get(albumfullname) == null)
                {
                    // new Album
                    AlbumUnix a = new AlbumUnix(albumfullname, albumname, mserver);
                    a.addMusic(mobj);
                    albumHsmp.put(albumfullname, a);
                }
                else
                {
                    ((Album)albumHsmp.get(albumfullname)).addMusic(mobj);
                }

                // On success the file is closed and cleared so the catch below does not close it
                // again.
                file.close();
                file=null;
            } 
            catch(Exception exception1)
            {
                // On any failure the file is closed quietly. Fields set before the failure stay on
                // the Music, which may then be in none of the groups.
                try
                {
                    if (file != null)
                    {
                        file.close();
                        file = null;
                    }
                }
                catch(Exception exception3)
                {
                }
                exception1.printStackTrace();
            }
        }
        else
        {
            // No id3 tag: file the music under the default "--" artist, genre and album.
            if (artistHsmp.get(artistfullname) == null)
            {
                // new Artist
                ArtistUnix a = new ArtistUnix(artistfullname, othersStr, mserver);
                a.addMusic(mobj);
                artistHsmp.put(artistfullname, a);
            }
            else
            {
                ((Artist)artistHsmp.get(artistfullname)).addMusic(mobj);
            }

            // genrefullname is "--" on this path, so String.valueOf leaves the key unchanged.
            if (genreHsmp.get(String.valueOf(genrefullname)) == null)
            {
                // new Genre
                GenreUnix g = new GenreUnix(String.valueOf(genrefullname), othersStr, mserver);
                g.addMusic(mobj);
                genreHsmp.put(String.valueOf(genrefullname), g);
            }
            else
            {
                ((Genre)genreHsmp.get(String.valueOf(genrefullname))).addMusic(mobj);
            }

            if (albumHsmp.get(albumfullname) == null)
            {
                // new Album
                AlbumUnix a = new AlbumUnix(albumfullname, othersStr, mserver);
                a.addMusic(mobj);
                albumHsmp.put(albumfullname, a);
            }
            else
            {
                ((Album)albumHsmp.get(albumfullname)).addMusic(mobj);
            }
        }
    }
    
    // Returns a bit set: 1 = ID3v1 tag present, 2 = ID3v2 tag present.
    private int checkTag(RandomAccessFile file)
    {
        int state = 0;
        FileChannel ch = null;

        try
        {
            // The channel belongs to the RandomAccessFile. Both tag checks read through it, and a
            // non-negative position means that tag was found.
            ch = file.getChannel();
            long a = -1;

            a = ID3.checkTagPosition(ch);
            if (a >= 0) state |= 1;

            a = ID3v2.checkTagPosition(ch);
            if (a >= 0) state |= 2;

            // Example: a file with both tags returns 1 | 2 = 3. If an exception is thrown, 0 is
            // returned, so the caller closes the file and uses the defaults.
            return state;
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
        return 0;
    }

    /**
     * Turns a runtime in seconds into "hh:mm:ss", padding each part to two digits. Example: 3725
     * gives x=62 and y=5, so h="01", m="02", s="05", which is "01:02:05". For 245 it is
     * "00:04:05".
     */
    private String formatDuration(long plRuntime)
    {
        String result = "00:00:00";
        String h = "00";
        String m = "00";
        String s = "00";
        // The cast applies to plRuntime before the division, so a value above the int range is
        // truncated first.
        int x = (int)plRuntime / 60;
        int y = (int)plRuntime % 60;
        
        if (x > 0 && x < 10)
        {
            m = "0"+x;
        }
        else if (x >= 10 && x < 60)
        {
            m = "" + x;
        }
        else if (x >= 60)
        {
            int h_temp = x / 60;
            int m_temp = x % 60;
            
            // Hours above 59 match neither branch and leave h as "00". For example 216000 seconds
            // gives "00:00:00".
            if (h_temp > 0 && h_temp < 10)
            {
                h = "0" + h_temp;
            }
            else if (h_temp >= 10 && h_temp < 60)
            {
                h = "" + h_temp;
            }
            
            if (m_temp > 0 && m_temp < 10)
            {
                m = "0" + m_temp;
            }
            else if (m_temp >= 10 && m_temp < 60)
            {
                m = "" + m_temp;
            }
        }
        
        if (y > 0 && y < 10)
        {
            s = "0"+y;
        }
        else if (y >= 10 && y < 60)
        {
            s = "" + y;
        }
        result = h + ":" + m + ":" + s;
        return result;
    }

}
