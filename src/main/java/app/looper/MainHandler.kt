/*
 * Creates Handlers that are asynchronous when asked, meaning their messages are not held back by
 * synchronization barriers. mainHandler is a coroutine dispatcher built on such a handler for the
 * main looper.
 */
package app.looper

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandler {

    /**
     * Becomes null if creating the handler or the dispatcher throws, because runCatching catches
     * the failure.
     */
    val mainHandler = runCatching { createHandler(Looper.getMainLooper(), async = true).asCoroutineDispatcher() }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null


    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            when {
                // On API 28 and later, the public Handler.createAsync is called through
                // reflection.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
                else -> {
                    // 低版本通过隐藏的构造函数创建异步 Handler
                    val constructor = try {
                        // Looks up the hidden constructor that takes a Looper, a Callback and an
                        // async flag.
                        Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType
                        )
                    } catch (e: NoSuchMethodException) {
                        // If that constructor does not exist, this falls back to an ordinary
                        // synchronous Handler.
                        return Handler(looper)
                    }
                    constructor.newInstance(looper, null, true)
                }
            }
        } else {
            Handler(looper)
        }
    }
}
