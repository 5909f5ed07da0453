package app.remote

import android.text.TextUtils
import hb.f0_2
import hb.g0_2
import hb.y_2
import hb.z
import org.json.JSONException
import org.json.JSONObject

/**
 * Unwraps a JSON "data" object so callers receive it directly, carrying the top-level "status"
 * along.
 */
class JsonResponseInterceptor : y_2 {

    override fun a(chain: y_2.a_2): f0_2 {
        val request = chain.b()
        var response = chain.a(request)
        // Only successful responses with a body are rewritten; others pass through untouched.
        if (response.S() && response.b() != null) {
            val content_type = response.header("Content-Type") ?: "application/json"
            // Reading the body consumes it, so every path below must attach a new body.
            val content_body = response.b()!!.A()
            try {
                val jso_body = JSONObject(content_body)
                val jso_data = jso_body.optJSONObject("data")
                // For example {"status":"ok","data":{"a":1}} becomes {"a":1,"status":"ok"}; an
                // existing "status" inside data is overwritten.
                response = if (jso_data != null) { // 없으면 jso_body 그대로 사용
                    val status = jso_body.optString("status")
                    // An empty or absent status is not copied.
                    if (!TextUtils.isEmpty(status)) {
                        jso_data.put("status", status)
                    }
                    response.m0().b(g0_2.e(jso_data.toString(), z.a(content_type))).c()
                } else {
                    response.m0().b(g0_2.e(jso_body.toString(), z.a(content_type))).c()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // The body has already been read, so pass the raw text on in a new body
                response = response.m0().b(g0_2.e(content_body, z.a(content_type))).c()
            }

        }
        return response
    }
}
