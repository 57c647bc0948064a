/*
 * Launches the block on the IO dispatcher in viewModelScope, so it is cancelled when the ViewModel
 * is cleared, and returns its Job.
 */
package mx.selnelin.common.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun ViewModel.launchOnIo(func: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(context = Dispatchers.IO, block = func)
