/*
 * Robolectric unit tests, run without a server, for the shared helpers: content encryption, the
 * two event bus kinds, file filters, date formatting, platform URL lookup, the string cache, size
 * formatting, request validation codes and the network check. Each test calls a helper directly
 * and checks its output. The buses here are fed through postEvent and read back from the lists
 * their subclasses fill.
 */
package com.zennotec.android.commons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.loopj.android.http.RequestParams;
import com.zennotec.android.commons.encryption.ContentCryptor;
import com.zennotec.android.commons.eventbus.*;
import com.zennotec.android.commons.http.*;
import com.zennotec.android.commons.io.filefilter.*;
import com.zennotec.android.commons.simpleCache.*;
import com.zennotec.android.commons.utils.*;
import com.zennotec.android.platform.logging.LoggerServerUrlProvider;
import com.zennotec.android.platform.upgrade.NumberUnitTranslateUtils;
import com.zennotec.android.platform.utils.AppPlatformPropertiesUtils;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    public static class Item {
        private String name;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * Subclass with a concrete List<Item> type; got keeps every result delivered to onEvent, in
     * order.
     */
    public static class ItemBus extends ApiResultBus<List<Item>> {
        final List<ApiResultBean<List<Item>>> got = new ArrayList<>();
        @Override public void onEvent(ApiResultBean<List<Item>> r) { got.add(r); }
    }

    public static class Bus extends SimpleBus<String> {
        final List<String> got = new ArrayList<>();
        /**
         * Joins code, message and result with spaces, so a missing message or result shows as
         * null.
         */
        @Override public void onEvent(EventMessage<String> m) {
            got.add(m.getEventCode() + " " + m.getMessage() + " " + m.getResult());
        }
    }

    @Test
    public void cryptorRoundTripsAsciiAndChinese() {
        for (String s : new String[] {"Court 42, room 7", "北京市高级人民法院"}) {
            String enc = ContentCryptor.INSTANCE.encrypt(s);
            assertNotEquals(s, enc);
            assertEquals(s, ContentCryptor.INSTANCE.decrypt(enc));
        }
    }

    @Test
    public void apiResultBusParsesTypedDataOrReportsServerError() {
        ItemBus bus = new ItemBus();
        // The first body parses into two Items with code SUCCESS. The second is not JSON and still
        // yields a result, with code SERVER_ERROR, rather than an exception.
        bus.postEvent("{\"code\":1,\"message\":\"ok\",\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}]}");
        bus.postEvent("<html>not json</html>");
        assertEquals(2, bus.got.size());
        assertEquals(ApiResultCode.SUCCESS, bus.got.get(0).getCode());
        Item second = bus.got.get(0).getData().get(1);
        assertEquals("b", second.getName());
        assertEquals(ApiResultCode.SERVER_ERROR, bus.got.get(1).getCode());
    }

    @Test
    public void simpleBusDeliversItsThreeEventForms() {
        Bus bus = new Bus();
        bus.postEvent(BaseEventCode.FINISH);
        bus.postEvent(BaseEventCode.SUCCESS, "r");
        bus.postEvent(BaseEventCode.FAILURE, "m", "x");
        // FINISH is 10003, SUCCESS is 10001 and FAILURE is 10002. The one-argument form leaves
        // message and result null, and the two-argument form sets only the result.
        assertEquals(Arrays.asList("10003 null null", "10001 null r", "10002 m x"), bus.got);
    }

    @Test
    public void filtersTellDirectoriesAndEmptiness() throws Exception {
        File fullDir = tmp.newFolder("full"), fullFile = new File(fullDir, "f");
        Files.write(fullFile.toPath(), new byte[] {1});
        String r = "";
        for (File f : new File[] {tmp.newFolder("empty"), fullDir, tmp.newFile("e"), fullFile}) {
            // Trace: the empty folder gives DE-, the folder holding f gives D-N, the empty file e
            // gives -E-, and f itself gives --N. So an empty folder counts as empty, and DIRECTORY
            // rejects files.
            r += (DirectoryFileFilter.DIRECTORY.accept(f.getParentFile(), f.getName()) ? "D" : "-")
                    + (EmptyFileFilter.EMPTY.accept(f) ? "E" : "-")
                    + (EmptyFileFilter.NOT_EMPTY.accept(f.getParentFile(), f.getName()) ? "N" : "-") + " ";
        }
        assertEquals("DE- D-N -E- --N ", r);
    }

    @Test
    public void dateUtilsFormatsAndReadsAge() throws Exception {
        Date d = DateUtils.convertFromString("2024-03-05 07:08:09");
        assertEquals("2024-03-05 07:08:09", DateUtils.convertToString(d));
        // The display form drops the seconds and the leading zeros of month, day and hour. The
        // read form of an old date is the full timestamp.
        assertEquals("2024年3月5日 7:08", DateUtils.convertForDisplay(d));
        assertEquals("2024-03-05 07:08:09", DateUtils.converForRead(d));
        long now = System.currentTimeMillis();
        String[] want = {"刚刚", "15分钟前", "30分钟前", "1小时前"};
        int[] minutesAgo = {1, 20, 40, 90};
        for (int i = 0; i < want.length; i++) {
            // Recent dates get relative texts in coarse steps: one minute back gives the first
            // text, 20 minutes the 15 text, 40 the 30 text and 90 the one-hour text.
            assertEquals(want[i], DateUtils.converForRead(new Date(now - minutesAgo[i] * 60000L)));
        }
    }

    @Test
    public void platformUrlComesFromShippedConfigUntilSet() {
        assertEquals("http://127.0.0.1:8090", PropertiesUtils.getProperty("appPlatform.server.url"));
        // Clearing the cached static value makes the getter fall back to the shipped config, since
        // nothing has been stored in preferences in this test.
        org.robolectric.util.ReflectionHelpers.setStaticField(AppPlatformPropertiesUtils.class, "appPlatformServerurl", null);
        assertEquals("http://127.0.0.1:8090", AppPlatformPropertiesUtils.getAppPlatformServerUrl());
        AppPlatformPropertiesUtils.setAppPlatformServerUrl("http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1", SharedPreferenceUtils.getString(AppPlatformPropertiesUtils.KEY_APP_PLATFORM_SERVER_URL));
        // The logger URL is the stored platform URL with /appLog.do?action=log appended.
        assertEquals("http://127.0.0.1:1/appLog.do?action=log", new LoggerServerUrlProvider().getServerUrl());
    }

    @Test
    public void defaultCacheKeepsStringsInCacheDir() {
        assertSame(AppCache.getDefaultCache(), AppCache.getDefaultCache());
        assertTrue(new File(ctx.getCacheDir(), "ACache").isDirectory());
        assertNull(AppCache.getDefaultCache().getAsString("court/list"));
        AppCache.getDefaultCache().put("court/list", "法院 1");
        // A fresh ACache.get on the same context reads the value put through the default cache, so
        // both use the same store.
        assertEquals("法院 1", ACache.get(ctx).getAsString("court/list"));
    }

    @Test
    public void fileSizeInMegabytes() {
        // 5872026 / 1048576 is about 5.6000004, shown with two decimals.
        assertEquals("5.60MB", NumberUnitTranslateUtils.translateFileSizeToMillionUnit(5872026));
    }

    @Test
    public void validCodeIsMd5OfUrlAndParams() throws Exception {
        RequestParams p = new RequestParams("id", "42");
        // When the URL already has a query, the params join with & instead of ?.
        assertEquals(md5("http://h/a?" + p), HttpUtils.getValidCode("http://h/a", p));
        assertEquals(md5("http://h/a?x=1&" + p), HttpUtils.getValidCode("http://h/a?x=1", p));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, so %032x pads the digest back to 32 hex digits.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void networkStateFollowsActiveNetwork() {
        assertTrue(NetworkUtils.isNetworkConnected(ctx));
        // Robolectric starts with an active network, and clearing it makes the check return false.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkConnected(ctx));
    }
}
