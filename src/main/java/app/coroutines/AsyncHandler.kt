/*
 * Builds a Handler for a given looper whose messages are not held back by sync barriers. It uses
 * the platform's async factory from API 28 on, and the three-argument constructor before that,
 * falling back to a plain Handler. The object's init runs on first access and builds a main-looper
 * coroutine dispatcher from such a handler.
 */
package app.coroutines

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/** Creates handlers whose messages are asynchronous, so the looper's sync barriers don't hold them. */
object AsyncHandler {
    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    fun create(looper: Looper): Handler {
        // On API 28 and later Handler.createAsync is called through reflection.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // createAsync is static, so invoke gets a null receiver. A NoSuchMethodException from
            // getDeclaredMethod is not caught in this branch, unlike the constructor branch below.
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        } else {
            try {
                // Below API 28 the three-argument constructor is tried with async set to true;
                // without it a plain Handler is returned.
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                ).newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                // This fallback's messages are ordinary ones, so a sync barrier on the looper
                // holds them like any other message.
                Handler(looper)
            }
        }
    }

    init {
        // Any exception while building it is swallowed and leaves the value null.
        val dispatcher: HandlerDispatcher? = runCatching { create(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()
    }
}
