/*
 * Tests the upgrade flow end to end. AppAutoUpgrade asks the stub server for the newest version of
 * this app's package and offers it in a dialog. On confirmation, UpgradeService downloads the
 * package and starts the installer. The service binding and start are driven by hand through
 * Robolectric's shadows, and callback events are collected in calls.
 */
package com.zennotec.android.platform.upgrade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import com.zennotec.android.PlatformTestBase;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import testsupport.Answer;

public class AppAutoUpgradeTest extends PlatformTestBase {
  List<String> calls = new Vector<>();
  Activity activity;
  IUpgradeCallback callback;
  ShadowApplication app;

  @Before public void setUp() {
    // Mounted external storage gives the download a place to write.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    app = shadowOf(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    callback = new DefaultUpgradeCallback(activity) {
      @Override public void afterUpgrade(boolean ok, String text) { calls.add(ok + " " + text); }
      @Override public void onProgressUpdate(int percent) { calls.add(percent + "%"); }
    };
  }

  /**
   * Publishes a version with the given code and a 30000-byte package; 30000 / 1048576 is about
   * 0.029, shown as 0.03MB in the dialog.
   */
  private byte[] hold(int versionCode) throws Exception {
    var a = "app.cn.com.dalvefen.";
    settings(a + "versionCode=" + versionCode, a + "versionName=2.0", a + "file=new.apk");
    return bytes(root, "new.apk", 30000);
  }

  private AlertDialog offer(IUpgradeCallback cb) {
    new AppAutoUpgrade(activity, 0, cb).execute();
    Answer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test public void newerVersionIsDownloadedAndInstalled() throws Exception {
    byte[] apk = hold(2);
    AlertDialog dialog = offer(callback);
    var message = shadowOf(dialog).getMessage().toString();
    assertTrue(message, message.matches("(?s).*：1\\.0\n.*：2\\.0\n.*：0\\.03MB\n.*"));
    var service = Robolectric.buildService(UpgradeService.class).create();
    // Robolectric binds no real service, so the binder of a service created here is handed to the
    // bind call.
    app.setComponentNameAndServiceForBindService(new ComponentName(activity, UpgradeService.class),
        service.get().onBind(null));
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Runs the click's posted work, which binds and asks to start the service; that start is then
    // delivered by hand.
    shadowOf(Looper.getMainLooper()).idle();
    service.withIntent(app.getNextStartedService()).startCommand(0, 1);
    Answer.until(() -> app.peekNextStartedActivity() != null);
    var install = app.getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    var saved = new File(install.getData().getPath());
    assertEquals(new File(Environment.getExternalStorageDirectory(), "download"), saved.getParentFile());
    assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    assertTrue(calls.toString(), calls.contains("100%") && calls.contains("true 更新成功"));
    // The service connection is released once the install starts.
    assertEquals(1, app.getUnboundServiceConnections().size());
  }

  @Test public void cancelFinishesActivity() throws Exception {
    hold(2);
    offer(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test public void noNewerVersionOrFailureAnswer() throws Exception {
    hold(1);
    new AppAutoUpgrade(activity, 0, callback).execute();
    Answer.until(() -> calls.size() == 1);
    // No lines means no version entry, so the second check fails with a message naming the
    // package.
    settings();
    new AppAutoUpgrade(activity, 0, callback).execute();
    Answer.until(() -> calls.size() == 2);
    assertEquals(List.of("false 暂无更新", "false no version held for cn.com.dalvefen"), calls);
    // Neither case shows a dialog.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }
}
