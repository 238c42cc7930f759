package com.sec.android.sCloudRelayData.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RelayUtilTest {

    @Test(timeout = 5000)
    public void pauseAfterItsNotifyReturns() {
        String ctid = RelayUtil.generateCTID(10);

        RelayUtil.notify(ctid);
        RelayUtil.pause(ctid);
    }

    @Test
    public void urlParametersAreEncodedAfterTheQueryMark() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", "a b&c");
        params.put("ctid", "1");

        assertEquals("http://h/p?access_token=a+b%26c&ctid=1", UriTool.addUrlParameters("http://h/p", params));
        assertEquals("http://h/p?x=1&access_token=a+b%26c&ctid=1", UriTool.addUrlParameters("http://h/p?x=1", params));
    }
}
