/*
 * Tests the DES plugin. Encrypt answers ciphertext that DES.decryptDES reverses with the same key.
 * Decrypt passes the work to MessageService, answers the decrypted court directory as JSON, and
 * starts InsertDataBaseService, which replaces the stored rows for those people. Services are
 * built by hand from the intents the app recorded, and started skips any other service the
 * activity launched. The static DB helper is cleared before each test so that it binds to that
 * test's application.
 */
package com.dalvefen.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.dalvefen.chameleon;
import com.selnotro.chameleon.tools.*;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Answer;

@RunWith(RobolectricTestRunner.class)
public class DecryptDESPluginTest {
    /**
     * Shared by e and the assertions; the plugin has to decrypt with this same key for the round
     * trips to match.
     */
    static final String KEY = "KEY_HERE";
    final chameleon activity = Robolectric.buildActivity(chameleon.class).setup().get();

    /** DaoS keeps a static DBHelper bound to the first test's application: drop it (see report). */
    @Before
    public void freshDatabase() {
        ReflectionHelpers.setStaticField(DaoS.class, "dbHelper", null);
    }

    /**
     * Makes a new plugin for each call, initialised against the shared activity, with the text as
     * its only argument.
     */
    Answer run(String action, String text) throws Exception {
        DecryptDESPlugin plugin = new DecryptDESPlugin();
        plugin.initialize(activity, activity.appView);
        Answer answer = new Answer();
        plugin.execute(action, new JSONArray().put(text), answer);
        return answer;
    }

    /** Waits for the app to start a service of this class, passing over others (CoCallService). */
    Intent started(Class<?> service) {
        // A one-element array lets the lambda store the match. Each check consumes the next
        // recorded service, so until keeps polling until one of the wanted class turns up.
        Intent[] found = new Intent[1];
        Answer.until(() -> {
            Intent next = shadowOf(activity.getApplication()).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(service.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    Answer decrypt(String text) throws Exception {
        Answer answer = run("Decrypt", text);
        // Decrypt only starts MessageService; the answer comes once the service is created and
        // handed its start command, so await has to come after that.
        Robolectric.buildService(MessageService.class, started(MessageService.class)).create().startCommand(0, 1);
        return answer.await();
    }

    /**
     * Encrypts one field with KEY, in the form the directory data arrives in.
     */
    static String e(String text) throws Exception {
        return DES.encryptDES(text, KEY);
    }

    @Test
    public void encryptAnswersTextThatDecryptsBack() throws Exception {
        Answer answer = run("Encrypt", "中院 13800000001").await();
        assertTrue(answer.success);
        assertEquals("中院 13800000001", DES.decryptDES((String) answer.message, KEY));
    }

    @Test
    public void decryptAnswersPlainDirectoryAndReplacesStoredPeople() throws Exception {
        DaoS dao = new DaoS(activity);
        dao.delZy(); // opens alarm.db through DBHelper, which creates the tables insertZy needs
        // Seeds an older row for the same phone number so the test can show it is replaced rather
        // than added to.
        dao.insertZy(new FyInfoBean("13800000001", "旧人", "z0", "b0", "旧庭", "f0", "旧院"), activity);
        assertEquals("旧人", dao.getfyinfo("13800000001").get(0).getXm());
        // Every field is encrypted except gz, which must come back unchanged. bm is nested as a
        // JSON string inside the court object, not as an array.
        JSONObject person = new JSONObject().put("zybm", e("z1")).put("xm", e("张三"))
                .put("sjhm", e("13800000001")).put("zwlb", e("法官")).put("gz", "g1");
        JSONObject dept = new JSONObject().put("bmbm", e("b1")).put("bmmc", e("立案庭"))
                .put("ry", new JSONArray().put(person));
        JSONArray dir = new JSONArray().put(new JSONObject().put("fybm", e("f1")).put("fymc", e("中院"))
                .put("bm", new JSONArray().put(dept).toString()));

        Answer answer = decrypt(dir.toString());

        assertTrue(answer.success);
        // The answer is a JSON array string in which bm comes back as a real array, and each
        // person gains bmxx, the court and department names joined by a hyphen.
        JSONObject c = new JSONArray((String) answer.message).getJSONObject(0);
        JSONObject d = c.getJSONArray("bm").getJSONObject(0), p = d.getJSONArray("ry").getJSONObject(0);
        assertEquals("f1 中院 b1 立案庭 z1 张三 13800000001 法官 g1 中院-立案庭", String.join(" ",
                c.getString("fybm"), c.getString("fymc"), d.getString("bmbm"), d.getString("bmmc"),
                p.getString("zybm"), p.getString("xm"), p.getString("sjhm"), p.getString("zwlb"),
                p.getString("gz"), p.getString("bmxx")));

        ServiceController<InsertDataBaseService> insert =
                Robolectric.buildService(InsertDataBaseService.class, started(InsertDataBaseService.class)).create();
        // The insert service works on its own and stops itself when done, so waiting for stopSelf
        // makes sure the rows are written before they are read.
        Answer.until(() -> shadowOf(insert.get()).isStoppedBySelf());
        List<FyInfoBean> stored = dao.getfyinfo("13800000001");
        // A single row for the number shows that the seeded row was removed and the new one
        // inserted.
        assertEquals(1, stored.size());
        assertEquals("张三 z1 b1 立案庭 f1 中院", String.join(" ", stored.get(0).getXm(), stored.get(0).getZybm(),
                stored.get(0).getBmbm(), stored.get(0).getBmmc(), stored.get(0).getFybm(), stored.get(0).getFymc()));
    }

    @Test
    public void decryptOfTextThatIsNotJsonAnswersError() throws Exception {
        // Input that is not JSON is answered with a failure message instead of throwing.
        Answer answer = decrypt("not json");
        assertFalse(answer.success);
        assertEquals("解析json出错", answer.message);
    }
}
