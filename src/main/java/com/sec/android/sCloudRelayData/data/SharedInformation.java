/*
 * Keeps relay settings in one private SharedPreferences file: registration id, base URLs and
 * device id as plain text, and the access token and user id AES-encrypted and Base64-encoded. One
 * instance is made on the first getInstance call. Its constructor compares the stored version with
 * DataRelayVersion.CURRENT_VERSION; on a mismatch it deletes the package's other preference files,
 * clears its own and records the new version. Cipher failures are logged and become an empty
 * string.
 */
package com.sec.android.sCloudRelayData.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import com.sec.android.sCloudRelayData.common.DataRelayVersion;
import com.sec.android.sCloudRelayData.util.AES256Cipher;
import com.sec.android.sCloudRelayData.util.LOG;
import com.sec.android.sCloudRelayData.util.RelayUtil;

import java.io.File;

public class SharedInformation
{
    private static final String TAG = "SharedInformation";

    private static final String PREF_NAME = "DataRelay";

    /**
     * Opened once; each setter uses commit, so the write reaches disk before the setter returns.
     */
    private SharedPreferences mRelayMeta;

    private static SharedInformation sSharedInformation = null;

    private static final String VERSION = "VERSION";

    private static final String EMPTY = "";

    private String key = null;

    /**
     * Built once and reused by every encrypt and decrypt, so stored values decode with the same IV
     * that encoded them.
     */
    private byte[] ivBytes = null;

    private SharedInformation(Context context)
    {
        mRelayMeta = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // A missing entry reads as EMPTY, so a first run also takes the wipe path unless
        // CURRENT_VERSION is empty.
        String preVersion = mRelayMeta.getString(VERSION, EMPTY);
        
        if (!DataRelayVersion.CURRENT_VERSION.equals(preVersion))
        {
            LOG.i(TAG, "Version updated : " + preVersion + " -> "
                    + DataRelayVersion.CURRENT_VERSION);

            // Runs before the clear; it spares DataRelay.xml, which the next line empties instead
            // of deleting.
            deleteOldSharedPref(context);

            mRelayMeta.edit().clear().commit();
            // Written in a commit after the clear, so the clear cannot drop it.
            mRelayMeta.edit().putString(VERSION, DataRelayVersion.CURRENT_VERSION)
                    .commit();

            LOG.i(TAG, "All data cleared");
        }
        
        // The key depends on both the device id and the user agent, so if either changes, stored
        // values are decrypted with a different key than the one that encrypted them.
        key = RelayUtil.getStringWithLength(RelayUtil.getClientDeviceId(context) + RelayUtil.getUserAgent(), 32);
        ivBytes = AES256Cipher.generateByteArr((byte) 0x00, 16);
    }

    /**
     * Synchronized so concurrent first calls build one instance; later calls ignore their Context.
     */
    static synchronized SharedInformation getInstance(Context context)
    {
        if (sSharedInformation == null)
        {
            sSharedInformation = new SharedInformation(context);
        }
        
        return sSharedInformation;
    }
    
    /**
     * Returns EMPTY when never set; the Context argument, like those of the other accessors, is
     * unused.
     */
    public String getRegId(Context context)
    {
        return mRelayMeta.getString("reg_id", EMPTY);
    }

    public void setRegId(Context context, String regId)
    {
        // Logs stack frame 4 to name a caller several levels up, and logs only whether the id is
        // empty.
        LOG.d(TAG, "setRegId - empty = " + EMPTY.equals(regId) + ", " + Thread.currentThread().getStackTrace()[4].toString());
        mRelayMeta.edit().putString("reg_id", regId).commit();
    }

    public String getAccessToken(Context context)
    {
        // Returns EMPTY both when nothing is stored and when decryption fails, so callers cannot
        // tell these apart.
        String encData = mRelayMeta.getString("access_token", EMPTY);
        return decrypt(encData);
    }

    public void setAccessToken(Context context, String accessToken)
    {
        LOG.d(TAG, "setAccessToken - " + Thread.currentThread().getStackTrace()[4].toString());
        String data = encrypt(accessToken);
        mRelayMeta.edit().putString("access_token", data).commit();
    }

