/*
 * Wraps a native transport-stream-to-program-stream conversion that is loaded from a JNI library.
 * Output bytes go through sendBuffer, which copies them into one reused direct buffer and writes
 * them to the channel, or to standard output when the channel is null. conv_TS2PS runs the native
 * conversion. If that throws, it writes the error text as marker-delimited blocks and returns 0.
 */
package com.britevan;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class TS2PS {



	ByteBuffer	m_bytebuffer;
	WritableByteChannel 	m_ResponseChannel;



	public TS2PS(WritableByteChannel responseChannel) {
		m_ResponseChannel = responseChannel;
		// A call may pass at most 262144 bytes; a larger count makes put throw, and sendBuffer
		// then returns false.
		m_bytebuffer = ByteBuffer.allocateDirect(262144);

	}
	protected void finalize(){};
	
	public native int convert_TS2PS(String inputPath, long ssz, long esz,  long keyframeoffset);
	public native int convert_TS2PS(String inputPath, long ssz, long esz,  long keyframeoffset , long start_offset);
	
	public boolean sendBuffer(byte[] ba)
	{
		return sendBuffer(ba, ba.length);
	}
	// Writes the first baOffset bytes to the response channel, or to stdout when there is none.
	public boolean sendBuffer(byte[] ba,int baOffset)
	{
		try {
			if (m_ResponseChannel != null) {
				m_bytebuffer.put(ba, 0, baOffset);
				// Flip sets the limit to the bytes just put and the position to 0, so write sends
				// exactly them.
				m_bytebuffer.flip();
				m_ResponseChannel.write(m_bytebuffer);
				// Clearing resets the shared buffer for the next call.
				m_bytebuffer.clear();
				
			}
			else
			{
				System.out.write(ba,0,baOffset);
			}

		}catch(Throwable e) 
		{
			return false;
		}
		
		return true;
	}
	public int conv_TS2PS(String inputPath, long ssz, long esz,  long keyframeoffset){
		try {
			return convert_TS2PS(inputPath, ssz, esz, keyframeoffset);
			
		}catch(Throwable e) {
			try {
				sendBuffer("\n !!!!! \n".getBytes());
				// String.valueOf turns a null message into the text "null" instead of throwing.
				sendBuffer(String.valueOf(e.getLocalizedMessage()).getBytes());
				sendBuffer("\n !!!!! \n".getBytes());
				sendBuffer(String.valueOf(e.getMessage()).getBytes());
				sendBuffer("\n !!!!! \n".getBytes());
				sendBuffer(e.toString().getBytes());
				sendBuffer("\n !!!!! \n".getBytes());
			}
			catch(Exception e1) {
			}
		}
		return 0;
	}
    
    static {
        // Runs when the class initialises, so the library is bound before any native method is
        // called.
        System.loadLibrary("com_britevan_TS2PS");
    }

	public static void main(String ar[])
	{
		final FileOutputStream RespFOS = new FileOutputStream(FileDescriptor.out); 
		// Only builds an instance writing to standard output; no conversion runs.
		new TS2PS(RespFOS.getChannel());
	}

}
