/*
 * Builds one shared Retrofit instance on first request and hands it to every caller. Its OkHttp
 * client has logging set to NONE, runs JsonResponseInterceptor on each response, and uses a
 * 10-second connect timeout with 30-second read and write timeouts. Scalars is registered before
 * Gson, so String bodies and results go through the scalars converter, while model types go
 * through Gson.
 */
package app.remote

import Bluepin.lib.RetrofitServices
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClientProvider {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
     * client.
     */
    private val apiClientLazy: Lazy<Retrofit> = lazy {
        val httpClient = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(JsonResponseInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit.Builder()
                .baseUrl(RetrofitServices.serverUrl("https://api.learning-app.example/"))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
    }

    fun getApiClient(): Retrofit {
        return apiClientLazy.value
    }

}
