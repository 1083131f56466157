package com.zalbezo.gp.network

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.utils.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every request started by launchCoroutine runs here, off the main thread. One failed request does
 * not stop the others; cancelScope stops them all.
 */
private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Runs [block] off the main thread; its results go back through [onMainThread]. If it throws,
 * [onFailed] gets the error on the main thread (callers close their loading view there), and when
 * [progress] is set (a request the user is waiting for) the user is told it failed.
 */
fun launchCoroutine(
    activity: Activity,
    block: suspend CoroutineScope.() -> Unit,
    onFailed: (Throwable) -> Unit,
    progress: Boolean
) {
    ApiManager.appContext = activity.applicationContext
    scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            LogUtil.d("request failed:$e")
            withContext(Dispatchers.Main) {
                onFailed(e)
                if (progress && !activity.isFinishing) {
                    activity.toastShort(activity.getString(R.string.network_error_text))
                }
            }
        }
    }
}

/**
 * The same as launchCoroutine(activity, ...) for the Activity it is called on.
 */
@JvmName("launchCoroutineOn")
fun Activity.launchCoroutine(
    onLaunch: suspend CoroutineScope.() -> Unit,
    onFailed: (Throwable) -> Unit,
    progress: Boolean
) {
    launchCoroutine(this, onLaunch, onFailed, progress)
}

/**
 * Runs [task] on the main thread and returns when it has run.
 */
suspend fun onMainThread(task: Runnable) {
    withContext(Dispatchers.Main) {
        task.run()
    }
}

/**
 * Cancels the requests launchCoroutine started and has not finished; later ones still run.
 */
fun cancelScope() {
    scope.coroutineContext.cancelChildren()
}
