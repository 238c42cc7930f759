/*
 * Keeps six authentication values (an access token, a registration id, a user id, two base URLs
 * and a device id) behind one shared instance, and gives each value its own exclusive slot. Every
 * slot has a static lock object, an occupied flag and a key counter. A writer calls the catch
 * method to get a key, passes that key to the set method, and then passes it to the release
 * method. Readers and other catchers block on the same lock while the slot is held. Values are
 * written to and read from the SharedInformation object taken at construction. The validity checks
 * read through the getters, and clear empties every value through the same catch, set and release
 * sequence.
 */
package com.sec.android.sCloudRelayData.data;

import android.content.Context;

import com.sec.android.sCloudRelayData.common.RelayRuntimeException;
import com.sec.android.sCloudRelayData.util.LOG;

/**
 * AuthDataManager is based on Singleton design pattern
 * 
 */
public class AuthDataManager {
	/**
	 * The empty string that the validity checks and isNullOrEmpty compare against. The reset
	 * methods write "", which equals it.
	 */
	public static final String EMPTY = "";
	private static final String TAG = "AuthDataManager";
	/**
	 * Result code exposed through getRcode and setRcode. Both its start value and the value clear
	 * restores are -1. No slot lock guards it.
	 */
	private int rCode = -1;
	/**
	 * Result message paired with rCode. Both its start value and the value clear restores are "e".
	 */
	private String resultMsg = "e";

	/**
	 * The single shared instance. It stays null until the first getInstance call creates it.
	 */
	private static AuthDataManager INSTANCE = null;

	/**
	 * Backing store for all six values. Every getter and setter reads or writes through it, while
	 * the slot fields below only control which thread may touch it.
	 */
	private SharedInformation mData;

	// ********************************************************************************* //
	// --------------- Constructor ----------------- //
	// ********************************************************************************* //
	private AuthDataManager(Context context) {
		// Fetched once, and the instance keeps this store for its whole life.
		mData = SharedInformation.getInstance(context);
	}

