/*
 * Gathers app-wide helpers: version and date arithmetic, sharing, restart and exit, a test push,
 * file storage and reading through CryptoUtil, and state kept in SharedPreferences. Preferences
 * wraps one SharedPreferences file, and UserSession, DeviceState and RewardState read and write
 * their keys through it. UserSession and DeviceState load their fields from it when the class is
 * first touched, so Preferences.init must run before any of them is used. Login and premium checks
 * combine these stored values with profile JSON and pass data from NativeMethod.
 */
package app.util

import Bluepin.lib.NDKActivity
import Bluepin.lib.NativeMethod
import app.account.LoginFlowManager
import app.account.ProfileInfo
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.tellavex.kidsworld.common.StudyDataHelper
import com.tellavex.push.KakaoKidsPushWorker
import com.kakao.sdk.share.ShareClient
import app.content.SoundPlayer
import app.core.CryptoUtil
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.system.exitProcess

// 범용 유틸 - 분류 불가로 인해 분산하기 애매한 유틸은 AppUtils 객체에 모아두기
object AppUtils {
    // 버전 비교
    @JvmStatic
    fun compareVersions(version1: String, version2: String): Int {
        // Each part must be a plain integer, or toInt throws NumberFormatException. Missing parts
        // count as 0, so "1.2" equals "1.2.0".
        val v1Parts = version1.split(".")
        val v2Parts = version2.split(".")

        val maxLength = maxOf(v1Parts.size, v2Parts.size)
        for (i in 0 until maxLength) {
            val v1 = if (i < v1Parts.size) v1Parts[i].toInt() else 0
            val v2 = if (i < v2Parts.size) v2Parts[i].toInt() else 0

            // The sign is reversed from compareTo: it returns 1 when version1 is lower. For "1.2"
            // vs "1.10", 2 < 10 gives 1.
            if (v1 < v2) return 1
            if (v1 > v2) return -1
        }
        return 0 // 버전이 동일한 경우
    }

    // 오프셋 Day 구하기
    @JvmStatic
    fun getOffsetDay(timestamp: Long): Int {
        // Values of ten digits or fewer are taken as seconds and scaled to milliseconds. For
        // example, 1700000000 becomes 1700000000000; a 13-digit value is used as is.
        val corTimestamp = if (timestamp.toString().length <= 10) timestamp * 1000 else timestamp
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateStr = sdf.format(Date(corTimestamp))

        // Both dates go through the same day-only format and are parsed back, so the time of day
        // is dropped. The difference is in whole days, positive for past dates.
        val todayStr = sdf.format(Date())
        return try {
            sdf.parse(todayStr)?.time?.minus(sdf.parse(dateStr)?.time ?: 0)?.let { diff ->
                val days = diff / (1000 * 60 * 60 * 24)
                days.toInt()
            } ?: 0
        } catch (e: ParseException) {
            0
        }
    }

