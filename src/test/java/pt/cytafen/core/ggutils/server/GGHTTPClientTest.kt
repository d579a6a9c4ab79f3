/*
 * Robolectric tests for GGHTTPClient against a real HttpServer on a free loopback port. The server
 * records each request's method, Authorization and Content-Type headers and body in seen. It
 * answers 404 on /missing and a 3×2 PNG on /img, and otherwise echoes the body after ok:. The
 * first test covers post, get and getimage, including a port with nothing listening. The second
 * splits a multipart upload at its boundary and checks every part byte for byte.
 */
package pt.cytafen.core.ggutils.server

import android.graphics.Bitmap
import androidx.core.util.Pair
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class GGHTTPClientTest {

    /** What the server last received: method, Authorization and Content-Type headers, body. */
    private val seen = ConcurrentHashMap<String, String>()
    private val png = ByteArrayOutputStream().also {
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            seen["method"] = ex.requestMethod
            seen["auth"] = ex.requestHeaders.getFirst("Authorization") ?: ""
            seen["type"] = ex.requestHeaders.getFirst("Content-Type") ?: ""
            // ISO-8859-1 maps each byte to one char, so binary file bytes survive and can be
            // compared as strings.
            seen["body"] = String(body, Charsets.ISO_8859_1)
            val (code, out) = when (ex.requestURI.path) {
                "/missing" -> 404 to "nope".toByteArray()
                "/img" -> 200 to png
                else -> 200 to "ok:".toByteArray() + body
            }
            ex.sendResponseHeaders(code, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        start()
    }
    private val url = "http://127.0.0.1:" + server.address.port

    /**
     * Stops the server after each test with no grace delay.
     */
    @After fun stop() = server.stop(0)

    @Test fun postGetAndImage() {
        val res = GGHTTPClient.post("$url/api", "{\"a\":1}", arrayListOf(Pair("Authorization", "Token t1")))!!
        assertEquals(200, res.first)
        assertEquals("ok:{\"a\":1}", res.second)
        assertEquals("POST", seen["method"])
        assertEquals("Token t1", seen["auth"])

        // For a 404, post returns the status with an empty body, while get and getimage return
        // null.
        val missing = GGHTTPClient.post("$url/missing", "{}", null)!!
        assertEquals(404, missing.first)
        assertEquals("", missing.second)

        assertEquals("ok:", GGHTTPClient.get("$url/text"))
        assertEquals("GET", seen["method"])
        assertNull(GGHTTPClient.get("$url/missing"))
        val bmp = GGHTTPClient.getimage("$url/img")!!
        assertEquals(3, bmp.width)
        assertEquals(2, bmp.height)
        assertNull(GGHTTPClient.getimage("$url/missing"))

        // Binds a free port and closes it at once, leaving an address with nothing listening;
        // every call then returns null.
        val dead = "http://127.0.0.1:" + ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertNull(GGHTTPClient.post(dead, "{}", null))
        assertNull(GGHTTPClient.get(dead))
        assertNull(GGHTTPClient.getimage(dead))
    }

    @Test fun postDataAndFilesSendsOnePartPerFile() {
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes("JPEGBYTES".toByteArray()); deleteOnExit() }
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        val bitmapPng = String(ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray(), Charsets.ISO_8859_1)
        val files = arrayListOf<Any>(photo, bitmap)
        val res = GGHTTPClient.post_data_and_files("$url/up", "{\"id\":7}", files, arrayListOf(Pair("Authorization", "Token t2")))!!
        assertEquals(200, res.first)
        assertEquals("Token t2", seen["auth"])

        // The boundary is taken from the Content-Type the client sent, up to any parameter that
        // follows it.
        val boundary = seen["type"]!!.substringAfter("boundary=").substringBefore(";")
        val body = seen["body"]!!
        val parts = body.split("--$boundary")
        assertEquals(5, parts.size) // preamble, jdata, df_1, df_2, closing "--"
        assertEquals("\r\nContent-Disposition: form-data; name=\"jdata\"\r\n\r\n{\"id\":7}\r\n", parts[1])
        // each file part's content runs up to the CRLF before the next boundary, and equals what was sent
        assertEquals("\r\nContent-Disposition: form-data; name=\"df_1\"; filename=\"${photo.name}\"\r\nContent-Type: image/jpg\r\n\r\nJPEGBYTES\r\n", parts[2])
        // A Bitmap is sent as its PNG compression at quality 100 under the generated name f_2.png.
        // Parts are numbered by their 1-based position in the list, like df_1 for the file.
        assertEquals("\r\nContent-Disposition: form-data; name=\"df_2\"; filename=\"f_2.png\"\r\nContent-Type: image/png\r\n\r\n$bitmapPng\r\n", parts[3])
        assertEquals("--\r\n", parts[4])

        // A String in the file list makes the whole upload return null.
        assertNull(GGHTTPClient.post_data_and_files("$url/up", "{}", arrayListOf("not a file"), null))
    }
}
