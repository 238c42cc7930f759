/*
 * Base for the Robolectric tests. Before each test it nulls five static instance fields and starts
 * a new Host; after each test it stops that host.
 */
package com.sec.android.sCloudRelayData;

import com.sec.android.sCloudRelayData.data.AuthDataManager;
import com.sec.android.sCloudRelayData.data.SharedInformation;
import com.sec.android.sCloudRelayData.task.PushTask;
import com.sec.android.sCloudRelayData.task.RequestTokenTask;
import com.sec.android.sCloudRelayData.task.SppTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.Host;

/** Each test on a new host; the app's singletons, which outlive a test in Robolectric, start anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected Host host;
    protected AuthDataManager store;

    @Before
    public void startHost() throws Exception {
        // Clearing comes before the Host is built, so the getInstance below makes a new store on
        // this host's app.
        reset(AuthDataManager.class, "INSTANCE");
        reset(SharedInformation.class, "sSharedInformation");
        reset(PushTask.class, "INSTANCE");
        reset(SppTask.class, "INSTANCE");
        reset(RequestTokenTask.class, "INSTANCE");
        host = new Host();
        store = AuthDataManager.getInstance(host.app);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /**
     * Nulls a static field by name through reflection; a renamed field fails every test with
     * NoSuchFieldException.
     */
    private static void reset(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
