// Stand-in for the company's upload server, which can't be had here. It keeps the uploaded files
// in its folder and speaks the two socket protocols of the library:
//   FileUploader:          head "k=v&k=v\r\n" (Content-Length, filename, dirPath, sourceid), answer
//                          "sourceid=..&position=..&fileExist=..\r\n", then the bytes from position;
//                          a head without filename (finishTask) is recorded and not answered.
//   UploadSimpleTaskCaller: head "Content-Length=..;filename=..;sourceid=..;data=<Base64>\r\n",
//                          answer "sourceid=..;position=..\r\n", then the bytes from position.
// A known sourceid resumes at the length it already holds. Connections are served one at a time.
// Start: java stubserver.UploadServer <folder> <port>
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadServer {
    private final File folder;
    private final ServerSocket serverSocket;
    private final Map<String, File> sources = new ConcurrentHashMap<String, File>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private int nextId = 1;

    public UploadServer(File folder, int port) throws IOException {
        this.folder = folder;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        UploadServer server = new UploadServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("upload server at 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The finish heads of FileUploader and the decoded data of UploadSimpleTaskCaller. */
    public List<String> getMessages() {
        return messages;
    }

    public void start() {
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    serve(socket);
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "upload-server");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String head = readHead(in);
        if (head == null) {
            return;
        }
        boolean simple = !head.contains("&") && head.contains(";");
        Map<String, String> fields = new HashMap<String, String>();
        for (String item : head.split(simple ? ";" : "&")) {
            int eq = item.indexOf('=');
            fields.put(item.substring(0, eq), item.substring(eq + 1));
        }
        String filename = fields.get("filename");
        if (filename == null) {
            messages.add(head);
            return;
        }
        long total = Long.parseLong(fields.get("Content-Length"));
        String sourceid = fields.get("sourceid");
        File target = sourceid == null ? null : sources.get(sourceid);
        if (target == null) {
            String dir = simple ? "" : fields.get("dirPath");
            target = new File(new File(folder, dir), filename);
            target.getParentFile().mkdirs();
            if (target.length() != total) {
                target.delete();
            }
            sourceid = newSourceId();
            sources.put(sourceid, target);
        }
        long position = target.length();
        OutputStream out = socket.getOutputStream();
        if (simple) {
            messages.add(new String(Base64.getMimeDecoder().decode(fields.get("data")), "UTF-8"));
            out.write(("sourceid=" + sourceid + ";position=" + position + "\r\n").getBytes("UTF-8"));
        } else {
            out.write(("sourceid=" + sourceid + "&position=" + position + "&fileExist=" + (position >= total)
                    + "\r\n").getBytes("UTF-8"));
        }
        out.flush();
        try (FileOutputStream file = new FileOutputStream(target, true)) {
            byte[] buffer = new byte[8192];
            int len;
            while (position < total && (len = in.read(buffer, 0, (int) Math.min(buffer.length, total - position))) != -1) {
                file.write(buffer, 0, len);
                position += len;
            }
        }
        if (!simple && fields.containsKey("finishTask")) {
            messages.add(head);
        }
    }

    /** The head up to its "\r\n": Base64.DEFAULT data inside it is broken by "\n" alone. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c, previous = -1;
        while ((c = in.read()) != -1) {
            if (previous == '\r' && c == '\n') {
                byte[] read = head.toByteArray();
                return new String(read, 0, read.length - 1, "UTF-8");
            }
            head.write(c);
            previous = c;
        }
        return head.size() == 0 ? null : head.toString("UTF-8");
    }

    private synchronized String newSourceId() {
        return System.currentTimeMillis() + "-" + (nextId++);
    }
}
