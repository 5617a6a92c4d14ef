/*
 * Turns Base64 text holding gzip data back into a string. It decodes the text to bytes, inflates
 * them through GZIPInputStream into a byte buffer, then converts the result with a named charset;
 * the one-argument form takes the charset from the file.encoding system property.
 */
package cn.xiaoneng.util2;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class Base64GzipCodec {

	public static final String decodeBase64Gzip(String strContent) {
		return decodeBase64Gzip(strContent, System.getProperty("file.encoding"));
	}
	
    public static final String decodeBase64Gzip(String strContent, String encoding)
    {
            // Null input returns null before any decoding.
            if(strContent == null) return null;
            String data = null;
            byte contentByte[] = Base64.decode(strContent.getBytes(), 0); 
            ByteArrayInputStream input = null;
            ByteArrayOutputStream output = null;
            GZIPInputStream gzip = null;
            
            try {
                    output = new ByteArrayOutputStream();
                    input = new ByteArrayInputStream(contentByte);
                    gzip = new GZIPInputStream(input);
                    
                    int i;
                    byte buffer[] = new byte[1024];
                    // read returns up to 1024 bytes, or -1 at the end; only the i bytes read are
                    // copied on each pass.
                    while((i = gzip.read(buffer)) != -1) {
                       output.write(buffer, 0, i);
                    }
                    
                    // If gzip reading fails with an IOException, the catch leaves data null and
                    // the method returns null.
                    data = output.toString(encoding);
            } catch(IOException ioex) {
            } finally{
            	// Each stream is closed in its own try, so a failed close does not stop the others
            	// from closing.
            	if(gzip != null) {
            		try {
            			gzip.close();
            		} catch(IOException ioex) {}
            	}
            	if(input != null) {
            		try {
            			input.close();
            		} catch(IOException ioex) {}
            	}
            	if(output != null) {
            		try {
            			output.close();
            		} catch(IOException ioex) {}
            	}            	
            }
            
            return data;
    }
}
