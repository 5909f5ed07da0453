/*
 * Declares the Retrofit endpoints, with paths relative to the base URL set in ApiClientProvider.
 * HashMap bodies become JSON objects through Gson, and String bodies are sent as given through the
 * scalars converter. Results come back in three ways: suspend, RxJava Single or a Retrofit Call.
 * Every response first passes through JsonResponseInterceptor.
 */
package app.remote

import com.tellavex.model.Banner
import com.tellavex.model.Reward
import com.tellavex.model.RewardGame
import com.tellavex.model.StoreProducts
import io.reactivex.rxjava3.core.Single
import java.util.HashMap
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface AppService {
    @GET("v1/banner/getMktBannerInfo/google/{adType}")
    suspend fun fetchBanner(@Path("adType") adType: Int): Banner

    @POST("kidsworld/v1/reward/get/reward")
    fun fetchReward(@Body param: HashMap<String, Any>): Call<Reward>

    @POST("kidsworld/v1/reward/set/gamestart")
    fun startRewardGame(@Body param: HashMap<String, Any>): Call<RewardGame>

    @POST("kidsworld/v3/device/get_push_info")
    fun fetchPushInfo(@Body param: String): Single<String>

    //ストアー
    @POST("kidsworld/v3/payment/getStoreProductList")
    fun fetchStoreProducts(@Body param: HashMap<String, Any>): Call<StoreProducts>

    // POST to a full URL given by the caller
    @POST
    fun fetchDynamicUrl(
        @Url url: String,
        @Body param: String?
    ): Call<ResponseBody>
}
