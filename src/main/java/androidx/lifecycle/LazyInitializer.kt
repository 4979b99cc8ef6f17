/*
 * Wraps a single untyped source in a zero-argument function whose result is chosen by kind: a view
 * model lookup, a new Storage, a packed version number, an enum array, the source itself, or a
 * certificate list. invoke dispatches on kind, and any kind other than 0 to 4 falls through to
 * certificates.
 */
package androidx.lifecycle

import okhttp3.Connection
import java.math.BigInteger
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.internal.Lambda
import storage.Storage
import storage.StorageConfig
import versioning.Version

// kind selects which value is produced from source
class LazyInitializer(val kind: Int, val source: Any?) :
    Lambda<Any?>(0), Function0<Any?> {

    /**
     * Kind 5 expects a ready list. Kind 6 expects a function, and an SSLPeerUnverifiedException
     * from it gives an empty list. Any other kind expects a Connection whose handshake is
     * non-null, or the !! throws.
     */
    fun certificates(): List<*> = when (kind) {
        5 -> source as List<*>

        6 -> {
            try {
                (source as () -> Any?)() as List<*>
            } catch (e: SSLPeerUnverifiedException) {
                emptyList<Any>()
            }
        }

        else -> {
            val handshake = (source as Connection).handshake()!!
            handshake.peerCertificates.map { it as X509Certificate }
        }
    }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> SavedStateHandlesLookup.viewModel(source as ViewModelStoreOwner)
            1 -> {
                val config = source as StorageConfig
                Storage(config.context, config.options)
            }
            2 -> {
                // Puts major, minor and patch in 32-bit slots, so 1.2.3 gives 2^64 + 2·2^32 + 3.
                val version = source as Version
                BigInteger.valueOf(version.major.toLong()).shiftLeft(32)
                    .or(BigInteger.valueOf(version.minor.toLong())).shiftLeft(32)
                    .or(BigInteger.valueOf(version.patch.toLong()))
            }
            3 -> source as Array<Enum<*>>
            4 -> source
            else -> certificates()
        }
    }
}
