package b2

import app.startup.AppBootstrap
import kotlinx.coroutines.CoroutineScope
import java.net.InetAddress
import java.net.UnknownHostException

// Coroutine body: resolves host and stores its address (ipName) and the time (dateName, epoch ms) in "Main"
class ResolveDnsBlock(val bootstrap: AppBootstrap, val dateName: String, val ipName: String, val host: String) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A failed lookup leaves the stored address and time unchanged.
            val ip = InetAddress.getByName(host).hostAddress
            // Nothing is saved when bootstrap has no context.
            bootstrap.context?.getSharedPreferences("Main", 0)?.edit()
                ?.putString(ipName, ip)?.putLong(dateName, System.currentTimeMillis())?.apply()
        } catch (e: UnknownHostException) {
        }
    }
}
