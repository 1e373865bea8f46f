/*
 * Tests the file uploaders against an upload stub server started for each test, and against
 * one-shot sockets that record the head line a client sends and answer it by hand. FileUploader
 * sends files or folder trees and keeps a properties log beside them to resume from.
 * UploadSimpleTaskCaller sends the one file a proxy names, along with its data, and reports
 * progress to a Handler. Callbacks are collected in lists whose order the tests assert.
 */
package com.zennotec.android.commons.upload;

import static org.junit.Assert.*;

import android.os.*;
import com.zennotec.android.PlatformTestBase;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import stubserver.UploadServer;
import testsupport.Answer;

public class UploadTest extends PlatformTestBase {
  static final String CASE = "caseNo=2023-0456;kind=scan;court=Hangzhou Intermediate Court;pages=12"; // Base64 over 76 chars
  File dest;
  UploadServer up;

  /**
   * Proxy for the simple task: photo.jpg in the temp root and no prior source id. It records
   * saveLog and onUploadFinish in calls, logging saveLog as whether the id was empty.
   */
  ISimpleUploadTaskProxy proxy(int port, List<String> calls) {
    return new ISimpleUploadTaskProxy() {
      public File getFile() { return new File(tmp.getRoot(), "photo.jpg"); }
      public String getSourceId() { return null; }
      public void saveLog(String id) { calls.add("log " + id.isEmpty()); }
      public void onUploadFinish() { calls.add("finish"); }
      public String getIp() { return "127.0.0.1"; }
      public int getPort() { return port; }
      public String getData() { return CASE; }
    };
  }

  /** One connection read as StreamTool reads a line: the head, the answer, then all until the client closes. */
  static Future<String> serveOnce(ServerSocket server, String answer) {
    return inThread(() -> {
      try (var s = server.accept()) {
        // Bounds each read, so a client that never closes fails this thread instead of hanging the
        // test.
        s.setSoTimeout(5000);
        var in = new PushbackInputStream(s.getInputStream());
        String head = StreamTool.readLine(in);
        s.getOutputStream().write(answer.getBytes("UTF-8"));
        // Drains until the client closes, so the client is never cut off mid-send.
        while (in.read() != -1) {}
        return head;
      }
    });
  }

  static <T> Future<T> inThread(Callable<T> call) {
    // A FutureTask on its own thread lets the test wait for the result with a timeout.
    var task = new FutureTask<>(call);
    new Thread(task).start();
    return task;
  }

  @Before public void startUpload() throws Exception {
    up = new UploadServer(dest = tmp.newFolder("up"), 0);
    up.start();
  }

  @After public void stopUpload() throws Exception { up.stop(); }

  @Test public void folderTreeUploadResumesAfterStop() throws Exception {
    File src = tmp.newFolder("src"), tree = new File(src, "tree"), log = new File(src, "tree.properties");
    byte[] small = bytes(tree, "a.txt", 5), big = bytes(tree, "sub/big.bin", 20000);
    new FileUploader("127.0.0.1", up.getPort()) {
      @Override protected void onTransport(long uploaded, long total) {
        // Stops once 8192 bytes have gone, partway into the 20000-byte file, which leaves a
        // resumable log entry.
        if (uploaded >= 8192 && isRunning()) stop();
      }
    }.start(new File[] {tree});
    var entries = new Properties();
    try (var r = new FileReader(log)) { entries.load(r); }
    var sourceid = entries.getProperty(new File(tree, "sub/big.bin").getAbsolutePath());
    // The log maps each file's absolute path to its source id; a value other than uploaded means
    // the big file is unfinished.
    assertTrue(sourceid, sourceid != null && !sourceid.equals("uploaded"));

    // A second run on the same tree resumes from the log, completes both files, deletes the log
    // and sends a finish message.
    new FileUploader("127.0.0.1", up.getPort()).start(new File[] {tree});
    Answer.until(() -> !up.getMessages().isEmpty());
    assertArrayEquals(big, Files.readAllBytes(new File(dest, "tree/sub/big.bin").toPath()));
    assertArrayEquals(small, Files.readAllBytes(new File(dest, "tree/a.txt").toPath()));
    assertFalse(log.exists());
    // Wrapping the message in & lets contains match whole fields only.
    var finish = "&" + up.getMessages().get(0) + "&";
    assertTrue(finish, finish.contains("&finishTask=true&") && finish.contains("&files=tree&"));
  }

