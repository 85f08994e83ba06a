/*
 * Finds a BLE device by advertised name, then connects to it and reads five GATT characteristics
 * into an MdiInfo. All state lives in this singleton: the client, the chosen MAC address, one
 * shared connection observable and a disposable per stage. Callers must run initialize, then
 * startBleScan, then pullMdiStatusFromDevice once onBleFound fires. Each stage starts the next on
 * success (connect, discoverServices, readCharacteristic), and a successful read disconnects. A
 * failing stage reports to BleCallback.onBleError tagged with its BleState.
 */
package io.moj.mobile.android.motion.service.ble.drive

import android.content.Context
import android.os.Handler

import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.LogOptions
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings

import io.moj.java.sdk.logging.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function5
import io.reactivex.subjects.PublishSubject

import java.util.UUID

object SyncUpDriveLeManager {
    private val TAG = this::class.java.simpleName

    private const val DEVICE_PREFIX = "SD-7000T_"
    private const val DEVICE_PREFIX_ALIAS = "C4DONGLE_"
    /**
     * Delay in milliseconds passed to Handler.postDelayed before the connection is opened.
     */
    private const val DELAY_TIMEOUT = 200L
    /**
     * The five characteristics read together in readCharacteristic; their zip order matches the
     * parameter order of combineMdiStatus.
     */
    private val UUID_SQUISH_VIN = UUID.fromString("0000ed71-0000-1000-8000-ff805f9b34fb")
    private val UUID_LTE_STATUS = UUID.fromString("0000ed72-0000-1000-8000-ff805f9b34fb")
    private val UUID_WIFI_STATUS = UUID.fromString("0000ed79-0000-1000-8000-ff805f9b34fb")
    private val UUID_SYNCUP_DRIVE_STATUS = UUID.fromString("0000ed78-0000-1000-8000-ff805f9b34fb")
    private val UUID_GPS_STATUS = UUID.fromString("0000ed82-0000-1000-8000-ff805f9b34fb")

    var failureTimes = 0
    var bleDeviceIMEI: String? = null
    var bleMacAddress: String? = null
    private lateinit var rxBleClient: RxBleClient
    private var bleDevice: RxBleDevice? = null

    private var scanDisposable: Disposable? = null
    private var discoverDisposable: Disposable? = null
    private var readCharacteristicDisposable: Disposable? = null

    /**
     * Null until prepareConnection builds it, and set back to null by disconnect so the next pull
     * opens a fresh connection.
     */
    private var connectionObservable: Observable<RxBleConnection>? = null
    /**
     * Emitting here completes establishConnection through takeUntil, which unsubscribes and so
     * closes the BLE link.
     */
    private val disconnectTriggerSubject = PublishSubject.create<Unit>()

    fun initialize(context: Context) {
        // Repeated calls keep the first client and log options.
        if (this::rxBleClient.isInitialized) {
            return
        }

        Log.d(TAG, "initialize RxBleClient")
        // Set log level
        RxBleClient.updateLogOptions(
            LogOptions.Builder()
                .setLogLevel(4)
                .setMacAddressLogSetting(2)
                .setUuidsLogSetting(2)
                .setShouldLogAttributeValues(true)
                .build()
        )

        // init RxBleClient
        rxBleClient = RxBleClient.create(context)
    }

    private fun prepareConnection() {
        val deviceMac = bleMacAddress
        // If no MAC address was found by a scan, nothing is built and the later connect call does
        // nothing, with no callback.
        if (connectionObservable == null && deviceMac != null) {
            bleDevice = rxBleClient.getBleDevice(deviceMac)
            connectionObservable =
                bleDevice
                    ?.run {
                        Log.d(TAG, "prepareConnection for $name")
                        // autoConnect is false, so this is a direct connection attempt.
                        // ReplayingShare lets connect, discoverServices and readCharacteristic all
                        // subscribe to one physical connection and get the latest RxBleConnection,
                        // instead of each opening its own.
                        establishConnection(false)
                            .takeUntil(disconnectTriggerSubject)
                            // share the connection and replay the latest one to new subscribers
                            .compose(ReplayingShare.instance())
                    }
        }
    }

    /**
     * The returned disposable is not kept; this subscription ends when disconnect triggers
     * takeUntil or the connection errors.
     */
    private fun connect(callback: BleCallback?) {
        connectionObservable
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doFinally {
                Log.d(TAG, "connection complete")
            }
            ?.subscribe(
                {
                    Log.d(TAG, "connection success")
                    discoverServices(callback)
                },
                {
                    Log.w(TAG, "connection failure")
                    callback?.onBleError(BleState.CONNECT, it)
                }
            )
    }

    /**
     * Disposes the stage subscriptions first, then ends the shared connection, then clears the
     * observable so prepareConnection builds a new one.
     */
    fun disconnect() {
        Log.d(TAG, "disconnect ${bleDevice?.name}")
        discoverDisposable?.dispose()
        readCharacteristicDisposable?.dispose()
        disconnectTriggerSubject.onNext(Unit)
        connectionObservable = null
    }

