package com.branoro.phieuluyenchu

import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.ServerSocket

class HttpClientTest {
    init {
        requests
    }

    @Test
    fun serviceAnswersTheTextSplitAsItWasSent() {
        // The text uses combining accents, with "*", an empty field and "#" between separators.
        // The answer comes back in precomposed form, split the same way, while the log keeps the
        // text exactly as it was sent.
        val sent = "Tie\u0302\u0301ng Vie\u0323\u0302t|Chữ*||#"
        val answer = HttpClient().sendGetRequest(sent, true)
        assertEquals(listOf("Tiếng Việt", "Chữ*", "", "#"), answer.split("|"))
        assertEquals(sent, requests.last()["Text"])
        // Passing true as the second argument sends capital type 2.
        assertEquals("2", requests.last()["CapitalType"])
    }

    @Test
    fun blankTextGivesErrorWithoutARequest() {
        val before = requests.size
        // Blank or empty text returns "error" without reaching the service.
        assertEquals("error", HttpClient().sendGetRequest(" \n "))
        assertEquals("error", HttpClient().sendGetRequest(""))
        assertEquals(before, requests.size)
    }

    @Test
    fun serviceOutOfReachAsksToCheckTheConnection() {
        val message = withServiceOutOfReach {
            try {
                HttpClient().sendGetRequest("chữ")
                null
            } catch (e: Exception) {
                e.message
            }
        }
        assertEquals("Kiểm tra kết nối Wifi, 3G", message)
    }
}

// Points HttpClient at a local port where nothing listens while block runs.
fun <T> withServiceOutOfReach(block: () -> T): T {
    requests
    // Binding port 0 picks a free port, and closing the socket straight away leaves nothing
    // listening there.
    val closedPort = ServerSocket(0).use { it.localPort }
    // setProperty returns the previous URL, which finally puts back even when block throws.
    val url = System.setProperty(CONVERT_URL_PROPERTY, "http://127.0.0.1:$closedPort/convert.php")
    try {
        return block()
    } finally {
        System.setProperty(CONVERT_URL_PROPERTY, url)
    }
}
