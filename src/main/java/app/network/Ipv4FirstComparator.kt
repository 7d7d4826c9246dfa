package app.network

import java.net.Inet4Address
import java.net.InetAddress

internal class Ipv4FirstComparator(private val descending: Boolean): (InetAddress, InetAddress) -> Int {
    override fun invoke(a: InetAddress, b: InetAddress): Int {
        // The result depends only on a: 1 when a is IPv4, otherwise -1, and descending negates it.
        var r = -1
        if (a is Inet4Address) {
            r *= -1
        }
        if (descending)
            r *= -1
        return r
    }

}
