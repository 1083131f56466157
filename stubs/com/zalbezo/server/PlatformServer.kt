/*
 * Stand-in for the SDK's platform server: the HTTP service behind the Retrofit interface
 * com.zalbezo.gp.network.ViApiService (every call is POST /<functionName>, form-encoded, answered with
 * a JSON object keyed by the bean property names the controllers read). The real service is not
 * rebuilt; this one keeps accounts, orders, debts and campaign data in memory on 127.0.0.1.
 * It checks no sign and no client secret; a tourist account logs in by its device id alone.
 * AES payloads and passwords are read with the project's own AESEncode.
 *
 * Start: PlatformServer.start(port) (a no-op when already up on that port) / stop() / reset(), from
 * Kotlin or Java, or run main [port] (default 18080). Tests set the switches below and read the state.
 */
package com.zalbezo.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.squareup.moshi.Moshi
import com.zalbezo.gp.utils.AESEncode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicLong

object PlatformServer {

    class Account(
        val uid: String, var username: String?, var password: String?, var email: String,
        var tourist: Boolean, var googleId: String? = null, val fbIds: MutableSet<String> = HashSet(),
        var phone: String? = null, var deleted: Boolean = false, var fbProfile: Map<String, String>? = null
    )

    class Order(
        val orderId: String, val uid: String, val serverId: String, val roleId: String, val cpOrderId: String,
        val sku: String, val amount: String, val currency: String, var receiptToken: String? = null
    )

    class Debt(
        val uid: String, val orderId: String, val product: String, val sku: String, val amount: String,
        val currency: String, val deadline: Long, var repaid: Boolean = false
    )

    class Mail(val to: String, val subject: String, val body: String)

    // ---- switches, settable by tests (all "1"/"0" strings as the app compares them) ----
    // upGrade
    @JvmField var isShowFloat = "1"
    @JvmField var isShowContact = "1"
    @JvmField var isLoginBtn = "1"
    @JvmField var infoflag = "1"
    @JvmField var isShowAddAccount = "1"
    @JvmField var isCountDown = "0"
    @JvmField var googleloginflag = "1"
    /** When set, a client whose `version` is lower gets the upgrade prompt (switch "1"). */
    @JvmField var latestVersion: String? = null
    @JvmField var forceUpdate = "0"
    @JvmField var upgradeDesc = "A new version is available."
    /** urlBuildid is the game's store id; a game distributed on the web gets its download page instead. */
    @JvmField var webDownload = false
    // getActiveInfo (like/invite/share come from the campaign switches below)
    @JvmField var rateFlag = "1"
    @JvmField var paymentFlag = "1"
    @JvmField var fbFlag = "1"
    @JvmField var showBbs = "1"
    @JvmField var fbGroupFlag = "1"
    @JvmField var deleteAccountFlag = "1"
    @JvmField var offlineActivityFlag = "1"
    // campaigns
    @JvmField var likeOpen = true
    @JvmField var inviteOpen = true
    @JvmField var shareOpen = true
    @JvmField var freePurchaseOpen = true
    // getLocalCurrency: null = derived from host_lang
    @JvmField var localCurrency: String? = null
    @JvmField var continentId: String? = null

    // ---- state (reset() clears it) ----
    @JvmField val accounts = LinkedHashMap<String, Account>()
    @JvmField val orders = LinkedHashMap<String, Order>()
    @JvmField val debts = ArrayList<Debt>()
    /** Users whose Google payments the server refuses to credit (466). */
    @JvmField val payBlacklist = HashSet<String>()
    /** Last SMS code sent to each phone ("<area><phone>"), for tests to type in. */
    @JvmField val smsCodes = HashMap<String, String>()
    @JvmField val mails = ArrayList<Mail>()
    /** Every call received: function name and its (decoded) parameters. */
    @JvmField val calls = ArrayList<Pair<String, Map<String, String>>>()
    /** Facebook access token -> business user id; a token not listed gets an id derived from it. */
    @JvmField val fbTokenIds = HashMap<String, String>()
    @JvmField var fbAppId = "100000000000001"