	/**
	 * Synchronized on the class, so two first callers cannot both see null and build two
	 * instances. Only the context from the first call reaches the constructor; contexts passed
	 * later are not used here.
	 */
	public synchronized static AuthDataManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new AuthDataManager(context);
		}

		return INSTANCE;
	}

	// ********************************************************************************* //
	// --------------- Common methods ----------------- //
	// ********************************************************************************* //
	public void clear(Context context) {
		// The result code and message go back to their start values before the six stored values
		// are emptied.
		rCode = -1;
		resultMsg = "e";

		// Each reset takes and frees its own slot in turn, so clear blocks until every current
		// holder releases. A caller that already holds any of these slots must not call clear,
		// because it would wait on its own hold.
		resetAccessToken(context);
		resetRegId(context);
		resetUserId(context);
		resetBaseUrl(context);
		resetBaseUrl2(context);
		resetDid(context);
	}

	public int getRcode() {
		LOG.i(TAG, "getRcode : Value = " + rCode);
		return rCode;
	}

	public void setRcode(int rCode) {
		LOG.i(TAG, "setRcode : Value = " + rCode);
		this.rCode = rCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * True only when every one of the six stored values differs from EMPTY. Evaluation is
	 * short-circuit in the order written, so the first empty value ends the chain. Each check
	 * takes and drops its own lock, so the six reads are not one snapshot, and a value may change
	 * between them.
	 */
	public boolean isValidAuthInformation(Context context) {
		return isValidAccessToken(context) && isValidBaseUrl(context) && isValidBaseUrl2(context)
				&& isValidRegId(context) && isValidUserId(context) && isValidDid(context);
	}

	// ********************************************************************************* //
	// --------------- accessToken ----------------- //
	// ********************************************************************************* //

	private static Boolean isOccupiedOnAccessToken = false;
	/**
	 * Monitor for the access-token slot. Every method that touches the flag and key synchronizes
	 * on it, and waiters park on it until releaseAccessToken calls notifyAll.
	 */
	private static Object lockForAccessToken = new Object();
	/**
	 * Counts completed catches, and the current holder's key equals this value. Example: the first
	 * catch returns 1, and the next catch after a release returns 2, so a leftover key 1 is then
	 * refused with "Not matched key". As an int it wraps from Integer.MAX_VALUE to
	 * Integer.MIN_VALUE, which still works because keys are only compared for equality.
	 */
	private static int keyForAccessToken = 0;

	/**
	 * Takes exclusive ownership of the access-token slot and returns the key that setAccessToken
	 * and releaseAccessToken must be given. A thread already holding the slot must not call this
	 * again, or any method that does (clear, resetAccessToken, getAccessToken,
	 * isValidAccessToken): the slot is not reentrant, so the thread would wait on itself forever.
	 * A waiter that is interrupted throws RelayRuntimeException, with its interrupt kept, and the
	 * slot stays with its holder; the getters wait the same way.
	 */
	public int catchAccessToken() {
		synchronized (lockForAccessToken) {
			LOG.i(TAG, "catchAccessToken TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
			if (isOccupiedOnAccessToken) {
				try {
					LOG.i(TAG, "catchAccessToken - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
					lockForAccessToken.wait();
					LOG.i(TAG, "catchAccessToken - notified!!.. TID : " + Thread.currentThread().getId()
							+ ", occupied : " + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);

					// After a wake the method starts over instead of taking the slot at once.
					// notifyAll wakes every waiter, and another woken thread may have caught the
					// slot first, so the flag must be read again under the lock. Each wake adds
					// one stack frame.
					return catchAccessToken();
				} catch (InterruptedException e) {
					LOG.e(TAG, "catchAccessToken err TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			// The flag and the key change together while the lock is held, so no other thread can
			// see the slot free with a stale key.
			isOccupiedOnAccessToken = true;
			++keyForAccessToken;

			LOG.i(TAG, "catchAccessToken - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
			return keyForAccessToken;
		}
	}

	/**
	 * Writes the access token for the thread that holds the slot. It throws "It should be
	 * occupied!!" when no one holds the slot and "Not matched key" when inputKey is not the
	 * current key; in both cases nothing is stored. A null value is stored as "", so
	 * isValidAccessToken then reports false. The slot stays held afterwards, so set may be called
	 * more than once before release.
	 */
	public void setAccessToken(Context context, int inputKey, String value) {
		synchronized (lockForAccessToken) {
			LOG.i(TAG, "setAccessToken TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken + ", inputKey " + inputKey);
			// Logs only whether the value is empty, not the token itself.
			LOG.d(TAG, " setAccessToken : empty = " + isNullOrEmpty(value));

			if (!isOccupiedOnAccessToken) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForAccessToken != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				mData.setAccessToken(context, value == null ? "" : value);

				LOG.i(TAG, "setAccessToken - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
			}
		}
	}

	/**
	 * Frees the slot only for the holder of the current key, using the same two checks as
	 * setAccessToken. A second release with the same key throws, because the flag is already
	 * false.
	 */
	public void releaseAccessToken(Context context, int inputKey) {
		synchronized (lockForAccessToken) {
			LOG.i(TAG, "releaseAccessToken TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken + ", inputKey " + inputKey);

			if (!isOccupiedOnAccessToken) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForAccessToken != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				isOccupiedOnAccessToken = false;

				LOG.i(TAG, "releaseAccessToken - notifyAll!!.. TID : " + Thread.currentThread().getId()
						+ ", occupied : " + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
				// Wakes every waiting reader and catcher. Each one re-checks the flag, so all
				// readers may proceed, while at most one catcher takes the slot before the others
				// wait again.
				lockForAccessToken.notifyAll();
			}
		}
	}

	/**
	 * Returns the stored token, first waiting while a writer holds the slot, so a read never falls
	 * between catch and release. The reader does not take the slot itself; it holds the monitor
	 * only for the read, so readers never wait on one another's hold.
	 */
	public String getAccessToken(Context context) {

		synchronized (lockForAccessToken) {
			LOG.i(TAG, "getAccessToken - TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);

			// An if rather than a loop, because the recursive call below does the re-check.
			if (isOccupiedOnAccessToken) {
				try {
					LOG.i(TAG, "getAccessToken - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
					lockForAccessToken.wait();
					LOG.i(TAG, "getAccessToken - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);

					// Same re-check as in catchAccessToken: another catcher may have taken the
					// slot between the wake and this thread regaining the monitor.
					return getAccessToken(context);
				} catch (InterruptedException e) {
					LOG.e(TAG, "getAccessToken err - TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			// Whatever the store returns is passed through unchanged; only the setter maps null to
			// "".
			String value = mData.getAccessToken(context);

			LOG.i(TAG, "getAccessToken - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
			LOG.d(TAG, "getAccessToken : empty = " + isNullOrEmpty(value));
			return value;
		}
	}

	/**
	 * RegId slot, using the same three-field scheme as the access-token slot but with its own
	 * monitor, so holding one slot never blocks work on another.
	 */
	private static Boolean isOccupiedOnRegId = false;
	private static Object lockForRegId = new Object();
	private static int keyForRegId = 0;

	/**
	 * Same protocol as catchAccessToken: it waits while the slot is held, then marks it held and
	 * returns the incremented key that setRegId and releaseRegId require. A thread that already
	 * holds this slot and calls this again never returns. An interrupt while waiting throws
	 * RelayRuntimeException with the interrupt flag kept.
	 */
	public int catchRegId() {
		synchronized (lockForRegId) {
			LOG.i(TAG, "catchRegId TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnRegId
					+ ", nowKey : " + keyForRegId);
			if (isOccupiedOnRegId) {
				try {
					LOG.i(TAG, "catchRegId - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnRegId + ", nowKey : " + keyForRegId);
					lockForRegId.wait();
					LOG.i(TAG, "catchRegId - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnRegId + ", nowKey : " + keyForRegId);

					return catchRegId();
				} catch (InterruptedException e) {
					LOG.e(TAG, "catchRegId err TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnRegId + ", nowKey : " + keyForRegId, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			isOccupiedOnRegId = true;
			++keyForRegId;

			LOG.i(TAG, "catchRegId - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnRegId + ", nowKey : " + keyForRegId);
			return keyForRegId;
		}
	}

	/**
	 * Stores the registration id only for the current key holder; otherwise it throws and stores
	 * nothing. A null value becomes "".
	 */
	public void setRegId(Context context, int inputKey, String value) {
		synchronized (lockForRegId) {
			LOG.i(TAG, "setRegId TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnRegId
					+ ", nowKey : " + keyForRegId + ", inputKey " + inputKey);
			LOG.d(TAG, "setRegId : empty = " + isNullOrEmpty(value));

			if (!isOccupiedOnRegId) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForRegId != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				mData.setRegId(context, value == null ? "" : value);

				LOG.i(TAG, "setRegId - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnRegId + ", nowKey : " + keyForRegId);
			}
		}
	}

	/**
	 * Clears the RegId hold and wakes all threads waiting on lockForRegId. A stale or wrong key,
	 * or a slot that is not held, throws instead.
	 */
	public void releaseRegId(Context context, int inputKey) {
		synchronized (lockForRegId) {
			LOG.i(TAG, "releaseRegId TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnRegId
					+ ", nowKey : " + keyForRegId + ", inputKey " + inputKey);

			if (!isOccupiedOnRegId) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForRegId != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				isOccupiedOnRegId = false;

				LOG.i(TAG, "releaseRegId - notifyAll!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnRegId + ", nowKey : " + keyForRegId);
				lockForRegId.notifyAll();
			}
		}
	}

	/**
	 * Reads the registration id once no writer holds the slot, re-checking after each wake as
	 * getAccessToken does.
	 */
	public String getRegId(Context context) {
		synchronized (lockForRegId) {
			LOG.i(TAG, "getRegId - TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnRegId
					+ ", nowKey : " + keyForRegId);

			if (isOccupiedOnRegId) {
				try {
					LOG.i(TAG, "getRegId - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnRegId + ", nowKey : " + keyForRegId);
					lockForRegId.wait();
					LOG.i(TAG, "getRegId - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnRegId + ", nowKey : " + keyForRegId);

					return getRegId(context);
				} catch (InterruptedException e) {
					LOG.e(TAG, "getRegId err - TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnRegId + ", nowKey : " + keyForRegId, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			String value = mData.getRegId(context);

			LOG.i(TAG, "getRegId - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnRegId + ", nowKey : " + keyForRegId);
			LOG.d(TAG, "getRegId : empty = " + isNullOrEmpty(value));
			return value;
		}
	}

	/**
	 * UserId slot, using the same flag, monitor and key scheme as the others.
	 */
	private static Boolean isOccupiedOnUserId = false;
	private static Object lockForUserId = new Object();
	private static int keyForUserId = 0;

	/**
	 * Same catch protocol as catchRegId. The returned key must be passed to setUserId and
	 * releaseUserId.
	 */
	public int catchUserId() {
		synchronized (lockForUserId) {
			LOG.i(TAG, "catchUserId TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnUserId
					+ ", nowKey : " + keyForUserId);
			if (isOccupiedOnUserId) {
				try {
					LOG.i(TAG, "catchUserId - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnUserId + ", nowKey : " + keyForUserId);
					lockForUserId.wait();
					LOG.i(TAG, "catchUserId - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnUserId + ", nowKey : " + keyForUserId);

					return catchUserId();
				} catch (InterruptedException e) {
					LOG.e(TAG, "catchUserId err TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnUserId + ", nowKey : " + keyForUserId, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			synchronized (isOccupiedOnUserId) {
				isOccupiedOnUserId = true;
				++keyForUserId;
			}

			LOG.i(TAG, "catchUserId - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnUserId + ", nowKey : " + keyForUserId);
			return keyForUserId;
		}
	}

	/**
	 * Stores the user id under the current key, with null becoming "". A missing hold or a wrong
	 * key throws before anything is written.
	 */
	public void setUserId(Context context, int inputKey, String value) {
		synchronized (lockForUserId) {
			LOG.i(TAG, "setUserId TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnUserId
					+ ", nowKey : " + keyForUserId + ", inputKey " + inputKey);
			LOG.d(TAG, "setUserId : empty = " + isNullOrEmpty(value));

			if (!isOccupiedOnUserId) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForUserId != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				mData.setUserId(context, value == null ? "" : value);

				LOG.i(TAG, "setUserId - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnUserId + ", nowKey : " + keyForUserId);
			}
		}
	}

	/**
	 * Ends the UserId hold for the current key and wakes every thread waiting on lockForUserId.
	 */
	public void releaseUserId(Context context, int inputKey) {
		synchronized (lockForUserId) {
			LOG.i(TAG, "releaseUserId TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnUserId
					+ ", nowKey : " + keyForUserId + ", inputKey " + inputKey);

			if (!isOccupiedOnUserId) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForUserId != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				isOccupiedOnUserId = false;

				LOG.i(TAG, "releaseUserId - notifyAll!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnUserId + ", nowKey : " + keyForUserId);
				lockForUserId.notifyAll();
			}
		}
	}

	/**
	 * Waits while a writer holds the UserId slot, then returns the stored value as the store gives
	 * it.
	 */
	public String getUserId(Context context) {
		synchronized (lockForUserId) {
			LOG.i(TAG, "getUserId - TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnUserId
					+ ", nowKey : " + keyForUserId);

			if (isOccupiedOnUserId) {
				try {
					LOG.i(TAG, "getUserId - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnUserId + ", nowKey : " + keyForUserId);
					lockForUserId.wait();
					LOG.i(TAG, "getUserId - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnUserId + ", nowKey : " + keyForUserId);

					return getUserId(context);
				} catch (InterruptedException e) {
					LOG.e(TAG, "getUserId err - TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnUserId + ", nowKey : " + keyForUserId, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			String value = mData.getUserId(context);

			LOG.i(TAG, "getUserId - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnUserId + ", nowKey : " + keyForUserId);
			LOG.d(TAG, "getUserId : empty = " + isNullOrEmpty(value));
			return value;
		}
	}

	/**
	 * Two separate base-URL slots, each with its own flag, monitor and key. The second URL can be
	 * rewritten while the first is held, and the other way round.
	 */
	private static Boolean isOccupiedOnBaseUrl = false;
	private static Boolean isOccupiedOnBaseUrl2 = false;
	private static Object lockForBaseUrl = new Object();
	private static Object lockForBaseUrl2 = new Object();
	private static int keyForBaseUrl = 0;
	private static int keyForBaseUrl2 = 0;

	/**
	 * Takes the first base-URL slot, with the same waiting, interrupt and key rules as
	 * catchAccessToken.
	 */
	public int catchBaseUrl() {
		synchronized (lockForBaseUrl) {
			LOG.i(TAG, "catchBaseUrl TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnBaseUrl
					+ ", nowKey : " + keyForBaseUrl);
			if (isOccupiedOnBaseUrl) {
				try {
					LOG.i(TAG, "catchBaseUrl - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
					lockForBaseUrl.wait();
					LOG.i(TAG, "catchBaseUrl - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);

					return catchBaseUrl();
				} catch (InterruptedException e) {
					LOG.e(TAG, "catchBaseUrl err TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			isOccupiedOnBaseUrl = true;
			++keyForBaseUrl;

			LOG.i(TAG, "catchBaseUrl - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
			return keyForBaseUrl;
		}
	}

	/**
	 * Stores the first base URL under the current key, with null becoming "". Unlike the token and
	 * id setters, this one logs the value itself.
	 */
	public void setBaseUrl(Context context, int inputKey, String value) {
		synchronized (lockForBaseUrl) {
			LOG.i(TAG, "setBaseUrl TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnBaseUrl
					+ ", nowKey : " + keyForBaseUrl + ", inputKey " + inputKey);
			LOG.d(TAG, "setBaseUrl : value = " + value);

			if (!isOccupiedOnBaseUrl) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForBaseUrl != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				mData.setBaseUrl(context, value == null ? "" : value);

				LOG.i(TAG, "setBaseUrl - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
			}
		}
	}

	/**
	 * Frees the first base-URL slot for the current key and wakes all of its waiters.
	 */
	public void releaseBaseUrl(Context context, int inputKey) {
		synchronized (lockForBaseUrl) {
			LOG.i(TAG, "releaseBaseUrl TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnBaseUrl
					+ ", nowKey : " + keyForBaseUrl + ", inputKey " + inputKey);

			if (!isOccupiedOnBaseUrl) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForBaseUrl != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				isOccupiedOnBaseUrl = false;

				LOG.i(TAG, "releaseBaseUrl - notifyAll!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
				lockForBaseUrl.notifyAll();
			}
		}
	}

	/**
	 * Reads the first base URL after any writer releases, re-checking after each wake.
	 */
	public String getBaseUrl(Context context) {
		synchronized (lockForBaseUrl) {
			LOG.i(TAG, "getBaseUrl - TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnBaseUrl
					+ ", nowKey : " + keyForBaseUrl);

			if (isOccupiedOnBaseUrl) {
				try {
					LOG.i(TAG, "getBaseUrl - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
					lockForBaseUrl.wait();
					LOG.i(TAG, "getBaseUrl - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);

					return getBaseUrl(context);
				} catch (InterruptedException e) {
					LOG.e(TAG, "getBaseUrl err - TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			String value = mData.getBaseUrl(context);

			LOG.i(TAG, "getBaseUrl - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
			LOG.d(TAG, "getBaseUrl : value = " + value);
			return value;
		}
	}

	/**
	 * Takes the second base-URL slot. Its key counts on its own, so the same number can be a valid
	 * key for both URL slots at once, yet a key works only with the slot that issued it.
	 */
	public int catchBaseUrl2() {
		synchronized (lockForBaseUrl2) {
			LOG.i(TAG, "catchBaseUrl2 TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnBaseUrl2
					+ ", nowKey : " + keyForBaseUrl2);
			if (isOccupiedOnBaseUrl2) {
				try {
					LOG.i(TAG, "catchBaseUrl2 - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2);
					lockForBaseUrl2.wait();
					LOG.i(TAG, "catchBaseUrl2 - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2);

					return catchBaseUrl2();
				} catch (InterruptedException e) {
					LOG.e(TAG, "catchBaseUrl2 err TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			isOccupiedOnBaseUrl2 = true;
			++keyForBaseUrl2;

			LOG.i(TAG, "catchBaseUrl2 - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2);
			return keyForBaseUrl2;
		}
	}

	/**
	 * Stores the second base URL with the same checks and null handling as setBaseUrl, applied to
	 * lockForBaseUrl2 and keyForBaseUrl2.
	 */
	public void setBaseUrl2(Context context, int inputKey, String value) {
		synchronized (lockForBaseUrl2) {
			LOG.i(TAG, "setBaseUrl2 TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnBaseUrl2
					+ ", nowKey : " + keyForBaseUrl2 + ", inputKey " + inputKey);
			LOG.d(TAG, "setBaseUrl2 : value = " + value);

			if (!isOccupiedOnBaseUrl2) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForBaseUrl2 != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				mData.setBaseUrl2(context, value == null ? "" : value);

				LOG.i(TAG, "setBaseUrl2 - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2);
			}
		}
	}

	/**
	 * Frees the second base-URL slot and wakes its waiters; the checks use only this slot's flag
	 * and key.
	 */
	public void releaseBaseUrl2(Context context, int inputKey) {
		synchronized (lockForBaseUrl2) {
			LOG.i(TAG, "releaseBaseUrl2 TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2 + ", inputKey " + inputKey);

			if (!isOccupiedOnBaseUrl2) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForBaseUrl2 != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				isOccupiedOnBaseUrl2 = false;

				LOG.i(TAG, "releaseBaseUrl2 - notifyAll!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2);
				lockForBaseUrl2.notifyAll();
			}
		}
	}

	/**
	 * Reads the second base URL once its slot is free.
	 */
	public String getBaseUrl2(Context context) {
		synchronized (lockForBaseUrl2) {
			LOG.i(TAG, "getBaseUrl2 - TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2);

			if (isOccupiedOnBaseUrl2) {
				try {
					LOG.i(TAG, "getBaseUrl2 - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2);
					lockForBaseUrl2.wait();
					LOG.i(TAG, "getBaseUrl2 - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2);

					return getBaseUrl2(context);
				} catch (InterruptedException e) {
					LOG.e(TAG, "getBaseUrl2 err - TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			String value = mData.getBaseUrl2(context);

			LOG.i(TAG, "getBaseUrl2 - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnBaseUrl2 + ", nowKey : " + keyForBaseUrl2);
			LOG.d(TAG, "getBaseUrl2 : value = " + value);
			return value;
		}
	}

	/**
	 * Device-id slot, using the same three-field scheme.
	 */
	private static Boolean isOccupiedOnDid = false;
	private static Object lockForDid = new Object();
	private static int keyForDid = 0;

	/**
	 * Takes the Did slot under the same rules as the other catch methods.
	 */
	public int catchDid() {
		synchronized (lockForDid) {
			LOG.i(TAG, "catchDid TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnDid
					+ ", nowKey : " + keyForDid);
			if (isOccupiedOnDid) {
				try {
					LOG.i(TAG, "catchDid - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnDid + ", nowKey : " + keyForDid);
					lockForDid.wait();
					LOG.i(TAG, "catchDid - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnDid + ", nowKey : " + keyForDid);

					return catchDid();
				} catch (InterruptedException e) {
					LOG.e(TAG, "catchDid err TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnDid + ", nowKey : " + keyForDid, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			isOccupiedOnDid = true;
			++keyForDid;

			LOG.i(TAG, "catchDid - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
					+ isOccupiedOnDid + ", nowKey : " + keyForDid);
			return keyForDid;
		}
	}

	/**
	 * Stores the device id under the current key, with null becoming "".
	 */
	public void setDid(Context context, int inputKey, String value) {
		synchronized (lockForDid) {
			LOG.i(TAG, "setDid TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnDid
					+ ", nowKey : " + keyForDid + ", inputKey " + inputKey);
			LOG.d(TAG, "setDid : value = " + value);

			if (!isOccupiedOnDid) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForDid != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				mData.setDid(context, value == null ? "" : value);

				LOG.i(TAG, "setDid - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnDid + ", nowKey : " + keyForDid);
			}
		}
	}

	/**
	 * Ends the Did hold and wakes all threads waiting on lockForDid.
	 */
	public void releaseDid(Context context, int inputKey) {
		synchronized (lockForDid) {
			LOG.i(TAG, "releaseDid TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnDid
					+ ", nowKey : " + keyForDid + ", inputKey " + inputKey);

			if (!isOccupiedOnDid) {
				throw new RelayRuntimeException("It should be occupied!!");
			} else if (keyForDid != inputKey) {
				throw new RelayRuntimeException("Not matched key");
			} else {
				isOccupiedOnDid = false;

				LOG.i(TAG, "releaseDid - notifyAll!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
						+ isOccupiedOnDid + ", nowKey : " + keyForDid);
				lockForDid.notifyAll();
			}
		}
	}

	/**
	 * Reads the device id after any Did writer releases.
	 */
	public String getDid(Context context) {
		synchronized (lockForDid) {
			LOG.i(TAG, "getDid - TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnDid
					+ ", nowKey : " + keyForDid);

			if (isOccupiedOnDid) {
				try {
					LOG.i(TAG, "getDid - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnDid + ", nowKey : " + keyForDid);
					lockForDid.wait();
					LOG.i(TAG, "getDid - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnDid + ", nowKey : " + keyForDid);

					return getDid(context);
				} catch (InterruptedException e) {
					LOG.e(TAG, "getDid err - TID : " + Thread.currentThread().getId() + ", occupied : "
							+ isOccupiedOnDid + ", nowKey : " + keyForDid, e);
					Thread.currentThread().interrupt();
					throw new RelayRuntimeException("Interrupted while waiting", e);
				}
			}

			String value = mData.getDid(context);

			LOG.i(TAG, "getDid - return.. TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnDid
					+ ", nowKey : " + keyForDid);
			LOG.d(TAG, "setDid : value = " + value);
			return value;
		}
	}

	// ********************************************************************************* //
	// --------------- Valid AccessToken ----------------- //
	// ********************************************************************************* //
	public boolean isValidAccessToken(Context context) {
		// Waits as getAccessToken does if the slot is held.
		String temp = getAccessToken(context);

		// Only an exact "" counts as invalid. A null from the store does not equal EMPTY, so it
		// yields true, whereas isNullOrEmpty treats null as empty.
		if (!EMPTY.equals(temp)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empties the stored token through the full catch, set and release sequence, so it waits for
	 * any holder and wakes all waiters when done. The key from this catch goes straight to set and
	 * release, so no other thread's key is involved.
	 */
	private void resetAccessToken(Context context) {
		int key = catchAccessToken();
		setAccessToken(context, key, "");
		releaseAccessToken(context, key);
	}

	// ********************************************************************************* //
	// --------------- Valid UserId ----------------- //
	// ********************************************************************************* //
	public boolean isValidUserId(Context context) {
		String temp = getUserId(context);

		if (!EMPTY.equals(temp)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empties the stored user id through catch, set and release on its slot. The log reads the
	 * flag and key without the lock, so the values it shows may already be out of date.
	 */
	public void resetUserId(Context context) {
		LOG.i(TAG, "resetUserId - " + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
		int key = catchUserId();
		setUserId(context, key, "");
		releaseUserId(context, key);
	}

	// ********************************************************************************* //
	// --------------- Valid BaseUrl ----------------- //
	// ********************************************************************************* //
	public boolean isValidBaseUrl(Context context) {
		String temp = getBaseUrl(context);

		if (!EMPTY.equals(temp)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empties the first base URL through its slot. Being public, it lets callers reset this value
	 * alone without calling clear.
	 */
	public void resetBaseUrl(Context context) {
		int key = catchBaseUrl();
		setBaseUrl(context, key, "");
		releaseBaseUrl(context, key);
	}

	// ********************************************************************************* //
	// --------------- Valid BaseUrl2 ----------------- //
	// ********************************************************************************* //
	public boolean isValidBaseUrl2(Context context) {
		String temp = getBaseUrl2(context);

		if (!EMPTY.equals(temp)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empties the second base URL through its own slot, independently of the first.
	 */
	public void resetBaseUrl2(Context context) {
		int key = catchBaseUrl2();
		setBaseUrl2(context, key, "");
		releaseBaseUrl2(context, key);
	}

	// ********************************************************************************* //
	// --------------- Valid RegId ----------------- //
	// ********************************************************************************* //
	public boolean isValidRegId(Context context) {
		String temp = getRegId(context);

		if (!EMPTY.equals(temp)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empties the registration id through its slot. The two log lines bracket the write and show
	 * the slot held with its new key between catch and release.
	 */
	private void resetRegId(Context context) {
		LOG.i(TAG, "resetRegId - 1" + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
		int key = catchRegId();
		setRegId(context, key, "");
		LOG.i(TAG, "resetRegId - 2" + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
		releaseRegId(context, key);
	}

	// ********************************************************************************* //
	// --------------- Valid Common ----------------- //
	// ********************************************************************************* //
	public static boolean isNullOrEmpty(String str) {
		// True for null and for "", and false for anything else, including a string made only of
		// spaces.
		boolean ret = false;

		if (str == null || EMPTY.equals(str)) {
			ret = true;
		}

		return ret;
	}

	// ********************************************************************************* //
	// --------------- Valid Did ----------------- //
	// ********************************************************************************* //
	public boolean isValidDid(Context context) {
		// Same rule as isValidAccessToken: false only when the stored device id is exactly "".
		String temp = getDid(context);

		if (!EMPTY.equals(temp)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empties the device id through its slot, first waiting for any current Did holder.
	 */
	public void resetDid(Context context) {
		LOG.i(TAG, "resetDid - 1" + isOccupiedOnDid + ", nowKey : " + keyForDid);
		int key = catchDid();
		setDid(context, key, "");
		LOG.i(TAG, "resetDid - 2" + isOccupiedOnDid + ", nowKey : " + keyForDid);
		releaseDid(context, key);
	}

}
