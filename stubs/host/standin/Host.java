/*
 * Stand-in: the host's part, what a phone does and Robolectric does not. It runs the services the
 * app starts, keeps the main looper turning while a job waits, grants the permissions the
 * manifest asks for (as an install does at this target), binds sCloudRemoteService and calls it
 * and the provider from a thread other than the main one, as a binder thread would. It also sets
 * up the other stand-ins and points the app at the relay server stand-in.
 * main is the start command: it plays one Session under Robolectric.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sec.android.sCloudRelayData.RemoteService.IsCloudRemoteService;
import com.sec.android.sCloudRelayData.RemoteService.sCloudRemoteService;
import com.sec.android.sCloudRelayData.task.APITask;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class Host {

    public static final String PROVIDER = "content://com.sec.android.sCloudRelayData";
    private static final long LIMIT_MS = 120_000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final RelayServerStandIn server;
    public final AccountStandIn account;
    public final PushServiceStandIn push;
    private final Map<Class<?>, Service> services = new HashMap<>();
    private int startId;

    public Host() throws IOException, PackageManager.NameNotFoundException {
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        server = new RelayServerStandIn();
        System.setProperty(APITask.AUTH_URL_PROPERTY, server.url());
        account = new AccountStandIn(app, server);
        push = new PushServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(PushServiceStandIn.ACTION),
                new ComponentName("com.sec.spp.push", "com.sec.spp.push.PushClientService"), push);
    }

    public void stop() {
        server.stop();
        System.clearProperty(APITask.AUTH_URL_PROPERTY);
    }

    /** Turns the main looper and runs started services until the app's threads (and binder calls) have all ended. */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + LIMIT_MS;
        int quiet = 0;
        while (quiet < 3) {
            quiet = turn() || appThreadsAlive() ? 0 : quiet + 1;
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the app's work did not end");
            }
            Thread.sleep(10);
        }
    }

    /** Runs the call on a binder thread while the main looper turns, then settles. */
    public <T> T call(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        Thread binder = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        }, "Binder:call");
        binder.start();
        settle();
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public Bundle callProvider(String method, String arg) throws Exception {
        return call(() -> app.getContentResolver().call(Uri.parse(PROVIDER), method, arg, null));
    }

    public IsCloudRemoteService bindRemoteService() {
        Intent intent = new Intent(IsCloudRemoteService.class.getName());
        sCloudRemoteService service = Robolectric.buildService(sCloudRemoteService.class, intent).create().get();
        return IsCloudRemoteService.Stub.asInterface(service.onBind(intent));
    }

    // one turn: what the main looper holds, then the services started since; true if anything ran
    private boolean turn() {
        boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // bindService records its intent here too; only the app's own services are run
            if (component != null && app.getPackageName().equals(component.getPackageName())) {
                service(component.getClassName()).onStartCommand(intent, 0, ++startId);
                ran = true;
            }
        }
        return ran;
    }

    private Service service(String className) {
        try {
            Class<? extends Service> type = Class.forName(className).asSubclass(Service.class);
            return services.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean appThreadsAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("SERVICE_THREAD") || name.startsWith("TASK_THREAD") || name.startsWith("Binder:")) {
                return true;
            }
        }
        return false;
    }

    /** The start command: ACCOUNT CTID APPDATA. */
    public static void main(String[] args) {
        if (args.length != 3) {
            System.err.println("usage: Host ACCOUNT CTID APPDATA");
            System.exit(2);
        }
        System.setProperty(Session.ARGS, String.join("\n", args));
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
