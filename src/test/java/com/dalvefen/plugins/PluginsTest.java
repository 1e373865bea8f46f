/*
 * Drives several plugins and helper components against a local PlatformServer that serves files
 * from a temporary folder and records posts. Each test builds the main activity, initialises a
 * plugin against it and runs an action through run. It then inspects the Answer, the intents the
 * application recorded, or files written to shadow external storage. nextActivity polls because
 * several actions start activities from background work. A few tests change process-wide state (a
 * system property, the security manager, a static field of DeviceInfoUtils), and each resets it
 * itself.
 */
package com.dalvefen.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalvefen.R;
import cn.com.dalvefen.chameleon;

import com.dalvefen.musicplay.PlayMusicService;
import com.dalvefen.readpdf.MainActivity;
import com.elbemex.plugins.messagelistener.MessageListener;
import com.elbemex.plugins.resetwebview.ResetWebview;
import com.image.ImageViewActivity;
import com.image.ImageViewPlugin;
import com.obsalor.MyReceiver;
import com.selnotro.chameleon.downloadnotification.DilaogActivity;
import com.selnotro.chameleon.tools.MyApplication;
import com.zennotec.android.commons.utils.DeviceInfoUtils;
import com.zennotec.android.commons.utils.SharedPreferenceUtils;
import com.zennotec.android.platform.upgrade.UpgradeService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.PlatformServer;
import testsupport.Answer;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PlatformServer server;
    private chameleon activity;

    @Before public void setUp() throws Exception {
        activity = Robolectric.buildActivity(chameleon.class).setup().get();
        // After this, getNextStartedService sees only the services started by the plugin under
        // test.
        shadowOf(activity.getApplication()).clearStartedServices(); // CoCallService
        // Port 0 lets the server take a free port, and getUrl carries it.
        server = new PlatformServer(tmp.getRoot(), 0);
        server.start();
    }

    @After public void tearDown() { server.stop(); }

    /**
     * Generic, so callers get back their concrete plugin type for further actions.
     */
    private <P extends CordovaPlugin> P init(P plugin) {
        plugin.initialize(activity, activity.appView);
        return plugin;
    }

    /**
     * Asserts only that the action was accepted; the Answer may still be pending.
     */
    private Answer run(CordovaPlugin plugin, String action, String args) throws Exception {
        Answer answer = new Answer();
        assertTrue(plugin.execute(action, new JSONArray(args), answer));
        return answer;
    }

    /**
     * Writes the bytes into the served folder and returns the URL at which the server offers them.
     */
    private String serve(String name, byte[] bytes) throws Exception {
        Files.write(new File(tmp.getRoot(), name).toPath(), bytes);
        return server.getUrl() + "/" + name;
    }

    private Intent nextActivity() {
        // Activities can be started from background work, so the helper waits with peek before it
        // consumes the intent.
        Answer.until(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test public void appInfoAnswersPackageVersionAndDeviceId() throws Exception {
        // The cached flag is static, so an earlier test may have left a device id cached;
        // resetting it makes the plugin read the id set on the shadow TelephonyManager.
        Field cached = DeviceInfoUtils.class.getDeclaredField("imeiInited"); // kept per JVM
        cached.setAccessible(true);
        cached.set(null, false);
        shadowOf(activity.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860001");
        AppInfo plugin = init(new AppInfo());
        // The whole object is compared as serialized JSON, so key order and value types count:
        // version is a string and build a number.
        assertEquals("{\"deviceid\":\"860001\",\"packagename\":\"cn.com.dalvefen\",\"version\":\"1.0\",\"build\":1}",
                run(plugin, "getAppInfo", "[]").message.toString());
        assertEquals("1.0", run(plugin, "getVersion", "[]").message);
        assertEquals("cn.com.dalvefen", run(plugin, "getIdentifier", "[]").message);
        assertEquals("860001", ((JSONObject) run(plugin, "getPhoneNumber", "[]").message).get("deviceid"));
    }

    @Test public void downLoadSavesTheApkAndOpensTheInstaller() throws Exception {
        // downLoad writes to external storage, so the storage must report itself mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 20000 bytes with a non-zero last byte let the array comparison catch a truncated
        // download.
        byte[] apk = new byte[20000];
        apk[19999] = 7;
        assertEquals("success", run(init(new AppInfo()), "downLoad", "[\"" + serve("app.apk", apk) + "\"]").message);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
        // Creating the service from the recorded intent and giving it a start command runs the
        // download, which ends by opening the installer.
        Robolectric.buildService(UpgradeService.class, service).create().startCommand(0, 1);
        Intent install = nextActivity();
        // The apk is saved under download/ and named after the app_name string.
        File saved = new File(Environment.getExternalStorageDirectory(), "download/" + activity.getString(R.string.app_name) + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test public void downLoadfileSavesThePdfThatReadpdfOpens() throws Exception {
        // A 12000-byte file is served; on disk only its length is checked.
        byte[] pdf = new byte[12000];
        pdf[0] = '%';
        String url = serve("guide.pdf", pdf);
        run(init(new AppInfo()), "downLoadfile", "[\"" + url + "\"]").await();
        Intent started = nextActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
        // A viewer for a file the server lacks is built first, and the later check shows nothing
        // is saved for it.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", server.getUrl() + "/gone.pdf")).setup();
        Robolectric.buildActivity(MainActivity.class, started).setup();
        File saved = new File(Environment.getExternalStorageDirectory(), "pdf/guide.pdf");
        // The download runs in the background, so the test waits until the file reaches its full
        // length.
        Answer.until(() -> saved.length() == pdf.length);
        assertFalse(new File(saved.getParentFile(), "gone.pdf").exists()); // answered 404

        ReadPdf reader = init(new ReadPdf());
        // readpdf takes a path relative to external storage and opens the saved file with an
        // ACTION_VIEW intent of type application/pdf.
        run(reader, "readpdf", "[{\"url\":\"/pdf/guide.pdf\"}]");
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals("application/pdf", view.getType());
        Answer empty = new Answer();
        // An empty url makes execute return false and answer an error.
        assertFalse(reader.execute("readpdf", new JSONArray("[{\"url\":\"\"}]"), empty));
        assertEquals(false, empty.success);
        assertEquals("!!!!error", empty.message);
    }

    @Test public void playmusicPlaysThenPausesAndStopsPostingTheStudyLog() throws Exception {
        String url = server.getUrl() + "/lesson.mp3";
        // The study log endpoint is read from shared preferences, so it is pointed at the server's
        // /studylog.
        SharedPreferenceUtils.saveProp(PlayMusicService.KEY_STUDY_LOG_URL, server.getUrl() + "/studylog");
        // The 60000 ms media info lets the shadow player prepare this url.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        String args = "[{\"url\":\"" + url + "\",\"code\":\"%d\",\"kjid\":\"K7\",\"zybm\":\"U9\",\"ztpxbid\":\"Z3\"}]";
        // A regex for a recorded post: the path with a null query, then a form body with numeric
        // kssj and jssj and the kjid, ztpxbid and zybm from the arguments.
        String log = "/studylog\\?null kssj=\\d+&jssj=\\d+&kjid=K7&ztpxbid=Z3&zybm=U9";
        AtomicInteger players = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        System.setProperty("robolectric.bindRealServices", "true"); // the plug-in's bind reaches onBind
        try {
            PlayMusic plugin = init(new PlayMusic());
            // Code 1 plays, 2 pauses and 3 stops. The first play posts nothing, the pause and the
            // stop after it bring the post count to 1 and then 2, the replay leaves 2, the next
            // pause makes 3, and the last play leaves 3.
            int[] codes = {1, 2, 3, 1, 2, 1}, posts = {0, 1, 2, 2, 3, 3};
            for (int i = 0; i < codes.length; i++) {
                run(plugin, "playmusic", String.format(args, codes[i]));
                // Idling the main looper runs the service connection callbacks and posted work
                // before the test waits for the post count.
                shadowOf(Looper.getMainLooper()).idle();
                int n = posts[i];
                Answer.until(() -> server.getRecordedPosts().size() == n);
            }
            assertEquals(2, players.get()); // a play after a stop starts one new player, then resumes it

            PlayMusic early = init(new PlayMusic());
            run(early, "playmusic", String.format(args, 1));
            run(early, "playmusic", String.format(args, 2)); // before the service is connected
            shadowOf(Looper.getMainLooper()).idle();
            // The pause sent before the connection still takes effect once connected, adding a
            // fourth post.
            Answer.until(() -> server.getRecordedPosts().size() == 4);
        } finally {
            // Cleared even on failure so that later tests bind services the default way.
            System.clearProperty("robolectric.bindRealServices");
        }
        assertTrue(server.getRecordedPosts().get(0).matches(log)); // posted only if it was playing
        assertTrue(server.getRecordedPosts().get(1).matches(log));
    }

    @Test public void sendmesAndCallphoneOpenMessagingAndCall() throws Exception {
        SendMesPlugin plugin = init(new SendMesPlugin());
        // sendmes opens messaging for the number through an smsto: URI, and callphone dials it
        // directly with ACTION_CALL and a tel: URI.
        run(plugin, "sendmes", "[\"10086\"]");
        Intent sms = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        run(plugin, "callphone", "[\"10086\"]");
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test public void appCallStartsAnInstalledAppAndAnswersItsResult() throws Exception {
        InvokeApp plugin = init(new InvokeApp());
        String args = "[{\"packageName\":\"com.court.sign\",\"actionName\":\"com.court.SIGN\",\"params\":\"{\\\"id\\\":5}\"}]";
        // While the target app is not installed, appCall fails with a message and starts nothing.
        Answer missing = run(plugin, "appCall", args);
        assertEquals(false, missing.success);
        assertEquals("插件未安装", missing.message);

        ComponentName signer = new ComponentName("com.court.sign", "com.court.sign.Sign");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addAction("com.court.SIGN");
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering an activity and a launcher filter for the action lets the package manager
        // resolve it, so the plugin treats the app as installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(signer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(signer, filter);
        // Both result codes are tried in turn: OK answers SUCCESS with the returned params, and
        // cancel answers empty fields with cancelled set to true.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            Answer answer = run(plugin, "appCall", args);
            Intent started = nextActivity();
            assertEquals("com.court.SIGN", started.getAction());
            assertEquals("{\"id\":5}", started.getStringExtra("params"));
            shadowOf(activity).receiveResult(started, result, new Intent().putExtra("params", "signed"));
            assertEquals(result == Activity.RESULT_OK
                    ? "{\"result\":\"SUCCESS\",\"params\":\"signed\",\"cancelled\":false}"
                    : "{\"result\":\"\",\"params\":\"\",\"cancelled\":true}", answer.await().message.toString());
        }
    }

    @Test public void showOpensTheServedImage() throws Exception {
        // A 4x3 PNG is written into the served folder so the viewer has a real image to decode.
        File png = tmp.newFile("seal.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        run(init(new ImageViewPlugin()), "show", "[\"" + server.getUrl() + "/seal.png\"]");
        Intent started = nextActivity();
        assertEquals(server.getUrl() + "/seal.png", started.getStringExtra("imgUrl"));
        Activity viewer = Robolectric.buildActivity(ImageViewActivity.class, started).setup().get();
        // The ImageView is the viewer's only content child. The image arrives later, so the test
        // waits until a drawable is set.
        ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        Answer.until(() -> image.getDrawable() != null);
    }

    @Test public void resetClearsTheCacheAndExits() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // This security manager allows everything except exit, which it turns into an exception
        // carrying the status, so the reset's exit can be caught instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            run(init(new ResetWebview()), "reset", "[]");
            // The exit happens in work posted to the main looper, so it surfaces when the looper
            // is idled.
            SecurityException exit = assertThrows(SecurityException.class, () -> shadowOf(Looper.getMainLooper()).idle());
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Checked after the security manager is restored: the WebView cache was cleared before the
        // exit.
        assertTrue(shadowOf(activity.appView).wasClearCacheCalled());
    }

    @Test public void pageFinishedHandsTheExternalUrlToThePage() {
        // With no external url set, neither plugin loads anything in place of the start page.
        CordovaPlugin listener = init(new MessageListener()), downloader = init(new DownLoadPlugin());
        listener.onMessage("onPageFinished", null);
        downloader.onMessage("onPageFinished", null);
        assertEquals(chameleon.START_PAGE, shadowOf(activity.appView).getLastLoadedUrl());
        ((MyApplication) activity.getApplication()).setExternalUrl("court://case/4'2");
        // The url holds slashes and a single quote so that each plugin's escaping shows.
        listener.onMessage("onPageFinished", null);
        // MessageListener passes a double-quoted JSON-style string with the slashes escaped and
        // the quote left as it is.
        assertEquals("javascript:handleOpenURL(\"court:\\/\\/case\\/4'2\")", shadowOf(activity.appView).getLastLoadedUrl());
        downloader.onMessage("onPageFinished", null);
        // DownLoadPlugin wraps the url in single quotes and escapes only the quote.
        assertEquals("javascript:handleOpenURL('court://case/4\\'2')", shadowOf(activity.appView).getLastLoadedUrl());
    }

    @Test public void updateDialogClosesOnEitherButtonAndReceiverLogs() {
        // Both OK and cancel must finish the update dialog, whose label is fixed text that leaves
        // out the content extra.
        for (int button : new int[] {R.id.btn_ok, R.id.btn_cancle}) {
            Activity dialog = Robolectric.buildActivity(DilaogActivity.class,
                    new Intent().putExtra("content", "2.0")).setup().get();
            assertEquals("客户端有更新 ", ((TextView) dialog.findViewById(R.id.altv)).getText().toString());
            dialog.findViewById(button).performClick();
            assertTrue(dialog.isFinishing());
        }
        new MyReceiver().onReceive(activity, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.TITLE", "Hearing"));
        // The receiver logs at debug level under this tag, with the action followed by each extra
        // as a "key:..., value:..." line; an intent with no extras leaves that list empty.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("JPush").get(0);
        assertEquals(Log.DEBUG, item.type);
        assertEquals("[MyReceiver] onReceive - cn.jpush.android.intent.MESSAGE_RECEIVED, extras: \nkey:cn.jpush.android.TITLE, value:Hearing", item.msg);
        new MyReceiver().onReceive(activity, new Intent("cn.jpush.android.intent.REGISTRATION"));
        assertEquals("[MyReceiver] onReceive - cn.jpush.android.intent.REGISTRATION, extras: ", ShadowLog.getLogsForTag("JPush").get(1).msg);
    }
}
