// Stand-in for the image server https://images.example, which can't be had here. It answers
// GET /mix/A_B.png with a PNG that it makes from the app's own drawables aA and aB (the left half
// of A beside the right half of B), and 404 for a pair it has no images for. The JVM reaches it
// through settings alone (pom.xml's argLine: the hosts file and trust store beside this file).
package example.images

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object ImageServer {
    /** Pairs "A_B" that the server has no images for, as a test sets them. */
    val withoutImages = mutableSetOf<String>()
    private var server: HttpsServer? = null

    fun start() {
        if (server != null) return
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream("stubs/images/server.p12").use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keyManagers.keyManagers, null, null)
        val https = try {
            HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        } catch (e: BindException) {
            return // already serving, started from another Robolectric sandbox
        }
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.createContext("/mix/") { exchange ->
            val png = Regex("/mix/(\\d+)_(\\d+)\\.png").matchEntire(exchange.requestURI.path)
                ?.let { mix(it.groupValues[1], it.groupValues[2]) }
            if (png == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.write(png)
            }
            exchange.close()
        }
        https.start()
        server = https
    }

    private fun mix(a: String, b: String): ByteArray? {
        val left = File("src/main/res/drawable/a$a.png")
        val right = File("src/main/res/drawable/a$b.png")
        if ("${a}_$b" in withoutImages || !left.isFile || !right.isFile) return null
        val imageA = ImageIO.read(left)
        val imageB = ImageIO.read(right)
        val half = imageA.width / 2
        val mixed = BufferedImage(imageA.width, imageA.height, BufferedImage.TYPE_INT_ARGB)
        mixed.createGraphics().apply {
            drawImage(imageA.getSubimage(0, 0, half, imageA.height), 0, 0, null)
            drawImage(imageB.getSubimage(half, 0, imageB.width - half, imageB.height), half, 0, null)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(mixed, "png", it) }.toByteArray()
    }
}
