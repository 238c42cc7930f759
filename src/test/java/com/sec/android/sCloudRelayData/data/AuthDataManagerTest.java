/*
 * Checks that a thread interrupted while waiting for a slot another caller holds gets a
 * RelayRuntimeException, and that the holder's key stays usable.
 */
package com.sec.android.sCloudRelayData.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sec.android.sCloudRelayData.HostTestBase;
import com.sec.android.sCloudRelayData.common.RelayRuntimeException;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class AuthDataManagerTest extends HostTestBase {

    // runs the call on a thread, interrupts it once it waits, and gives what it threw
    private static Throwable interruptWhileWaiting(Runnable call) throws InterruptedException {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread waiter = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        waiter.start();
        // Polls until the waiter is parked in an untimed wait. A call that never blocks, or that
        // waits with a timeout, keeps this loop going.
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        waiter.interrupt();
        // The join is bounded at 5 seconds. A thread still running by then gives null, as does one
        // that threw nothing.
        waiter.join(5000);
        return thrown.get();
    }

    @Test
    public void interruptedWaiterLeavesTheSlotToItsHolder() throws Exception {
        // The test thread catches both slots first, so the other threads' catch and get calls must
        // wait.
        int userIdKey = store.catchUserId();
        int tokenKey = store.catchAccessToken();

        assertTrue(interruptWhileWaiting(store::catchUserId) instanceof RelayRuntimeException);
        assertTrue(interruptWhileWaiting(() -> store.getAccessToken(host.app)) instanceof RelayRuntimeException);

        store.setUserId(host.app, userIdKey, "u1");
        store.releaseUserId(host.app, userIdKey);
        store.setAccessToken(host.app, tokenKey, "t1");
        store.releaseAccessToken(host.app, tokenKey);
        assertEquals("u1", store.getUserId(host.app));
        assertEquals("t1", store.getAccessToken(host.app));
    }
}
