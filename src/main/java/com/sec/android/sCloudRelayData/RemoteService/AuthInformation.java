/*
 * Carries an authentication result across a Binder call: a status code, an sKey, and six strings
 * for keys, ids, token and two base URLs. The private constructor reads fields from a Parcel in
 * the same order that writeToParcel(Parcel, int) writes them, so the two must change together.
 * CREATOR is the only way to build an instance from outside. Passing null to it yields an instance
 * holding the defaults, which callers then fill field by field.
 */
package com.sec.android.sCloudRelayData.RemoteService;

import android.os.Parcel;
import android.os.Parcelable;

import com.sec.android.sCloudRelayData.util.LOG;

public final class AuthInformation implements Parcelable {

    private static final String TAG = "AuthInformation";

    /**
     * -1 and null mark an unset value, and the log lines use that when deciding whether to mask a
     * field.
     */
    public int status = -1;
    public int sKey = -1;
    public String mKey = null;
    public String userId = null;
    public String regId = null;
    public String accessToken = null;
    public String baseUrl = null;
    public String baseUrl2 = null;

    public static final Parcelable.Creator<AuthInformation> CREATOR = new Parcelable.Creator<AuthInformation>() {
        public final AuthInformation createFromParcel(Parcel in) {
            LOG.i(TAG, "createFromParcel(Parcel in)");
            return new AuthInformation(in);
        }

        public final AuthInformation[] newArray(int size) {
            LOG.i(TAG, "newArray(int size)");
            return new AuthInformation[size];
        }
    };

    /**
     * Shorthand for the two-argument form with flags 0.
     */
    public void writeToParcel(Parcel out) {
        LOG.d(TAG, "writeToParcel(Parcel out) = " + out);
        writeToParcel(out, 0);
    }

    public int describeContents() {
        LOG.i(TAG, "describeContents()");
        return 0;
    }

    /**
     * With a null Parcel no reads happen, so status and sKey stay -1 and every string stays null.
     */
    private AuthInformation(Parcel in) {
        LOG.i(TAG, "AuthInformation(Parcel in)");
        if (in != null) {
            // The order here is two ints, then six strings, and it must match the write order
            // exactly; reading one field out of place shifts every later one.
            status = in.readInt();
            sKey = in.readInt();
            mKey = in.readString();
            userId = in.readString();
            regId = in.readString();
            accessToken = in.readString();
            baseUrl = in.readString();
            baseUrl2 = in.readString();
            LOG.d(TAG, "AuthInformation--"
                    + "status = " + status + ",\n"
                    + "sKey = " + (sKey != -1 ? "****" : sKey) + ",\n"
                    + "mKey = " + (mKey != null ? "****" : null) + ",\n"
                    + "userID= " + (userId != null ? "****" : null) + ",\n"
                    + "regID= " + (regId != null ? "****" : null) + ",\n"
                    + "accTok= " + (accessToken != null ? "****" : null) + ",\n"
                    + "baseURL= " + baseUrl + ",\n"
                    + "baseURL2= " + baseUrl2);
        }
    }

    /**
     * When set, sKey, mKey, user id, reg id and token are logged only as "****", so the log shows
     * whether a value is present but not what it is. Status and both base URLs are logged as they
     * are. An unset sKey logs as -1.
     */
    public void writeToParcel(Parcel out, int flags) {
        LOG.i(TAG, "writeToParcel(Parcel out, int arg1)");
        LOG.d(TAG, "writeToParcel--\n"
                + "status = " + status + ",\n"
                + "sKey = " + (sKey != -1 ? "****" : sKey) + ",\n"
                + "mKey = " + (mKey != null ? "****" : null) + ",\n"
                + "userID= " + (userId != null ? "****" : null) + ",\n"
                + "regID= " + (regId != null ? "****" : null) + ",\n"
                + "accTok= " + (accessToken != null ? "****" : null) + ",\n"
                + "baseURL= " + baseUrl + ",\n"
                + "baseURL2= " + baseUrl2);
        if (out != null) {
            out.writeInt(status);
            out.writeInt(sKey);
            out.writeString(mKey);
            out.writeString(userId);
            out.writeString(regId);
            out.writeString(accessToken);
            out.writeString(baseUrl);
            out.writeString(baseUrl2);
        }
    }
}