    // 백그라운드여부
    @JvmStatic
    fun isAppInForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = context.packageName
        // The process list can be null, and that counts as not in the foreground.
        val runningAppProcesses = am.runningAppProcesses ?: return false
        for (appProcess in runningAppProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                return true
            }
        }
        return false
    }

    // 카카오톡 공유
    @JvmStatic
    @JvmOverloads
    @Throws(PackageManager.NameNotFoundException::class)
    fun kakaoShare(activity: Activity, code: Long, params: Map<String, String>? = null) {
        // This only asks whether sharing is possible. If it is not, a native dialog is shown
        // instead. A callback with an error or a null result starts nothing.
        if (ShareClient.instance.isKakaoTalkSharingAvailable(activity)) {
            ShareClient.instance.shareCustom(activity, code, params) { sharingResult, error ->
                if (error == null) {
                    if (sharingResult != null) {
                        activity.startActivity(sharingResult.intent)
                    }
                }
            }
        } else {
            NDKActivity.ShowDialogFromJava("카카오톡을 설치 후 이용해주세요.", 0, "확인", null, false)
        }
    }

    // 구글마켓 열기
    @JvmStatic
    fun openGooglePlay(activity: Activity, url: String) {
        val uri = Uri.parse(url)
        try{
            val goToMarket16 = Intent(Intent.ACTION_VIEW, uri)
            // Limits the intent to the Play Store package. Without it installed, startActivity
            // throws, and the catch only prints the trace.
            goToMarket16.setPackage("com.android.vending")
            activity.startActivity(goToMarket16)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // app restart
    @JvmStatic
    fun restart(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Needs a launch intent for this package, or the !! throws. makeRestartActivityTask starts
        // the launcher activity as the root of a cleared task.
        val mainIntent = Intent.makeRestartActivityTask(intent!!.component)
        context.startActivity(mainIntent)
        if(context is Activity){
            // Turns off the transition animation so the restart looks instant.
            context.overridePendingTransition(0,0)
        }
        // Kills the current process right after scheduling the new task, so the relaunched
        // activity starts in a fresh process with static state reset.
        Runtime.getRuntime().exit(0)
    }

    // 푸시 테스트
    @JvmStatic
    fun testPush(context: Context) {
        // A fixed JSON payload is stored under the key "msg" and handed to the worker as its input
        // data.
        val data = Data.Builder()
            .putString("msg", "{\"msg\":\"구글회원테스트\",\"data\":{\"title_eng\":\"\",\"app_version\":\"8.0.0\",\"keywords\":\"피라타,페그레그,조각상,침몰선,페리윙클호,바다,바다몬스터,전설,해적\",\"level\":3,\"title\":\"피라타는 꼬마해적\",\"target_path\":\"/data/contents/pirata_capitano_s1/pirata_capitano_s1.json\",\"thumbnail_image\":\"/data/town/pirata_capitano_s1/town_pirata_capitano_s1.png\",\"class_level\":0,\"service_type\":\"kakaokids\",\"next_town_key\":\"\",\"town_key\":\"pirata_capitano_s1\",\"category\":\"home_kidstv\",\"class\":\"class_play\",\"key\":\"pirata_capitano_s1\",\"order\":68},\"image_path\":\"https://picsum.photos/200/300\",\"message_id\":\"MESSAGE-ID-20220120-202ee4d6-7dc7-40c7-ae1f-4341f54f2993\",\"type\":\"town\",\"command\":\"open_page\"}")
            .build()
        val request = OneTimeWorkRequest.Builder(KakaoKidsPushWorker::class.java)
            .setInputData(data)
            .build()
        WorkManager.getInstance(context.applicationContext).enqueue(request)
    }

    // 테스트 공유하기
    @JvmStatic
    fun testShare(context: Context, msg: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The message with a fixed link appended is the shared text, and msg is also the chooser
        // title.
        intent.putExtra(Intent.EXTRA_TEXT, msg + "\n" + "https://share-link.example/AaTt")
        context.startActivity(Intent.createChooser(intent, msg))
    }

    // 드로어블 아이디 얻기
    @JvmStatic
    fun getDrawableId(context: Context, name: String?): Int {
        return try {
            // getIdentifier returns 0 when no drawable has that name, and any exception also gives
            // 0. Callers must treat 0 as not found.
            context.resources.getIdentifier(name, "drawable", context.packageName)
        } catch (e: Exception) {
            0
        }
    }

    // 계정 및 프로필 토큰
    class UserSession {
        /**
         * Each property is read from Preferences once, at class load. Each setter updates the
         * cached field and commits to preferences, so both stay in step.
         */
        companion object {
            // 계정 토큰
            @JvmStatic
            var accountToken: String = Preferences.getString("keychain_userhashcode")
                set(value) {
                    field = value
                    Preferences.write("keychain_userhashcode", value)
                }

            // 프로필 아이디
            @JvmStatic
            var activeProfileId: String = Preferences.getString("keychain_activeprofile")
                set(value) {
                    field = value
                    Preferences.write("keychain_activeprofile", value)
                }

            // 동의
            @JvmStatic
            var termsAgree: String = Preferences.getString("isagree")
                set(value) {
                    field = value
                    Preferences.write("isagree", value)
                }

            // 퍼미션 동의
            @JvmStatic
            var permissionAgree: String = Preferences.getString("is_permission_agree")
                set(value) {
                    field = value
                    Preferences.write("is_permission_agree", value)
                }

            /**
             * Permission and terms consent are stored as strings; only the exact value "true"
             * counts as agreed, and an empty or missing value means the screen is still needed.
             */
            @JvmStatic
            fun isNeedShowAgreePermission() : Boolean = permissionAgree != "true"

            @JvmStatic
            fun isNeedShowAgreeTerms() : Boolean = termsAgree != "true"

            // 계정 토큰 확인
            @JvmStatic
            fun hasAccountToken() : Boolean = accountToken.isNotEmpty()

            @JvmStatic
            fun isLogin(): Boolean {
                // Needs both a token and a profile id, and then the stored profile's isActive.
                // getUserProfileInfo may switch the active profile as a side effect.
                return if (hasAccountToken() && activeProfileId.isNotEmpty()) {
                    val info = getUserProfileInfo(activeProfileId)
                    info.isActive
                } else {
                    false
                }
            }

            // 패스 정보에서 구독여부 확인 (passName 이 없으면 전체 패스 중 하나라도 구독이면 true)
            @JvmStatic
            @JvmOverloads
            fun isPremiumUser(passName: String? = null) : Boolean {
                // With a name, only that pass is checked. Without one, any premium pass is enough,
                // and a null list from native gives false.
                if (passName != null) {
                    return isPremiumPass(passName)
                }
                val passNames = NativeMethod.getAllPassName() ?: return false
                for (eachPassName in passNames) {
                    if (isPremiumPass(eachPassName)) return true
                }
                return false
            }

            // 패스의 billing_type 이 구독 또는 쿠폰인지 확인
            private fun isPremiumPass(passName: String): Boolean {
                // Premium means billing_type is "subscriptions" or "coupon". A null pass or a
                // missing key (JSONException, caught) gives false.
                val pass = NativeMethod.getPassInfoJson(passName) ?: return false
                try {
                    val passJson = JSONObject(pass)
                    val billingType = passJson.getString("billing_type")
                    return listOf("subscriptions", "coupon").contains(billingType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }

            @JvmStatic
            @JvmOverloads
            fun getUserProfileInfo(profileId: String = activeProfileId): ProfileInfo {
                try {
                    val profilesJsonStr = Preferences.getString("keychain_profiles")
                    val profilesJson = JSONObject(profilesJsonStr)
                    // The profile array is read under "profiles", or under "list" if that is
                    // absent. If both are missing, it falls through to an empty ProfileInfo.
                    val profileList: JSONArray? = profilesJson.optJSONArray("profiles") ?: profilesJson.optJSONArray("list")
                    if (profileList != null) {
                        val profileCount = profileList.length()
                        for (i in 0 until  profileCount) {
                            val jsonObj = profileList.getJSONObject(i)
                            // Linear search by profile_uuid; the first match wins.
                            if (jsonObj.getString("profile_uuid") == profileId) {
                                return ProfileInfo(jsonObj.toString())
                            }
                        }

                        // active 프로필 없을 시 첫번째꺼 active시킨다.
                        var first = profileList.getJSONObject(0)
                        var curProfile = ProfileInfo(first.toString())
                        val profileUuid: String = first.getString("profile_uuid")
                        // When no profile matches, the first one is made active through
                        // LoginFlowManager and returned. An empty array makes getJSONObject(0)
                        // throw, and that ends in the empty ProfileInfo below.
                        LoginFlowManager.getInstance().setActiveProfile(profileUuid, "-1")
                        return curProfile

                    }

                    } catch (e: Throwable) {

                }
                // Reached when the stored JSON is empty or invalid, when no array is found, or
                // after any caught throwable.
                return ProfileInfo("")
            }
        }
    }

    // 장치 및 토큰
    class DeviceState {
        companion object {
            /**
             * Caches the id read at class load. The clientId getter fills it lazily.
             */
            private var _client_id = Preferences.getString("client_id")

            @JvmStatic
            var fcmToken: String = Preferences.getString("fcm_token")
                set(value) {
                    field = value
                    Preferences.write("fcm_token", value)
                }

            // clientId 얻기 함수
            @JvmStatic
            val clientId: String
                get() {
                    // Only an empty cache triggers generation. It tries the native UUID first and
                    // falls back to a random UUID.
                    if (_client_id.isEmpty()) {
                        _client_id = NativeMethod.getUuid()
                        if(_client_id.isEmpty())
                        {
                            val uuidwithoutdash = UUID.randomUUID().toString().replace("-", "")
                            val sb = StringBuilder(uuidwithoutdash)
                            // Forces exactly 32 characters: shorter values are padded with '0' and
                            // longer ones are cut. A dashless random UUID is already 32, so both
                            // branches leave it unchanged.
                            val appendCharactersLeft = 32 - sb.length
                            if (appendCharactersLeft > 0) {
                                for (i in 0 until appendCharactersLeft) {
                                    sb.append('0')
                                }
                            }
                            _client_id = if (appendCharactersLeft < 0) sb.substring(0, 32) else sb.toString()
                        }

                        // Persisted so later launches reuse the same id rather than generating a
                        // new one.
                        Preferences.write("client_id", _client_id)
                    }
                    return _client_id
                }

            @JvmStatic
            var firstLaunch: Boolean
                get() = Preferences.getBoolean("first_launch", true)
                set(value) = Preferences.write("first_launch", value)

            // 디스크 용량 부족여부
            @JvmStatic
            fun isDiskSpaceLow(): Boolean {
                    try {
                        // The threshold is in KB: 50 * 1024 = 51200 KB, about 50 MB. Any exception
                        // from the size query is swallowed and reported as not low.
                        val minSizeForDownload = 50 * 1024
                        val availableSize = NDKActivity.mNdkSizeUtil.getAvailableSpaceKb(true)
                        if (minSizeForDownload > availableSize) {
                            return true
                        }
                    } catch (e: Exception) {
                    }

                return false
            }
        }
    }

    // 리워드
    class RewardState {
        companion object {
            // 리워드 새 게임 여부
            @JvmStatic
            var gameNew: Boolean
                get() {
                    // When logged out it always reads false, whatever is stored. The check goes
                    // through isLogin, which may change the active profile.
                    if(UserSession.isLogin()) {
                        return Preferences.getBoolean("reward_game_new", false)
                    }
                    return false
                }
                set(value) = Preferences.write("reward_game_new", value)

            // 리워드 데이터 얻기
            @JvmStatic
            fun getRewardViewData(): String = Preferences.getString("reward_view_data")

            // 리워드 데이터 설정
            @JvmStatic
            fun setRewardViewData(data: String) = Preferences.write("reward_view_data", data)

            // 보상 획득 개수 변화
            @JvmStatic
            fun setGameCount(gameCount: Int) {
                try {
                    // A missing key reads as 0. The new count is always stored, but the flag is
                    // only raised. For example, stored 3 and new 5 sets gameNew, while new 2
                    // stores 2 and leaves gameNew unchanged.
                    val preGameCount = Preferences.getInt("reward_game_count")
                    Preferences.write("reward_game_count", gameCount)
                    if (preGameCount < gameCount) {
                        gameNew = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 로띠 애니메이션: 지정 구간 재생 후 루프 구간 무한 반복
            @JvmStatic
            fun animateLottie(
                animationView: LottieAnimationView, repeatCount: Int, startFrame: Int, endFrame: Int, loopStartFrame: Int, loopEndFrame: Int
            ) {
                // 소리 추가
                SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3")

                animationView.setRepeatCount(repeatCount)
                // The first pass plays frames startFrame to endFrame, repeatCount extra times.
                animationView.setMinAndMaxFrame(startFrame, endFrame)
                animationView.playAnimation()
                // Clears listeners from earlier calls on this view so that only the listener below
                // reacts to this run's end.
                animationView.removeAllAnimatorListeners()
                animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        animationView.setProgress(0f)
                        // After the first pass, it restarts from progress 0 and loops the loop
                        // range forever.
                        animationView.setMinAndMaxFrame(loopStartFrame, loopEndFrame)
                        animationView.setRepeatCount(LottieDrawable.INFINITE)
                        animationView.playAnimation()
                        // The listener removes itself so that stopping the infinite loop later
                        // does not restart it.
                        animationView.removeAllAnimatorListeners()
                    }
                })
            }
        }
    }

    // 파일 헬퍼
    class FileHelpers {
        companion object {
            @JvmStatic
            fun saveAsFile(msg: String, path: String)
            {
                val ogCacheReasource = NDKActivity.getOgCacheReasource()
                val _originSavePath: String
                // Paths under external storage or the study root are used as given. Any other path
                // is treated as relative to the cache's common_info folder.
                if (path.startsWith(Environment.getExternalStorageDirectory().path) || path.startsWith(StudyDataHelper.getStudyRootPath())) {
                    // The plain text goes to a sibling file ending in "_ori". For "a/b.json", the
                    // result is "<cache>/common_info/a/b.json" and
                    // "<cache>/common_info/a/b.json_ori".
                    _originSavePath = path + "_ori"
                } else {
                    _originSavePath = ogCacheReasource + "/common_info/" + path + "_ori"
                }

                var _savePath = path
                if(path.startsWith(Environment.getExternalStorageDirectory().path) || path.startsWith(
                        StudyDataHelper.getStudyRootPath())){
                    _savePath = path
                } else {
                    _savePath = ogCacheReasource + "/common_info/" + path
                }

                val saveFile = File(_savePath)
                val parentDir = saveFile.parentFile
                // Both files share this parent folder, since "_ori" only extends the file name.
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs()
                }

                if (saveFile.exists()) {
                    // Removes any earlier output before the new one is produced.
                    saveFile.delete()
                }
                // If creation fails, the File is still returned; the write then fails and returns
                // false, and this method ignores that result.
                val targetFile = createFile(_originSavePath)
                // 파일에 텍스트 데이터 쓰기
                val byteArray = msg.toByteArray()
                writeBytesToFile(targetFile, byteArray)

                // 암호화
                CryptoUtil.encryptFile( targetFile, _originSavePath.substringAfterLast('/'), _savePath.substringAfterLast('/'), true )
            }

            /**
             * An existing file is returned unchanged, and writeBytesToFile then overwrites it.
             */
            private fun createFile(filePath:String) : File {
                var file = File(filePath)
                if(!file.exists()) {
                    // 파일이 존재하지 않으면 새 파일 생성
                    try {
                        file.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                return file
            }

            private fun writeBytesToFile(file: File?, data: ByteArray?) : Boolean {
                if(file == null || data == null) {
                    return false
                }
                try {
                    // FileOutputStream으로 바이트 배열을 파일에 쓰기
                    FileOutputStream(file).use { it.write(data) }
                }  catch(e: Exception) {
                    e.printStackTrace()
                    return false
                }
                return true
            }

            // 파일 삭제
            @JvmStatic
            fun deleteFile(filePath:String) {
                var file = File(filePath)
                if(file.exists()) {
                    file.delete()
                }
            }

            // 외부 저장소·내부 데이터·외장 SD 경로는 파일에서, 그 외는 assets 에서 연다
            @JvmStatic
            @SuppressLint("SdCardPath")
            fun getInputStreamFromFilePath(filePath: String, context: Context): InputStream? {
                val inputStream: InputStream = try {
                    // Files under external storage or app data are read from disk; everything else
                    // goes to the checks below.
                    if (filePath.contains(Environment.getExternalStorageDirectory().absolutePath) || filePath.startsWith(
                            "/data/data/"
                        )
                    ) {
                        BufferedInputStream(FileInputStream(filePath))
                    } else {
                        // The non-empty check matters because contains("") is always true, so an
                        // empty storagePath would send every path to disk.
                        val isExitFile =
                            filePath.contains(NDKActivity.getNDKPathinfo().storagePath) && NDKActivity.getNDKPathinfo()
                                .storagePath != ""
                        if (isExitFile) {
                            BufferedInputStream(FileInputStream(filePath))
                        } else {
                            // Any other path is opened as an asset, and a missing asset throws and
                            // returns null.
                            context.assets.open(filePath)
                        }
                    }
                } catch (e: Exception) {
                    return null
                }
                // These two kinds are returned as opened, without passing through CryptoUtil.
                if (filePath.contains(".plist") || filePath.contains("button_push.png")) {
                    return inputStream
                } else {
                    val sourceInput =
                        CryptoUtil.inputsreamcrypt(inputStream)
                    try {
                        // The opened stream is closed once inputsreamcrypt returns, so the caller
                        // only holds the stream it produced.
                        inputStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return sourceInput
                }
            }
        }
    }

    // 라이프 사이클
    class AppLifecycle {
        companion object {
            // 종료
            @JvmStatic
            fun closeApp(activity: Activity) {
                // finishAffinity closes every activity in this task, then exitProcess ends the
                // process.
                activity.finishAffinity()
                activity.finish()
                exitProcess(0)
            }

            // 설정창 열기
            @JvmStatic
            fun openAppSettings(context: Context) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri: Uri = Uri.parse("package:" + context.applicationContext.packageName)
                intent.data = uri
                // NEW_TASK lets a non-Activity context start the settings screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    class CryptoKeys {
        companion object {
            /**
             * All three values come from NativeMethod once, when the class is first accessed.
             */
            @JvmStatic
            var secretKey: String = NativeMethod.getSecretKey()

            @JvmStatic
            var movieKey: String = NativeMethod.getMovieKey()

            @JvmStatic
            var iv: String = NativeMethod.getIv()
        }
    }

    // 안드로이드 환경 설정 모듈
    class Preferences {
        companion object {
            /**
             * Every accessor uses this field, so calling one before init throws
             * UninitializedPropertyAccessException.
             */
            private lateinit var sharedPreferences: SharedPreferences

            @JvmStatic
            fun init(context: Context) {
                // A single private preferences file backs every key in this object.
                sharedPreferences = context.getSharedPreferences("kidsworld", Context.MODE_PRIVATE)
            }

            @JvmStatic
            fun write(key:String, value:Boolean) {
                // commit writes synchronously and its boolean result is ignored. The same holds
                // for the other write overloads.
                sharedPreferences.edit().putBoolean(key, value).commit()
            }

            @JvmStatic
            fun getInt(key:String) : Int {
                return sharedPreferences.getInt(key, 0)
            }

            @JvmStatic
            fun write(key: String, value: String) {
                sharedPreferences.edit().putString(key, value).commit()
            }

            @JvmStatic
            fun write(key: String, value: Int) {
                sharedPreferences.edit().putInt(key, value).commit()
            }

            @JvmStatic
            fun getBoolean(key:String, defValue:Boolean = false) : Boolean {
                return sharedPreferences.getBoolean(key, defValue)
            }

            @JvmStatic
            fun getString(key:String) : String {
                // Missing keys and null values both come back as "", so callers test isEmpty
                // rather than null.
                return sharedPreferences.getString(key, "")?:""
            }
        }
    }
}
