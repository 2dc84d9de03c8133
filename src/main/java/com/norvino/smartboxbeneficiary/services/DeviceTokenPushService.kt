/*
 * Keeps the push subscription state in a secured preference store and syncs it with the push
 * backend through one JobScheduler job. The companion's entry points (login, resume,
 * updateDeviceToken) change the stored state under one lock, mark it dirty and schedule the job.
 * onStartJob clears the dirty flag and starts an RxJava chain that fetches a missing device token,
 * runs a pending unsubscribe and then a pending subscribe. persistChanges saves the result only if
 * nothing marked the state dirty in the meantime; otherwise it runs the chain again on the newer
 * state. The extension functions at the end map PushInfo to and from bundles and preferences using
 * shared keys.
 */
package com.norvino.smartboxbeneficiary.services

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentCallbacks
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.os.PersistableBundle

import androidx.core.app.NotificationManagerCompat

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.extensions.isPushNotificationsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.logPushNotificationStatus
import com.norvino.smartboxbeneficiary.extensions.models.push.hasSubscribePending
import com.norvino.smartboxbeneficiary.extensions.models.push.hasUnsubscribePending
import com.norvino.smartboxbeneficiary.extensions.models.push.retrieveDeviceToken
import com.norvino.smartboxbeneficiary.extensions.models.push.subscribe
import com.norvino.smartboxbeneficiary.extensions.models.push.unsubscribe
import com.norvino.smartboxbeneficiary.services.push.PushService
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log

import devliving.online.securedpreferencestore.SecuredPreferenceStore

import io.reactivex.Single
import io.reactivex.disposables.Disposable

import org.koin.android.ext.android.get

/**
 * Each job run works on the state read from preferences, not on the JobInfo extras, so a run
 * always sees the latest stored changes even if it was scheduled with older extras.
 */
class DeviceTokenPushService: JobService() {

    /**
     * Holds the running chain so that a rerun or onStopJob can dispose it; only one chain per
     * instance is kept alive.
     */
    private var disposable: Disposable? = null
    /**
     * Set only by onStopJob and never reset on this instance; once true, neither callback saves
     * results or calls jobFinished.
     */
    private var jobCancelled = false

    /**
     * Resolved through Koin's get() on the application cast to ComponentCallbacks, once per
     * service instance.
     */
    private val pushService: PushService = (NorvinoApplication.instance as ComponentCallbacks).get()

    /**
     * Clearing isDirty before work starts lets persistChanges detect whether any caller changed
     * the state while the chain was running.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        executeTask(params, updatePushInfo {
            copy(isDirty = false)
        })
        // Returning true keeps the job active after this returns; it ends only when jobFinished is
        // called from the chain's callbacks.
        return true
    }

    private fun executeTask(params: JobParameters?, pushInfo: PushInfo) {
        // Disposing any earlier chain first matters when persistChanges reruns the task, so two
        // chains never write results for the same job.
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }

        disposable = Single.just(pushInfo)
                .flatMap { info ->
                    if (!info.hasDeviceToken()) {
                        info.retrieveDeviceToken()
                    } else {
                        Single.just(info)
                    }
                }
                .flatMap { info ->
                    if (info.hasUnsubscribePending()) {
                        info.unsubscribe(pushService)
                    } else {
                        Single.just(info)
                    }
                }
                .flatMap { info ->
                    if (info.hasSubscribePending()) {
                        info.subscribe(pushService)
                    } else {
                        Single.just(info)
                    }
                }
                .subscribe({ info ->
                    Log.v(TAG, "Task Finished successfully")
                    // On success jobCancelled is false here, so persistChanges receives false and
                    // the job finishes without a reschedule.
                    if (!jobCancelled) {
                        persistChanges(info, params, jobCancelled)
                    }
                }, { throwable ->
                    Log.v(TAG, "Task Failed. Rescheduling")
                    // A PushException carries the state reached before the failure, such as a
                    // token fetched before a failed subscribe, so that progress is saved and the
                    // job is finished with a retry request.
                    if (throwable is PushException && !jobCancelled) {
                        persistChanges(throwable.pushInfo, params, true)
                    } else if (!jobCancelled) {
                        // Any other error saves nothing; the retry starts again from whatever is
                        // stored.
                        jobFinished(params, true)
                    }
                })
    }

    private fun persistChanges(newPushInfo: PushInfo?, parameters: JobParameters?, rescheduleJob: Boolean) {
        // A null state means there is nothing to save, so the job just ends with the caller's
        // retry choice.
        if (newPushInfo == null) {
            jobFinished(parameters, rescheduleJob)
            return
        }
        // Runs under the same lock as the callers. If no caller changed the state meanwhile, the
        // result is saved and the job ends. Otherwise the stored state is kept and the task runs
        // again with it, its isDirty cleared again as at the job's start.
        val pushInfo = updatePushInfo {
            // jobFinished is called inside the modifier, so it runs while the companion lock is
            // held and only when the saved result is the one being kept.
            if (!this.isDirty ) {
                jobFinished(parameters, rescheduleJob)
                newPushInfo
            } else {
                this
            }
        }
        if (pushInfo.isDirty) {
            executeTask(parameters, updatePushInfo { copy(isDirty = false) })
        }
    }

    /**
     * Also reached when a new job with the same ID replaces this one while it is running.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        this.jobCancelled = true
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
        // Returning true asks the scheduler to run the job again under its backoff policy.
        return true
    }

    private fun getPushInfo(extras: PersistableBundle?): PushInfo {
        return extras?.toPushInfo() ?: PushInfo()
    }

    companion object {

        /**
         * Every schedule call uses this one ID, so a new schedule replaces any pending job and
         * stops a running one.
         */
        private const val JOB_ID = 10001
        /**
         * With exponential backoff, retries wait about 10 s, then 20 s, then 40 s, and so on.
         */
        private const val INITIAL_BACKOFF_MILLIS: Long = 10000