    private val smsTokens = HashMap<String, Pair<String, String>>() // token -> (phone key, code)
    private val freePurchase = HashMap<String, String>() // "uid|sku" -> "0" buyable, "1" bought, "2" used
    private val preOrderClaims = HashSet<String>()
    private val invited = HashMap<String, MutableSet<String>>() // "uid|server|role" -> fb ids
    private val sharesSent = HashSet<String>()
    private val roles = ArrayList<Map<String, String>>()
    private val seq = AtomicLong()

    private val lock = Any()
    private var server: HttpServer? = null
    private var base = "http://127.0.0.1:18080"
    private val json = Moshi.Builder().build().adapter(Any::class.java)

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 18080)
        println("platform server stand-in on $base")
    }

    @JvmStatic
    fun start(port: Int): Unit = synchronized(lock) {
        if (server?.address?.port == port) return
        stop()
        base = "http://127.0.0.1:$port"
        reset()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    @JvmStatic
    fun stop(): Unit = synchronized(lock) {
        server?.stop(0)
        server = null
    }

    /** Clears all state, puts the switches back to their defaults and re-seeds. */
    @JvmStatic
    fun reset(): Unit = synchronized(lock) {
        isShowFloat = "1"; isShowContact = "1"; isLoginBtn = "1"; infoflag = "1"; isShowAddAccount = "1"
        isCountDown = "0"; googleloginflag = "1"; latestVersion = null; forceUpdate = "0"
        rateFlag = "1"; paymentFlag = "1"; fbFlag = "1"; showBbs = "1"; fbGroupFlag = "1"
        deleteAccountFlag = "1"; offlineActivityFlag = "1"
        likeOpen = true; inviteOpen = true; shareOpen = true; freePurchaseOpen = true
        localCurrency = null; continentId = null; upgradeDesc = "A new version is available."; fbAppId = "100000000000001"
        webDownload = false
        listOf(accounts, orders, smsCodes, fbTokenIds, smsTokens, freePurchase, invited).forEach { it.clear() }
        listOf(debts, mails, calls, roles).forEach { it.clear() }
        preOrderClaims.clear(); sharesSent.clear(); payBlacklist.clear()
        seq.set(100000)
        // Seed: the one thing no call creates is a refunded purchase, so a known test user owns one debt.
        val payer = newAccount(SEED_USER, SEED_PASSWORD, "", false)
        debts.add(Debt(payer.uid, "EYREFUND0001", "60 Gems", "gems_0.99", "0.99", "USD",
            System.currentTimeMillis() + 48 * 3600_000L))
    }

    const val SEED_USER = "payback_test"
    const val SEED_PASSWORD = "123456"

    // ---------------------------------------------------------------- HTTP

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim('/')
            if (path.startsWith("static/")) return page(ex, path)
            val params = LinkedHashMap<String, String>()
            ex.requestURI.rawQuery?.let { params.putAll(form(it)) }
            params.putAll(form(ex.requestBody.readBytes().toString(Charsets.UTF_8)))
            val name = if (path.endsWith("ids_for_business")) "getFBIdForBusiness" else path.substringAfterLast('/')
            val answer = synchronized(lock) {
                calls.add(name to params)
                route(name, params, ex.remoteAddress.address.hostAddress)
            }
            val body = json.toJson(answer ?: mapOf("status" to "0", "code" to "404", "msg" to "unknown call $name"))
                .toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { ex.sendResponseHeaders(500, -1) }
        } finally {
            ex.close()
        }
    }

    /** Banner, logo and page addresses handed out point back here: a 1x1 PNG or a small page. */
    private fun page(ex: HttpExchange, path: String) {
        val png = path.endsWith(".png")
        val body = if (png) java.util.Base64.getDecoder().decode(PNG)
        else "<html><body><h1>${path.substringAfter('/')}</h1></body></html>".toByteArray()
        ex.responseHeaders.add("Content-Type", if (png) "image/png" else "text/html; charset=utf-8")
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
        ex.close()
    }

    private const val PNG =
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    private fun form(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun decrypt(s: String?): String =
        if (s.isNullOrEmpty()) "" else runCatching { AESEncode().decrypt(s) }.getOrDefault("")

    @Suppress("UNCHECKED_CAST")
    private fun jsonObject(s: String): Map<String, String>? = runCatching {
        (json.fromJson(s) as Map<String, Any?>).mapValues { (_, v) ->
            if (v is Double && v % 1 == 0.0) v.toLong().toString() else v?.toString() ?: ""
        }
    }.getOrNull()

    /** The single `payload` field: AES-encrypted JSON. */
    private fun payload(p: Map<String, String>) = jsonObject(decrypt(p["payload"])) ?: emptyMap()

    /** The single `order_info` field: StringUtils.spliceParam's joined params (k=v&..., JSON, or either AES-encrypted). */
    private fun orderInfo(p: Map<String, String>, key: String): Map<String, String> {
        val raw = p["order_info"] ?: return emptyMap()
        return listOf(raw, decrypt(raw)).map { s -> if (s.trimStart().startsWith("{")) jsonObject(s) ?: emptyMap() else form(s) }
            .firstOrNull { it.containsKey(key) } ?: emptyMap()
    }

    // ---------------------------------------------------------------- calls

    private fun route(name: String, p: Map<String, String>, ip: String): Map<String, Any?>? = when (name) {
        "eyouLogin" -> eyouLogin(p)
        "registerForEyou" -> register(p)
        "userLoginTrack", "installInfoTrack" -> track(p)
        "googleLogin" -> googleLogin(p)
        "getFBIdForBusiness" -> fbIds(p)
        "fbLogin" -> fbLogin(p)
        "uploadFBUserInfo" -> uploadFBUserInfo(p)
        "getLocalCurrency" -> localCurrency(p, ip)
        "forgetPwd" -> forgetPwd(p)
        "getPhoneCode" -> phoneCode(p)
        "bindPhone" -> bindPhone(p)
        "checkBindPhone" -> checkBindPhone(p)
        "updatePwdByPhone" -> updatePwd(p)
        "touristBind" -> touristBind(p)
        "eyouAccountBind" -> accountBind(payload(p))
        "deleteAccount" -> deleteAccount(payload(p))
        "getFloatFBLink" -> mapOf("status" to "1", "info" to mapOf("sharepic" to "$base/static/fb_share.png", "url" to "$base/static/fb_page.html"))
        "getGoogleOrder" -> googleOrder(orderInfo(p, "sku"))
        "getGoogleCallBack" -> googleCallback(orderInfo(p, "ey_order_id"))
        "getPayBackList" -> payBackList(payload(p))
        "getPayBackCallBack" -> payBackCallback(payload(p))
        "getGooglePreOrderReward" -> preOrderReward(payload(p))
        "getFreePurchaseInfo" -> freePurchaseInfo(payload(p))
        "getFreePurchaseAction" -> freePurchaseAction(payload(p))
        "getActiveInfo" -> activeInfo(p)
        "upGrade", "getUpGrade" -> upGrade(p)
        "getCustomerToken" -> customerToken(p)
        "getFBLikeList" -> likeList(p)
        "getFBInviteList" -> inviteList(p)
        "getFBShare" -> share(p)
        "regPlayerInfo" -> { roles.add(p); ok() }
        "checkPlayerCommit" -> if (roles.any { r -> p.all { (k, v) -> r[k] == v } }) ok() else fail("0", "no such role")
        "checkIllegalCharacter" -> if (p.values.none { v -> v.any { it in "<>'\"\\;" } }) ok() else fail("102", "illegal character")
        "receiveEmailCode" -> p["email"].let { if (it.isNullOrEmpty()) fail("105", "no email") else { sendMail(it, "code", code()); ok() } }
        else -> null
    }

    private fun ok(vararg more: Pair<String, Any?>) = mapOf("status" to "1", "code" to "100", "msg" to "success", "message" to "success") + more
    private fun fail(code: String, msg: String, vararg more: Pair<String, Any?>) =
        mapOf("status" to "0", "code" to code, "msg" to msg, "message" to msg, "info" to msg) + more

    private fun newAccount(name: String?, pwd: String?, email: String, tourist: Boolean) =
        Account(seq.incrementAndGet().toString(), name, pwd, email, tourist).also { accounts[it.uid] = it }

    private fun byName(name: String?) = accounts.values.firstOrNull { name != null && it.username == name }
    private fun live(uid: String?) = accounts[uid ?: ""]?.takeIf { !it.deleted }
    private fun bound(a: Account) = if (a.username != null && a.password != null) "1" else "0"
    private fun code() = (100000 + (Math.random() * 900000).toInt()).toString()
    private fun sendMail(to: String, subject: String, body: String) = mails.add(Mail(to, subject, body))

    /** Username + AES password; a tourist account (registered under its device id) needs no password. */
    private fun eyouLogin(p: Map<String, String>): Map<String, Any?> {
        val a = byName(p["Username"]) ?: return fail("201", "username not registered", "sdkuid" to "")
        if (a.deleted) return fail("254", "account deactivated", "sdkuid" to "")
        if (!a.tourist && (a.password == null || decrypt(p["Password"]) != a.password)) return fail("202", "wrong password", "sdkuid" to "")
        return ok("sdkuid" to a.uid)
    }

    /** Plain password; a Username equal to the sent device id (android_id/advertiserid) makes a tourist account. */
    private fun register(p: Map<String, String>): Map<String, Any?> {
        val name = p["Username"].orEmpty()
        val email = p["Email"].orEmpty()
        return when {
            name.isEmpty() -> fail("101", "username required", "uid" to "")
            p["Password"].isNullOrEmpty() -> fail("103", "password required", "uid" to "")
            email.isNotEmpty() && !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> fail("105", "bad email", "uid" to "")
            byName(name) != null -> fail("401", "username already exists", "uid" to "")
            else -> ok("uid" to newAccount(name, p["Password"], email, name == p["android_id"] || name == p["advertiserid"]).uid)
        }
    }

    private fun track(p: Map<String, String>): Map<String, Any?> {
        val uid = p["user_id"]
        return if (uid != null && live(uid) == null) fail("201", "unknown user") else ok()
    }

    private fun googleLogin(p: Map<String, String>): Map<String, Any?> {
        val gid = p["userid"].orEmpty()
        if (gid.isEmpty()) return fail("101", "no google account", "uid" to "", "eyou_is_bound" to "")
        val a = accounts.values.firstOrNull { it.googleId == gid }
            ?: newAccount(null, null, p["usermail"].orEmpty(), false).also { it.googleId = gid }
        if (a.deleted) return fail("254", "account deactivated", "uid" to "", "eyou_is_bound" to "")
        return ok("uid" to a.uid, "eyou_is_bound" to bound(a))
    }

    /**
     * ids_for_business: the user's id in this business's app(s), from the access token. A token of
     * the Facebook stand-in ("fbstandin.<user id>.<n>") belongs to that user, so this app's id is the
     * one its /me profile reports.
     */
    private fun fbIds(p: Map<String, String>): Map<String, Any?> {
        val token = p["access_token"].orEmpty()
        // An empty token gets an empty data list and any other token gets an id, where the Graph
        // API answers a missing or invalid token with an OAuth error.
        if (token.isEmpty()) return mapOf("data" to emptyList<Any>())
        val id = fbTokenIds[token] ?: token.split('.').takeIf { it.size == 3 && it[0] == "fbstandin" }?.get(1)
            ?: ("10" + "%013d".format(token.hashCode().toLong() and 0xffffffffL))
        return mapOf("data" to listOf(mapOf("id" to id, "app" to mapOf("id" to fbAppId))))
    }

    private fun fbLogin(p: Map<String, String>): Map<String, Any?> {
        val ids = p.filterKeys { it.startsWith("fb_id_") }.values.filter { it.isNotEmpty() }
        if (ids.isEmpty()) return fail("101", "no facebook id", "uid" to "", "eyou_is_bound" to "")
        val a = accounts.values.firstOrNull { acc -> ids.any { it in acc.fbIds } }
            ?: newAccount(null, null, "", false)
        a.fbIds.addAll(ids)
        if (a.deleted) return fail("254", "account deactivated", "uid" to "", "eyou_is_bound" to "")
        return ok("status" to "2", "uid" to a.uid, "eyou_is_bound" to bound(a))
    }

    private fun uploadFBUserInfo(p: Map<String, String>): Map<String, Any?> {
        val a = accounts.values.firstOrNull { p["id"] in it.fbIds } ?: return fail("201", "unknown facebook user")
        a.fbProfile = p.filterKeys { it in setOf("id", "name", "first_name", "last_name", "email") }
        return ok()
    }

    private fun localCurrency(p: Map<String, String>, ip: String): Map<String, Any?> {
        val lang = p["host_lang"].orEmpty()
        val region = lang.substringAfter('-', "").uppercase().ifEmpty { lang.uppercase() }
        val asia = lang.substringBefore('-').lowercase() in setOf("zh", "ja", "ko", "th", "vi", "id", "ms")
        return ok("code" to (localCurrency ?: if (region == "TW") "1" else "0"),
            "continentId" to (continentId ?: if (asia) "1" else "2"), "ip" to ip, "ipGeo" to region)
    }

    /** Mails a reset link to a known user whose address matches (308 mismatch, 310 no address). */
    private fun forgetPwd(p: Map<String, String>): Map<String, Any?> {
        val a = byName(p["username"])?.takeIf { !it.deleted } ?: return fail("201", "username not registered")
        if (a.email.isEmpty()) return fail("310", "no email bound")
        if (!a.email.equals(p["email"].orEmpty(), ignoreCase = true)) return fail("308", "email does not match")
        sendMail(a.email, "password reset", "$base/static/reset.html?username=${a.username}&code=${code()}")
        return ok()
    }

    private fun phoneCode(p: Map<String, String>): Map<String, Any?> {
        val phone = p["phone"].orEmpty()
        if (phone.isEmpty() || p["area"].isNullOrEmpty()) return fail("101", "phone required", "token" to "")
        val key = p["area"] + phone
        val code = code()
        val token = "sms" + seq.incrementAndGet()
        smsCodes[key] = code
        smsTokens[token] = key to code
        return ok("token" to token)
    }

    /** An SMS code this server sent to area+phone: by its token, or the last one sent to the phone. */
    private fun codeOk(p: Map<String, String>): Boolean {
        val key = p["area"].orEmpty() + p["phone"].orEmpty()
        val t = smsTokens[p["token"].orEmpty()]
        val ok = if (t != null) t.first == key && t.second == p["code"] else smsCodes[key] != null && smsCodes[key] == p["code"]
        if (ok) { smsCodes.remove(key); smsTokens.values.removeIf { it.first == key } }
        return ok
    }

    private fun bindPhone(p: Map<String, String>): Map<String, Any?> {
        val a = live(p["uid"]) ?: return fail("201", "unknown user")
        val key = p["area"].orEmpty() + p["phone"].orEmpty()
        if (accounts.values.any { it !== a && it.phone == key }) return fail("109", "phone already bound")
        if (!codeOk(p)) return fail("108", "wrong verification code")
        a.phone = key
        return ok()
    }

    private fun checkBindPhone(p: Map<String, String>): Map<String, Any?> {
        val a = live(p["uid"]) ?: return fail("201", "unknown user")
        return if (a.phone == null) ok("info" to "not bound") else ok("code" to "109", "info" to "bound")
    }

    private fun updatePwd(p: Map<String, String>): Map<String, Any?> {
        val key = p["area"].orEmpty() + p["phone"].orEmpty()
        val a = live(p["uid"]) ?: accounts.values.firstOrNull { !it.deleted && it.phone == key } ?: return fail("201", "unknown user")
        if (a.phone == null || a.phone != key) return fail("110", "phone not bound to this account")
        if (p["new_pwd"].isNullOrEmpty()) return fail("103", "new password required")
        if (a.password != null && p["old_pwd"] != a.password) return fail("202", "wrong old password")
        if (!codeOk(p)) return fail("108", "wrong verification code")
        a.password = p["new_pwd"]
        return ok()
    }

    /** The tourist account (OldUsername/OldPassword) gets the chosen username and password. */
    private fun touristBind(p: Map<String, String>): Map<String, Any?> {
        val a = byName(p["OldUsername"])?.takeIf { it.tourist && !it.deleted } ?: return fail("201", "tourist account not found")
        if (p["OldPassword"] != a.password) return fail("202", "wrong tourist password")
        val name = p["Username"].orEmpty()
        if (name.isEmpty() || p["Password"].isNullOrEmpty()) return fail("101", "username and password required")
        if (byName(name) != null) return fail("401", "username already exists")
        a.username = name; a.password = p["Password"]; a.tourist = false
        return ok()
    }

    /** A Google/Facebook account without its own username gets one. */
    private fun accountBind(p: Map<String, String>): Map<String, Any?> {
        val a = live(p["user_id"]) ?: return fail("201", "unknown user")
        val name = p["user_name"].orEmpty()
        if (name.isEmpty() || p["password"].isNullOrEmpty()) return fail("101", "username and password required")
        if (bound(a) == "1" && !a.tourist) return fail("402", "account already bound")
        if (byName(name) != null) return fail("401", "username already exists")
        a.username = name; a.password = p["password"]; a.tourist = false
        return ok()
    }

    private fun deleteAccount(p: Map<String, String>): Map<String, Any?> {
        val a = live(p["user_id"]) ?: return mapOf("code" to 0, "msg" to "unknown user")
        a.deleted = true
        return mapOf("code" to 1, "msg" to "account deleted")
    }

    private fun orderFields(o: Order?) = arrayOf("orderId" to (o?.orderId ?: ""), "sku" to (o?.sku ?: ""), "amount" to (o?.amount ?: ""))

    private fun googleOrder(p: Map<String, String>): Map<String, Any?> {
        if (live(p["user_id"]) == null) return fail("201", "unknown user", *orderFields(null))
        if (p["sku"].isNullOrEmpty() || p["amount"].isNullOrEmpty()) return fail("102", "sku and amount required", *orderFields(null))
        val o = Order("EY" + seq.incrementAndGet(), p["user_id"]!!, p["server_id"].orEmpty(), p["role_id"].orEmpty(),
            p["cp_order_id"].orEmpty(), p["sku"]!!, p["amount"]!!, p["currency"].orEmpty())
        orders[o.orderId] = o
        return ok(*orderFields(o))
    }

    /** Accepts only an order this server issued, once (409 after that). */
    private fun googleCallback(p: Map<String, String>): Map<String, Any?> {
        val o = orders[p["ey_order_id"].orEmpty()] ?: return fail("404", "unknown order")
        if (o.receiptToken != null) return fail("409", "order already credited")
        if (o.uid in payBlacklist) return fail("466", "account blacklisted")
        if (p["receipt_token"].isNullOrEmpty()) return fail("102", "receipt token required")
        o.receiptToken = p["receipt_token"]
        freePurchase.computeIfPresent(o.uid + "|" + o.sku) { _, s -> if (s == "0") "1" else s }
        return ok()
    }

    private fun payBackList(p: Map<String, String>): Map<String, Any?> {
        val mine = debts.filter { it.uid == p["user_id"] && !it.repaid }
        val hours = mine.minOfOrNull { (it.deadline - System.currentTimeMillis()) / 3600_000L }?.coerceAtLeast(0)
        val data = mine.map {
            mapOf("product" to it.product, "repayStatus" to "0", "sku" to it.sku, "orderId" to it.orderId,
                "amount" to it.amount, "currency" to it.currency)
        }
        val list = mapOf("data" to data, "limitTime" to (hours?.toString() ?: ""))
        return if (live(p["user_id"]) == null) fail("201", "unknown user", "list" to list) else ok("list" to list)
    }

    private fun payBackCallback(p: Map<String, String>): Map<String, Any?> {
        val d = debts.firstOrNull { it.orderId == p["ey_order_id"] } ?: return fail("404", "unknown order")
        if (d.repaid) return fail("409", "debt already repaid")
        if (p["receipt_token"].isNullOrEmpty()) return fail("102", "receipt token required")
        d.repaid = true
        return ok()
    }

    private fun preOrderReward(p: Map<String, String>): Map<String, Any?> {
        if (live(p["user_id"]) == null) return fail("201", "unknown user")
        if (p["sku"].isNullOrEmpty() || p["receipt_token"].isNullOrEmpty()) return fail("102", "sku and receipt token required")
        if (!preOrderClaims.add(p["user_id"] + "|" + p["sku"])) return fail("409", "reward already claimed")
        return ok()
    }

    /** Per user and sku: "0" may buy, "1" bought (refund or gift open), anything else expired. */
    private fun freePurchaseInfo(p: Map<String, String>): Map<String, Any?> {
        val banner = "$base/static/free_purchase_banner.png"
        if (live(p["user_id"]) == null) return mapOf("code" to 0, "status" to "", "bannerUrl" to banner, "msg" to "unknown user")
        if (p["sku"].isNullOrEmpty()) return mapOf("code" to 0, "status" to "", "bannerUrl" to banner, "msg" to "sku required")
        val status = if (!freePurchaseOpen) "2" else freePurchase.getOrPut(p["user_id"] + "|" + p["sku"]) { "0" }
        return mapOf("code" to 1, "status" to status, "bannerUrl" to banner, "msg" to "success")
    }

    private fun freePurchaseAction(p: Map<String, String>): Map<String, Any?> {
        val uid = p["user_id"].orEmpty()
        val order = orders.values.firstOrNull { it.uid == uid && (it.orderId == p["google_order_id"] || it.cpOrderId == p["google_order_id"]) }
        val key = order?.let { "$uid|${it.sku}" } ?: freePurchase.entries.lastOrNull { it.key.startsWith("$uid|") && it.value == "1" }?.key
        if (!freePurchaseOpen || key == null || freePurchase[key] != "1") return mapOf("code" to 0, "msg" to "nothing to claim")
        if (p["action"] != "1" && p["action"] != "2") return mapOf("code" to 0, "msg" to "unknown action")
        freePurchase[key] = "2"
        return mapOf("code" to 1, "msg" to if (p["action"] == "1") "refund accepted" else "gift sent")
    }

    private fun activeInfo(p: Map<String, String>): Map<String, Any?> {
        val uid = p["uid"]
        if (!uid.isNullOrEmpty() && live(uid) == null) return fail("201", "unknown user")
        fun f(b: Boolean) = if (b) "1" else "0"
        return ok("share" to f(shareOpen), "invite" to f(inviteOpen), "like" to f(likeOpen), "rate_flag" to rateFlag,
            "payment_flag" to paymentFlag, "fb_flag" to fbFlag, "show_bbs" to showBbs, "fb_group_flag" to fbGroupFlag,
            "isDeleteAccount" to deleteAccountFlag, "isOfflineActivity" to offlineActivityFlag)
    }

    private fun older(v: String?, than: String): Boolean {
        val a = v.orEmpty().split('.').map { it.toIntOrNull() ?: 0 }
        val b = than.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d < 0
        }
        return false
    }

    private fun upGrade(p: Map<String, String>): Map<String, Any?> {
        val latest = latestVersion
        val offer = latest != null && older(p["version"], latest)
        return ok("switch" to if (offer) "1" else "0", "isShowFloat" to isShowFloat, "isShowContact" to isShowContact,
            "isLoginBtn" to isLoginBtn, "infoflag" to infoflag, "isShowAddAccount" to isShowAddAccount,
            "isCountDown" to isCountDown, "googleloginflag" to googleloginflag,
            "uprDesc" to if (offer) "$upgradeDesc ($latest)" else "", "isUpdate" to forceUpdate,
            "urlBuildid" to if (webDownload) "$base/static/upgrade.html" else "com.dravirel.xjhx")
    }

    private fun customerToken(p: Map<String, String>): Map<String, Any?> {
        val a = live(p["userid"]) ?: return fail("201", "unknown user", "token" to "")
        return ok("token" to "cs" + seq.incrementAndGet() + "_" + a.uid)
    }

    private fun roleKey(p: Map<String, String>) = p["uid"] + "|" + p["serverid"] + "|" + p["roleid"]

    private fun likeList(p: Map<String, String>): Map<String, Any?> {
        val empty = arrayOf("explain" to "", "likelink" to "", "data" to emptyList<Any>())
        if (live(p["uid"]) == null) return fail("201", "unknown user", *empty)
        if (!likeOpen) return fail("1", "no like event", *empty) + ("status" to "1")
        // Seed: the fan pages of the like campaign (no call creates campaigns).
        val data = listOf("Official page" to "Like our page for 100 gold", "Community group" to "Join the group for 50 gold").mapIndexed { i, (t, c) ->
            mapOf("logo" to "$base/static/like_$i.png", "title" to t, "content" to c, "complete" to "0")
        }
        return ok("status" to "2", "explain" to "Like our pages to get gifts.", "likelink" to "$base/static/fb_page.html", "data" to data)
    }

    private fun inviteList(p: Map<String, String>): Map<String, Any?> {
        val empty = arrayOf("id" to "", "invitelang" to "", "maxinvitenum" to "0", "invitenum" to "0", "explain" to "", "data" to emptyList<Any>())
        if (live(p["uid"]) == null) return fail("201", "unknown user", *empty)
        if (!inviteOpen) return fail("1", "no invite event", *empty) + ("status" to "1")
        val friends = invited.getOrPut(roleKey(p)) { LinkedHashSet() }
        if (p["saveinvite"] == "1") {
            val fresh = p["invitefbid"].orEmpty().split('|').filter { it.isNotEmpty() && it !in friends }
            if (fresh.isEmpty()) return fail("1", "friends already invited", *empty) + ("status" to "1")
            friends.addAll(fresh)
        }
        // Seed: the invite campaign (id 1, up to 5 friends, rewards at 1/3/5).
        val max = 5
        val data = listOf(1 to "50 gold", 3 to "200 gold", 5 to "500 gold").map { (n, gift) ->
            mapOf("targetlogo" to "$base/static/invite_$n.png", "targetnum" to n.toString(), "packcomtent" to gift,
                "complete" to if (friends.size >= n) "1" else "0")
        }
        return ok("status" to "2", "id" to "1", "invitelang" to "Come and play with me!", "maxinvitenum" to max.toString(),
            "invitenum" to minOf(friends.size, max).toString(), "explain" to "Invite friends to get gifts.", "data" to data)
    }

    private fun share(p: Map<String, String>): Map<String, Any?> {
        val empty = arrayOf("id" to "", "shareExplain" to "", "sharelink" to "", "isend" to "", "sharepic" to "")
        if (live(p["uid"]) == null) return fail("201", "unknown user", *empty)
        if (!shareOpen) return fail("1", "no share event", *empty) + ("status" to "1")
        val key = roleKey(p)
        // Seed: the share campaign (id 1); a claim names it.
        if (p["sendpack"] == "1" && p["shareid"] != "1") return fail("404", "unknown share ${p["shareid"]}", *empty)
        if (p["sendpack"] == "1" && !sharesSent.add(key)) return fail("1", "gift already sent", *empty) + ("status" to "1")
        return ok("status" to "2", "id" to "1", "shareExplain" to "Share the game to get a gift.", "sharelink" to "$base/static/fb_page.html",
            "isend" to if (key in sharesSent) "1" else "0", "sharepic" to "$base/static/fb_share.png")
    }
}
