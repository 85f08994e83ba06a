// Stand-in for the app's cloud service (a telematics service that commands devices, which can't be
// had here): an in-process HTTP server on a loopback port that keeps in memory what it is given.
package standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

/**
 * Serves, under one loopback address, the paths of the app's SDK replacement (accounts: token,
 * register, forgot and reset password) and of its Retrofit APIs, each under the prefix that the
 * app's CUSTOM environment settings point at ([urls]): identity (accounts), v1 (storage), v2 (user and
 * its deletion, CCPA status and requests, vehicles, mojios, trips, geofences), push (observers,
 * transports) and sf (the timeline of a vehicle: its trips and events; trip tags, details, export
 * and speeding violations). Users, tokens, vehicles, mojios (devices), trips, timeline events,
 * storage entries, observers and transports live in memory; a run or test puts them in through the
 * seeding calls, as a device would.
 */
class StandInServer(private val tenant: String = "motion") {

    private val gson = Gson()
    private val server = MockWebServer()
    private val lock = Any()

    private class Account(val userId: String, var password: String, val user: JsonObject)

    private val accounts = mutableMapOf<String, Account>()
    private val tokens = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val scopes = mutableMapOf<String, String>()
    private val resetTokens = mutableMapOf<String, String>()
    private val pins = mutableMapOf<String, String>()
    private val vehicles = mutableMapOf<String, MutableList<JsonObject>>()
    private val mojios = mutableMapOf<String, MutableList<JsonObject>>()
    private val trips = mutableMapOf<String, MutableList<JsonObject>>()
    private val storage = mutableMapOf<String, MutableMap<String, String>>()
    private val observers = mutableMapOf<String, JsonObject>()
    private val transports = mutableMapOf<String, MutableSet<String>>()
    private val doNotSell = mutableMapOf<String, Boolean>()
    private val privacyRequests = mutableMapOf<String, MutableList<String>>()
    private val events = mutableMapOf<String, MutableList<JsonObject>>()
    private val exports = mutableListOf<JsonObject>()
    private val failedSignIns = mutableMapOf<String, Int>()
    private val lockedUntil = mutableMapOf<String, Long>()
    private val signInsBeforeLock = 5
    private val lockMinutes = 15
    private val sockets = mutableMapOf<String, MutableList<WebSocket>>()
    private val documents = mutableMapOf<String, MutableList<JsonObject>>()
    private val images = mutableMapOf<String, ByteArray>()
    private val gasStations = mutableListOf<JsonObject>()
    private val repairShops = mutableListOf<JsonObject>()
    private val repairPrices = mutableMapOf<String, JsonObject>()
    private val roadsideRequests = mutableMapOf<String, MutableList<JsonObject>>()
    private val roadsideBenefits = mutableMapOf<String, Int>()
    private val paymentMethods = mutableMapOf<String, MutableList<JsonObject>>()
    private val sosContacts = mutableMapOf<String, MutableList<JsonObject>>()
    private val catalog = mutableListOf<JsonObject>()
    private val geofences = mutableMapOf<String, MutableList<JsonObject>>()
    private val sosSent = mutableMapOf<String, MutableList<JsonObject>>()
    private val activitySettings = mutableMapOf<String, JsonObject>()
    private val incidents = mutableMapOf<String, JsonObject>()
    private val serviceSchedules = mutableMapOf<String, JsonObject>()
    private val completedServices = mutableMapOf<String, MutableList<JsonObject>>()
    private val aggregates = mutableMapOf<String, MutableList<JsonObject>>()
    private val recalls = mutableMapOf<String, MutableList<JsonObject>>()

    /**
     * How a push reaches a device: FCM's part, which the host hands in; called with a device's
     * registration token (a transport of the user's observer) and the data message.
     */
    @Volatile
    var pushTo: ((token: String, data: Map<String, String>) -> Unit)? = null

    /** Every request received, in order (written by the server thread while a test reads it). */
    val requests: MutableList<RecordedRequest> = java.util.concurrent.CopyOnWriteArrayList()

