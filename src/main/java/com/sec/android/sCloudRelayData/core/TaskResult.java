package com.sec.android.sCloudRelayData.core;

import java.util.HashMap;

/**
 * What one task run gives: succeeded or not, an rcode, a message and string data by key. A new
 * result has failed, with rcode -1.
 */
public class TaskResult
{
    private boolean mSucceeded = false;

    private int mRcode = -1;

    private String mResultMsg = null;

    private final HashMap<String, String> mData = new HashMap<String, String>();

    public boolean isSucceeded()
    {
        return mSucceeded;
    }

    public void setSucceeded(boolean succeeded)
    {
        mSucceeded = succeeded;
    }

    public int getRcode()
    {
        return mRcode;
    }

    public void setRcode(int rcode)
    {
        mRcode = rcode;
    }

    public String getResultMsg()
    {
        return mResultMsg;
    }

    public void setResultMsg(String resultMsg)
    {
        mResultMsg = resultMsg;
    }

    public void putStringData(String key, String value)
    {
        mData.put(key, value);
    }

    public String getStringData(String key)
    {
        return mData.get(key);
    }

    @Override
    public String toString()
    {
        // values stay out of the logs: they hold tokens
        return "TaskResult[succeeded=" + mSucceeded + ", rcode=" + mRcode + ", msg=" + mResultMsg
                + ", data=" + mData.keySet() + "]";
    }
}
