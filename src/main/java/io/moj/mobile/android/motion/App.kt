/*
 * Bootstraps the app process and owns app-wide session state. onCreate picks the stored
 * environment and starts the Koin container, then sets up Firebase, crash capture, analytics,
 * Intercom, Zendesk, SQLCipher and Joda time; everything resolved through get() or inject relies
 * on that container being started first. Activity lifecycle callbacks keep a count of started
 * activities, which decides foreground and background transitions, starts and stops the
 * UpdateServiceManager, and decides how an expired token is handled. While the process is in the
 * background, an AccountManager listener records whether this app's account vanished, and the next
 * activity resume treats that as token expiry. Every logout goes through the synchronized
 * doLogout, which runs at most one LogoutTask and appends later callers' callbacks to it.
 */
package io.moj.mobile.android.motion

import android.accounts.AccountManager
import android.accounts.OnAccountsUpdateListener
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.Gson
import com.polidea.rxandroidble2.RxBleClient
import com.segment.analytics.Analytics
import com.squareup.picasso.Picasso

import io.intercom.android.sdk.Intercom
import io.moj.java.sdk.auth.DeviceIdProvider
import io.moj.java.sdk.auth.OnAccessTokenExpiredListener
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.data.DataPersistenceManager
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.UpdateServiceManager
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.di.modules
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.helper.PermissionManager
import io.moj.mobile.android.motion.logging.CrashlyticsLogger
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.service.fcm.GetFirebaseTokensTask
import io.moj.mobile.android.motion.task.LogoutTask
import io.moj.mobile.android.motion.ui.featureNavigation.ExternalIdentityProvider
import io.moj.mobile.android.motion.ui.featureNavigation.SplashActivityFeatureNavigator
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.login.extAuth.ExtIdentityProvider
import io.moj.mobile.android.motion.util.AccountUtils
import io.moj.mobile.android.motion.util.NotificationUtils
import io.moj.motion.base.extention.isFirebaseCrashlyticsEnabled
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.ILogoutCallback
import io.moj.motion.base.environment.BrandedMojioEnvironment
import io.moj.motion.base.event.LocalEvent
import io.moj.motion.base.event.LocalEventManager
import io.moj.motion.base.helper.ApptentiveManager
import io.moj.motion.base.helper.BaseHelper
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.EnvironmentUtils
import io.moj.motion.base.util.LocalTimeUtils
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.base.util.initDefaultMeasurementUnit
import io.moj.motion.base.util.servicelinkApiUrl
import io.moj.motion.base.util.servicesApiUrl
import io.moj.motion.base.util.xMojioApiUrl
import io.moj.motion.base.util.imagesApiUrl
import io.moj.motion.libraries.zendeskIntegration.ZendeskIntegration
import io.moj.motion.util.providers.KeysProvider

import java.io.File

import net.danlew.android.joda.JodaTimeAndroid
import net.sqlcipher.database.SQLiteDatabase

import nl.qbusict.cupboard.Cupboard
import nl.qbusict.cupboard.CupboardFactory

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

