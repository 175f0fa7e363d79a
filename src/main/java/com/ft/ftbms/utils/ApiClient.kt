/*
 * Builds one shared JSON-over-HTTPS client aimed at a fixed backend host, along with the paths of
 * the send-message and check endpoints.
 */
package com.ft.ftbms.utils

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.http.URLProtocol
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Unknown response keys and lenient JSON are accepted rather than failing decoding.
 */
val DefJson = Json {
    prettyPrint = true
    isLenient = true
    ignoreUnknownKeys = true
}

val httpClient = HttpClient(CIO) {
    install(ContentNegotiation) { json(DefJson) }
    // Requests that run past five seconds fail with a timeout.
    install(HttpTimeout) { requestTimeoutMillis = 5000 }
    defaultRequest {
        url {
            protocol = URLProtocol.HTTPS
            host = "backend.example"
            port = 443
        }
        // The setting "ftbms.api" (a base URL) points the client at another backend, such as the
        // tests' local stand-in.
        System.getProperty("ftbms.api")?.let { url(it) }
    }
}

/**
 * Relative paths, resolved against the default host set above.
 */
val sendMsgPost = "/prod-api/test/regPhone/sendMsg"
val checkPost = "/prod-api/test/regPhone/check"
