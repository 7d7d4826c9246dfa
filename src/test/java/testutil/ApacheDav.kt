package testutil

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64

/**
 * Debian's Apache (apache2) with mod_dav on 127.0.0.1, from a config of its own in a temp
 * ServerRoot: the user's files under /remote.php/dav/files/USER (where WebDavSource looks under the
 * server URL), Basic auth for that one user. [files] is the user's folder; fill it before [start].
 */
class ApacheDav(private val user: String, private val password: String) : Closeable {
    val root: File = Files.createTempDirectory("apache-dav").toFile()
    val files = File(root, "data/$user").apply { mkdirs() }
    private val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    val url = "http://127.0.0.1:$port"
    private var process: Process? = null

    fun start(): ApacheDav {
        val sha = MessageDigest.getInstance("SHA-1").digest(password.toByteArray())
        File(root, "users").writeText("$user:{SHA}${Base64.getEncoder().encodeToString(sha)}\n")
        File(root, "mime.types").writeText("audio/mpeg mp3\naudio/x-wav wav\ntext/plain txt\n")
        File(root, "logs").mkdirs()
        val modules = listOf("mpm_prefork", "authz_core", "authn_core", "authn_file", "authz_user", "auth_basic",
            "dav", "dav_fs", "alias", "mime")
        File(root, "httpd.conf").writeText(
            """
            ServerRoot ${root.path}
            Listen 127.0.0.1:$port
            ServerName 127.0.0.1
            PidFile logs/httpd.pid
            ErrorLog logs/error.log
            ${modules.joinToString("\n") { "LoadModule ${it}_module /usr/lib/apache2/modules/mod_$it.so" }}
            TypesConfig mime.types
            User nobody
            Group nogroup
            DavLockDB logs/davlock
            Alias /remote.php/dav/files ${root.path}/data
            <Directory ${root.path}/data>
              Dav On
              AuthType Basic
              AuthName dav
              AuthUserFile ${root.path}/users
              Require valid-user
            </Directory>
            """.trimIndent())
        // Started by root, Apache serves as nobody, who must read and write the files and the lock database.
        root.walk().forEach { it.setReadable(true, false); it.setWritable(true, false); if (it.isDirectory) it.setExecutable(true, false) }
        // in a session of its own: on stop Apache signals its whole process group, which would be the test's
        process = ProcessBuilder("setsid", "/usr/sbin/apache2", "-f", "${root.path}/httpd.conf", "-DFOREGROUND")
            .redirectErrorStream(true).redirectOutput(File(root, "logs/out.log")).start()
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return this
            check(process!!.isAlive) { "apache2 ended: " + File(root, "logs/out.log").readText() }
            Thread.sleep(50)
        }
        error("apache2 did not listen on $port")
    }

    /** A file on the server, by its path under the user's folder. */
    fun file(path: String) = File(files, path)

    override fun close() {
        process?.destroy()
        process?.waitFor()
        root.deleteRecursively()
    }
}