  @Test public void simpleTaskUploadsFileWithProgress() throws Exception {
    var data = bytes(tmp.getRoot(), "photo.jpg", 3000);
    var calls = new ArrayList<String>();
    var handler = new Handler(Looper.getMainLooper()) {
      @Override public void handleMessage(Message m) { calls.add(m.what + " " + m.getData().getString("progress")); }
    };
    new UploadSimpleTaskCaller(proxy(up.getPort(), calls), handler).call();
    // The progress steps fit 1024-byte chunks of the 3000-byte file: 1024/3000 is 34% and
    // 2048/3000 is 68%. Message what 1 marks the end.
    Answer.until(() -> calls.contains("1 null"));
    // handler runs later, on the main looper
    assertEquals(List.of("log false", "finish", "0 34%", "0 68%", "0 100%", "1 null"), calls);
    assertEquals(List.of(CASE), up.getMessages());
    // The server writes the file on its own, so the test waits for all 3000 bytes before
    // comparing.
    Answer.until(() -> dest.listFiles().length == 1 && dest.listFiles()[0].length() == 3000);
    assertArrayEquals(data, Files.readAllBytes(dest.listFiles()[0].toPath()));
  }

  @Test public void simpleTaskSendsWholeHeadOrEndsWhenServerIsDown() throws Exception {
    bytes(tmp.getRoot(), "photo.jpg", 3000);
    // A Vector, since the second call runs on another thread.
    var calls = new Vector<String>();
    var handler = new Handler(Looper.getMainLooper());
    try (var server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      // The answer claims all 3000 bytes are present. Only the head is checked, and its data=
      // field must hold the whole Base64 text on the one line readLine takes.
      var head = serveOnce(server, "sourceid=1;position=3000\r\n");
      new UploadSimpleTaskCaller(proxy(server.getLocalPort(), calls), handler).call();
      var data = head.get(10, TimeUnit.SECONDS).split(";data=")[1];
      assertEquals(CASE, new String(Base64.getDecoder().decode(data), "UTF-8"));
    }
    var closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    closed.close();
    var task = inThread(new UploadSimpleTaskCaller(proxy(closed.getLocalPort(), calls), handler));
    // Against a refused port the call returns null within the timeout and adds nothing to calls.
    assertNull(task.get(5, TimeUnit.SECONDS));
    assertEquals(List.of("log false", "finish"), calls);
  }

  @Test public void heldFileClosesConnectionAndUploadedLastFileSendsFinish() throws Exception {
    bytes(tmp.getRoot(), "held.txt", 5);
    try (var server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      // The fileExist=true answer ends the exchange, and the head must name the file.
      var head = serveOnce(server, "sourceid=1&position=5&fileExist=true\r\n");
      new FileUploader("127.0.0.1", server.getLocalPort()).start(new File[] {new File(tmp.getRoot(), "held.txt")});
      assertTrue(head.get(10, TimeUnit.SECONDS).contains("filename=held.txt"));
    }
    new FileUploader("127.0.0.1", up.getPort(), new DefaultUploadProxy() {
      // A source id of uploaded marks the file as done, so the server's first message is the
      // finish message.
      @Override public String getSourceId(File file, File parent) { return "uploaded"; }
    }).start(new File[] {new File(tmp.getRoot(), "held.txt")});
    Answer.until(() -> !up.getMessages().isEmpty());
    assertEquals(Set.of("finishTask=true", "files=held.txt"), Set.of(up.getMessages().get(0).split("&")));
  }
}