        private fun scheduleJob(context: Context, jobInfo: JobInfo) {
            // If the scheduler service is unavailable, the job is silently not scheduled.
            val jobScheduler: JobScheduler? = context.getSystemService(JobScheduler::class.java)
            if (jobScheduler != null) {
                jobScheduler.schedule(jobInfo)
                Log.i(TAG, "JOB SCHEDULED! - $jobInfo")
            }
        }

        private fun isScheduled(context: Context): Boolean {
            val jobScheduler: JobScheduler? = context.getSystemService(JobScheduler::class.java)
            if (jobScheduler != null) {
                // A null pending-job list counts as not scheduled.
                val pendingJobs = jobScheduler.allPendingJobs ?: return false
                for (pendingJob in pendingJobs) {
                    if (pendingJob.id == JOB_ID) {
                        Log.i(TAG, "JOB IS SCHEDULED! - $JOB_ID")
                        return true
                    }
                }
            }
            Log.i(TAG, "JOB NOT SCHEDULED! - $JOB_ID")
            return false
        }

        private fun cancelJob(context: Context) {
            val jobScheduler: JobScheduler? = context.getSystemService(JobScheduler::class.java)
            Log.i(TAG, "JOB CANCELLED! - $JOB_ID")
            jobScheduler?.cancel(JOB_ID)
        }

        /**
         * The lock is the companion object, shared by every caller and by the job itself, so each
         * load, change and save happens as one step. The modifier runs under the lock, including
         * any scheduling or jobFinished calls it makes, and the returned value is exactly what was
         * saved.
         */
        @Synchronized
        fun updatePushInfo(modifier: PushInfo.() -> PushInfo): PushInfo {
            var pushInfo = loadPushInfo(getSharedPrefs())
            pushInfo = modifier.invoke(pushInfo)
            pushInfo.save(getSharedPrefs())
            return pushInfo
        }

        /**
         * Always marks the state dirty and schedules the job, even when the hash is unchanged. A
         * hash of 0 is saved as 0 and read back as null, so that login then reads as logged out.
         */
        fun login(context: Context, tokenHashCode: Int) {
            Log.v(TAG, "Login called. Token hashcode: $tokenHashCode")
            updatePushInfo {
                this.let {
                    it.copy(loginTokenHashCode = tokenHashCode, isDirty = true).also { info ->
                        startSimpleService(context, info.toBundle())
                    }
                }
            }
        }

        fun resume(context: Context) {
            // Both values are read before taking the lock; only the comparison and the save happen
            // under it.
            val remoteConfigToggleState = FirebaseRemoteConfiguration.isPushNotificationsFeatureToggleEnabled
            val currentState = NotificationManagerCompat.from(NorvinoApplication.instance).areNotificationsEnabled()
            Log.v(TAG, "Resume called. FeatTogState: $remoteConfigToggleState LocalNotifState: $currentState")
            updatePushInfo {
                // The job is scheduled only when either the notification permission or the remote
                // toggle differs from the stored value. Repeated resumes with the same values do
                // not write a change or log a status.
                if (localNotificationState != currentState || remoteConfigToggleState != this.remoteConfigToggleState) {
                    this.copy(deviceToken, subscribeID, null,
                              localNotificationState = currentState,
                              remoteConfigToggleState = remoteConfigToggleState,
                              isDirty = true).also { info ->
                        startSimpleService(context, info.toBundle())
                        // Logs the status only on a change, not on every resume.
                        TrackingManager.logPushNotificationStatus(currentState)
                    }
                } else {
                    this
                }
            }
        }

        fun updateDeviceToken(context: Context, deviceToken: String) {
            Log.v(TAG, "updateDeviceToken called. Device Token: $deviceToken")
            updatePushInfo {
                // An identical token leaves the state untouched, so frequent token callbacks do
                // not reschedule the job.
                if (deviceToken != this.deviceToken) {
                    this.copy(deviceToken, subscribeID, null, isDirty = true).also { info ->
                        startSimpleService(context, info.toBundle())
                    }
                } else {
                    this
                }
            }
        }

        /**
         * The shared instance acts as the SharedPreferences object for loadPushInfo and save.
         */
        private fun getSharedPrefs(): SecuredPreferenceStore {
            return SecuredPreferenceStore.getSharedInstance()
        }

