package app.remote

import ac.h_2
import cc.k_2
import hb.b0_2
import java.util.concurrent.TimeUnit
import zb.u_2

object ApiClientProvider {
    /**
     * Built once on first use and shared; the lazy default is synchronized, so concurrent first
     * calls create one client.
     */
    private val apiClientLazy: Lazy<u_2> = lazy {
        // Timeouts: 10 seconds to connect, 30 seconds each for the other two limits.
        val httpClient = b0_2.a_2()
                .a(vb.a_2().e(vb.a_2.a_3.NONE))
                .a(JsonResponseInterceptor())
                .d(10, TimeUnit.SECONDS)
                .J(30, TimeUnit.SECONDS)
                .I(30, TimeUnit.SECONDS)
                .b();
        u_2.b_2()
                .d("https://api.learning-app.example/")
                .a(h_2.create())
                .b(k_2.create())
                .b(bc.a_2.create())
                .g(httpClient)
                .e()
    }

    fun getApiClient(): u_2 {
        return apiClientLazy.value
    }

}
