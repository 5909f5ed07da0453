/*
 * Declares an empty sealed base for main-thread coroutine dispatchers that also support delayed
 * scheduling.
 */
package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class DispatcherBase : MainCoroutineDispatcher(), Delay {
}
