/*
 * Reads a stream to its end in 5000-byte chunks and returns all bytes read as one array, without
 * closing the stream.
 */
package com.dalvefen.readpdf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class WebTools
{

    public static byte[] getData(InputStream input) throws Exception
    {
        byte[] b = new byte[5000];
        int len = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((len = input.read(b)) != -1)
        {
            baos.write(b, 0, len);
        }
        return baos.toByteArray();
    }


}
