/*
 * Converts one source file to WAV on a background thread that the constructor starts, writing into
 * a temporary file in the manager's tmp directory. run opens that file and exposes its channel to
 * writeBuffer while the native conversion runs. It then closes the file and sets the volatile
 * mFinished flag that readers poll. Readers use actualSize and copyFileContensToResponseChannel to
 * stream a byte range of the file while it grows. touch and getAgeInMinutes let the manager expire
 * idle converters, and deleteTransportStream stops the thread and removes the file.
 */
package com.britevan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Date;

public class AAC2WAV_Converter implements Runnable
{
    /**
     * Mutated in place by touch, so the object returned by getLastAccess reflects later touches.
     */
    private Date      mLastAccess;
    private Thread    mConvertThread;
    private File      mOriginal;
    private File      mConverted;
    /**
     * volatile so a thread polling isFinished sees the flag as soon as run or a stop method sets
     * it.
     */
    private volatile boolean mFinished;
    private FileChannel mOutPutChannel = null;
    private ByteBuffer  mOutByteBuffer;
    private ByteBuffer  mInByteBuffer;

    static
    {
        System.loadLibrary("com_britevan_AAC2WAV");
    }

    public   native int convert_AAC2WAV(String pFileName);

    /**
     * The conversion thread starts before the constructor returns, so a new converter is already
     * writing when the manager stores it.
     */
    public AAC2WAV_Converter(File originalFile)
    {
        mLastAccess      = new Date(System.currentTimeMillis());
        mInByteBuffer    = ByteBuffer.allocateDirect(8688); // divisible by 12
        mOutByteBuffer   = ByteBuffer.allocateDirect(256 * 1024);
        mOriginal        = originalFile;
        
        try
        {
            mConverted = File.createTempFile("eyeTV_AAC", ".wav", AAC2WAV_Manager.getDVRPath());
            mConverted.deleteOnExit();
        }
        catch (Throwable thr)
        {
            // If the temp file cannot be created, mConverted stays null: actualSize then returns 0
            // and run fails to open its stream, so the converter finishes having written nothing.
            thr.printStackTrace();
        }
        mFinished = false;
        mConvertThread   = null;
        
        startConversion();
    }

    public boolean isFinished()
    {
        return mFinished;
    }

    public Date getLastAccess()
    {
        return mLastAccess;
    }

    public long getAgeInMinutes()
    {
        // Clamped at 0 when the clock goes backwards; integer division floors, so 119,999 ms since
        // the last touch counts as 1 minute.
        long actDiff = System.currentTimeMillis() - getLastAccess().getTime();
        actDiff = actDiff < 0 ? 0 : actDiff;
        return actDiff / 60000L;
    }

    public void startConversion()
    {
    	mConvertThread = new Thread(this, "!!!! Converter !!!");
    	mConvertThread.start();
    }

    public void touch()
    {
        mLastAccess.setTime(System.currentTimeMillis());
    }

    /**
     * Interrupts a running conversion thread, deletes the temp file and marks the converter
     * finished; with mConverted null, actualSize then returns 0 and copies write nothing.
     */
    public void deleteTransportStream()
    {
        if (!mFinished)
        {
            if (mConvertThread != null)
            {
                mConvertThread.interrupt();
                mConvertThread = null;
            }
        }

        // Nothing to delete when the temp file was never created.
        if (mConverted != null)
            mConverted.delete();
        mConverted = null;
        mFinished = true;
    }

    public long actualSize()
    {
        try
        {
            // Length of the file as written so far; a null mConverted or any other failure yields
            // 0.
            return mConverted.length();
        }
        catch(Throwable thr)
        {
            return 0;
        }
    }

    /**
     * Unlike deleteTransportStream, this keeps the temp file, so data already converted can still
     * be copied; it marks the converter finished even if the thread has not stopped yet.
     */
    public void interruptConversionThread()
    {
        if (!mFinished)
        {
            if (mConvertThread != null)
            {
                mConvertThread.interrupt();
                mConvertThread = null;
            }
        }

        mFinished = true;
    }
    
