// Stand-in for the handwriting conversion service that HttpClient calls (convert.php), which
// can't be had here. A small HTTP server on 127.0.0.1: GET /convert.php answers, in UTF-8, the
// Text parameter turned into the form the app's placeholder Unicode fonts draw, that is composed
// (Unicode NFC), with every "|", "#" and "*" kept where it was. A request without Text gets 400.
package com.branoro.phieuluyenchu.host

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.util.concurrent.CopyOnWriteArrayList

class ConvertServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/convert.php"
    // The parameters of each request answered, oldest first.
    val requests = CopyOnWriteArrayList<Map<String, String>>()

    init {
        server.createContext("/convert.php") { exchange ->
            val params = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
                val pair = it.split("=", limit = 2)
                URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
            }
            requests += params
            val text = params["Text"]
            val body = (if (text == null) "Text is missing" else Normalizer.normalize(text, Normalizer.Form.NFC)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
            exchange.sendResponseHeaders(if (text == null) 400 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
