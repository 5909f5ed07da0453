/*
 * Reshapes each successful response whose body parses as a JSON object. If the object has a "data"
 * object, callers receive only that object, with a non-empty top-level "status" copied into it.
 * Otherwise the object is sent on re-serialized. For example, {"status":"ok","data":{"id":1}}
 * becomes {"id":1,"status":"ok"}. Non-successful responses pass through untouched.
 */
package app.remote

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.json.JSONObject

class JsonResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        if (response.isSuccessful && response.body != null) {
            // A missing Content-Type header is treated as application/json when building the new
            // body.
            val content_type = response.header("Content-Type") ?: "application/json"
            // string() consumes the original body, so every path below must attach a new body.
            val content_body = response.body!!.string()
            try {
                val jso_body = JSONObject(content_body)
                val jso_data = jso_body.optJSONObject("data")
                response = if (jso_data != null) { // 없으면 jso_body 그대로 사용
                    val status = jso_body.optString("status")
                    if (!TextUtils.isEmpty(status)) {
                        jso_data.put("status", status)
                    }
                    response.newBuilder().body(jso_data.toString().toResponseBody(content_type.toMediaType())).build()
                } else {
                    response.newBuilder().body(jso_body.toString().toResponseBody(content_type.toMediaType())).build()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // The body has already been read, so pass the raw text on in a new body
                response = response.newBuilder().body(content_body.toResponseBody(content_type.toMediaType())).build()
            }

        }
        return response
    }
}
