/*
 * Resolves string resources by ID through the held Context. getStringWithParam fills one format
 * argument, such as a "%1$s" placeholder.
 */
package mx.selnelin.common.data

import android.content.Context

class StringProvider(private val context: Context) {

    private fun getString(id: Int) = context.getString(id)

    fun getStringWithParam(id: Int, param: String) = context.getString(id, param)

    fun get(id: Int) = getString(id)
}
