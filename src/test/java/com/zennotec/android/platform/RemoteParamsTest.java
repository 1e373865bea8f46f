/*
 * Tests remote parameter loading and URL placeholder expansion against the stub server, whose
 * param entries in settings are the server-side values.
 */
package com.zennotec.android.platform;

import static com.zennotec.android.commons.utils.SharedPreferenceUtils.*;
import static org.junit.Assert.*;

import com.loopj.android.http.RequestParams;
import com.zennotec.android.PlatformTestBase;
import com.zennotec.android.platform.http.*;
import com.zennotec.android.platform.utils.RemoteParamUtils;
import java.util.*;
import org.junit.Test;
import testsupport.Answer;

public class RemoteParamsTest extends PlatformTestBase {

  @Test public void getAppSettingsStoresAndPostsParams() throws Exception {
    settings("param.A=1", "param.B=2");
    saveProp("C", "stale");
    var bus = new Bus<Map<String, String>>(false);
    // A and B come back and are saved to preferences, while C, stored locally but absent on the
    // server, is removed.
    RemoteParamUtils.getAppSettings(bus, new String[] {"A", "B", "C"});
    Answer.until(() -> bus.events.size() == 2);
    assertEquals(List.of(10001, Map.of("A", "1", "B", "2")), bus.events);
    assertEquals(List.of("1", "2"), List.of(getString("A"), getString("B")));
    assertFalse(contains("C"));
  }

  @Test public void getAppSettingAndUrlVariables() throws Exception {
    settings("param.K=v1", "param.s1.HOST=" + server.getUrl());
    assertEquals("v1", RemoteParamUtils.getAppSetting("K"));
    assertEquals("v1", getString("K"));
    saveProp("login_scope", "s1");
    saveProp("APP", "court");
    // With login_scope s1, the HOST placeholder takes param.s1.HOST and is saved. APP comes from
    // the stored preference.
    assertEquals(server.getUrl() + "/court/x", UrlParser.parse("{HOST}/{APP}/x"));
    assertEquals(server.getUrl(), getString("HOST"));
    HttpRunner.run("{HOST}/run.do", new RequestParams("p", "1"), null);
    Answer.until(() -> !server.getRecordedPosts().isEmpty());
    assertTrue(server.getRecordedPosts().get(0).matches("/run\\.do\\?null .*\\bp=1\\b.*"));
  }
}
