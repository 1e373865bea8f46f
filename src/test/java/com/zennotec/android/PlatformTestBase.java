/*
 * Runs tests against a local stub platform server: before each test it starts a server on a fresh
 * temporary folder and points the app's platform URL at it, and after each test it stops it.
 * Subclasses put the server's answers in that folder with settings and bytes, and record bus
 * traffic with Bus.
 */
package com.zennotec.android;

import com.zennotec.android.commons.eventbus.*;
import com.zennotec.android.platform.utils.AppPlatformPropertiesUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  protected File root;
  protected PlatformServer server;

  public static class Bus<T> extends SimpleBus<T> {
    /**
     * Holds event codes, then each non-null result, plus a finish? marker each time the finish
     * flag is read, so a test can assert the exact order.
     */
    public List<Object> events = new ArrayList<>();
    public Bus(boolean postOnFinish) { super(postOnFinish); }
    @Override public void onEventMainThread(EventMessage<T> m) {
      events.add(m.getEventCode());
      if (m.getResult() != null) events.add(m.getResult());
    }
    @Override public boolean isPostEventOnFinish() {
      events.add("finish?");
      return super.isPostEventOnFinish();
    }
  }

  @Before public void startServer() throws Exception {
    server = new PlatformServer(root = tmp.newFolder("www"), 0);
    server.start();
    AppPlatformPropertiesUtils.setAppPlatformServerUrl(server.getUrl());
  }

  @After public void stopServer() { server.stop(); }

  protected void settings(String... lines) throws Exception {
    Files.write(new File(root, "settings.properties").toPath(), String.join("\n", lines).getBytes("UTF-8"));
  }

  protected static byte[] bytes(File dir, String name, int size) throws Exception {
    byte[] b = new byte[size];
    // Seeding with the size makes the content repeatable, and mkdirs lets names such as
    // sub/big.bin create nested folders.
    new Random(size).nextBytes(b);
    File f = new File(dir, name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), b);
    return b;
  }
}
