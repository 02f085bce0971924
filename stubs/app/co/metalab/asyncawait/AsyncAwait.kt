// Stand-in for the async/await library co.metalab.asyncawait, which no registry here serves: only
// what the app calls. async { } runs its block on the calling (main) thread; inside it,
// await { } runs its lambda on a background thread and resumes the block on the main thread with
// the lambda's result, or rethrows the lambda's exception there.
package co.metalab.asyncawait

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

fun async(block: suspend AsyncController.() -> Unit): AsyncController {
    val controller = AsyncController()
    block.startCoroutine(controller, Continuation(EmptyCoroutineContext) { it.getOrThrow() })
    return controller
}

class AsyncController {
    private val mainThread = Handler(Looper.getMainLooper())

    suspend fun <V> await(f: () -> V): V = suspendCoroutine { continuation ->
        Thread {
            val result = runCatching(f)
            mainThread.post { continuation.resumeWith(result) }
        }.start()
    }
}