        private fun startSimpleService(context: Context, extras: PersistableBundle?) {
            Log.v(TAG, "Scheduling job $extras")
            val componentName = ComponentName(context, DeviceTokenPushService::class.java)
            val jobInfoBuilder = JobInfo.Builder(JOB_ID, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(INITIAL_BACKOFF_MILLIS, JobInfo.BACKOFF_POLICY_EXPONENTIAL)

            // When extras are null, the job is scheduled without any extras.
            extras?.let {
                jobInfoBuilder.setExtras(extras)
            }

            val jobInfo = jobInfoBuilder.build()

            scheduleJob(context, jobInfo)
        }

        const val FIREBASE_TOGGLE = "DeviceTokenPushService.FIREBASE_TOGGLE"
        const val LOCAL_NOTIFICATION = "DeviceTokenPushService.LOCAL_NOTIFICATION"
        const val DEVICE_TOKEN = "DeviceTokenPushService.DEVICE_TOKEN"
        const val PUSH_NOTIFICATION_ID = "DeviceTokenPushService.PUSH_NOTIFICATION_ID"
        const val LOGIN_TOKEN_HASH = "DeviceTokenPushService.LOGIN_TOKEN_HASH"
        const val UNSUBSCRIBE_ID = "DeviceTokenPushService.UNSUBSCRIBE_ID"

        const val TAG = "DeviceTokenPushService"
    }
}

/**
 * Reads the same keys as the companion's constants. isDirty is not in the bundle, so it keeps
 * PushInfo's default.
 */
fun PersistableBundle.toPushInfo() = PushInfo(
        deviceToken = getString("DeviceTokenPushService.DEVICE_TOKEN", null),
        unSubscribeID = getString("DeviceTokenPushService.UNSUBSCRIBE_ID", null),
        subscribeID = getString("DeviceTokenPushService.PUSH_NOTIFICATION_ID", null),
        loginTokenHashCode = getInt("DeviceTokenPushService.LOGIN_TOKEN_HASH", 0).takeUnless { it == 0 },
        remoteConfigToggleState = getBoolean("DeviceTokenPushService.FIREBASE_TOGGLE", false),
        localNotificationState = getBoolean("DeviceTokenPushService.LOCAL_NOTIFICATION", false)
)

/**
 * Writes every field except isDirty, which stays only in preferences.
 */
fun PushInfo.toBundle() = PersistableBundle().apply {
    putString("DeviceTokenPushService.DEVICE_TOKEN", deviceToken)
    putString("DeviceTokenPushService.UNSUBSCRIBE_ID", unSubscribeID)
    putString("DeviceTokenPushService.PUSH_NOTIFICATION_ID", subscribeID)
    putInt("DeviceTokenPushService.LOGIN_TOKEN_HASH", loginTokenHashCode ?: 0)
    putBoolean("DeviceTokenPushService.FIREBASE_TOGGLE", remoteConfigToggleState)
    putBoolean("DeviceTokenPushService.LOCAL_NOTIFICATION", localNotificationState)
}

/**
 * commit() writes synchronously and blocks the calling thread.
 */
fun PushInfo.save(sharedPreferences: SharedPreferences) {
    with(sharedPreferences.edit()) {
        putString("DeviceTokenPushService.DEVICE_TOKEN", deviceToken)
        putString("DeviceTokenPushService.UNSUBSCRIBE_ID", unSubscribeID)
        putString("DeviceTokenPushService.PUSH_NOTIFICATION_ID", subscribeID)
        putInt("DeviceTokenPushService.LOGIN_TOKEN_HASH", loginTokenHashCode ?: 0)
        putBoolean("DeviceTokenPushService.FIREBASE_TOGGLE", remoteConfigToggleState)
        putBoolean("DeviceTokenPushService.LOCAL_NOTIFICATION", localNotificationState)
        putBoolean("DeviceTokenPushService.IS_DIRTY", isDirty)
        commit()
    }
}

fun PushInfo.isLoggedIn() = loginTokenHashCode != null
fun PushInfo.isSubscribed() = subscribeID != null
fun PushInfo.hasDeviceToken() = deviceToken != null

/**
 * Missing keys give null strings, false flags and a null login hash. For example, an empty store
 * reads as no device token, not subscribed, not logged in and not dirty.
 */
fun loadPushInfo(sharedPreferences: SharedPreferences) = with(sharedPreferences) {
    PushInfo(
            deviceToken = getString("DeviceTokenPushService.DEVICE_TOKEN", null),
            unSubscribeID = getString("DeviceTokenPushService.UNSUBSCRIBE_ID", null),
            subscribeID = getString("DeviceTokenPushService.PUSH_NOTIFICATION_ID", null),
            loginTokenHashCode = getInt("DeviceTokenPushService.LOGIN_TOKEN_HASH", 0).takeUnless { it == 0 },
            remoteConfigToggleState = getBoolean("DeviceTokenPushService.FIREBASE_TOGGLE", false),
            localNotificationState = getBoolean("DeviceTokenPushService.LOCAL_NOTIFICATION", false),
            isDirty = getBoolean("DeviceTokenPushService.IS_DIRTY", false)
    )
}
