package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreService;
import com.yujuyuju.unitymessagemanager.UnityMessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Plays the hosts' part in a run of the game's Android side under Robolectric: the device's Play
 * Store (the billing stand-in, registered for the bind intent) and the Unity engine, which sends the
 * events of a file, one "name:message" a line, through the UnityMessageManager stand-in.
 * <p>
 * Run: {@code mvn -q test -Dtest=UnityHost -Devents=FILE}. The Android log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws IOException {
        ShadowLog.stream = System.out;
        registerPlayStore();
        launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("events")))) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                send(line.substring(0, colon), line.substring(colon + 1));
            }
        }
    }

    /**
     * The device's store, bound when IAPManager.init asks for the billing service.
     */
    static PlayStoreService registerPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreService store = new PlayStoreService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayStoreService.class.getName()), store);
        return store;
    }

    /**
     * A new launch of the game: fresh singletons, as in a new process, then MainActivity started.
     */
    static MainActivity launch() {
        Analytics.instance = new Analytics();
        AdsManager.instance = new AdsManager();
        IAPManager.instance = new IAPManager();
        UnityMessageManagerHelper.instance = new UnityMessageManagerHelper();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Unity sends one event; the main looper then runs the work that is due.
     */
    static void send(String eventName, String msg) {
        UnityMessageManager.sendMsgToAndroid(eventName, msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What one tag logged, in order.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * The messages that reached Unity, each "eventName:msg", in order.
     */
    static List<String> unityMessages() {
        return logs("Unity");
    }
}
