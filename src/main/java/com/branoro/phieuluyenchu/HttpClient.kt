/*
 * Sends text to a remote conversion service as an HTTP GET and returns the whole response body as
 * a string. Blank input returns the literal "error" without any request. IOExceptions from opening
 * or reading are rethrown as a plain Exception carrying a Vietnamese message about checking the
 * network connection.
 */
package com.branoro.phieuluyenchu

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.net.URLEncoder

class HttpClient {
    /**
     * CapitalType is "2" when capitalType is true and "1" otherwise. CapitalOption is always "1",
     * and markType is passed through unchanged. A string of only whitespace also counts as blank.
     */
    fun sendGetRequest(str: String, capitalType: Boolean = false, markType: String = "1"): String {
        if (str.isEmpty() || str.isBlank()) return "error"

        var captionKT = "1"

        // chu hoa kieu 2
        if (capitalType) captionKT = "2"

        // URLEncoder uses form encoding, so spaces become "+". For example, "a b" is sent as
        // Text=a+b.
        val urlParameters =
            URLEncoder.encode("Text", "UTF-8") + "=" + URLEncoder.encode(str, "UTF-8") + "&" +
                    URLEncoder.encode("CapitalType", "UTF-8") + "=" + URLEncoder.encode(captionKT, "UTF-8") + "&" +
                    URLEncoder.encode("CapitalOption", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8") + "&" +
                    URLEncoder.encode("MarkType", "UTF-8") + "=" + URLEncoder.encode(markType, "UTF-8") + "&" +
                    URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode("text","UTF-8")

        // Make a URL to the web page
        // The service address is the system property phieuluyenchu.convertUrl, when it is set.
        val url = URL(System.getProperty("phieuluyenchu.convertUrl", "https://handwriting.example/convert.php") + "?$urlParameters")

        try {
            val inp_str = url.openStream()
            val inp_stream_reader = InputStreamReader(inp_str, "utf8")
            val inp_buf_reader = BufferedReader(inp_stream_reader, 8192)

            // use closes the reader, and through it the stream, after readText loads the entire
            // body into memory.
            return inp_buf_reader.use { it.readText() }

        } catch (e: IOException) {
            // The original exception is dropped, so callers see only this message.
            throw Exception("Kiểm tra kết nối Wifi, 3G")
        }
    }
}