    private fun discoverServices(callback: BleCallback?) {
        Log.d(TAG, "discoverServices on ${bleDevice?.name}")
        discoverDisposable?.dispose()
        // Reached from connect's success path, while connectionObservable is still set. Any
        // earlier discovery is disposed so only one runs.
        discoverDisposable = connectionObservable!!
            .flatMapSingle { it.discoverServices() }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                Log.d(TAG, "discoverServices complete")
            }
            .subscribe(
                {
                    Log.d(TAG, "discoverServices onBleFound")
                    readCharacteristic(callback)
                },
                {
                    Log.w(TAG, "discoverServices onBleError")
                    callback?.onBleError(BleState.DISCOVER, it)
                }
            )
    }

    private fun readCharacteristic(callback: BleCallback?) {
        Log.d(TAG, "readCharacteristic from ${bleDevice?.name}")
        readCharacteristicDisposable?.dispose()
        // firstOrError takes the single replayed connection. The zip yields only when all five
        // reads succeed, and the first failing read fails the whole Single.
        readCharacteristicDisposable = connectionObservable!!
            .firstOrError()
            .flatMap { rxBleConnection ->
                Single.zip(
                    rxBleConnection.readCharacteristic(UUID_SQUISH_VIN),
                    rxBleConnection.readCharacteristic(UUID_LTE_STATUS),
                    rxBleConnection.readCharacteristic(UUID_WIFI_STATUS),
                    rxBleConnection.readCharacteristic(UUID_SYNCUP_DRIVE_STATUS),
                    rxBleConnection.readCharacteristic(UUID_GPS_STATUS),
                    combineMdiStatus()
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                Log.d(TAG, "readCharacteristic complete")
            }
            .subscribe(
                {
                    callback?.onBleDataReceived(it)
                    // The link is closed right after the data is delivered, so every pull
                    // reconnects.
                    disconnect()
                },
                {
                    callback?.onBleError(BleState.READ, it)
                }
            )
    }

    fun stopBleScan() {
        Log.d(TAG, "stopBleScan")
        scanDisposable?.dispose()
        scanDisposable = null
    }

    /**
     * Each byte array is decoded as text. A non-numeric state value makes toInt throw, which
     * reaches onBleError with BleState.READ. The third input is the value read from
     * UUID_WIFI_STATUS. For example, lteState "1" with third value "4.0" gives isCellularReady
     * true, while "1" with "3.9" gives false.
     */
    private fun combineMdiStatus(): Function5<ByteArray, ByteArray, ByteArray, ByteArray, ByteArray, MdiInfo> {
        return Function5 { vin: ByteArray, lteState, lteFirmwareVersion, driveState, gpsState ->
            val vinString = String(vin)
            val isCellularOpen = String(lteState).toInt() == 1
            val lteFirmware = String(lteFirmwareVersion)
            val isCellularReady = isCellularOpen && lteFirmware == "4.0"
            val isDriveMuted = String(driveState).toInt() == 1
            val isGpsOpen = String(gpsState).toInt() == 1
            MdiInfo(vinString, isGpsOpen, isCellularReady, isDriveMuted)
        }
    }

    fun startBleScan(callback: BleCallback?) {
        // Without initialize this returns silently and the callback is never called.
        if (!this::rxBleClient.isInitialized) {
            return
        }
        // reset
        bleMacAddress = null
        Log.d(TAG, "startBleScan")

        val scanSettings = ScanSettings
            .Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build()

        // An empty filter matches every device; selection happens by name in onNext.
        val scanFilter = ScanFilter
            .Builder()
            .build()

        // Any running scan is disposed first so only one scan is active.
        scanDisposable?.dispose()
        scanDisposable = rxBleClient.scanBleDevices(scanSettings, scanFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                Log.d(TAG, "scanBleDevices complete")
            }
            .subscribe(
                { scanResult ->
                    Log.d(TAG, "startBleScan onNext")
                    // Devices without a name are skipped. The match is a substring test, so a name
                    // such as "ABC_C4DONGLE_1" also qualifies.
                    scanResult.bleDevice.name?.let { name ->
                        if (name.contains(DEVICE_PREFIX) || name.contains(DEVICE_PREFIX_ALIAS)) {
                            // Stopping before storing the address means later matches from
                            // CALLBACK_TYPE_ALL_MATCHES cannot overwrite it or call onBleFound
                            // again.
                            stopBleScan()
                            bleMacAddress = scanResult.bleDevice.macAddress
                            callback?.onBleFound()
                        }
                    }
                },
                {
                    Log.w(TAG, "startBleScan onBleError")
                    callback?.onBleError(BleState.SCAN, it)
                }
            )
    }

    fun pullMdiStatusFromDevice(callback: BleCallback?) {
        // connect and read the status after DELAY_TIMEOUT
        Handler().postDelayed({
            prepareConnection()
            connect(callback)
        }, DELAY_TIMEOUT)
    }

    /**
     * Every callback call is made on the Android main thread, because each stage observes on
     * AndroidSchedulers.mainThread().
     */
    interface BleCallback {
        fun onBleFound()
        fun onBleDataReceived(mdiInfo: MdiInfo)
        fun onBleError(state: BleState, throwable: Throwable)
    }
}
