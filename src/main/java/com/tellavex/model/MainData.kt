package com.tellavex.model

import android.os.Build
import app.content.ResourceUtils
import app.navigation.LayerNavigator
import app.util.AppUtils
import com.tellavex.kidsworld.common.KidsWORLDGGHelper
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a field declared non-null can still hold null when the JSON
 * leaves it out.
 */
data class MainData(
    @SerializedName("event_popup") val eventPopup: EventPopup?,
    val update: List<Update>?,
    val items: Items?
) {
    data class EventPopup(val version: String?, val url: String?,val timestamp: Long?)

    data class Update(
        @SerializedName("update_type") val updateType: Int,
        @SerializedName("available_app_version") val availableAppVersion: String,
        @SerializedName("maximum_os_version") val maximumOsVersion: String,
        @SerializedName("minimum_os_version") val minimumOsVersion: String
    )
    data class Items(val path: String?, val version: String?)

    fun checkEvent()
    {
        eventPopup?.let {
            // Both url and version must be present. Otherwise neither preference is written, so
            // the stored pair never goes out of step.
            if (it.url == null || it.version == null) return
            AppUtils.Preferences.write("event_popup",it.url)
            AppUtils.Preferences.write("event_popup_version",it.version)
        }
    }

    fun checkVersion()
    {
        // A missing or empty version leaves the stored flags and download URL untouched.
        if(items?.version.isNullOrEmpty()) return
        val ver1 = KidsWORLDGGHelper.getPreferences("version", "listdata")
        items?.version?.let {
            // Any difference from the stored version counts, not only an older one. With an empty
            // path, forceupdate keeps its previous value.
            if (it != ver1) {
                // 버전이 최신이 아니면 업데이트 대상이다.
                if (!items.path.isNullOrEmpty()) {
                    KidsWORLDGGHelper.writePreferences(
                        "downloadurl",
                        ResourceUtils.checkUrlfirstslash(items.path),
                        "listdata"
                    )
                    KidsWORLDGGHelper.writePreferences("forceupdate", "1", "listdata")
                }
            } else {
                KidsWORLDGGHelper.writePreferences("forceupdate", "0", "listdata")
            }
            // Runs in both branches, so lastPageName always ends up as the received version
            // string.
            LayerNavigator.getinstance().lastPageName = it
        }
    }

    /**
     * Returns the updateType of the first entry whose available version is newer than the built-in
     * app version and whose OS bounds hold the device's OS version (compareVersions returns 1 when
     * its first version is the older one). List order decides which entry wins. Returns 0
     * when nothing matches or update is null.
     */
    fun getUpdateType():Int
    {
        val nowAppVersion = "8.8.1"
        val osVersion = Build.VERSION.RELEASE

        update?.forEach {

            // 동행 버전으로 보아야 할까? 아니면 앱 버전으로 봐야 하나?
            if(AppUtils.compareVersions(it.availableAppVersion, nowAppVersion)<0)
            {
                if(AppUtils.compareVersions(it.minimumOsVersion, osVersion)!=-1)
                {
                    if(AppUtils.compareVersions(it.maximumOsVersion, osVersion)!=1)
                    return it.updateType
                }
            }
        }

        return 0
    }

    companion object {
        @JvmStatic
        fun fromJsonString(jsonString: String): MainData {
            val gson = Gson()
            return gson.fromJson(jsonString, MainData::class.java)
        }
    }
}