    /**
     * Synchronized because every call shares mInByteBuffer. stopBytes is an exclusive end, and
     * stopBytes <= 0 copies to the end of the file. Each call opens its own stream, so reading
     * does not move the writer's position. Errors are swallowed and end the copy silently.
     */
    public synchronized void copyFileContensToResponseChannel(WritableByteChannel pResponseChannel, long startBytes, long stopBytes)
    {
    	if(startBytes < 0)
    		startBytes = 0;
    	
    	FileInputStream         in         = null;
    	FileChannel             inChannel  = null;                                 
    	
    	try
    	{
            in        = new FileInputStream(mConverted);
            inChannel = in.getChannel();
            inChannel.position(startBytes);
    		
            if(stopBytes > 0)     // read a known area
            {
            	long posStop = startBytes;
            	mInByteBuffer.clear();
            	// Whole buffers are copied while one more would still end before stopBytes.
            	// Example with capacity 8688, start 0 and stop 20000: two reads bring posStop to
            	// 17376, then 26064 is not below 20000, leaving 2624 bytes.
            	while(posStop + mInByteBuffer.capacity() < stopBytes)
            	{
            		int actReadLen = inChannel.read(mInByteBuffer);
            		if(actReadLen == -1)  // we reached the end of the file
            			break;
                    mInByteBuffer.flip();
                    pResponseChannel.write(mInByteBuffer);
                    mInByteBuffer.clear();
                    posStop += mInByteBuffer.capacity();
            	}
            	long restLen = stopBytes - posStop;
            	if(restLen <= mInByteBuffer.capacity() && restLen > 0)  // we have to read the rest
            	{
            		// clear() has alrady been called (see above) or the buffer is empty from the begining
            		int actReadLen = inChannel.read(mInByteBuffer);
            		if(actReadLen != -1)
            		{
                		// Lowering the limit pulls the position back to restLen when more was
                		// read, so flip leaves at most restLen bytes: reading 8688 sends 2624,
                		// while reading only 1000 sends 1000.
                		mInByteBuffer.limit((int)restLen);
                        mInByteBuffer.flip();
                        pResponseChannel.write(mInByteBuffer);
                        mInByteBuffer.clear();
                        posStop += restLen;
            		} 
            	}
            } 
            else                  // Read until we reach the end of the file
            {
            	// Open-ended mode forwards buffers until end of file, which is only the current
            	// end while the converter is still writing.
            	mInByteBuffer.clear();
            	// start reading into an empty buffer
	            while(inChannel.read(mInByteBuffer) != -1)
	            {
	                mInByteBuffer.flip();
	
                    pResponseChannel.write(mInByteBuffer);
	            	
	                mInByteBuffer.clear();      // Make buffer ready for next reading
	            }
            }
    	} catch (Throwable ignore) {}
    	finally
    	{
            if (in != null)
            {
                // Closing the stream also closes the channel obtained from it.
                try {in.close(); in = null; }       catch (Throwable ignore) {}
            }
            // for simplicity, just let the JVM do the job when leaving this scope
    	}
    	
    }

    /**
     * Writes to the output channel only while run has it open; otherwise the bytes go to standard
     * output. pUseLen must fit the 256 KiB buffer, and failures are ignored.
     */
    protected void writeBuffer(byte[] pBuffer, int pUseLen)
    {
    	try
    	{
            if (mOutPutChannel != null)
            {
            	mOutByteBuffer.put(pBuffer, 0, pUseLen);
            	mOutByteBuffer.flip();
            	mOutPutChannel.write(mOutByteBuffer);
                mOutByteBuffer.clear();
            }
            else
            {
            	// debugging on command line
                System.out.write(pBuffer, 0, pUseLen);
            }
    	}
        catch (Throwable ignore) {}
    }

    public void run()
    {
        FileOutputStream    out       = null;
    	try
    	{
            // Opening the stream truncates the temp file to zero length.
            out = new FileOutputStream(mConverted);
            mOutPutChannel = out.getChannel();
    		
    		try
    		{
    			// Blocks this thread until the native conversion returns; anything it throws is
    			// ignored and the finally block still runs.
    			convert_AAC2WAV(mOriginal.getAbsolutePath());
    		}
    		catch(Throwable thr)
    		{
    		}
    		// Cleared before the stream closes, so writeBuffer no longer targets this channel.
    		mOutPutChannel = null;
    	}
    	catch(Throwable thr)
    	{            	
    	}
        finally
        {
            if (out!=null)
            {
                try { out.close(); out = null; } catch (Throwable ignore) {}
            }

            // Set only after the stream is closed, so a reader that sees the flag sees the final
            // file length.
            mFinished = true;
            mConvertThread = null;
        }
    }
}
