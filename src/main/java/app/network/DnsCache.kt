package app.network

import okhttp3.Dns
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

object DnsCache {

    val dns = Dns.SYSTEM
    val cache = HashMap<String, DNSInfo>()

    data class DNSInfo(
        val addresses: List<InetAddress>,
        val preferIPV4: Boolean,
        val timestamp: Long = System.currentTimeMillis()
    )

    // True when the cached lookup starts with an IPv6 address but also holds an IPv4 one.
    @Synchronized
    fun shouldPreferIpv4(hostname: String): Boolean {
        // first() throws on an empty cached address list; a missing entry makes both checks false.
        val hasIPv6 = cache[hostname]?.addresses?.first() is Inet6Address
        return hasIPv6 && cache[hostname]?.addresses?.any { it is Inet4Address } == true
    }

}
