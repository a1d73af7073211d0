/*
 * Stand-ins for the ads SDK's APK signature reader (see ../u3/a_2.kt): the signer
 * certificate chains, read by com.android.tools.build:apksig, and the plain SDK types beside it.
 */
package m6

import com.android.apksig.ApkVerifier
import com.android.apksig.apk.ApkFormatException
import java.io.File
import java.io.IOException
import java.security.cert.X509Certificate

/** The APK has no signature. */
class s6_2(message: String) : Exception(message)

object u6_2 {
    /** One certificate chain per signer, from the newest signature scheme the APK carries. */
    fun a(path: String): Array<Array<X509Certificate>> {
        val result = try {
            ApkVerifier.Builder(File(path)).setMinCheckedPlatformVersion(24).setMaxCheckedPlatformVersion(34)
                .build().verify()
        } catch (e: ApkFormatException) {
            throw IOException(e)
        }
        val chains = when {
            result.v3SchemeSigners.isNotEmpty() -> result.v3SchemeSigners.map { it.certificates }
            result.v2SchemeSigners.isNotEmpty() -> result.v2SchemeSigners.map { it.certificates }
            else -> result.v1SchemeSigners.map { it.certificateChain }
        }
        if (chains.isEmpty()) throw s6_2("No signature found in $path")
        if (!result.isVerified) throw SecurityException(result.errors.joinToString())
        return chains.map { it.toTypedArray() }.toTypedArray()
    }
}

/** An SDK callback that supplies a value. */
interface at0 {
    fun a_6(): Any
}

/** An SDK callback that sees each ad request. */
interface bs1 {
    fun e_5(request: Any?): Any
}

/** An SDK executor holder of the given size. */
class lj0(val size: Int)

/** An SDK scheduler holder of the given size. */
class l51(val size: Int)
