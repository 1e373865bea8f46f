/*
 * Launches the app's main activity under Robolectric with a platform server on port 8090 and an
 * upload server on port 8091, both backed by local folders. It prints the loaded start page and
 * the first started service, then calls the AppInfo plugin's getAppInfo and prints its answer. It
 * asserts nothing; its output is for a person watching the run.
 */
package cn.com.dalvefen;

import static org.robolectric.Shadows.shadowOf;

import com.dalvefen.plugins.AppInfo;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformServer;
import stubserver.UploadServer;
import testsupport.Answer;

/**
 * Starts the app under Robolectric with the stub servers running (the README's start command):
 * launches chameleon and, as the page would, calls AppInfo "getAppInfo".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlatformServer platform = new PlatformServer(new File("stubs/platform"), 8090);
        UploadServer upload = new UploadServer(new File("target/uploads"), 8091);
        platform.start();
        upload.start();
        System.out.println("stub platform server: " + platform.getUrl() + ", upload server port " + upload.getPort());
        // The servers are stopped in finally so that the fixed ports are released even when the
        // launch or the plugin call throws.
        try {
            chameleon activity = Robolectric.buildActivity(chameleon.class).setup().get();
            System.out.println("start page loaded: " + shadowOf(activity.appView).getLastLoadedUrl());
            System.out.println("service started: " + shadowOf(activity).getNextStartedService().getComponent());

            AppInfo appInfo = new AppInfo();
            appInfo.initialize(activity, activity.appView);
            Answer answer = new Answer();
            appInfo.execute("getAppInfo", new JSONArray(), answer);
            System.out.println("AppInfo getAppInfo answered: " + answer.await().message);
        } finally {
            platform.stop();
            upload.stop();
        }
    }
}
