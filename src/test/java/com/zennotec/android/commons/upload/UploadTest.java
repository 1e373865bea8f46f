package com.zennotec.android.commons.upload;

import static org.junit.Assert.*;

import android.os.*;
import com.zennotec.android.PlatformTestBase;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import stubserver.UploadServer;
import testsupport.Answer;

public class UploadTest extends PlatformTestBase {
  File dest;
  UploadServer up;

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
        if (uploaded >= 8192 && isRunning()) stop();
      }
    }.start(new File[] {tree});
    var entries = new Properties();
    try (var r = new FileReader(log)) { entries.load(r); }
    var sourceid = entries.getProperty(new File(tree, "sub/big.bin").getAbsolutePath());
    assertTrue(sourceid, sourceid != null && !sourceid.equals("uploaded"));

    new FileUploader("127.0.0.1", up.getPort()).start(new File[] {tree});
    Answer.until(() -> !up.getMessages().isEmpty());
    assertArrayEquals(big, Files.readAllBytes(new File(dest, "tree/sub/big.bin").toPath()));
    assertArrayEquals(small, Files.readAllBytes(new File(dest, "tree/a.txt").toPath()));
    assertFalse(log.exists());
    var finish = "&" + up.getMessages().get(0) + "&";
    assertTrue(finish, finish.contains("&finishTask=true&") && finish.contains("&files=tree&"));
  }

  @Test public void simpleTaskUploadsFileWithProgress() throws Exception {
    var data = bytes(tmp.getRoot(), "photo.jpg", 3000);
    var calls = new ArrayList<String>();
    var caseData = "caseNo=2023-0456;kind=scan;court=Hangzhou Intermediate Court;pages=12"; // Base64.DEFAULT breaks it with "\n"
    var handler = new Handler(Looper.getMainLooper()) {
      @Override public void handleMessage(Message m) { calls.add(m.what + " " + m.getData().getString("progress")); }
    };
    new UploadSimpleTaskCaller(new ISimpleUploadTaskProxy() {
      public File getFile() { return new File(tmp.getRoot(), "photo.jpg"); }
      public String getSourceId() { return null; }
      public void saveLog(String id) { calls.add("log " + id.isEmpty()); }
      public void onUploadFinish() { calls.add("finish"); }
      public String getIp() { return "127.0.0.1"; }
      public int getPort() { return up.getPort(); }
      public String getData() { return caseData; }
    }, handler).call();
    Answer.until(() -> calls.contains("1 null"));
    // handler runs later, on the main looper
    assertEquals(List.of("log false", "finish", "0 34%", "0 68%", "0 100%", "1 null"), calls);
    assertEquals(List.of(caseData), up.getMessages());
    Answer.until(() -> dest.listFiles().length == 1 && dest.listFiles()[0].length() == 3000);
    assertArrayEquals(data, Files.readAllBytes(dest.listFiles()[0].toPath()));
  }
}
