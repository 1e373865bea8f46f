/*
 * Tests HttpUtils and DownloadFileUtil against the base class's stub server: asynchronous,
 * synchronous and bus-based posts, the API loader and file download. Asynchronous calls are
 * awaited with Answer.until, which runs the main looper until the condition holds, so callbacks
 * posted there get delivered. For the failure paths, a port is bound and closed at once, which
 * gives an address where the connection is refused.
 */
package com.zennotec.android.commons.http;

import static org.junit.Assert.*;

import com.loopj.android.http.RequestParams;
import com.zennotec.android.PlatformTestBase;
import com.zennotec.android.commons.eventbus.ApiResultBus;
import com.zennotec.android.commons.utils.DownloadFileUtil;
import com.zennotec.android.platform.upgrade.AppLatestVersionInfo;
import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import org.apache.http.Header;
import org.junit.Test;
import testsupport.Answer;

public class HttpUtilsTest extends PlatformTestBase {
  static final String OK = "{\"code\":\"1\"}";
  String[] body = {null};
  /**
   * Keeps the body of the last successful answer in body[0]; the one-element array lets the
   * anonymous handler write to it.
   */
  DefaultHttpResponseHandler handler = new DefaultHttpResponseHandler() {
    @Override public void onSuccess(int s, Header[] h, String text) { body[0] = text; }
  };

  public static class VersionBus extends ApiResultBus<AppLatestVersionInfo> {
    List<ApiResultBean<AppLatestVersionInfo>> got = new ArrayList<>();
    @Override public void onEventMainThread(ApiResultBean<AppLatestVersionInfo> r) { got.add(r); }
  }

  @Test public void postAddsVcodeAndHandsOverBody() {
    String url = server.getUrl() + "/save.do?id=7";
    var params = new RequestParams("name", "a b");
    // Computed from the params before the post, then compared with the vcode field the server
    // records.
    String vcode = HttpUtils.getValidCode(url, params);
    HttpUtils.post(url, params, handler);
    Answer.until(() -> body[0] != null);
    assertEquals(OK, body[0]);
    // A recorded post is the path with its query, a space, then the form body. The body's fields
    // are compared as a set because their order is not fixed.
    String[] post = server.getRecordedPosts().get(0).split(" ");
    assertEquals("/save.do?id=7", post[0]);
    assertEquals(Set.of("name=a+b", "vcode=" + vcode), Set.of(post[1].split("&")));
  }

  @Test public void syncPostAnswersBeforeReturning() {
    HttpUtils.syncPost(server.getUrl() + "/sync.do?id=8", new RequestParams("k", "v"), handler);
    assertEquals(OK, body[0]);
    assertEquals(List.of("/sync.do?id=8 k=v"), server.getRecordedPosts());
  }

  @Test public void simplePostPostsResultAndFinishIfAsked() throws Exception {
    Bus<String> finishing = new Bus<>(true), plain = new Bus<>(false), failing = new Bus<>(true);
    HttpUtils.simplePost(server.getUrl() + "/a.do", null, finishing);
    HttpUtils.simplePost(server.getUrl() + "/b.do", null, plain);
    var closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    closed.close();
    HttpUtils.simplePost("http://127.0.0.1:" + closed.getLocalPort() + "/c.do", null, failing);
    // Success gives 10001 and the body, then the finish flag is read, and only when it is true
    // does 10003 follow. A refused connection gives 10002 with no result.
    Answer.until(() -> finishing.events.size() == 4 && plain.events.size() == 3 && failing.events.size() == 3);
    assertEquals(List.of(10001, OK, "finish?", 10003), finishing.events);
    assertEquals(List.of(10001, OK, "finish?"), plain.events);
    assertEquals(List.of(10002, "finish?", 10003), failing.events);
  }

  @Test public void loadApiPostsResultThenFinish() throws Exception {
    settings("app.k.versionCode=3", "app.k.file=k.apk");
    // The answer for appKey k comes from the app.k entries in settings, and its size is the length
    // of k.apk, here 2000 bytes.
    bytes(root, "k.apk", 2000);
    var bus = new VersionBus();
    HttpUtils.loadApi(server.getUrl() + "/appUpgrade.do?action=getLatestAppVersion", new RequestParams("appKey", "k"), bus);
    Answer.until(() -> bus.got.size() == 2);
    assertEquals(1, bus.got.get(0).getCode());
    AppLatestVersionInfo info = bus.got.get(0).getData();
    assertEquals(3, info.getLatestVersionCode());
    assertEquals(2000, info.getSize());
    assertEquals(10003, bus.got.get(1).getCode());
  }

  @Test public void loadApiFailureIsNetworkErrorAndEmptyBodyServerError() throws Exception {
    var closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    closed.close();
    var bus = new VersionBus();
    HttpUtils.loadApi("http://127.0.0.1:" + closed.getLocalPort() + "/a.do", null, bus);
    Answer.until(() -> bus.got.size() == 2);
    // Posted directly, an empty body maps to SERVER_ERROR, while the refused connection above gave
    // NETWORK_ERROR followed by finish.
    bus.postEvent("");
    var codes = new ArrayList<Integer>();
    bus.got.forEach(r -> codes.add(r.getCode()));
    assertEquals(List.of(ApiResultCode.NETWORK_ERROR, 10003, ApiResultCode.SERVER_ERROR), codes);
  }

  @Test public void downloadFileSavesFileOrAnswersFalse() throws Exception {
    var served = bytes(root, "docs/a.pdf", 5000);
    var dir = tmp.newFolder("dl");
    // With a null name the file is saved under the last URL segment; a missing file yields false.
    assertTrue(DownloadFileUtil.downloadFile(server.getUrl() + "/docs/a.pdf", dir.getPath(), null));
    assertArrayEquals(served, Files.readAllBytes(new File(dir, "a.pdf").toPath()));
    assertFalse(DownloadFileUtil.downloadFile(server.getUrl() + "/docs/none.pdf", dir.getPath(), "n.pdf"));
  }
}
