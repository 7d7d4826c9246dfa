package app.network

import java.net.Inet4Address
import java.net.InetAddress

internal class Ipv4FirstComparator(private val descending: Boolean): (InetAddress, InetAddress) -> Int {
    override fun invoke(a: InetAddress, b: InetAddress): Int {
        // The result is -1 when only a is IPv4, 1 when only b is IPv4, otherwise 0, and descending negates it.
        var r = 0
        if (a is Inet4Address) {
            r -= 1
        }
        if (b is Inet4Address) {
            r += 1
        }
        if (descending)
            r *= -1
        return r
    }

}
