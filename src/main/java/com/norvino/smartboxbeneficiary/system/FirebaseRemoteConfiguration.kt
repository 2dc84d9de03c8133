/*
 * Wraps Firebase Remote Config as one shared instance whose settings and in-app defaults are
 * applied when the object is first used. refresh fetches and activates remote values as an RxJava
 * Single and posts to a LiveData on every outcome, so observers can re-read values afterwards.
 * Each typed getter resolves its key through hasKeyWithLocation, which prefers a location-suffixed
 * key when that key holds a non-empty string and otherwise uses the plain key. getAdvertiserId is
 * a separate helper that reads the advertising ID on the IO scheduler.
 */
package com.norvino.smartboxbeneficiary.system

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.CancelledException
import com.norvino.smartboxbeneficiary.errors.FailureException
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException

object FirebaseRemoteConfiguration {

    /**
     * Fetch cache lifetime in seconds: 10 * 60 = 600, so remote values are reused for ten minutes
     * before a new fetch goes to the server.
     */
    private const val mCacheExpiration: Long = 10 * 60
    internal val mFirebaseRemoteConfig: FirebaseRemoteConfig by lazy {
        FirebaseRemoteConfig.getInstance()
    }
    private val configurationChangedLive: MutableLiveData<Unit> = MutableLiveData()

    const val TAG = "FirebaseRemoteConfiguration"

    /**
     * Runs on the object's first access, so defaults are in place before any getter or refresh
     * reads a value.
     */
    init {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()
        mFirebaseRemoteConfig.setConfigSettings(configSettings)
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
    }

    fun refresh(): Single<Boolean> {

        // With developer mode off, as init configures it, this yields 600; developer mode would
        // disable the cache with 0.
        val cacheExpiration = if (mFirebaseRemoteConfig.info.configSettings.isDeveloperModeEnabled) {
            0L
        } else {
            mCacheExpiration
        }

        // The fetch starts on each subscription, not when refresh is called. Firebase also fires
        // the complete listener for failed and cancelled tasks, so two terminal calls can reach
        // the emitter; tryOnError ignores a late error instead of sending it to the global RxJava
        // error handler.
        return Single.create<Boolean> { emitter ->
            Log.v(TAG, "fetch $cacheExpiration")
            mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener {
                    Log.v(TAG, "addOnCompleteListener ${it.isSuccessful}")
                    if (it.isSuccessful) {
                        // The activate result is not checked: true is emitted once activation
                        // completes, whether or not it succeeded.
                        mFirebaseRemoteConfig.activate().addOnCompleteListener {
                            emitter.onSuccess(true)
                            configurationChangedLive.postValue(Unit)
                        }
                    } else {
                        emitter.onSuccess(false)
                        configurationChangedLive.postValue(Unit)
                    }
                }
                .addOnCanceledListener {
                    Log.v(TAG, "addOnCanceledListener")
                    emitter.tryOnError(CancelledException())
                    configurationChangedLive.postValue(Unit)
                }
                .addOnFailureListener {
                    Log.v(TAG, "addOnFailureListener")
                    emitter.tryOnError(FailureException())
                    configurationChangedLive.postValue(Unit)
                }
        }
    }

    /**
     * The Play Services lookup blocks, hence subscribeOn(Schedulers.io()); a null info result
     * gives an empty string instead of an error.
     */
    fun getAdvertiserId(context: Context) =
        Single.create<String> { emitter ->
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                emitter.onSuccess(adInfo?.id ?: "")
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
                emitter.onError(e)
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
                emitter.onError(e)
            } catch (e: IOException) {
                e.printStackTrace()
                emitter.onError(e)
            } catch (e: NullPointerException) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }
            .subscribeOn(Schedulers.io())!!

    fun getLong(key: String): Long =
        mFirebaseRemoteConfig.getLong(hasKeyWithLocation(key))

    fun getString(key: String): String =
        mFirebaseRemoteConfig.getString(hasKeyWithLocation(key))


    fun getByteArray(key: String): ByteArray =
        mFirebaseRemoteConfig.getByteArray(hasKeyWithLocation(key))

    fun getDouble(key: String): Double =
        mFirebaseRemoteConfig.getDouble(hasKeyWithLocation(key))

    /**
     * Among these getters, only this one consults BlackList, checking both the plain and the
     * location-suffixed key and returning false without reading the config.
     */
    fun getBoolean(key: String): Boolean =
        if (key in BlackList.getBlacklistedKeys() || getFullKey(key) in BlackList.getBlacklistedKeys()) {
            Log.v(TAG, "Key was blacklisted $key")
            false
        } else mFirebaseRemoteConfig.getBoolean(hasKeyWithLocation(key))

    fun getConfigurationObserver(): LiveData<Unit> = configurationChangedLive

    /**
     * Example: for key "promo" and location string "_uk", returns "promo_uk" if
     * getString("promo_uk") is non-empty, else "promo". Because the probe uses getString, a
     * location key whose value is an empty string falls back to the plain key.
     */
    private fun hasKeyWithLocation(key: String): String {
        val locationKey = getFullKey(key)
        return if (mFirebaseRemoteConfig.getString(locationKey).isNullOrEmpty())
            key.also { Log.v(TAG, "Using '$it' as key") }
        else
            locationKey.also { Log.v(TAG, "Using '$it' as key") }
    }

    /**
     * Plain concatenation with no separator, so any separator must come from the location string.
     */
    private fun getFullKey(key: String): String {

        return key + LanguageManager.getLocationString()
    }
}
