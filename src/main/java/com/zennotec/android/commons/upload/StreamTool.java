package com.zennotec.android.commons.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

public class StreamTool {

    /**
     * One line of the stream, without its "\n" or "\r\n"; null at the end of the stream.
     */
    public static String readLine(PushbackInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                return line.toString("UTF-8");
            }
            if (c == '\r') {
                // A lone "\r" also ends the line; the byte after it is pushed back unless it is
                // "\n". "a\r\nb" reads as "a", "b", then null.
                int next = in.read();
                if (next != '\n' && next != -1) {
                    in.unread(next);
                }
                return line.toString("UTF-8");
            }
            line.write(c);
        }
        // A last line without "\n" is still returned; an empty one gives null.
        return line.size() == 0 ? null : line.toString("UTF-8");
    }
}
