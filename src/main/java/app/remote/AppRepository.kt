/*
 * Wraps AppService calls for the app and keeps two short recent-search lists in preferences.
 * Requests read the account token and client id from AppUtils when they are made, not when the
 * repository is built. The single instance lives in a lateinit companion field, so init must run
 * before getInstance, or the read throws UninitializedPropertyAccessException. The search-word
 * helpers are static and use only Preferences, so they work without init.
 */
package app.remote

import android.annotation.SuppressLint
import android.app.Application
import dao.AttendanceDao
import app.util.AppUtils.Preferences
import app.util.AppUtils.DeviceState
import app.util.AppUtils.UserSession
import com.tellavex.model.Banner
import com.tellavex.model.Reward
import com.tellavex.model.RewardGame
import com.tellavex.model.SearchWord
import com.tellavex.model.StoreProducts
import com.tellavex.room.AppDatabase
import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

class AppRepository private constructor(application: Application) {

    private val attendanceDao: AttendanceDao = AppDatabase.getDatabase(application).attendanceDao
    private val appService = ApiClientProvider.getApiClient().create(AppService::class.java)

    /**
     * The JSON is sent as a plain string through the scalars converter, not serialized by Gson.
     */
    fun getPushInfo(): Single<String> {
        val jsonObject = JSONObject()
            .put("account_token", UserSession.accountToken)
            .put("client_id", DeviceState.clientId)
        return appService.fetchPushInfo(jsonObject.toString())
    }

    suspend fun getBanner(adType: Int): Banner {
        return appService.fetchBanner(adType)
    }

    fun loadRewardGame(callback: Callback<RewardGame>) {
        val params: HashMap<String, Any> = hashMapOf("account_token" to UserSession.accountToken)
        appService.startRewardGame(params).enqueue(callback)
    }

    fun loadReward(callback: Callback<Reward>) {
        val params: HashMap<String, Any> = hashMapOf("account_token" to UserSession.accountToken)
        appService.fetchReward(params).enqueue(callback)
    }

    fun loadStoreProducts(callback: Callback<StoreProducts>) {
        val params: HashMap<String, Any> = hashMapOf("product_type" to "100")
        appService.fetchStoreProducts(params).enqueue(callback)
    }

    /**
     * Returns the Call without running it, so the caller must execute or enqueue it.
     */
    fun loadDynamicUrl(url: String, jsonParam: String?): Call<ResponseBody> {
        return appService.fetchDynamicUrl(url, jsonParam)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var instance: AppRepository

        @JvmStatic
        fun getInstance(): AppRepository {
            return instance
        }

        @JvmStatic
        fun getSearchWords(local: Boolean): List<SearchWord> {
            val searchWords = mutableListOf<SearchWord>()
            // Stored text that cannot be parsed as a JSON array yields an empty list instead of an
            // exception. This includes the empty string that removeSearchWord writes.
            val listJson = try {
                JSONArray(Preferences.getString(if (local) "search_words_local" else "search_words_remote"))
            } catch (e: JSONException) {
                JSONArray()
            }
            for (i in 0 until listJson.length()) {
                searchWords.add(SearchWord(listJson.optString(i)))
            }
            return searchWords
        }

        @JvmStatic
        fun insertSearchWord(words: String?, local: Boolean) {
            // Example: with stored [a,b,c,d,e], inserting c gives [c,a,b,c,d,e], deduplication
            // gives [c,a,b,d,e], and nothing is cut. Inserting f instead gives [f,a,b,c,d,e], and
            // take(5) drops e.
            val listData = getSearchWords(local).toMutableList()
            listData.add(0, SearchWord(words))
            val uniqueItems = HashSet<String?>()
            // HashSet.add returns false for a repeat, so only the first occurrence survives.
            // Because the new word sits at index 0, an older copy of it is dropped and the word
            // moves to the front.
            val uniqueList = listData.filter { uniqueItems.add(it.word) }
            val truncatedList = uniqueList.take(5)
            Preferences.write(
                if (local) "search_words_local" else "search_words_remote",
                JSONArray(truncatedList.map { it.word }).toString()
            )
        }

        @JvmStatic
        fun removeSearchWord(word: String?, local: Boolean) {
            val listData = getSearchWords(local).toMutableList()
            // Removes every entry equal to word, not just the first.
            listData.removeAll { it.word == word }

            // Update the stored data based on the 'local' flag and list data
            val dataToStore = if (listData.isNotEmpty()) {
                JSONArray(listData.map { it.word }).toString()
            } else {
                ""
            }
            Preferences.write(if (local) "search_words_local" else "search_words_remote", dataToStore)
        }


        @JvmStatic
        fun init(application: Application) {
            instance = AppRepository(application)
        }
    }

}
