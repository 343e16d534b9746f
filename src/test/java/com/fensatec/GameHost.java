package com.fensatec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.GameServerStub;

/**
 * Starts the SDK as a game does, from a clean slate: the SDK keeps its state in statics that live
 * as long as Robolectric's sandbox, so each start clears them first.
 */
public class GameHost {

    /** Every call the recorders received, as "name.method(args)", and the last arguments of each. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();

    /** A plugin and analysis provider that records each call it gets. */
    public static IAnalysisProvider plugin(String name) {
        return recorder(name, IAnalysisProvider.class);
    }

    /** An implementation of the interface that records each call it gets and answers null. */
    public static <T> T recorder(String name, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return name;
                default:
                    String a = Arrays.deepToString(args == null ? new Object[0] : args);
                    lastArgs.put(name + "." + method.getName(), args == null ? new Object[0] : args);
                    calls.add(name + "." + method.getName() + "(" + a.substring(1, a.length() - 1) + ")");
                    return null;
            }
        }));
    }

    /**
     * Clears the SDK's statics, adds the plugins, lets Robolectric create FNApplication, and waits
     * until the account answer has been handled: its event 0 report is the next request sent.
     */
    public static Application start(IFNPlugin... plugins) throws Exception {
        reset();
        for (IFNPlugin plugin : plugins) {
            FNContext.getInstance().addPlugin(plugin);
        }
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(GameServerStub.await("/box/stats_sdk_new", "report_type", "analytics", "sub_type", "0"));
        return app;
    }

    public static void reset() throws Exception {
        GameServerStub.start();
        ((Collection<?>) get(FNMissions.class, "queue")).clear();
        set(FNContext.class, "smInstance", null);
        set(FNUserinfo.class, "smInstance", null);
        set(FNUserinfo.class, "role", null);
        set(FNOrderResult.class, "smInstance", null);
        set(FNSdk.class, "isHoldLogin", false);
        set(FNSdk.class, "holdLoginType", 0);
        set(FNMissions.class, "isDurationReported", false);
        set(FNUtils.class, "cachedMetaData", null);
        FNMissions.isAccountFinished = false;
        FNContext.isReadPrivacy = FNContext.isCheckPrivacy = false;
        FNContext.oaid = FNContext.drmid = FNContext.guid = null;
        FNSdk.privacyCallBackHandler = null;
        FNNotifierMgr.setLoginNoti(null);
        FNNotifierMgr.setPayNoti(null);
        FNOnlineTimer.tickerStartTime = FNOnlineTimer.pausedTime = 0;
        FNOrentation.orientation = -1;
        calls.clear();
        lastArgs.clear();
        GameServerStub.clear();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void awaitCall(String call) throws InterruptedException {
        await(() -> calls.contains(call));
    }

    /** Sets an FN_* meta-data value until the next start, as if the manifest held it. */
    @SuppressWarnings("unchecked")
    public static void setMetaData(String name, String value) throws Exception {
        FNUtils.getApplicationMetaData(name);
        ((Map<String, String>) get(FNUtils.class, "cachedMetaData")).put(name, value);
    }

    /**
     * Points FN_CGI_PREFIX at a server on 127.0.0.1 that answers each request with the next
     * status and body given (the last one again when they run out); returns its request count.
     */
    public static AtomicInteger serve(Object... statusAndBody) throws Exception {
        AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int i = Math.min(count.getAndIncrement(), statusAndBody.length / 2 - 1) * 2;
            byte[] body = ((String) statusAndBody[i + 1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) statusAndBody[i], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        setMetaData("FN_CGI_PREFIX", "http://127.0.0.1:" + server.getAddress().getPort());
        return count;
    }

    static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
