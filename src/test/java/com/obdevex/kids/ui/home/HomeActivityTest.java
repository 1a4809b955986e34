package com.obdevex.kids.ui.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obdevex.kids.TestSupport;
import com.obdevex.kids.components.CoreService;
import com.obdevex.kids.components.GetuiIntentService;
import com.obdevex.kids.entities.HFForecastWeather;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.ui.login.LoginActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final String XIAOMING = "3c9a1f0e7b5d4c2a9e8f7a6b5c4d3e2f";

    private ServiceController<CoreService> core;
    private ActivityController<HomeActivity_> home;

    /** Logs in, lets HomeActivity bind the real CoreService, and opens home. */
    private HomeActivity_ startHome() {
        TestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CoreService.class);
        core = Robolectric.buildService(CoreService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, CoreService.class), core.get().onBind(intent));
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        TestSupport.waitForIo();
        return home.get();
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (core != null) {
            core.destroy();
        }
    }

    /** Runs the push SDK's calls into GetuiIntentService, which Robolectric only records. */
    private static void runPushIntentService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (GetuiIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(GetuiIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void theSelectedWatchsLocationStepsAndWeatherComeFromCoreService() throws Exception {
        HomeModel model = (HomeModel) startHome().getModel();
        final Object[] data = new Object[3];
        model.onLocationChange().subscribe(location -> data[0] = location);
        model.onStepCountChange().subscribe(steps -> data[1] = steps);
        model.onWeatherChange().subscribe(weather -> data[2] = weather);
        model.setCurrentTerminal(model.getTerminal(XIAOMING));
        waitFor(() -> data[0] != null && data[1] != null && data[2] != null);
        assertEquals(80, ((LocationResult.Data) data[0]).battery);
        assertEquals(3560, ((QueryStepDayListResult.Data) data[1]).todayStep);
        HFForecastWeather today = ((Weather) data[2]).daily_forecast.get(0);
        assertEquals("25-31", today.tmp.min + "-" + today.tmp.max);
    }

    @Test
    public void thePushClientIdReachesTheService() throws Exception {
        startHome();
        runPushIntentService();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.store().user(TestSupport.USERID).has("pushclientid");
            }
        });
        assertEquals(new AppDefault().getPushClientId(), TestSupport.store().user(TestSupport.USERID).get("pushclientid").getAsString());
    }

    @Test
    public void refusedStoredCredentialsBringTheLoginScreenBack() {
        new AppDefault().setUserid(TestSupport.USERID);
        new UserDefault(TestSupport.USERID).setLoginPassword("654321");
        new UserDefault(TestSupport.USERID).setLoginUsername(TestSupport.PHONE);
        home = Robolectric.buildActivity(HomeActivity_.class).setup();
        TestSupport.waitForIo();
        assertEquals(LoginActivity_.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
        assertNull(new UserDefault(TestSupport.USERID).getLoginPassword());
    }
}
