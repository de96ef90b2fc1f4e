package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.content.Intent;


import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.baselibrary.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import projectdemo.smsf.com.projecttemplate.AppTest;
import projectdemo.smsf.com.projecttemplate.MainActivity;
import projectdemo.smsf.com.projecttemplate.R;
import standin.LoveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstActivityTest extends AppTest {
    @Test
    public void launcherOpensFirstActivityWhichAsksTheServer() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(CommonUtils.getAndroidID(), SPStaticUtils.getString("androidId"));
        Robolectric.buildActivity(FirstActivity.class, launch).setup();
        waitFor("GetMyPageInfo", () -> LoveServer.requestCount() > 0);
    }

    @Test
    public void skipOpensMainActivity() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        activity.findViewById(R.id.skip_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("both tabs", () -> main.getSupportFragmentManager().getFragments().size() == 2);
    }
}