//TODO: move callbacks to appropriate classes, seems like most of the classes are lying under one huge class now
open class App : Application(), Application.ActivityLifecycleCallbacks,
    OnAccessTokenExpiredListener, ILogoutCallback, BaseHelper.BaseModuleCallback, LifecycleObserver {
    /**
     * Number of activities currently between onActivityStarted and onActivityStopped; 0 means no
     * activity is visible, and onAccessTokenExpired uses that to choose between broadcasting and
     * logging out.
     */
    var activityCount = 0
        private set

    /**
     * Lazy injection that resolves on first access, which is the connect() call in onCreate after
     * initEnvironment has started Koin; touching it before that point would find no container.
     */
    private val googleApiClientHelper: GoogleApiClientHelper by inject()

    @Deprecated(message = "Replace w/ interacting through DI directly")
    val googleApiHelper: GoogleApiClientHelper
        get() = googleApiClientHelper

    /**
     * Assigned in onCreate, so the activity callbacks below can use it, because they are only
     * registered after the assignment.
     */
    lateinit var updateServiceManager: UpdateServiceManager
        private set

    /**
     * Account type compared against every account in accountsUpdateListener to decide whether this
     * app's account still exists.
     */
    private lateinit var appAccountType: String
    /**
     * Written by accountsUpdateListener while backgrounded, and read and cleared by
     * onActivityResumed.
     */
    private var isAccountRemoved: Boolean = false

    /**
     * Non-null while a logout is running; onLogout resets it so the next doLogout starts a fresh
     * task instead of appending.
     */
    private var logoutTask: LogoutTask? = null

    lateinit var externalIdentityProvider: ExtIdentityProvider

    override fun onCreate() {
        // The theme is set before super.onCreate so it is in place before anything else in the
        // process reads it.
        setTheme(R.style.BrandTheme_Branded)
        super.onCreate()

        // One-time removal of stale map data files; the "fixed" flag marks it as done
        try {
            // The delete() results are ignored and a missing file just returns false, so the flag
            // is written whether or not anything was removed.
            val sp = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
            if (!sp.contains("fixed")) {
                val dexDir = File(filesDir, "ZoomTables.data")
                val workingDir = File(filesDir, "SavedClientParameters.data.cs")
                val deviceConfigRoot = File(
                    filesDir,
                    "DATA_ServerControlledParametersManager.data.v1." + packageName
                )
                dexDir.delete()
                workingDir.delete()
                deviceConfigRoot.delete()
                sp.edit().putBoolean("fixed", true).apply()
            }
        } catch (e: Exception) {
            // Ignore all of the problems
        }

        // Created and initialised before the environment and Koin are set up.
        externalIdentityProvider = ExternalIdentityProvider(this).newProvider()
        externalIdentityProvider.init()

        // The environment comes from the stored preference key; initEnvironment writes the key
        // back and starts Koin, so this must precede initFirebase and the keysProvider reads
        // below.
        initEnvironment(
            EnvironmentUtils.resolve(
                this,
                EnvironmentUtils.fromKey(this, Preference.ENVIRONMENT.getValue(this))
            )
        )
        initFirebase()
        if (isFirebaseCrashlyticsEnabled()) {
            Log.append(CrashlyticsLogger())

            // The previous handler is captured before being replaced, so the stack trace is
            // persisted first and the default crash handling still runs; if there was no previous
            // handler, only the capture happens.
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                captureCrashStacktrace(e)
                defaultHandler?.uncaughtException(t, e)
            }
        }

        if (resources.getBoolean(R.bool.app_analytics_enabled)) {
            val analytics = Analytics.Builder(this, resources.getString(R.string.analytics_write_key))
                .trackApplicationLifecycleEvents()
                .build()

            Analytics.setSingletonInstance(analytics)

            // filterNotNull drops missing keys, so a size below 2 means one is absent; for
            // example, a null secret leaves a one-element list, takeUnless yields null, and
            // Intercom is never initialised.
            keysProvider.run {
                arrayOf(intercomClientId, intercomClientSecret).filterNotNull()
            }.takeUnless {
                it.size < 2
            }?.let {
                Intercom.initialize(this, it[0], it[1])
                // In-app messages are hidden, so Intercom only shows what the app opens
                // explicitly.
                Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE)
            }

        }
        ZendeskIntegration.initializeMessaging(this)
        initSqlCypher()
        JodaTimeAndroid.init(this)
        appAccountType = AccountUtils.getMojioAccountType(this)

        initDefaultMeasurementUnit(this)
        // First access of the lazy helper, so the Koin lookup happens here.
        googleApiClientHelper.connect()
        updateServiceManager = UpdateServiceManager(this)

        NotificationUtils.setupChannels(this)
        // Activity counting starts only here, after updateServiceManager exists, because
        // onActivityStarted uses it.
        registerActivityLifecycleCallbacks(this)

        // Process-level ON_PAUSE and ON_RESUME drive onAppBackground and onAppForeground, so the
        // account listener is only active while the whole app is in the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Initialises the default Firebase app, then, only when both app id and API key are present, a
     * second named app built from resource values and those keys. After the installation id
     * resolves successfully it runs GetFirebaseTokensTask; on failure nothing further happens.
     */
    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
        keysProvider.run {
            arrayOf(firebaseAppId, firebaseApiKey).filterNotNull()
        }.takeUnless {
            it.size < 2
        }?.let {

            val options: FirebaseOptions = FirebaseOptions.Builder()
                .setGcmSenderId(getString(R.string.app_old_gcm_sender_id))
                .setProjectId(getString(R.string.app_firebase_project_id))
                .setApplicationId(
                    it[0]
                )
                .setApiKey(it[1])
                .build()
            FirebaseApp.initializeApp(
                this,
                options,
                getString(R.string.firebase_old_sender_id_app_name)
            )

            FirebaseInstallations.getInstance().id
                .addOnCompleteListener { task: Task<String> ->
                    if (task.isSuccessful) {
                        GetFirebaseTokensTask(this@App).execute()
                    }
                }
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppBackground() {
        // With updateImmediately set to false the listener is not called at registration, only on
        // later account changes; the null handler delivers callbacks on the main thread.
        registerAccountListener()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppForeground() {
        // Removing the listener on foreground means changes made while visible are not recorded;
        // isAccountRemoved keeps any value set while backgrounded until onActivityResumed consumes
        // it.
        unregisterAccountListener()
    }

    /**
     * Registered on the MojioClient in initEnvironment, and also called by onActivityResumed when
     * the account was removed.
     */
    override fun onAccessTokenExpired() {
        if (activityCount > 0) {
            // all attached activities need to be updated on the refresh event
            LocalEventManager.broadcast(this, LocalEvent.SESSION_EXPIRED)
        } else {
            // application is closed -> just logout
            logout(null)
        }
    }

    /**
     * Clearing logoutTask here is what lets doLogout start a new task later.
     */
    override fun onLogout() {
        ZendeskIntegration.logout()
        logoutTask = null
    }

    fun getDataManager(): Cupboard {
        // Returns the library's global Cupboard instance, not an app-specific one.
        return CupboardFactory.cupboard()
    }

    fun setEnvironment(environment: BrandedMojioEnvironment) {
        // Restarts the Koin container with the new environment; objects that callers already
        // fetched from the old container keep their old instances.
        initEnvironment(environment)
    }

    fun logout(callback: ILogoutCallback?) {
        doLogout(callback)
    }

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    /**
     * Each deprecated getter below resolves from the current container on every call, so after
     * setEnvironment it returns the new environment's instance.
     */
    fun getMojioClient(): MojioClient = get()

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    fun getAuthenticator(): MojioAuthenticator = get()

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    fun getDataPersistenceManager(): DataPersistenceManager =
        get()

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    fun getFlavourManager(): FlavourManager = get()

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    fun getPermissionManager(): PermissionManager = get()

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    fun getUnitConversionManager(): UnitConversionManager = get()

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    fun getApptentiveManager(): ApptentiveManager = get()

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    fun getPicasso(): Picasso = get()

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    fun getGson(): Gson = get()

    @Deprecated(
        message = "Replace w/ interacting through DI directly",
        replaceWith = ReplaceWith("ComponentCallbacks.get()")
    )
    fun getDeviceIdProvider(): DeviceIdProvider = get()

    /**
     * Resolved on every access rather than cached, so it follows container restarts.
     */
    private val keysProvider: KeysProvider
        get() = get<KeysProvider>()

    private fun initSqlCypher() {
        try {
            // An UnsatisfiedLinkError is rethrown only when the VM reports itself as Dalvik; under
            // any other VM name it is swallowed and startup continues.
            SQLiteDatabase.loadLibs(this)
        } catch (e: UnsatisfiedLinkError) {
            if ("Dalvik" == System.getProperty("java.vm.name")) {
                throw e
            }
        }
    }

    private fun initEnvironment(environment: BrandedMojioEnvironment) {
        Preference.ENVIRONMENT.setValue(this, EnvironmentUtils.getKey(environment))
        Log.d(TAG, "Accounts URL: " + environment.accountsUrl)
        Log.d(TAG, "API URL: " + environment.apiUrl)
        Log.d(TAG, "Push URL: " + environment.pushUrl)
        Log.d(TAG, "Services API URL: " + environment.servicesApiUrl(this))
        Log.d(TAG, "Service link API URL: " + environment.servicelinkApiUrl(this))
        Log.d(TAG, "SOS API URL: " + environment.xMojioApiUrl(this))
        Log.d(TAG, "Image server URL: " + environment.imagesApiUrl(this))
        Log.d(TAG, "V3 API URL: " + environment.xMojioApiUrl(this))
        Log.d(TAG, "Gas Stations API URL: " + environment.servicelinkApiUrl(this))
        // stopKoin must come first because Koin refuses to start a second global container; the !!
        // throws if the environment has no key.
        stopKoin()
        startKoin {
            androidContext(this@App.applicationContext)
            properties(mapOf("environment_property" to EnvironmentUtils.getKey(environment)!!))
            modules(modules)
        }
        // Both registrations are repeated after each restart because the new container supplies a
        // new MojioClient, which would otherwise have no expiry listener.
        BaseHelper.setCallback(this)
        get<MojioClient>().setOnAccessTokenExpiredListener(this)
    }

    /**
     * Make sure logout task is started from here only!
     */
    @Synchronized
    private fun doLogout(callback: ILogoutCallback?) {
        // The first caller creates and runs the task and later callers join it; a null callback
        // while a task is running is simply dropped.
        if (logoutTask == null) {
            Log.d(TAG, "Starting new LogoutTask...")
            logoutTask = callback?.let { LogoutTask(this, this, it) }
                ?: LogoutTask(this, this)
            logoutTask!!.execute()
        } else if (callback != null) {
            Log.d(TAG, "Appending callback to already started LogoutTask...")
            logoutTask!!.appendCallback(callback)
        }
    }

    private fun captureCrashStacktrace(e: Throwable) {
        val crashStacktraceBuilder = StringBuilder()
        val message = e.message
        if (message != null) {
            crashStacktraceBuilder.append(message)
        }
        // Keeps at most MAX_STACKTRACE_LINES_TO_LOG frames: a 50-frame trace logs frames 0 to 19,
        // a 5-frame trace logs all 5. Causes are not included.
        val lengthToTrim = Math.min(MAX_STACKTRACE_LINES_TO_LOG, e.stackTrace.size)
        for (i in 0 until lengthToTrim) {
            crashStacktraceBuilder.append("\n").append(e.stackTrace[i])
        }
        Preference.APPLICATION_CRASHLOG.setValue(
            this,
            crashStacktraceBuilder.toString(),
            true
        )
    }

    private val accountsUpdateListener: OnAccountsUpdateListener =
        OnAccountsUpdateListener { accounts ->
            var isAccountsRemoved = true
            for (account in accounts) {
                if (account?.type == appAccountType) {
                    isAccountsRemoved = false
                    break
                }
            }
            isAccountRemoved = isAccountsRemoved
        }

    private fun registerAccountListener() {
        AccountManager.get(this)
            .addOnAccountsUpdatedListener(accountsUpdateListener, null, false)
    }

    private fun unregisterAccountListener() {
        AccountManager.get(this).removeOnAccountsUpdatedListener(accountsUpdateListener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        activityCount++
        if (activityCount == 1) {
            Log.i(TAG, "App brought to foreground")
            Preference.SESSION_START_TIME.setValue(this, LocalTimeUtils.getCurrentLocalTime(this))
            try {
                updateServiceManager.start()
            } catch (e: IllegalStateException) {
                Log.d(
                    TAG,
                    "Failed to start service manager because intents cannot be started in background"
                )
            }
        }
        // Runs for every started activity, not only the first.
        updateServiceManager.attachAll(activity)
        // Copies the system locale into the app's resources configuration on each activity start.
        resources.configuration.locale = Resources.getSystem().configuration.locale
    }

    override fun onActivityResumed(activity: Activity) {
        // activityCount is at least 1 here, so onAccessTokenExpired takes the broadcast branch
        // rather than logging out.
        if (isAccountRemoved) {
            onAccessTokenExpired()
            isAccountRemoved = false
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Detaches on pause, while attaching happened in onActivityStarted.
        updateServiceManager.detachAll(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
        if (activityCount == 0) {
            Log.i(TAG, "App is backgrounded")
            updateServiceManager.stop()

            Event.APPLICATION_BACKGROUNDED.track(this)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun logoutFromBase(callback: ILogoutCallback) {
        // Logout requests from BaseHelper share the same single-task path as logout().
        doLogout(callback)
    }

    override fun startActivityWith(context: Context, shouldTriggerHomeView: Boolean) {
        // true opens HomeActivity in its normal state; false goes through the splash navigator's
        // intent.
        if (shouldTriggerHomeView)
            context.startActivity(HomeActivity.newNormalStateIntent(context, null))
        else
            context.startActivity(SplashActivityFeatureNavigator(context).newIntent())
    }

    /**
     * No-op hook that subclasses may override.
     */
    open fun onResumeHomeFragment(activity: Activity) {

    }

    /**
     * No-op hook that subclasses may override; the map may be null.
     */
    open fun onAssetsReady(assetDeviceMap: AssetDeviceMap?) {

    }

    @Suppress("ConstPropertyName")
    companion object {
        private const val MAX_STACKTRACE_LINES_TO_LOG = 20
        lateinit var rxBleClient: RxBleClient
            private set

        /**
         * The quoted 'Z' is a literal, so the pattern emits no zone offset itself; the formatter's
         * time zone decides what the digits mean.
         */
        const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }
}
