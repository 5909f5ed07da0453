/*
 * Shows a banner image chosen by a type read from XML attributes. At construction the view fetches
 * the banner for that type on an IO coroutine and stores it in a map shared by every instance. It
 * then loads the image on the main thread and notifies an optional listener. Taps route the
 * banner's link either to a web URL or to in-app navigation.
 */
package com.tellavex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.navigation.LayerNavigator
import app.remote.AppRepository
import com.tellavex.kidsworld.common.KidsWORLDGGHelper
import com.tellavex.kidsworldforgoogleplay.R
import com.tellavex.model.Banner
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.load.engine.DiskCacheStrategy

class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        const val BANNER_TYPE_QUICK: Int = 100
        const val BANNER_TYPE_MAIN: Int = 200
        const val BANNER_TYPE_PURCHASE: Int = 300

        const val BANNER_LINK_EXTERNAL = "100"
        const val BANNER_LINK_INTERNAL = "200"

        // Banners already fetched, keyed by banner type
        private val itemCache:MutableMap<Int, Banner.Item> = HashMap()

        /**
         * An external link type opens the URL through the helper, and an internal type passes it
         * to the navigator's current layer. Any other link type, a null URL or a missing item does
         * nothing.
         */
        private fun onBannerClick(bannerView: BannerView, view: View) {
            val bannerItem = bannerView.bannerItem

            if (bannerItem != null) {
                when(bannerItem.link_type) {
                    BANNER_LINK_EXTERNAL -> bannerItem.link_url?.let {
                        KidsWORLDGGHelper.openWeburlLink(it)
                    }
                    BANNER_LINK_INTERNAL -> bannerItem.link_url?.let {
                        LayerNavigator.getinstance().openEvent(LayerNavigator.getinstance().currentLayer, it)
                    }
                }
            }
        }
    }

    /**
     * Written on the IO coroutine and read on the main thread by applyBanner and by the click
     * handler.
     */
    private var bannerItem: Banner.Item? = null

    private var finishedListener:OnBannerSetFinishedListener? = null

    /**
     * Stays 0 when no attributes are given, and 0 matches none of the type constants.
     */
    private var bannerType: Int = 0

    init {
        if(attrs != null) {
            val typeArray = context.theme.obtainStyledAttributes(attrs, R.styleable.BannerView, defStyleAttr, 0)

            try {
                // Index 0 is the first attribute in the BannerView styleable. If that attribute is
                // absent, the type falls back to MAIN.
                bannerType = typeArray.getInteger(0, BANNER_TYPE_MAIN)
            } finally {
                typeArray.recycle()
            }
        }

        scaleType = ImageView.ScaleType.FIT_XY

        setOnClickListener { view -> onBannerClick(this, view) }

        // The fetch starts during construction, before any caller can attach a listener.
        requestBanner()
    }

    private fun requestBanner() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Once one instance has fetched a type, every later instance of that type reuses
                // the cached item without a network call.
                bannerItem = itemCache[bannerType]
                if(bannerItem == null) {
                    val banner = Banner.getBanner(AppRepository.getInstance().getBanner(bannerType))
                    bannerItem = banner
                    itemCache[bannerType] = banner

                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The banner is applied on the main thread whether or not the request succeeded
                withContext(Dispatchers.Main) {
                    applyBanner()
                }
            }
        }
    }

    private fun applyBanner() {
        val bannerUrl:String? = bannerItem?.android_img
        // With a null or empty URL, only the MAIN type gets the default drawable. QUICK and
        // PURCHASE views keep whatever they showed before.
        if(bannerUrl != null && bannerUrl.isNotEmpty()) {
            loadImage(bannerUrl)
        } else {
            when(bannerType) {
                BANNER_TYPE_MAIN -> loadImage(R.drawable.main_banner_default_2)
            }
        }
        // The listener is called even when no URL was found, and it then receives null.
        finishedListener?.onFinished(bannerUrl)
    }

    private fun loadImage(url:Any) {
        // With DiskCacheStrategy.NONE, Glide never writes the image to its disk cache.
        Glide.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(this)
    }

    /**
     * Only the latest callback is kept. It fires only if it is set before applyBanner runs.
     */
    fun setOnBannerSetFinishedListener(callback:OnBannerSetFinishedListener) {
        finishedListener = callback
    }

    interface OnBannerSetFinishedListener {
        fun onFinished(url:String?)
    }
}
