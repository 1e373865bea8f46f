/*
 * A Robolectric test that launches chameleon with a VIEW intent carrying a data URI. It checks the
 * three effects of onCreate: the start page is loaded in the web view, CoCallService is started,
 * and the URI is kept in MyApplication.
 */
package cn.com.dalvefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selnotro.chameleon.tools.CoCallService;
import com.selnotro.chameleon.tools.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChameleonTest {

    @Test
    public void startOpensStartPageStartsCallerIdAndKeepsExternalUrl() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("court://case/42"));
        // setup drives the activity through create, start and resume, so onCreate has run before
        // the checks.
        chameleon activity = Robolectric.buildActivity(chameleon.class, launch).setup().get();

        assertEquals(chameleon.START_PAGE, shadowOf(activity.appView).getLastLoadedUrl());
        assertEquals(CoCallService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("court://case/42", ((MyApplication) activity.getApplication()).getExternalUrl());
    }
}
