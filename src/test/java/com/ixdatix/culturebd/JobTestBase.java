package com.ixdatix.culturebd;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.interfaces.WSCallback;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Response;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stub server (stubs/server) that WSManager is pointed at through
 * its setting, with the app's process-wide singletons emptied as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        emptySingletons();
        server = StubServer.start(0);
        System.setProperty(WSManager.kAPI_SETTING, "http://127.0.0.1:" + server.port());
    }

    /**
     * The calls still running when a test ends (a sync, a push registration) fail once the server
     * is gone; they are let end before the singletons are emptied, so none reaches the next test.
     */
    @After
    public void stopServer() throws Exception {
        System.clearProperty(WSManager.kAPI_SETTING);
        server.stop();
        Thread.sleep(500);
        emptySingletons();
    }

    private static void emptySingletons() throws Exception {
        for (String cls : new String[]{"components.UserManager", "components.StartMsgManager", "components.AppRaterManager",
                "components.MT.MTNotificationCenter", "components.TutoManager", "components.push.MTPushHelper",
                "components.MenuManager", "components.WSManager", "components.PCRouter"}) {
            setStatic(Class.forName("com.ixdatix.culturebd." + cls), "_sharedInstance", null);
        }
        setStatic(Class.forName("com.ixdatix.culturebd.components.FlutterHelper"), "sharedInstance", null);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Logs the seeded demo account in as the login screen does (POST /user/auth, then UserManager.login), which starts its lists' sync. */
    public static void logInDemo(Activity activity) {
        final AtomicReference<JSONObject> user = new AtomicReference<>();
        WSManager.sharedInstance().authenticateUserWithEmail(activity, "demo@example.com", "demo1234", new WSCallback() {
            public void onSuccess(Call call, Response response) { user.set(WSManager.getResponseJsonData(response)); }
            public void onError(Call call, Response response) { }
            public void onFailure(Call call, java.io.IOException e) { }
        });
        waitUntil("the login", () -> user.get() != null);
        UserManager.sharedInstance().login(user.get(), activity);
    }

    /** Lets the main looper (and its clock) run until the condition holds, while replies arrive from the stub server. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Boolean ok = condition.call();
                if (ok != null && ok) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper run for a while, for screens whose calls end in no visible change. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts, as the system would, the activity that {@code from} asked for, after checking its class. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName() + " instead of " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The texts a screen shows, in view order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), texts);
            }
        }
    }
}