    public String getUserId(Context context)
    {
        String encData = mRelayMeta.getString("user_id", EMPTY);
        return decrypt(encData);
    }

    public void setUserId(Context context, String userId)
    {
        LOG.d(TAG, "setUserId - empty = " + EMPTY.equals(userId) + ", " + Thread.currentThread().getStackTrace()[4].toString());
        String data = encrypt(userId);
        mRelayMeta.edit().putString("user_id", data).commit();
    }

    public String getBaseUrl(Context context)
    {
        return mRelayMeta.getString("base_url", EMPTY);
    }

    public void setBaseUrl(Context context, String baseUrl)
    {
        LOG.d(TAG, "setBaseUrl - " + baseUrl + ", " + Thread.currentThread().getStackTrace()[4].toString());
        mRelayMeta.edit().putString("base_url", baseUrl).commit();
    }

    public String getBaseUrl2(Context context)
    {
        return mRelayMeta.getString("base_url2", EMPTY);
    }

    public void setBaseUrl2(Context context, String baseUrl2)
    {
        LOG.d(TAG, "setBaseUrl2 - " + baseUrl2 + ", " + Thread.currentThread().getStackTrace()[4].toString());
        mRelayMeta.edit().putString("base_url2", baseUrl2).commit();
    }

    public String getDid(Context context)
    {
        LOG.d(TAG, "getDid - " + Thread.currentThread().getStackTrace()[4].toString());
        return mRelayMeta.getString("did", EMPTY);
    }

    public void setDid(Context context, String did)
    {
        LOG.d(TAG, "setDid - " + did + ", " + Thread.currentThread().getStackTrace()[4].toString());
        mRelayMeta.edit().putString("did", did).commit();
    }
    
    private String encrypt(String data)
    {
        String s = "";
        
        try
        {
            // Empty input passes through, so an empty value stays empty; null fails this check,
            // throws in getBytes and is caught, so setAccessToken(null) stores EMPTY.
            if(EMPTY.equals(data))
            {
                s = data;
            }
            else
            {
                // UTF-8 bytes are encrypted with the key's UTF-8 bytes and the IV; Base64.DEFAULT
                // may add line breaks, which the matching decode accepts.
                s = Base64.encodeToString(AES256Cipher.encrypt(ivBytes, key.getBytes("UTF-8"), data.getBytes("UTF-8")), Base64.DEFAULT);
                LOG.d(TAG, "encrypt done");
            }
        }
        catch (Exception e)
        {
            LOG.e(TAG, "Encrypt Error !!", e);
            // Any failure stores EMPTY, losing the value.
            s = EMPTY;
        }
              
        return s;
    }

    private String decrypt(String data)
    {
        String s = "";
        
        try
        {
            if(EMPTY.equals(data))
            {
                s = data;
            }
            else
            {
                byte[] cipherData = AES256Cipher.decrypt(ivBytes, key.getBytes("UTF-8"), Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));
                s = new String(cipherData, "UTF-8");
                
                LOG.d(TAG, "decrypt done");
            }
        }
        catch (Exception e)
        {
            LOG.e(TAG, "Decrypt Error !!", e);
            // Corrupt Base64 or any cipher exception yields EMPTY.
            s = EMPTY;
        }
              
        return s;
    }
    
    // Removes every shared preferences file of this package except the relay's own
    private void deleteOldSharedPref(Context context)
    {
        LOG.i(TAG, "deleteOldSharedPref");
        
        String dirPath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/shared_prefs";
        File dir = new File(dirPath);
        
        if(!dir.isDirectory())
        {
            return;
        }
        
        // list() returns null on an I/O error, which ends the method without deleting anything.
        String fileList[] = dir.list();
        
        if(fileList == null)
        {
            return;
        }
        
        for(String f : fileList)
        {
            File file = new File(dirPath + "/" + f);
            
            if(file.exists())
            {
                // Only the exact name DataRelay.xml is kept; every other entry is deleted and
                // logged, whether or not delete succeeds.
                if(!f.equals(PREF_NAME + ".xml"))
                {
                    file.delete();
                    
                    LOG.i(TAG, "Delete old file : " + f);
                }
            }
        }
    }
}
