package app.remote

import com.tellavex.model.Banner
import com.tellavex.model.Reward
import com.tellavex.model.RewardGame
import com.tellavex.model.StoreProducts
import d9.d0_2
import dc.a_2
import dc.f_2
import dc.o_2
import dc.s_2
import dc.y_2
import hb.g0_2
import java.util.HashMap
import zb.b_2

interface AppService {
    @f_2("v1/banner/getMktBannerInfo/google/{adType}")
    suspend fun fetchBanner(@s_2("adType") adType: Int): Banner

    /**
     * Reward calls POST their parameter map as the request body.
     */
    @o_2("kidsworld/v1/reward/get/reward")
    fun fetchReward(@a_2 param: HashMap<String, Any>): b_2<Reward>

    @o_2("kidsworld/v1/reward/set/gamestart")
    fun startRewardGame(@a_2 param: HashMap<String, Any>): b_2<RewardGame>

    /**
     * The body here is a ready-made JSON string rather than a map.
     */
    @o_2("kidsworld/v3/device/get_push_info")
    fun fetchPushInfo(@a_2 param: String): d0_2<String>

    //ストアー
    @o_2("kidsworld/v3/payment/getStoreProductList")
    fun fetchStoreProducts(@a_2 param: HashMap<String, Any>): b_2<StoreProducts>

    // POST to a full URL given by the caller
    @o_2
    fun fetchDynamicUrl(
        @y_2 url: String,
        @a_2 param: String?
    ): b_2<g0_2>
}