    fun start(): StandInServer = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(lock) { requests += request }
                return try {
                    synchronized(lock) { route(request) }
                } catch (e: Exception) {
                    json(500, error("server_error", e.toString()))
                }
            }
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
    }

    fun shutdown() = server.shutdown()

    /** Base URL of this server, ending with "/". */
    val baseUrl: String get() = server.url("/").toString()

    /**
     * The app's environment override settings (Preference keys "environment.url.*") that point each
     * of its services at this server.
     */
    fun urls(): Map<String, String> = linkedMapOf(
        "environment.url.identity" to "${baseUrl}identity/",
        "environment.url.v1Api" to "${baseUrl}v1",
        "environment.url.legacyApi" to "${baseUrl}v2",
        "environment.url.sfApi" to "${baseUrl}sf/",
        "environment.url.push" to "${baseUrl}push",
        "environment.url.service" to "${baseUrl}services/",
        "environment.url.servicelink" to "${baseUrl}servicelink/",
        "environment.url.websocket" to "${baseUrl.replaceFirst("http", "ws")}ws",
        "environment.url.image" to "${baseUrl}images/"
    )

    // ---- seeding ----

    /** Adds a user who signs in with [username] (an e-mail address or phone number); returns its id. */
    fun seedUser(username: String, password: String, firstName: String? = null, lastName: String? = null,
                 phoneNumber: String? = null, phoneVerified: Boolean = true): String = synchronized(lock) {
        val id = UUID.randomUUID().toString()
        val user = JsonObject().apply {
            addProperty("Id", id)
            addProperty("UserName", username)
            addProperty("CreatedOn", System.currentTimeMillis())
            firstName?.let { addProperty("FirstName", it) }
            lastName?.let { addProperty("LastName", it) }
            if (username.contains("@")) add("Emails", gson.toJsonTree(listOf(mapOf("Address" to username, "Verified" to true))))
            phoneNumber?.let { add("PhoneNumbers", gson.toJsonTree(listOf(mapOf("PhoneNumber" to it, "Verified" to phoneVerified)))) }
        }
        accounts[username.lowercase()] = Account(id, password, user)
        id
    }

    /**
     * Gives the user a vehicle (SDK Vehicle JSON fields, e.g. "Name", "VIN", "MojioId"); returns its id.
     * One with a "Location" was reported by its device now ("GatewayTime"), unless the fields say when.
     */
    fun seedVehicle(userId: String, fields: Map<String, Any?>): String =
        seed(vehicles, userId, if ("Location" in fields) reported(fields) else fields)

    /** Gives the user a device (SDK Mojio JSON fields, e.g. "IMEI", "Name", "VehicleId"); returns its id. */
    fun seedMojio(userId: String, fields: Map<String, Any?>): String = seed(mojios, userId, fields)

    /**
     * Changes a vehicle as its device reports it (SDK Vehicle JSON fields merged into it, stamped with
     * the report's time, "GatewayTime", unless the fields say when) and pushes the vehicle to its
     * owner's open vehicle streams (ws/vehicles).
     */
    fun changeVehicle(vehicleId: String, fields: Map<String, Any?>) = change(vehicles, "vehicles", vehicleId, reported(fields))

    private fun reported(fields: Map<String, Any?>) = mapOf("GatewayTime" to System.currentTimeMillis()) + fields

    /** Changes a device as it reports itself (SDK Mojio JSON fields merged into it, e.g. "WifiRadio") and pushes it to ws/mojios. */
    fun changeMojio(mojioId: String, fields: Map<String, Any?>) = change(mojios, "mojios", mojioId, fields)

    /** The device plugged into the vehicle (null when none). */
    fun mojioOf(vehicleId: String): JsonObject? = synchronized(lock) {
        mojios.values.flatten().firstOrNull { it.get("VehicleId")?.asString == vehicleId }?.deepCopy()
    }

    /** The vehicle's notification settings (SDK Settings JSON), null until the app stores some. */
    fun activitySettingsOf(vehicleId: String): JsonObject? = synchronized(lock) { activitySettings[vehicleId]?.deepCopy() }

    /** The streams ("vehicles", "mojios") the user has open now. */
    fun streamsOf(userId: String): Set<String> = synchronized(lock) {
        sockets.filter { it.key.startsWith("$userId/") && it.value.isNotEmpty() }.keys.map { it.substringAfter("/") }.toSet()
    }

    /** Closes every open stream, as when the server goes away for a moment. */
    fun closeStreams() = synchronized(lock) {
        sockets.values.flatten().forEach { it.close(1001, "going away") }
        sockets.clear()
    }

    /** Records a trip of a vehicle (SDK Trip JSON fields); returns its id. */
    fun seedTrip(vehicleId: String, fields: Map<String, Any?>): String = seed(trips, vehicleId, fields)

    /**
     * Records an event of a vehicle's timeline (the app's TimelineItem JSON fields, e.g.
     * "timelineType", "published" and "startTime" as ISO instants); returns its id. Events published
     * while one of the vehicle's trips ran are that trip's activities too.
     */
    fun seedTimelineEvent(vehicleId: String, fields: Map<String, Any?>): String = synchronized(lock) {
        val obj = gson.toJsonTree(fields).asJsonObject
        val id = obj.get("id")?.asString ?: UUID.randomUUID().toString().also { obj.addProperty("id", it) }
        obj.addProperty("vehicleId", vehicleId)
        events.getOrPut(vehicleId) { mutableListOf() } += obj
        id
    }

    /** A trip as recorded so far (its "Tags", "Purpose" and "Notes" as the app set them), or null. */
    fun tripOf(tripId: String): JsonObject? = synchronized(lock) { trip(tripId)?.deepCopy() }

    /** The trip export requests received (their JSON bodies), in order. */
    fun exportsReceived(): List<JsonObject> = synchronized(lock) { exports.toList() }

    /**
     * Adds a gas station of the fuel service (the app's GasStation JSON fields, e.g. "stationName",
     * "latitude", "longitude", "unleadedPrice", "unleadedDate").
     */
    fun seedGasStation(fields: Map<String, Any?>) = synchronized(lock) { gasStations += gson.toJsonTree(fields).asJsonObject }

    /**
     * Adds a repair shop (the app's RepairShop JSON fields, e.g. "name", "address", "latitude",
     * "longitude"; "details": its RepairShopDetails JSON fields); returns its id.
     */
    fun seedRepairShop(fields: Map<String, Any?>): String = synchronized(lock) {
        val shop = gson.toJsonTree(fields).asJsonObject
        val id = shop.get("id")?.asString ?: UUID.randomUUID().toString().also { shop.addProperty("id", it) }
        repairShops += shop
        id
    }

    /**
     * Gives the trouble [code] its repair: what the code means ([description], [details]), the
     * [repair] that resolves it and the price (dollars) each seeded shop that does it asks, by shop id.
     */
    fun seedRepairPrice(code: String, description: String, details: String, repair: String, prices: Map<String, Int>) = synchronized(lock) {
        repairPrices[code] = gson.toJsonTree(mapOf("description" to description, "details" to details, "repair" to repair, "prices" to prices)).asJsonObject
    }

    /** Sets a storage entry of a resource (e.g. the user's: resource "users", id = user id). */
    fun seedStorage(resource: String, id: String, key: String, value: String) = synchronized(lock) {
        storage.getOrPut("$resource/$id") { mutableMapOf() }[key] = value
    }

    /** The reset token that a forgot-password request sent to the user (null when none was asked for). */
    fun resetTokenFor(username: String): String? = synchronized(lock) {
        val userId = accountFor(username)?.userId
        resetTokens.entries.firstOrNull { it.value == userId }?.key
    }

    /** The PIN last sent by SMS to the user's phone number (null when none is waiting). */
    fun pinFor(userId: String, phoneNumber: String): String? = synchronized(lock) { pins["$userId/$phoneNumber"] }

    /**
     * Puts a glovebox document in a vehicle (the app's Document JSON fields, e.g. "name",
     * "documentType", "receipt"); returns its id.
     */
    fun seedDocument(vehicleId: String, fields: Map<String, Any?>): String = synchronized(lock) {
        val obj = gson.toJsonTree(fields).asJsonObject
        val id = obj.get("id")?.asString ?: UUID.randomUUID().toString().also { obj.addProperty("id", it) }
        obj.addProperty("assetId", vehicleId)
        if (!obj.has("createdOn")) obj.addProperty("createdOn", Instant.now().toString())
        documents.getOrPut(vehicleId) { mutableListOf() } += obj
        id
    }

    /** The glovebox documents of a vehicle as the server keeps them, in the order they were added. */
    fun documentsOf(vehicleId: String): List<JsonObject> = synchronized(lock) { documents[vehicleId].orEmpty().map { it.deepCopy() } }

    /** Ends every session, as when tokens expire: later calls with them are refused with 401. */
    fun revokeTokens() = synchronized(lock) { tokens.clear(); refreshTokens.clear() }

    fun storageOf(resource: String, id: String): Map<String, String> = synchronized(lock) {
        storage["$resource/$id"].orEmpty().toMap()
    }

    fun transportsOf(userId: String): Set<String> = synchronized(lock) { transports[userId].orEmpty().toSet() }

    /** Records a roadside request of the user (the app's request JSON fields, e.g. "vin", "serviceType", "status"); returns its id. */
    fun seedRoadsideRequest(userId: String, fields: Map<String, Any?>): String = synchronized(lock) {
        val obj = gson.toJsonTree(fields).asJsonObject
        obj.addProperty("id", UUID.randomUUID().toString())
        if (!obj.has("status")) obj.addProperty("status", "NEW_JOB")
        roadsideRequests.getOrPut(userId) { mutableListOf() } += obj
        obj.get("id").asString
    }

    /** Gives the user [credits] roadside benefits: covered services, one used by each request sent while some are left. */
    fun seedRoadsideBenefits(userId: String, credits: Int) = synchronized(lock) { roadsideBenefits[userId] = credits }

    /** The roadside benefits the user has left. */
    fun roadsideBenefitsOf(userId: String): Int = synchronized(lock) { roadsideBenefits[userId] ?: 0 }

    /** The user's roadside requests as sent (their JSON bodies with "id" and "status"), in order. */
    fun roadsideRequestsOf(userId: String): List<JsonObject> = synchronized(lock) { roadsideRequests[userId].orEmpty().map { it.deepCopy() } }

    /**
     * The roadside dispatcher's report on a request (an outside service): its next step (e.g. a
     * provider is booked, en route, on site), with the provider's fields (e.g. "providerName",
     * "providerPhone", "providerLatitude").
     */
    fun advanceRoadsideRequest(requestId: String, provider: Map<String, Any?> = emptyMap()) = synchronized(lock) {
        val request = roadsideRequests.values.flatten().first { it.get("id").asString == requestId }
        val steps = ROADSIDE_STEPS.filter { request.get("serviceType")?.asString == "TOW" || it !in setOf("LOADED", "AT_DROP_OFF") }
        request.addProperty("status", steps[(steps.indexOf(request.get("status").asString) + 1).coerceAtMost(steps.size - 1)])
        gson.toJsonTree(provider).asJsonObject.entrySet().forEach { (k, v) -> request.add(k, v) }
    }

    /** The user's payment methods as the server keeps them ("Id", "Brand", "Last4"). */
    fun paymentMethodsOf(userId: String): List<JsonObject> = synchronized(lock) { paymentMethods[userId].orEmpty().map { it.deepCopy() } }

    /** Gives the user a payment method made of a card [number]; returns its id. */
    fun seedPaymentMethod(userId: String, number: String): String = synchronized(lock) { addCard(userId, number).get("Id").asString }

    /**
     * Adds a picture to the vehicle picture catalogue: the vehicle of [year], [make] and [model] in
     * one colour ([color] with its [rgb]), served under images; returns the picture's URL.
     */
    fun seedCatalogPicture(year: String, make: String, model: String, color: String, rgb: String): String = synchronized(lock) {
        val id = UUID.randomUUID().toString()
        images[id] = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()
        val url = "${baseUrl}images/$id"
        catalog += gson.toJsonTree(mapOf("year" to year, "make" to make, "model" to model, "color" to color,
            "oemColor" to color, "rgb" to rgb, "url" to url)).asJsonObject
        url
    }

    /** The user's vehicles as the server keeps them. */
    fun vehiclesOf(userId: String): List<JsonObject> = synchronized(lock) { vehicles[userId].orEmpty().map { it.deepCopy() } }

    /** Gives the user a geofence (the app's Geofence JSON fields: "Name", "AssetIds", "Region" with "Lat", "Lng", "Radius"); returns its id. */
    fun seedGeofence(userId: String, fields: Map<String, Any?>): String = seed(geofences, userId, fields)

    /** The user's geofences as the server keeps them, in the order they were made. */
    fun geofencesOf(userId: String): List<JsonObject> = synchronized(lock) { geofences[userId].orEmpty().map { it.deepCopy() } }

    /** Gives the user an emergency (SOS) contact; returns its id. */
    fun seedSosContact(userId: String, name: String, phoneNumber: String): String = synchronized(lock) {
        addSosContact(userId, JsonObject().apply { addProperty("name", name); addProperty("phoneNumber", phoneNumber) })
    }

    /** The user's emergency contacts as the server keeps them ("id", "name", "phoneNumber"). */
    fun sosContactsOf(userId: String): List<JsonObject> = synchronized(lock) { sosContacts[userId].orEmpty().map { it.deepCopy() } }

    /** The SOS messages the server sent for the user (an outside action): "vehicleId" and the "contacts" it went to. */
    fun sosSentBy(userId: String): List<JsonObject> = synchronized(lock) { sosSent[userId].orEmpty().map { it.deepCopy() } }

    /**
     * A serious crash the device of a vehicle reported: an open emergency incident ("Status"
     * "Open"), whose call the emergency service places unless the driver cancels it; returns its id.
     */
    fun seedIncident(vehicleId: String): String = synchronized(lock) {
        val id = UUID.randomUUID().toString()
        incidents[id] = JsonObject().apply { addProperty("Id", id); addProperty("VehicleId", vehicleId); addProperty("Status", "Open") }
        id
    }

    /** An emergency incident as the server keeps it: "Status" "Open", "Cancelled" or "CallRequested". */
    fun incidentOf(incidentId: String): JsonObject? = synchronized(lock) { incidents[incidentId]?.deepCopy() }

    /**
     * Gives a vehicle its maintenance schedule: the services (item ids, e.g. "OIL_CHANGE") due at
     * each mileage of [intervals], in [distanceUnit].
     */
    fun seedServiceSchedule(vehicleId: String, intervals: Map<Int, List<String>>, distanceUnit: String = "Miles") = synchronized(lock) {
        serviceSchedules[vehicleId] = JsonObject().apply {
            addProperty("distanceUnit", distanceUnit)
            add("serviceIntervals", gson.toJsonTree(intervals.map { (distance, items) -> mapOf("distanceKey" to distance, "serviceItems" to items) }))
            add("serviceItems", gson.toJsonTree(intervals.values.flatten().distinct().map { mapOf("itemId" to it) }))
        }
        vehicles.values.flatten().firstOrNull { it.get("Id")?.asString == vehicleId }?.let { nextService(it) }
    }

    /** The services marked as done on the vehicle (the app's CompletedItem JSON, with its "serviceInterval"), in order. */
    fun completedServicesOf(vehicleId: String): List<JsonObject> = synchronized(lock) { completedServices[vehicleId].orEmpty().map { it.deepCopy() } }

    /** Scans the [photo] (a JPEG) of a vehicle's tire as if sent at [takenOn] ([tireScan]); returns the scan's id, null when no tire shows. */
    fun seedTireScan(vehicleId: String, tireLocation: String, photo: ByteArray, takenOn: Instant): String? = synchronized(lock) {
        scanTire(vehicleId, tireLocation, photo, takenOn)?.get("id")?.asString
    }

    /** The tire scans kept among the vehicle's documents (the app's TireScan JSON), in the order they were taken. */
    fun tireScansOf(vehicleId: String): List<JsonObject> = synchronized(lock) {
        documents[vehicleId].orEmpty().filter { it.get("documentType")?.asString == "TIRE_SCAN" }.map { it.deepCopy() }
    }

    /**
     * Records an aggregate of a vehicle's measure, e.g. "Battery" (SDK Aggregate JSON fields:
     * "Average", "Count", "EndDate" in epoch milliseconds, "Units").
     */
    fun seedAggregate(vehicleId: String, measure: String, fields: Map<String, Any?>) = synchronized(lock) {
        aggregates.getOrPut("$vehicleId/$measure") { mutableListOf() } += gson.toJsonTree(fields).asJsonObject
    }

    /**
     * Records an open recall of the vehicle's VIN (SDK Recall JSON fields: "RecalledComponentId",
     * "DefectSummary", "CorrectiveAction", "NotificationDate" as an ISO instant).
     */
    fun seedRecall(vehicleId: String, fields: Map<String, Any?>) = synchronized(lock) {
        recalls.getOrPut(vehicleId) { mutableListOf() } += gson.toJsonTree(fields).asJsonObject
    }

    /** The vehicle's diagnostic codes as the server keeps them (with the "Ignored" flags the app set). */
    fun dtcsOf(vehicleId: String): List<JsonObject> = synchronized(lock) {
        vehicles.values.flatten().first { it.get("Id").asString == vehicleId }
            .getAsJsonArray("DiagnosticCodes")?.map { it.asJsonObject.deepCopy() }.orEmpty()
    }

    private fun sendPin(userId: String, phoneNumber: String) {
        pins["$userId/$phoneNumber"] = (1000..9999).random().toString()
    }

    /** The user as the server keeps it; null once the account is deleted. */
    fun userOf(userId: String): JsonObject? = synchronized(lock) { accounts.values.firstOrNull { it.userId == userId }?.user }

    /** The user's CCPA "do not sell" choice and privacy requests ("Access", "Delete"), in order. */
    fun ccpaOf(userId: String): Pair<Boolean, List<String>> = synchronized(lock) {
        (doNotSell[userId] == true) to privacyRequests[userId].orEmpty().toList()
    }

    private fun seed(into: MutableMap<String, MutableList<JsonObject>>, owner: String, fields: Map<String, Any?>): String =
        synchronized(lock) {
            val obj = gson.toJsonTree(fields).asJsonObject
            val id = obj.get("Id")?.asString ?: UUID.randomUUID().toString().also { obj.addProperty("Id", it) }
            if (!obj.has("CreatedOn")) obj.addProperty("CreatedOn", System.currentTimeMillis())
            into.getOrPut(owner) { mutableListOf() } += obj
            id
        }

    // ---- routing ----

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val segments = url.pathSegments().filter { it.isNotEmpty() }
        val service = segments.firstOrNull() ?: return json(404, error("not_found", url.encodedPath()))
        val path = segments.drop(1)
        if (service == "identity" && path.firstOrNull() in setOf("oauth2", "account")) return accounts(request, path)
        val userId = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            ?: return json(401, error("invalid_token", "missing or unknown access token"))
        if (service == "images" && request.method == "POST") return tireScan(request, userId, path)
        return when (service) {
            "v2" -> v2(request, userId, path)
            "v1" -> v1(request, path)
            "push" -> push(request, userId, path)
            "sf" -> sf(request, userId, path)
            "ws" -> ws(userId, path)
            "identity" -> identity(request, userId, path)
            "images" -> images[path.last()]?.let { MockResponse().setHeader("Content-Type", "image/jpeg").setBody(okio.Buffer().write(it)) }
                ?: json(404, error("not_found", url.encodedPath()))
            "Fuel" -> fuel(request, path)
            "Repairs" -> repairs(request, path)
            "services" -> services(request, userId, path)
            else -> json(404, error("not_found", url.encodedPath()))
        }
    }

    private fun accounts(request: RecordedRequest, path: List<String>): MockResponse {
        val body = request.body.readUtf8()
        return when (path.joinToString("/")) {
            "oauth2/token" -> {
                val form = body.split("&").filter { it.contains("=") }.associate {
                    val (k, v) = it.split("=", limit = 2)
                    k to URLDecoder.decode(v, "UTF-8")
                }
                val refreshing = form["grant_type"] == "refresh_token"
                val account = if (refreshing) refreshTokens[form["refresh_token"]]?.let { id -> accounts.values.firstOrNull { it.userId == id } }
                    else accountFor(form["username"].orEmpty())
                val wrong = form["grant_type"] !in setOf("password", "refresh_token") || account == null ||
                    (!refreshing && account.password != form["password"])
                if (wrong && account != null) signInFailed(account.userId)
                val locked = account?.let { minutesLocked(it.userId) } ?: 0
                if (locked > 0) {
                    json(400, error("invalid_grant", "The account is locked for $locked minutes."))
                } else if (wrong) {
                    json(400, error("invalid_grant", "The user name or password is incorrect."))
                } else {
                    failedSignIns.remove(account!!.userId)
                    val token = jwt(account.userId)
                    tokens[token] = account.userId
                    scopes[token] = form["scope"].orEmpty()
                    json(200, JsonObject().apply {
                        addProperty("access_token", token)
                        addProperty("refresh_token", UUID.randomUUID().toString().also { refreshTokens[it] = account.userId })
                        addProperty("expires_in", 43200)
                    })
                }
            }
            "account/register" -> {
                val req = JsonParser.parseString(body).asJsonObject
                val username = (req.get("email") ?: req.get("phoneNumber"))?.asString.orEmpty()
                val password = req.get("password")?.asString.orEmpty()
                when {
                    username.isEmpty() || password.isEmpty() -> json(400, errors("invalid_request", "Email and password are required."))
                    accounts.containsKey(username.lowercase()) -> json(409, errors("EmailExists", "This account already exists."))
                    else -> {
                        val phone = req.get("phoneNumber")?.takeIf { !it.isJsonNull }?.asString
                        val userId = seedUser(username, password, phoneNumber = phone, phoneVerified = false)
                        phone?.let { sendPin(userId, it) }
                        json(200, JsonObject())
                    }
                }
            }
            "account/forgot-password" -> {
                val username = JsonParser.parseString(body).asJsonObject.get("username")?.asString.orEmpty()
                val account = accountFor(username) ?: return json(404, errors("UserNotFound", "No account for $username."))
                resetTokens[UUID.randomUUID().toString()] = account.userId
                json(200, JsonObject())
            }
            "account/reset-password" -> {
                val req = JsonParser.parseString(body).asJsonObject
                val userId = resetTokens.remove(req.get("token")?.asString.orEmpty())
                val password = req.get("password")?.asString.orEmpty()
                when {
                    userId == null -> json(400, errors("InvalidResetToken", "The reset link is no longer valid."))
                    password.isEmpty() || password != req.get("confirmPassword")?.asString ->
                        json(400, errors("InvalidPassword", "The passwords do not match."))
                    else -> {
                        accounts.values.first { it.userId == userId }.password = password
                        json(200, JsonObject())
                    }
                }
            }
            else -> json(404, error("not_found", request.path))
        }
    }

    private fun v2(request: RecordedRequest, userId: String, path: List<String>): MockResponse {
        val account = accounts.values.first { it.userId == userId }
        val method = request.method
        val own = vehicles.getOrPut(userId) { mutableListOf() }
        return when {
            path == listOf("me") && method == "GET" -> json(200, account.user)
            path.size == 2 && path[0] == "users" && path[1] == userId && method == "GET" -> json(200, account.user)
            path.size == 2 && path[0] == "users" && path[1] == userId && method == "PUT" -> {
                merge(account.user, request)
                json(200, account.user)
            }
            path.size == 2 && path[0] == "users" && path[1] == userId && method == "DELETE" -> deleteUser(request, account)
            path.size == 3 && path[0] == "users" && path[1] == userId && path[2] == "emails" && method == "PUT" -> changeEmail(request, account)
            path.size == 3 && path[0] == "users" && path[1] == userId && path[2] == "ccpa" -> {
                if (method == "PUT") doNotSell[userId] = JsonParser.parseString(request.body.readUtf8()).asJsonObject.get("DoNotSell").asBoolean
                json(200, JsonObject().apply { addProperty("DoNotSell", doNotSell[userId] == true) })
            }
            path.size == 4 && path[0] == "users" && path[1] == userId && path[2] == "ccpa" && path[3] == "requests" && method == "POST" -> {
                val type = JsonParser.parseString(request.body.readUtf8()).asJsonObject.get("RequestType").asString
                privacyRequests.getOrPut(userId) { mutableListOf() } += type
                json(200, JsonObject().apply { addProperty("RequestType", type) })
            }
            path.size == 4 && path[0] == "users" && path[2] == "phonenumbers" -> {
                val sendPin = request.requestUrl.queryParameter("sendVerification") == "true"
                val phones = if (method == "DELETE") emptyList() else listOf(mapOf("PhoneNumber" to path[3], "Verified" to !sendPin))
                val others = account.user.getAsJsonArray("PhoneNumbers")?.filter { it.asJsonObject.get("PhoneNumber").asString != path[3] }.orEmpty()
                account.user.add("PhoneNumbers", gson.toJsonTree(others + phones.map { gson.toJsonTree(it) }))
                if (method == "DELETE") json(200, account.user) else {
                    if (sendPin) sendPin(userId, path[3])
                    json(200, gson.toJsonTree(phones.single()))
                }
            }
            path.size == 5 && path[0] == "users" && path[2] == "phonenumbers" && path[4] == "verify" && method == "POST" -> {
                val phone = account.user.getAsJsonArray("PhoneNumbers")?.map { it.asJsonObject }
                    ?.firstOrNull { it.get("PhoneNumber").asString == path[3] }
                if (phone == null || pins["$userId/${path[3]}"] != request.requestUrl.queryParameter("pin")) {
                    json(400, errors("InvalidPin", "The PIN is not valid."))
                } else {
                    pins.remove("$userId/${path[3]}")
                    phone.addProperty("Verified", true)
                    json(200, phone)
                }
            }
            path == listOf("vehicles") && method == "GET" -> list(own, request)
            path == listOf("mojios") && method == "GET" -> list(mojios[userId].orEmpty(), request)
            path == listOf("mojios") && method == "POST" -> claimMojio(userId, request)
            path.firstOrNull() == "geofences" -> geofences(request, userId, path)
            path.size == 2 && path[0] == "vehicles" -> {
                val vehicle = own.firstOrNull { it.get("Id")?.asString == path[1] }
                    ?: return json(404, error("not_found", request.path))
                when (method) {
                    "GET" -> json(200, vehicle)
                    "PUT" -> { merge(vehicle, request); json(200, vehicle) }
                    "DELETE" -> { own.remove(vehicle); json(200, JsonObject()) }
                    else -> json(405, error("method_not_allowed", method))
                }
            }
            path.size == 3 && path[0] == "vehicles" && path[2] == "trips" -> list(trips[path[1]].orEmpty(), request)
            path.size == 4 && path[0] == "vehicles" && path[2] == "merge" && method == "POST" -> mergeVehicles(own, path[1], path[3], request)
            path.size == 3 && path[0] == "mojios" && path[2] == "wifiradio" && method == "PUT" -> wifiRadio(userId, path[1], request)
            path.size >= 3 && path[0] == "vehicles" && path[2] in setOf("aggregates", "dtcs", "vin") -> vehicleHealth(request, own, path)
            else -> json(404, error("not_found", request.path))
        }
    }

    /** V1 storage of a resource: {resource}/{id}/storage[/{key}], values as JSON strings. */
    private fun v1(request: RecordedRequest, path: List<String>): MockResponse {
        if (path.size < 3 || path[2] != "storage") return json(404, error("not_found", request.path))
        val entries = storage.getOrPut("${path[0]}/${path[1]}") { mutableMapOf() }
        val key = path.getOrNull(3)
        return when {
            key == null && request.method == "GET" -> json(200, JsonObject().apply {
                add("Data", gson.toJsonTree(entries.map { mapOf("Key" to it.key, "Value" to it.value) }))
            })
            key == null -> json(405, error("method_not_allowed", request.method))
            request.method == "GET" -> entries[key]?.let { json(200, gson.toJsonTree(it)) } ?: json(404, error("not_found", key))
            request.method == "PUT" -> {
                entries[key] = JsonParser.parseString(request.body.readUtf8()).asString
                json(200, gson.toJsonTree(entries[key]))
            }
            else -> json(405, error("method_not_allowed", request.method))
        }
    }

    /**
     * The push server's message for a vehicle activity (observer "activities-all"): its object is
     * of [type] (e.g. "TripEnded") with [objectId], its target the vehicle; [fields] are more of the
     * activity's JSON fields (e.g. "Result").
     */
    fun activityMessage(type: String, objectId: String, userId: String, vehicleId: String, vehicleName: String,
                        name: String, summary: String, fields: Map<String, Any?> = emptyMap()): Map<String, String> {
        val entity = mapOf("Id" to UUID.randomUUID().toString(), "Published" to System.currentTimeMillis(),
            "Actor" to mapOf("Id" to userId, "Type" to "User"), "Object" to mapOf("Id" to objectId, "Type" to type),
            "Target" to mapOf("Id" to vehicleId, "Type" to "Vehicle", "Name" to vehicleName),
            "NameMap" to mapOf("en" to name), "SummaryMap" to mapOf("en" to summary)) + fields
        return mapOf("observer" to "activities-all", "entity" to gson.toJson(entity))
    }

    /** Push observers ({resource}/observers/{key}) and transports (transports/{transport}). */
    private fun push(request: RecordedRequest, userId: String, path: List<String>): MockResponse = when {
        path.size == 3 && path[1] == "observers" && request.method == "PUT" -> {
            val observer = JsonParser.parseString(request.body.readUtf8()).asJsonObject
            observers["$userId/${path[0]}/${path[2]}"] = observer
            observer.get("Transports")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { transport ->
                transport.asJsonObject.get("DeviceRegistrationId")?.let { transports.getOrPut(userId) { mutableSetOf() } += it.asString }
            }
            json(200, observer)
        }
        path.size == 2 && path[0] == "transports" && request.method == "DELETE" -> {
            transports[userId]?.remove(path[1].substringAfter("://"))
            json(200, JsonObject().apply { addProperty("Message", "deleted") })
        }
        else -> json(404, error("not_found", request.path))
    }

    /** Deletes the account and what it owns; only a token of a login with the "delete:user" scope may. */
    private fun deleteUser(request: RecordedRequest, account: Account): MockResponse {
        val token = request.getHeader("Authorization").orEmpty().removePrefix("Bearer ")
        if ("delete:user" !in scopes[token].orEmpty()) return json(403, error("insufficient_scope", "delete:user is required"))
        accounts.values.remove(account)
        tokens.values.removeAll { it == account.userId }
        listOf(vehicles, mojios, transports, doNotSell, privacyRequests).forEach { it.remove(account.userId) }
        storage.remove("users/${account.userId}")
        return json(200, JsonObject())
    }

    /**
     * The timeline API: vehicles/{v}/timeline[/sync], vehicles/{v}/trips/{t}/tags/{tag},
     * vehicles/{v}/trips/{t}/speeding-violations, trips/{t} (GET, PATCH) and trips/export.
     */
    private fun sf(request: RecordedRequest, userId: String, path: List<String>): MockResponse {
        val url = request.requestUrl
        val method = request.method
        val own = vehicles[userId].orEmpty().mapNotNull { it.get("Id")?.asString }
        if (path.firstOrNull() == "vehicles" && path.getOrNull(1) !in own) return json(404, error("not_found", request.path))
        if (path.getOrNull(2) == "service-schedule") return serviceSchedule(request, path)
        if (path.getOrNull(2) == "documents" && url.queryParameter("tireLocation") != null) return json(200, JsonObject().apply {
            add("Data", gson.toJsonTree(tireScansOf(path[1]).filter { it.getAsJsonObject("tireScanStatus").get("location").asString == url.queryParameter("tireLocation") }))
        })
        if (path.getOrNull(2) == "documents" || path.firstOrNull() == "documents") return documents(request, own, path)
        if (path.firstOrNull() == "sos" || path.getOrNull(2) == "sos") return sos(request, userId, path)
        return when {
            path.size == 3 && path[2] == "timeline" && method == "GET" -> {
                val to = url.queryParameter("to")?.let { Instant.parse(it) }
                val from = url.queryParameter("from")?.takeIf { it.isNotEmpty() }?.let { Instant.parse(it) }
                val codes = url.queryParameterValues("reasonCodes").filterNotNull()
                val items = timeline(path[1]).filter { item ->
                    val published = Instant.parse(item.get("published").asString)
                    (to == null || published < to) && (from == null || published >= from) &&
                        (codes.isEmpty() || item.getAsJsonObject("result")?.get("tags")?.asJsonArray?.any { it.asString in codes } == true)
                }
                page(items, url.queryParameter("top")?.toIntOrNull() ?: items.size)
            }
            path.size == 4 && path[2] == "timeline" && path[3] == "sync" && method == "GET" -> {
                val lmt = Instant.parse(url.queryParameter("lmt"))
                val items = timeline(path[1]).filter { Instant.parse(it.get("published").asString) > lmt }
                page(items, items.size)
            }
            path.size == 6 && path[2] == "trips" && path[4] == "tags" -> {
                val trip = trip(path[3])?.takeIf { it.get("VehicleId")?.asString == path[1] }
                    ?: return json(404, error("not_found", request.path))
                val tags = trip.get("Tags")?.asJsonArray?.map { it.asString }.orEmpty().toMutableList()
                when (method) {
                    "PUT" -> if (path[5] !in tags) tags += path[5]
                    "DELETE" -> tags.remove(path[5])
                    else -> return json(405, error("method_not_allowed", method))
                }
                trip.add("Tags", gson.toJsonTree(tags))
                json(200, gson.toJsonTree(tags))
            }
            path.size == 5 && path[2] == "trips" && path[4] == "speeding-violations" && method == "GET" ->
                trip(path[3])?.let { json(200, it.get("SpeedingViolations") ?: gson.toJsonTree(emptyList<Any>())) }
                    ?: json(404, error("not_found", request.path))
            path.size == 3 && path[2] == "intelligent-fuel" && method == "GET" -> intelligentFuel(userId, path[1])
            path.size == 4 && path[2] == "intelligent-fuel" && path[3] == "notification" && method == "POST" -> pokeSmartFuel(userId, path[1])
            path.size == 2 && path[0] == "catalog" && method == "GET" -> catalog(path[1], url)
            path.size == 3 && path[2] == "activity-settings" && method == "GET" ->
                activitySettings[path[1]]?.let { json(200, it) } ?: json(404, error("not_found", request.path))
            path.size == 3 && path[2] == "activity-settings" && method == "PUT" -> updateActivitySettings(path[1], request)
            path.size == 4 && path[0] == "emergency" && path[1] == "incidents" && method == "POST" -> incident(own, path[2], path[3])
            path == listOf("trips", "export") && method == "POST" -> {
                exports += JsonParser.parseString(request.body.readUtf8()).asJsonObject
                MockResponse().setResponseCode(200)
            }
            path.size == 2 && path[0] == "trips" -> {
                val trip = trip(path[1])?.takeIf { it.get("VehicleId")?.asString in own }
                    ?: return json(404, error("not_found", request.path))
                when (method) {
                    "GET" -> json(200, trip)
                    "PATCH" -> {
                        val details = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                        details.get("purpose")?.let { trip.add("Purpose", it) }
                        details.get("notes")?.let { trip.add("Notes", it) }
                        MockResponse().setResponseCode(200)
                    }
                    else -> json(405, error("method_not_allowed", method))
                }
            }
            else -> json(404, error("not_found", request.path))
        }
    }

    /**
     * users/{id}/emails: the address becomes the user's e-mail (unverified, as the app adds one)
     * and the name it signs in with; one that another account holds is refused, as sign-up refuses it.
     */
    private fun changeEmail(request: RecordedRequest, account: Account): MockResponse {
        val address = JsonParser.parseString(request.body.readUtf8()).asJsonObject.get("Email")?.asString.orEmpty().trim()
        if (address.isEmpty()) return json(400, errors("invalid_request", "Email is required."))
        if (accounts[address.lowercase()]?.let { it !== account } == true) return json(409, errors("EmailExists", "This account already exists."))
        accounts.entries.removeIf { it.value === account }
        accounts[address.lowercase()] = account
        val email = mapOf("Address" to address, "Verified" to false)
        account.user.add("Emails", gson.toJsonTree(listOf(email)))
        return json(200, gson.toJsonTree(email))
    }

    // ---- sign-in ----

    /** The account of a user name: its e-mail address (or name), or one of the user's phone numbers. */
    private fun accountFor(username: String): Account? = accounts[username.lowercase()] ?: accounts.values.firstOrNull { account ->
        account.user.getAsJsonArray("PhoneNumbers")?.any { it.asJsonObject.get("PhoneNumber").asString == username } == true
    }

    /** Counts a wrong password; the last one allowed locks the account for [lockMinutes]. */
    private fun signInFailed(userId: String) {
        val failures = (failedSignIns[userId] ?: 0) + 1
        failedSignIns[userId] = failures
        if (failures < signInsBeforeLock) return
        lockedUntil[userId] = System.currentTimeMillis() + lockMinutes * 60_000L
        failedSignIns.remove(userId)
    }

    /** The minutes (rounded up) that the account stays locked; 0 when it is not. */
    private fun minutesLocked(userId: String): Int {
        val left = (lockedUntil[userId] ?: return 0) - System.currentTimeMillis()
        return if (left > 0) ((left + 59_999) / 60_000).toInt() else 0
    }

    // ---- home ----

    /** The live streams of the user's vehicles and mojios (ws/vehicles, ws/mojios): web sockets kept open. */
    private fun ws(userId: String, path: List<String>): MockResponse {
        val stream = path.singleOrNull()?.takeIf { it == "vehicles" || it == "mojios" }
            ?: return json(404, error("not_found", path.joinToString("/")))
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) =
                synchronized(lock) { sockets.getOrPut("$userId/$stream") { mutableListOf() } += webSocket }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                synchronized(lock) { sockets["$userId/$stream"]?.remove(webSocket) }
                webSocket.close(code, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                synchronized(lock) { sockets["$userId/$stream"]?.remove(webSocket) }
            }
        })
    }

    // ---- glovebox ----

    /**
     * The identity paths of the glovebox PIN check: devices?phone= sends a PIN by SMS to the user's
     * phone number, devices/verify checks it for the device.
     */
    private fun identity(request: RecordedRequest, userId: String, path: List<String>): MockResponse = when {
        path == listOf("devices") && request.method == "POST" -> {
            sendPin(userId, request.requestUrl.queryParameter("phone").orEmpty())
            json(200, JsonObject())
        }
        path == listOf("devices", "verify") && request.method == "POST" -> {
            val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
            val key = "$userId/${body.get("phoneNumber")?.asString}"
            if (pins[key] == null || pins[key] != body.get("pin")?.asString) {
                json(400, errors("InvalidPin", "The PIN is not valid."))
            } else {
                pins.remove(key)
                json(200, JsonObject())
            }
        }
        else -> json(404, error("not_found", request.path))
    }

    /**
     * Glovebox documents: vehicles/{v}/documents (GET by "type", POST multipart with the "document"
     * and an optional "photo" part) and documents/{id} (GET, PUT, DELETE).
     */
    private fun documents(request: RecordedRequest, own: List<String>, path: List<String>): MockResponse {
        val method = request.method
        if (path.size == 3) {
            val list = documents.getOrPut(path[1]) { mutableListOf() }
            return when (method) {
                "GET" -> {
                    val types = request.requestUrl.queryParameterValues("type").filterNotNull()
                    json(200, JsonObject().apply {
                        add("Data", gson.toJsonTree(list.filter { types.isEmpty() || it.get("documentType")?.asString in types }))
                    })
                }
                "POST" -> {
                    val parts = multipart(request)
                    val document = JsonParser.parseString(String(parts.getValue("document"))).asJsonObject
                    val id = UUID.randomUUID().toString()
                    document.addProperty("id", id)
                    document.addProperty("assetId", path[1])
                    document.addProperty("createdOn", Instant.now().toString())
                    parts["photo"]?.let { images[id] = it; document.addProperty("imageUri", id) }
                    list += document
                    json(200, document)
                }
                else -> json(405, error("method_not_allowed", method))
            }
        }
        val list = documents.filterKeys { it in own }.values.firstOrNull { docs -> docs.any { it.get("id")?.asString == path.getOrNull(1) } }
        val document = list?.first { it.get("id")?.asString == path[1] }
        if (path.size != 2 || list == null || document == null) return json(404, error("not_found", request.path))
        return when (method) {
            "GET" -> json(200, document)
            "PUT" -> {
                val changed = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                listOf("id", "assetId", "createdOn", "imageUri").forEach { key -> document.get(key)?.let { changed.add(key, it) } }
                list[list.indexOf(document)] = changed
                json(200, changed)
            }
            "DELETE" -> {
                list.remove(document)
                images.remove(path[1])
                MockResponse().setResponseCode(204)
            }
            else -> json(405, error("method_not_allowed", method))
        }
    }

    /** The parts of a multipart/form-data body, by name. */
    private fun multipart(request: RecordedRequest): Map<String, ByteArray> {
        val boundary = "--" + request.getHeader("Content-Type").orEmpty().substringAfter("boundary=")
        val body = String(request.body.readByteArray(), Charsets.ISO_8859_1)
        return body.split(boundary).drop(1).dropLast(1).associate { part ->
            val (head, content) = part.removePrefix("\r\n").split("\r\n\r\n", limit = 2)
            Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1] to content.removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    // ---- gas stations and repair shops ----

    /**
     * Fuel/stations/location: the stations within radiusKilometers of latitude/longitude, each with
     * its distance in miles from userLatitude/userLongitude; in two groups, the stations with a price of
     * the fuel sortByFuelType (a GasStationsFilter ordinal) cheapest first, then those without.
     */
    private fun fuel(request: RecordedRequest, path: List<String>): MockResponse {
        if (path != listOf("stations", "location") || request.method != "GET") return json(404, error("not_found", request.path))
        val url = request.requestUrl
        val near = nearby(gasStations, url)
        val price = listOf("unleadedPrice", "midGradePrice", "premiumPrice", "dieselPrice")[url.queryParameter("sortByFuelType")?.toIntOrNull() ?: 0]
        near.forEach { it.addProperty("distanceToStation", it.remove("distance").asDouble) }
        val (priced, unpriced) = near.partition { (it.get(price)?.asDouble ?: 0.0) > 0 }
        return json(200, gson.toJsonTree(listOf(priced.sortedBy { it.get(price).asDouble }, unpriced).filter { it.isNotEmpty() }))
    }

    /**
     * Repairs/shops: the shops within radiusKilometers of latitude/longitude, nearest to
     * userLatitude/userLongitude first (its "distance" in miles), as one group; Repairs/shops/{id}:
     * the shop's details.
     */
    private fun repairs(request: RecordedRequest, path: List<String>): MockResponse = when {
        path == listOf("shops") && request.method == "GET" ->
            json(200, gson.toJsonTree(listOf(nearby(repairShops, request.requestUrl).onEach { it.remove("details") }.sortedBy { it.get("distance").asDouble })))
        path.size == 2 && path[0] == "shops" && request.method == "GET" ->
            repairShops.firstOrNull { it.get("id").asString == path[1] }?.let { json(200, it.get("details") ?: JsonObject()) }
                ?: json(404, error("not_found", request.path))
        path == listOf("estimate") && request.method == "GET" -> repairEstimate(request)
        else -> json(404, error("not_found", request.path))
    }

    /**
     * Repairs/estimate?code=&latitude=&longitude=&radiusKilometers=: the code's repair (404 for a
     * code with no prices), priced from the lowest to the highest price of the shops within the
     * radius that do it (of all that do it when none is near), and those shops, nearest first.
     */
    private fun repairEstimate(request: RecordedRequest): MockResponse {
        val code = request.requestUrl!!.queryParameter("code")
        val repair = repairPrices[code] ?: return json(404, error("not_found", "no estimate for $code"))
        val prices = repair.getAsJsonObject("prices").entrySet().associate { it.key to it.value.asInt }
        val near = nearby(repairShops.filter { it.get("id").asString in prices }, request.requestUrl).sortedBy { it.get("distance").asDouble }
        val range = near.map { prices.getValue(it.get("id").asString) }.ifEmpty { prices.values.toList() }
        val price = if (range.min() == range.max()) "$${range.min()}" else "$${range.min()} - $${range.max()}"
        val dtc = mapOf("code" to code, "description" to repair.get("description").asString, "details" to repair.get("details").asString,
            "resolution" to listOf(mapOf("name" to repair.get("repair").asString, "estimatedPrice" to price)))
        val services = near.map { shop ->
            mapOf("name" to shop.get("name")?.asString, "displayAddress" to shop.get("address")?.asString, "rating" to shop.get("averageRating")?.asDouble,
                "amenities" to shop.getAsJsonObject("details")?.get("amenities"),
                "location" to mapOf("latitude" to shop.get("latitude").asDouble, "longitude" to shop.get("longitude").asDouble))
        }
        return json(200, gson.toJsonTree(mapOf("dtc" to dtc, "services" to services)))
    }

    /** Copies of the places within the query's radius (km) of its point, with their "distance" in miles from the user's point. */
    private fun nearby(places: List<JsonObject>, url: okhttp3.HttpUrl): List<JsonObject> {
        fun at(lat: String, lng: String) = url.queryParameter(lat)?.toDouble()?.let { it to url.queryParameter(lng)!!.toDouble() }
        val center = at("latitude", "longitude") ?: return emptyList()
        return nearby(places, center, at("userLatitude", "userLongitude") ?: center, url.queryParameter("radiusKilometers")?.toDouble() ?: Double.MAX_VALUE)
            .onEach { it.addProperty("distance", it.get("distance").asDouble / KM_PER_MILE) }
    }

    private fun nearby(places: List<JsonObject>, center: Pair<Double, Double>, user: Pair<Double, Double>, radius: Double): List<JsonObject> =
        places.map { it.deepCopy() }.filter { place ->
            val at = place.get("latitude").asDouble to place.get("longitude").asDouble
            place.addProperty("distance", km(user, at))
            km(center, at) <= radius
        }

    /**
     * sf vehicles/{v}/intelligent-fuel: the cheapest station selling unleaded within 8 km (5 miles)
     * of where the vehicle is, with its distance from it (km, as home's smart fuel card reads it); no content when there is none.
     */
    private fun intelligentFuel(userId: String, vehicleId: String): MockResponse =
        recommendedStation(userId, vehicleId)?.let { json(200, it) } ?: MockResponse().setResponseCode(204)

    private fun recommendedStation(userId: String, vehicleId: String): JsonObject? {
        val location = vehicles[userId].orEmpty().first { it.get("Id").asString == vehicleId }.getAsJsonObject("Location") ?: return null
        val at = location.get("Lat").asDouble to location.get("Lng").asDouble
        val station = nearby(gasStations, at, at, 5 * KM_PER_MILE).filter { (it.get("unleadedPrice")?.asDouble ?: 0.0) > 0 }
            .minByOrNull { it.get("unleadedPrice").asDouble } ?: return null
        station.addProperty("distanceToStation", station.remove("distance").asDouble)
        return station
    }

    /**
     * sf vehicles/{v}/intelligent-fuel/notification: sends the vehicle's smart fuel push now (its
     * summary names the station that intelligent-fuel recommends) to the user's registered devices;
     * nothing with no station recommended.
     */
    private fun pokeSmartFuel(userId: String, vehicleId: String): MockResponse {
        val station = recommendedStation(userId, vehicleId) ?: return MockResponse().setResponseCode(200)
        val vehicle = vehicles.getValue(userId).first { it.get("Id").asString == vehicleId }
        val message = activityMessage("SmartFuel", UUID.randomUUID().toString(), userId, vehicleId, vehicle.get("Name")?.asString.orEmpty(),
            "Smart fuel", "Fill up at ${station.get("stationName").asString}: unleaded at ${station.get("unleadedPrice").asDouble}")
        transports[userId].orEmpty().forEach { token -> pushTo?.invoke(token, message) }
        return MockResponse().setResponseCode(200)
    }

    private fun km(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val dLat = Math.toRadians(b.first - a.first)
        val dLng = Math.toRadians(b.second - a.second)
        val h = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(a.first)) * Math.cos(Math.toRadians(b.first)) * Math.sin(dLng / 2).let { it * it }
        return 2 * 6371.0 * Math.asin(Math.sqrt(h))
    }

    // ---- roadside assistance and payment methods ----

    /**
     * requests (POST a new request for help; while the user has benefits left it uses one and is
     * "covered"), requests/active (the open ones), requests/{id} (DELETE cancels it), benefits (the
     * "credits" left); payment-methods (GET, POST a card), payment-methods/{id} (DELETE).
     * Dispatch and billing are outside services: requests keep the status the dispatcher last
     * reported ([advanceRoadsideRequest]), and a card is only kept, never charged.
     */
    private fun services(request: RecordedRequest, userId: String, path: List<String>): MockResponse {
        val method = request.method
        val requests = roadsideRequests.getOrPut(userId) { mutableListOf() }
        val cards = paymentMethods.getOrPut(userId) { mutableListOf() }
        return when {
            path == listOf("requests") && method == "POST" -> {
                val sent = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                sent.addProperty("id", UUID.randomUUID().toString())
                sent.addProperty("status", "NEW_JOB")
                val credits = roadsideBenefits[userId] ?: 0
                sent.addProperty("covered", credits > 0)
                if (credits > 0) roadsideBenefits[userId] = credits - 1
                requests += sent
                json(200, JsonObject().apply { add("id", sent.get("id")) })
            }
            path == listOf("requests", "active") && method == "GET" ->
                json(200, gson.toJsonTree(requests.filter { it.get("status").asString !in setOf("COMPLETED", "CANCELLED") }))
            path == listOf("benefits") && method == "GET" -> json(200, JsonObject().apply { addProperty("credits", roadsideBenefits[userId] ?: 0) })
            path.size == 2 && path[0] == "requests" && method == "DELETE" -> {
                val open = requests.firstOrNull { it.get("id").asString == path[1] } ?: return json(404, error("not_found", request.path))
                if (open.get("status").asString !in ROADSIDE_STEPS.take(4)) return json(409, errors("NotCancellable", "The provider is already on site."))
                open.addProperty("status", "CANCELLED")
                MockResponse().setResponseCode(204)
            }
            path == listOf("payment-methods") && method == "GET" -> json(200, JsonObject().apply { add("Data", gson.toJsonTree(cards)) })
            path == listOf("payment-methods") && method == "POST" -> {
                val card = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                val number = card.get("number")?.asString.orEmpty()
                if (number.length !in 12..19 || card.get("cvc")?.asString.orEmpty().length !in 3..4) {
                    json(400, errors("InvalidCard", "The card was declined."))
                } else json(200, addCard(userId, number))
            }
            path.size == 2 && path[0] == "payment-methods" && method == "DELETE" ->
                if (cards.removeIf { it.get("Id").asString == path[1] }) MockResponse().setResponseCode(204)
                else json(404, error("not_found", request.path))
            else -> json(404, error("not_found", request.path))
        }
    }

    private fun addCard(userId: String, number: String): JsonObject = JsonObject().apply {
        addProperty("Id", UUID.randomUUID().toString())
        addProperty("Brand", when (number.first()) { '4' -> "Visa"; '5' -> "Mastercard"; '3' -> "American Express"; else -> "Card" })
        addProperty("Last4", number.takeLast(4))
        paymentMethods.getOrPut(userId) { mutableListOf() } += this
    }

    // ---- car profile and devices ----

    /**
     * vehicles/{v}/merge/{other}: the other vehicle's trips and timeline join this one, and the
     * other vehicle is removed; answers this vehicle.
     */
    private fun mergeVehicles(own: MutableList<JsonObject>, vehicleId: String, otherId: String, request: RecordedRequest): MockResponse {
        val vehicle = own.firstOrNull { it.get("Id").asString == vehicleId }
        val other = own.firstOrNull { it.get("Id").asString == otherId }
        if (vehicle == null || other == null || vehicle === other) return json(404, error("not_found", request.path))
        trips.remove(otherId)?.onEach { it.addProperty("VehicleId", vehicleId) }?.let { trips.getOrPut(vehicleId) { mutableListOf() } += it }
        events.remove(otherId)?.onEach { it.addProperty("vehicleId", vehicleId) }?.let { events.getOrPut(vehicleId) { mutableListOf() } += it }
        own.remove(other)
        return json(200, vehicle)
    }

    /**
     * catalog/years, catalog/makes, catalog/models?make=&year= (the models of the make that year)
     * and catalog/vehicles?year=&model=&make= (the pictures of the vehicle, one per colour).
     */
    private fun catalog(what: String, url: okhttp3.HttpUrl): MockResponse {
        fun matches(picture: JsonObject) = listOf("year", "make", "model").all { key ->
            url.queryParameter(key)?.let { picture.get(key).asString.equals(it, ignoreCase = true) } ?: true
        }
        return when (what) {
            "years" -> json(200, gson.toJsonTree(catalog.map { it.get("year").asString }.distinct()))
            "makes" -> json(200, gson.toJsonTree(catalog.map { it.get("make").asString }.distinct()))
            "models" -> json(200, gson.toJsonTree(catalog.filter(::matches).map { mapOf("model" to it.get("model").asString, "year" to it.get("year").asString) }.distinct()))
            "vehicles" -> json(200, gson.toJsonTree(catalog.filter(::matches).map { picture ->
                JsonObject().apply { listOf("oemColor", "color", "url", "rgb").forEach { add(it, picture.get(it)) } }
            }))
            else -> json(404, error("not_found", what))
        }
    }

    // ---- geofences and SOS ----

    /** v2 geofences (GET, POST) and geofences/{id} (GET, PUT, DELETE) of the user. */
    private fun geofences(request: RecordedRequest, userId: String, path: List<String>): MockResponse {
        val method = request.method
        val own = geofences.getOrPut(userId) { mutableListOf() }
        if (path.size == 1) return when (method) {
            "GET" -> list(own, request)
            "POST" -> {
                val geofence = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                geofence.addProperty("Id", UUID.randomUUID().toString())
                own += geofence
                json(200, geofence)
            }
            else -> json(405, error("method_not_allowed", method))
        }
        val geofence = own.firstOrNull { it.get("Id")?.asString == path[1] }
        if (path.size != 2 || geofence == null) return json(404, error("not_found", request.path))
        return when (method) {
            "GET" -> json(200, geofence)
            "PUT" -> {
                val changed = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                changed.addProperty("Id", path[1])
                own[own.indexOf(geofence)] = changed
                json(200, changed)
            }
            "DELETE" -> {
                own.remove(geofence)
                json(200, JsonObject().apply { addProperty("Message", "deleted") })
            }
            else -> json(405, error("method_not_allowed", method))
        }
    }

    /**
     * sf sos/contacts (GET, POST), sos/contacts/{id} (PUT, DELETE) and vehicles/{v}/sos (POST):
     * sending is an outside action, recorded with the contacts it went to.
     */
    private fun sos(request: RecordedRequest, userId: String, path: List<String>): MockResponse {
        val method = request.method
        val contacts = sosContacts.getOrPut(userId) { mutableListOf() }
        return when {
            path == listOf("sos", "contacts") && method == "GET" -> json(200, gson.toJsonTree(contacts))
            path == listOf("sos", "contacts") && method == "POST" -> {
                val id = addSosContact(userId, JsonParser.parseString(request.body.readUtf8()).asJsonObject)
                json(200, contacts.first { it.get("id").asString == id })
            }
            path.size == 3 && path[1] == "contacts" -> {
                val contact = contacts.firstOrNull { it.get("id").asString == path[2] } ?: return json(404, error("not_found", request.path))
                when (method) {
                    "PUT" -> {
                        val changed = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                        changed.addProperty("id", path[2])
                        contacts[contacts.indexOf(contact)] = changed
                        json(200, changed)
                    }
                    "DELETE" -> { contacts.remove(contact); MockResponse().setResponseCode(204) }
                    else -> json(405, error("method_not_allowed", method))
                }
            }
            path.size == 3 && path[0] == "vehicles" && method == "POST" -> {
                if (contacts.isEmpty()) return json(400, JsonObject().apply { addProperty("Message", "There are no emergency contacts.") })
                sosSent.getOrPut(userId) { mutableListOf() } += JsonObject().apply {
                    addProperty("vehicleId", path[1])
                    add("contacts", gson.toJsonTree(contacts))
                }
                MockResponse().setResponseCode(204)
            }
            else -> json(404, error("not_found", request.path))
        }
    }

    // ---- service schedule and tire scans ----

    /**
     * vehicles/{v}/service-schedule: GET the schedule (an interval is completed once each of its
     * services was marked done at it), PUT marks services of an interval done;
     * vehicles/{v}/service-schedule/completed: the services marked done, with their date and odometer.
     */
    private fun serviceSchedule(request: RecordedRequest, path: List<String>): MockResponse {
        val schedule = scheduleOf(path[1]) ?: return json(404, error("not_found", request.path))
        val done = completedServices.getOrPut(path[1]) { mutableListOf() }
        return when {
            path.size == 3 && request.method == "GET" -> json(200, schedule)
            path.size == 3 && request.method == "PUT" -> {
                val update = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                val at = update.get("serviceInterval").asInt
                val due = schedule.getAsJsonArray("serviceIntervals").map { it.asJsonObject }.firstOrNull { it.get("distanceKey").asInt == at }
                    ?.getAsJsonArray("serviceItems")?.map { it.asString }
                val items = update.getAsJsonArray("completedItems").map { it.asJsonObject }
                if (due == null || items.isEmpty() || items.any { it.get("itemId")?.asString !in due || it.get("odometer").asInt < 0 }) {
                    json(400, errors("InvalidServiceSchedule", "These services are not due at $at."))
                } else {
                    items.forEach { it.addProperty("serviceInterval", at); done += it }
                    change(vehicles, "vehicles", path[1], emptyMap())
                    json(200, scheduleOf(path[1])!!)
                }
            }
            path.size == 4 && path[3] == "completed" && request.method == "GET" -> json(200, gson.toJsonTree(done.map {
                mapOf("itemId" to it.get("itemId").asString, "completedDate" to it.get("date").asString,
                    "completedOdometer" to mapOf("Value" to it.get("odometer").asInt, "DistanceUnit" to it.get("odometerUnit").asString))
            }))
            else -> json(404, error("not_found", request.path))
        }
    }

    private fun addSosContact(userId: String, contact: JsonObject): String {
        val id = UUID.randomUUID().toString()
        contact.addProperty("id", id)
        sosContacts.getOrPut(userId) { mutableListOf() } += contact
        return id
    }

    // ---- vehicle notification settings and Wi-Fi hotspot ----

    /** Takes the flags the request carries (a toggle sends only its own) and keeps the others. */
    private fun updateActivitySettings(vehicleId: String, request: RecordedRequest): MockResponse {
        val settings = activitySettings.getOrPut(vehicleId) { JsonObject() }
        JsonParser.parseString(request.body.readUtf8()).asJsonObject.entrySet().forEach { (k, v) -> settings.add(k, v) }
        return json(200, JsonObject().apply { addProperty("Message", "updated") })
    }

    /** Claims the device of the body's IMEI for the user; one that another account holds is refused (409). */
    private fun claimMojio(userId: String, request: RecordedRequest): MockResponse {
        val imei = JsonParser.parseString(request.body.readUtf8()).asJsonObject.get("IMEI")?.asString
            ?: return json(400, errors("InvalidImei", "The IMEI is missing."))
        val holder = mojios.entries.firstOrNull { (_, own) -> own.any { it.get("IMEI")?.asString == imei } }?.key
        if (holder != null && holder != userId) return json(409, errors("DeviceClaimed", "The device belongs to another account."))
        if (holder == null) seed(mojios, userId, mapOf("IMEI" to imei))
        return json(200, mojios.getValue(userId).first { it.get("IMEI")?.asString == imei })
    }

    /** Replaces the hotspot settings (SSID, password, status; no status is off) of the user's device and pushes it to ws/mojios. */
    private fun wifiRadio(userId: String, mojioId: String, request: RecordedRequest): MockResponse {
        if (mojios[userId].orEmpty().none { it.get("Id")?.asString == mojioId }) return json(404, error("not_found", request.path))
        change(mojios, "mojios", mojioId, mapOf("WifiRadio" to JsonParser.parseString(request.body.readUtf8())))
        return json(200, JsonObject().apply { addProperty("Message", "updated") })
    }

    // ---- emergency incidents ----

    /** Cancels an open incident's call ("cancel") or asks for it at once ("call"); a closed one stays as it is (409). */
    private fun incident(own: List<String>, incidentId: String, action: String): MockResponse {
        val incident = incidents[incidentId]?.takeIf { it.get("VehicleId").asString in own }
            ?: return json(404, error("not_found", incidentId))
        val status = mapOf("cancel" to "Cancelled", "call" to "CallRequested")[action] ?: return json(404, error("not_found", action))
        if (incident.get("Status").asString != "Open") return json(409, error("incident_closed", incident.get("Status").asString))
        incident.addProperty("Status", status)
        return MockResponse().setResponseCode(200)
    }

    /** Merges the fields into the vehicle or mojio and pushes it to its owner's open [stream]. */
    private fun change(into: MutableMap<String, MutableList<JsonObject>>, stream: String, id: String, fields: Map<String, Any?>) =
        synchronized(lock) {
            val (owner, item) = into.entries.firstNotNullOf { (owner, items) ->
                items.firstOrNull { it.get("Id")?.asString == id }?.let { owner to it }
            }
            gson.toJsonTree(fields).asJsonObject.entrySet().forEach { (k, v) -> item.add(k, v) }
            if (stream == "vehicles") nextService(item)
            if (!item.has("Deleted")) item.addProperty("Deleted", false)
            sockets["$owner/$stream"].orEmpty().forEach { it.send(gson.toJson(item)) }
        }

    /**
     * Sets the vehicle's "NextService" from its schedule: the distance from its odometer (none is 0)
     * to the first interval not yet completed, in the schedule's unit; none once all are completed.
     */
    private fun nextService(vehicle: JsonObject) {
        val schedule = scheduleOf(vehicle.get("Id").asString) ?: return
        val unit = schedule.get("distanceUnit").asString
        val next = schedule.getAsJsonArray("serviceIntervals").map { it.asJsonObject }.sortedBy { it.get("distanceKey").asInt }
            .firstOrNull { !it.get("completed").asBoolean }?.get("distanceKey")?.asDouble
            ?: run { vehicle.remove("NextService"); return }
        val odometer = vehicle.getAsJsonObject("Odometer")?.let { o ->
            val perMile = mapOf("Miles" to 1.0, "Kilometers" to KM_PER_MILE)
            o.get("Value").asDouble * perMile.getValue(unit) / perMile.getValue(o.get("DistanceUnit")?.asString ?: unit)
        } ?: 0.0
        vehicle.add("NextService", gson.toJsonTree(mapOf("DistanceToNextService" to mapOf("Value" to next - odometer, "DistanceUnit" to unit))))
    }

    /** A copy of the vehicle's schedule, each interval "completed" once all its services were marked done at it. */
    private fun scheduleOf(vehicleId: String): JsonObject? = serviceSchedules[vehicleId]?.deepCopy()?.apply {
        val done = completedServices[vehicleId].orEmpty()
        getAsJsonArray("serviceIntervals").map { it.asJsonObject }.forEach { interval ->
            val at = interval.get("distanceKey").asInt
            interval.addProperty("completed", interval.getAsJsonArray("serviceItems").all { item ->
                done.any { it.get("itemId").asString == item.asString && it.get("serviceInterval").asInt == at }
            })
        }
    }

    /** images/vehicles/{v}/tires/scan?tireLocation=: scans the photo of a tire (the "file" part, see [scanTire]). */
    private fun tireScan(request: RecordedRequest, userId: String, path: List<String>): MockResponse {
        val vehicleId = path.getOrNull(1)
        if (path.size != 4 || path[2] != "tires" || path[3] != "scan" || vehicles[userId].orEmpty().none { it.get("Id")?.asString == vehicleId }) {
            return json(404, error("not_found", request.path))
        }
        val location = request.requestUrl.queryParameter("tireLocation") ?: return json(400, errors("InvalidTireLocation", "The tire is missing."))
        val photo = multipart(request)["file"] ?: return json(400, errors("InvalidImage", "The photo is missing."))
        val scan = try {
            scanTire(vehicleId!!, location, photo, Instant.now())
        } catch (e: IllegalArgumentException) {
            return json(400, errors("InvalidImage", "The photo could not be read."))
        }
        return json(200, scan?.get("tireScanStatus") ?: JsonObject().apply {
            addProperty("labelledResult", "No tire")
            addProperty("status", "NOT_A_TIRE")
            addProperty("location", location)
        })
    }

    /**
     * Reads a tread photo: the grooves show as contrast. A photo without any (a flat picture) shows
     * no tire and is not kept. Otherwise the tread is read in [TREAD_STRIPS] strips across it; a strip
     * whose contrast (the spread of its brightness) is under [WORN_CONTRAST] is worn (under half of
     * it, critically), an issue of the scan. A scan is kept among the vehicle's documents (type
     * TIRE_SCAN) with the photo under images; returns it, or null when no tire shows.
     */
    private fun scanTire(vehicleId: String, location: String, photo: ByteArray, takenOn: Instant): JsonObject? {
        val image: BufferedImage = ImageIO.read(ByteArrayInputStream(photo)) ?: throw IllegalArgumentException("not an image")
        val contrasts = (0 until TREAD_STRIPS).map { strip ->
            val lights = (image.width * strip / TREAD_STRIPS until image.width * (strip + 1) / TREAD_STRIPS).flatMap { x ->
                (0 until image.height).map { y -> image.getRGB(x, y).let { 0.299 * (it shr 16 and 255) + 0.587 * (it shr 8 and 255) + 0.114 * (it and 255) } }
            }
            val mean = lights.average()
            Math.sqrt(lights.sumOf { (it - mean) * (it - mean) } / lights.size)
        }
        if (contrasts.all { it < FLAT_CONTRAST }) return null
        val issues = contrasts.withIndex().filter { it.value < WORN_CONTRAST }.map { (strip, contrast) ->
            mapOf("x" to strip.toFloat() / TREAD_STRIPS, "y" to 0f, "width" to 1f / TREAD_STRIPS, "height" to 1f,
                "issueType" to "LOW_THREAD", "name" to "Worn tread", "description" to "The grooves of this part of the tread are shallow.",
                "severity" to if (contrast < WORN_CONTRAST / 2) "High" else "Medium")
        }
        val id = UUID.randomUUID().toString()
        images[id] = photo
        val scan = JsonObject().apply {
            addProperty("id", id)
            addProperty("assetId", vehicleId)
            addProperty("documentType", "TIRE_SCAN")
            addProperty("createdOn", takenOn.toString())
            addProperty("imageUri", id)
            add("tireScanStatus", gson.toJsonTree(mapOf("labelledResult" to if (issues.isEmpty()) "Good tread" else "Worn tread",
                "status" to if (issues.isEmpty()) "NO_WEAR" else "WEAR_FOUND", "issues" to issues, "location" to location,
                "severity" to (issues.map { it["severity"] }.firstOrNull { it == "High" } ?: issues.firstOrNull()?.get("severity") ?: "None"))))
        }
        documents.getOrPut(vehicleId) { mutableListOf() } += scan
        return scan
    }

    // ---- vehicle health ----

    /**
     * A vehicle's aggregates of a measure (vehicles/{v}/aggregates/{measure}: newest first, those
     * ending in [since, before), at most top), the ignored flag of one of its diagnostic codes
     * (PUT vehicles/{v}/dtcs/{code}, kept on the vehicle) and what its VIN decodes to with the
     * VIN's open recalls (vehicles/{v}/vin).
     */
    private fun vehicleHealth(request: RecordedRequest, own: List<JsonObject>, path: List<String>): MockResponse {
        val url = request.requestUrl
        val vehicle = own.firstOrNull { it.get("Id")?.asString == path[1] } ?: return json(404, error("not_found", request.path))
        return when {
            path.size == 4 && path[2] == "aggregates" && request.method == "GET" -> {
                fun millis(name: String) = url.queryParameter(name)?.let { Instant.parse(it).toEpochMilli() }
                val since = millis("since") ?: Long.MIN_VALUE
                val before = millis("before") ?: Long.MAX_VALUE
                val items = aggregates["${path[1]}/${path[3]}"].orEmpty().filter { it.get("EndDate").asLong in since until before }
                    .sortedByDescending { it.get("EndDate").asLong }
                list(items, request)
            }
            path.size == 4 && path[2] == "dtcs" && request.method == "PUT" -> {
                val dtc = vehicle.getAsJsonArray("DiagnosticCodes")?.map { it.asJsonObject }?.firstOrNull { it.get("Code")?.asString == path[3] }
                    ?: return json(404, error("not_found", request.path))
                dtc.add("Ignored", JsonParser.parseString(request.body.readUtf8()).asJsonObject.get("Ignored"))
                json(200, dtc)
            }
            path.size == 3 && path[2] == "vin" && request.method == "GET" -> {
                val vin = vehicle.get("VIN")?.asString ?: return json(404, error("not_found", request.path))
                json(200, (vehicle.getAsJsonObject("VinDetails")?.deepCopy() ?: JsonObject()).apply {
                    addProperty("Vin", vin)
                    add("Recalls", gson.toJsonTree(recalls[path[1]].orEmpty()))
                })
            }
            else -> json(405, error("method_not_allowed", request.method))
        }
    }

    private fun trip(tripId: String): JsonObject? = trips.values.flatten().firstOrNull { it.get("Id")?.asString == tripId }

    private fun iso(millis: Long) = Instant.ofEpochMilli(millis).toString()

    /** The vehicle's timeline, newest first: a completed-trip item per trip, and the events. */
    private fun timeline(vehicleId: String): List<JsonObject> {
        val vehicleEvents = events[vehicleId].orEmpty()
        val tripItems = trips[vehicleId].orEmpty().map { trip ->
            val start = trip.get("StartTimestamp").asLong
            val end = trip.get("EndTimestamp").asLong
            JsonObject().apply {
                addProperty("id", "trip-" + trip.get("Id").asString)
                addProperty("timelineType", "TRIP_COMPLETED")
                addProperty("published", iso(end))
                addProperty("startTime", iso(start))
                addProperty("startTimeAsLong", start)
                addProperty("vehicleId", vehicleId)
                add("result", JsonObject().apply {
                    addProperty("id", trip.get("Id").asString)
                    listOf("Polyline", "Tags", "Purpose", "Notes", "DriverScore", "AverageDriverScore", "ScoreErrorReason").forEach { key ->
                        trip.get(key)?.let { add(key.replaceFirstChar { c -> c.lowercaseChar() }, it) }
                    }
                    add("tripActivities", gson.toJsonTree(vehicleEvents.filter {
                        Instant.parse(it.get("published").asString).toEpochMilli() in start..end
                    }))
                })
            }
        }
        return (tripItems + vehicleEvents).sortedByDescending { Instant.parse(it.get("published").asString) }
    }

    private fun page(items: List<JsonObject>, top: Int) = json(200, JsonObject().apply {
        add("entities", JsonObject().apply {
            add("data", gson.toJsonTree(items.take(top)))
            addProperty("type", 0)
            addProperty("position", 0)
        })
        addProperty("moreData", items.size > top)
    })

    private fun merge(target: JsonObject, request: RecordedRequest) {
        JsonParser.parseString(request.body.readUtf8()).asJsonObject.entrySet().forEach { (k, v) -> target.add(k, v) }
    }

    private fun list(items: List<JsonObject>, request: RecordedRequest): MockResponse {
        val top = request.requestUrl.queryParameter("top")?.toIntOrNull() ?: items.size
        val page = items.take(top)
        return json(200, JsonObject().apply {
            add("Data", gson.toJsonTree(page))
            addProperty("TotalCount", items.size)
        })
    }

    private fun jwt(userId: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val header = enc.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".toByteArray())
        val exp = System.currentTimeMillis() / 1000 + 43200
        val payload = enc.encodeToString("{\"sub\":\"$userId\",\"tenant\":\"$tenant\",\"exp\":$exp,\"jti\":\"${UUID.randomUUID()}\"}".toByteArray())
        return "$header.$payload."
    }

    private companion object {
        /** The steps of a roadside request, as the dispatcher reports them. */
        val ROADSIDE_STEPS = listOf("NEW_JOB", "BOOKED", "ENROUTE", "APPROACHING", "ONSITE", "LOADED", "AT_DROP_OFF", "COMPLETED")

        /** How a tread photo is read ([scanTire]): strips across the tread, and the contrasts (0-255) of a flat picture and of a worn strip. */
        const val TREAD_STRIPS = 4
        const val KM_PER_MILE = 1.609344
        const val FLAT_CONTRAST = 4.0
        const val WORN_CONTRAST = 40.0
    }

    private fun error(code: String, description: String) = JsonObject().apply {
        addProperty("error", code)
        addProperty("error_description", description)
    }

    private fun errors(code: String, message: String) = JsonObject().apply {
        add("errors", gson.toJsonTree(listOf(mapOf("code" to code, "message" to message))))
    }

    private fun json(code: Int, body: JsonElement) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}
