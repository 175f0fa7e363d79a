// Stand-in for the app's SMS login backend, used by the start and the tests; not the real service.
package com.ft.ftbms.stubs

import com.ft.ftbms.utils.ApiData
import com.ft.ftbms.utils.DefJson
import com.ft.ftbms.utils.checkPost
import com.ft.ftbms.utils.sendMsgPost
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class LoginServer {
    private val random = SecureRandom()
    // Last code issued per phone; a code stays valid until a newer one replaces it.
    private val codes = ConcurrentHashMap<String, String>()
    private var server: HttpServer? = null

    // Binds 127.0.0.1 on a free port and returns the base URL, e.g. "http://127.0.0.1:PORT".
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { exchange -> exchange.use { handle(it) } }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // The code last issued for this phone, as the user would read it from the SMS.
    fun codeFor(phone: String): String? = codes[phone]

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path != sendMsgPost && path != checkPost) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        if (exchange.requestMethod != "POST") {
            exchange.sendResponseHeaders(405, -1)
            return
        }
        // Unreadable bodies read as an empty object, so they fail the checks below.
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = runCatching { DefJson.parseToJsonElement(text) as JsonObject }
            .getOrElse { JsonObject(emptyMap()) }
        fun field(name: String) = (body[name] as? JsonPrimitive)?.contentOrNull ?: ""
        val phone = field("phone")
        val answer = if (path == sendMsgPost) sendMsg(phone) else check(phone, field("code"))
        val bytes = DefJson.encodeToString(ApiData.serializer(), answer).encodeToByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun sendMsg(phone: String): ApiData {
        if (!phone.matches(Regex("[0-9]{11}"))) {
            return ApiData(msg = "手机号格式不正确", code = 400)
        }
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[phone] = code
        println("LoginServer: code $code sent to $phone")
        return ApiData(msg = "验证码已发送", code = 200)
    }

    private fun check(phone: String, code: String): ApiData {
        if (code.isEmpty() || codes[phone] != code) {
            return ApiData(msg = "验证码不正确", code = 401)
        }
        // On success msg carries the user token, as the app expects.
        return ApiData(msg = UUID.randomUUID().toString().replace("-", ""), code = 200)
    }
}
