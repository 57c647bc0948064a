/*
 * Builds a Retrofit client for an IP geolocation service; the one GET decodes the JSON body with
 * Gson into a nullable country code, and Sandwich's call adapter returns success or failure as an
 * ApiResponse instead of throwing.
 */
package mx.selnelin.common.network

import com.skydoves.sandwich.ApiResponse
import com.skydoves.sandwich.ApiResponseCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/**
 * IP geolocation look-up: the country the device's public IP address is in.
 */
data class IpApiResponseLocationResponse(val countryCode: String?)

interface LocationApiClient {
    /**
     * Relative path: a base URL ending in a slash makes this resolve directly under it.
     */
    @GET("json")
    suspend fun ipApiLocation(): ApiResponse<IpApiResponseLocationResponse>
}

class NetworkClient(okHttpClient: OkHttpClient, baseUrl: String = IP_API_BASE_URL) {

    val locationApiClient: LocationApiClient = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(ApiResponseCallAdapterFactory.create())
        .build()
        .create(LocationApiClient::class.java)

    companion object {
        const val IP_API_BASE_URL = "http://ip-api.com/"
    }
}
