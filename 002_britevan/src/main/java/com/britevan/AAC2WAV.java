/*
 * Streams converted WAV audio from a source file through native code that is loaded when the class
 * initializes. Callers either invoke the native routines directly, through wrappers that turn any
 * Throwable into 0, or use conv_AAC2WAV_async. That method fetches a shared background converter
 * from AAC2WAV_Manager and copies its growing temporary WAV file to the channel given at
 * construction. sendBuffer pushes raw bytes to that channel through one reused direct buffer, or
 * to standard output when the channel is null.
 */
package com.britevan;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class AAC2WAV
{
    /**
     * Direct 256 KiB staging buffer reused by every sendBuffer call; it is cleared after each
     * write, so it holds nothing between calls.
     */
    ByteBuffer m_bytebuffer ;
    WritableByteChannel m_ResponseChannel;

    public native long get_StreamLength(String pFileName);

    public native int convert_AAC2WAV(String pFileName, long pStartPosition, long pStopPosition);

    static
    {
        // If the library cannot be loaded, class initialization fails and no instance can be
        // created.
        System.loadLibrary("com_britevan_AAC2WAV");
    }

    public AAC2WAV(WritableByteChannel pChannel)
    {
        m_ResponseChannel = pChannel;
        m_bytebuffer = ByteBuffer.allocateDirect(256 * 1024);
    }

    public void sendBuffer(byte[] pBuffer) throws IOException
    {
        sendBuffer(pBuffer, pBuffer.length);
    }

    /**
     * pUseLen must be at most the 262144-byte buffer capacity, otherwise put throws
     * BufferOverflowException before anything is written.
     */
    public void sendBuffer(byte[] pBuffer, int pUseLen) throws IOException
    {
        if (m_ResponseChannel != null)
        {
            m_bytebuffer.put(pBuffer, 0, pUseLen);
            // flip sets the limit to the bytes just put and rewinds to 0, so write starts at the
            // first staged byte and stops after pUseLen bytes.
            m_bytebuffer.flip();
            m_ResponseChannel.write(m_bytebuffer);
            m_bytebuffer.clear();
        }
        else
        {
            System.out.write(pBuffer, 0, pUseLen);
        }
    }

    public long getStreamLength(String pFileName)
    {
        try
        {
            // Any Throwable, including a missing native method, also yields 0, so 0 cannot be told
            // apart from an empty stream.
            return get_StreamLength(pFileName);
        }
        catch(Throwable thr)
        {
            return 0;
        }
    }

    public int convertAAC2WAV(String pFileName, long startBytes, long stopBytes)
    {
        try
        {
            return convert_AAC2WAV(pFileName, startBytes, stopBytes);
        }
        catch(Throwable thr)
        {
            return 0;
        }
    }
    
    /**
     * Sends bytes [startBytes, stopBytes) of the converted file, where stopBytes <= 0 means up to
     * the end and a negative start counts as 0. While the converter runs, the loop polls the file
     * size and forwards each newly written span, so the caller receives data as it is produced.
     * Every path returns 0.
     */
    public int conv_AAC2WAV_async(String pFileName, long startBytes, long stopBytes)
    {
    	AAC2WAV_Converter     conv       = AAC2WAV_Manager.globGetAAC2WAVConverter(pFileName);    	
        long                  pos        = startBytes < 0 ? 0 : startBytes;
        
        if(!conv.isFinished())             // the converter has not finished so far
        {
        	long readFileSize = pos;
        	// Example: stopBytes 100000 with the file at 40000 bytes copies 0..40000 and sets pos
        	// to 40000, then keeps polling until the size reaches 100000 or the converter
        	// finishes.
        	while(!conv.isFinished() && (stopBytes <= 0 || readFileSize < stopBytes))
        	{
        		readFileSize = conv.actualSize();
        		if(pos < readFileSize)
        		{
        			long posStop = readFileSize;        			
                    if(stopBytes > 0 && posStop > stopBytes)
                    	posStop = stopBytes;
                	conv.copyFileContensToResponseChannel(m_ResponseChannel, pos, posStop);
                	pos = posStop;
        		}
        	}
        	// Either the converter finished or stopBytes was reached; this copies what remains,
        	// clamped to the current size.
        	long posStop = stopBytes;
        	if(posStop > conv.actualSize() || posStop <= 0)
        		posStop = conv.actualSize();     // don't read beyond the end of the file
        	if(pos < posStop)             // let copy the rest when the conversion is finished
        		conv.copyFileContensToResponseChannel(m_ResponseChannel, pos, posStop);
            return 0;
        }
        // the converter has finished
        if(pos >= conv.actualSize())   // the user wants to read beyond the end of the file
        	return 0;                         // read nothing and return
        
        // remember conv.actualSize() == File-Size
        if(stopBytes > conv.actualSize() || stopBytes <= 0) // don't read beyond the end of the file
        	stopBytes = conv.actualSize();
        // The size is final here, so one copy covers the whole requested range.
        conv.copyFileContensToResponseChannel(m_ResponseChannel, pos, stopBytes);
        
        return 0;
    }
    
    // =========================================================================
    //                                   m a i n
    // -------------------------------------------------------------------------

    public static void main(String pArgs[])
    {
        System.out.println("Started AAC2WAV");

        // The demo streams the whole converted file (start 0, stop 0 meaning to the end) to
        // standard output through this channel.
        FileOutputStream out = new FileOutputStream(FileDescriptor.out);

        int ret = new AAC2WAV(out.getChannel()).conv_AAC2WAV_async("/Users/user/tmp/sample.mpg", 0,0);

        System.out.println("Finished AAC2WAV. Answer is " + ret);
    }
    
}
