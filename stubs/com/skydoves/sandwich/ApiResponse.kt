// Stand-in for Sandwich, which no registry here serves: only what NetworkClient needs to turn a
// Retrofit call into an ApiResponse (a Retrofit call adapter for `suspend fun ...(): ApiResponse<T>`).
package com.skydoves.sandwich

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

sealed class ApiResponse<out T> {
    data class Success<T>(val data: T) : ApiResponse<T>()

    sealed class Failure<T> : ApiResponse<T>() {
        data class Error<T>(val response: Response<T>) : Failure<T>()
        data class Exception<T>(val throwable: Throwable) : Failure<T>()
    }

    companion object {
        fun <T> of(response: Response<T>): ApiResponse<T> {
            val body = response.body()
            // A successful status with a null body gives Failure.Error in this stub; in Sandwich,
            // any status in the success range gives Success, even when the body is empty.
            return if (response.isSuccessful && body != null) Success(body) else Failure.Error(response)
        }
    }
}

fun <T> ApiResponse<T>.getOrNull(): T? = (this as? ApiResponse.Success<T>)?.data

class ApiResponseCallAdapterFactory private constructor() : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(responseType) != ApiResponse::class.java) return null
        val bodyType = getParameterUpperBound(0, responseType as ParameterizedType)
        return object : CallAdapter<Any, Call<ApiResponse<Any>>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Call<ApiResponse<Any>> = ApiResponseCall(call)
        }
    }

    companion object {
        fun create() = ApiResponseCallAdapterFactory()
    }
}

private class ApiResponseCall<T>(private val delegate: Call<T>) : Call<ApiResponse<T>> {
    override fun enqueue(callback: Callback<ApiResponse<T>>) = delegate.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) =
            callback.onResponse(this@ApiResponseCall, Response.success(ApiResponse.of(response)))

        override fun onFailure(call: Call<T>, throwable: Throwable) =
            callback.onResponse(this@ApiResponseCall, Response.success(ApiResponse.Failure.Exception(throwable)))
    })

    override fun execute(): Response<ApiResponse<T>> = Response.success(
        try { ApiResponse.of(delegate.execute()) } catch (e: Exception) { ApiResponse.Failure.Exception(e) }
    )

    override fun clone(): Call<ApiResponse<T>> = ApiResponseCall(delegate.clone())
    override fun isExecuted() = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun isCanceled() = delegate.isCanceled
    override fun request(): Request = delegate.request()
    override fun timeout(): Timeout = delegate.timeout()
}
