/*
 * Turns a JSON push payload, passed in as work input, into a posted notification. doWork parses
 * the payload, records its message_id in preferences, and, when image_path is set, loads that
 * image with Glide before calling showNotification with or without a bitmap. showNotification
 * copies the payload's message_id, type and data onto an intent for DreamWorld, creates the
 * notification channel on Android O and later if it is missing, and posts one notification under
 * id 0.
 */
package com.tellavex.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.AppConstants
import app.util.AppUtils
import com.tellavex.kidsworld.common.DreamWorld
import com.tellavex.kidsworldforgoogleplay.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import org.json.JSONObject
import java.util.Random

class KakaoKidsPushWorker(context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams) {

    /**
     * body is only the visible text, while json is the whole payload used for the tap intent's
     * extras; a non-null bitmap selects the big-picture style and null selects big-text.
     */
    private fun showNotification(body: String, json:String, bitmap: Bitmap?) {
        val iStart = Intent(applicationContext, DreamWorld::class.java)
        iStart.flags =  (Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        var fromPush = true
        iStart.putExtra("ispushstart", fromPush)

        // 푸시의 동작을 정의합니다.
        try
        {
            // If the payload fails to parse, every extra in this block is skipped, including the
            // random id, but the notification is still posted with only ispushstart set.
            val jsonObject = JSONObject(json)
            if (jsonObject.has("message_id"))
            {
                var msgid = jsonObject.getString("message_id")
                iStart.putExtra("message_id",msgid)
            }

            if(jsonObject.has("type")) {
                val pushData = jsonObject.getString("type")
                iStart.putExtra(AppConstants.STARTPUSHTYPE, pushData)
            }

            if(jsonObject.has("data")) {
                // The data object is passed on as one JSON string, not as separate extras.
                val argumentData = jsonObject.getJSONObject("data").toString()
                iStart.putExtra(AppConstants.STARTPUSHDATA, argumentData)
            }
            var changeId = Random().nextInt(1000000)
            iStart.putExtra(AppConstants.STARTPUSHID,changeId)
        }
        catch(e:Exception) {e.printStackTrace()}

        val c = applicationContext

        // The app name serves as channel id, channel name, ticker and title.
        val channelId = applicationContext.getString(R.string.app_name)
        val channelName = applicationContext.getString(R.string.app_name) // The user-visible name of the channel.

        val mNotificationManager = c.getSystemService("notification") as NotificationManager


        val importance: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_DEFAULT

            // An existing channel is reused as it is, so changing the name or importance here does
            // not alter a channel that was already created.
            var mChannel: NotificationChannel? = mNotificationManager
                    .getNotificationChannel(channelId)
            if (mChannel == null) {
                mChannel = NotificationChannel(channelId, channelName, importance)
                mNotificationManager.createNotificationChannel(mChannel)
            }
        }

        val resultPendingIntent: PendingIntent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent
            // whose extras are replaced by the newest intent's; FLAG_IMMUTABLE is added only from
            // Android M.
            resultPendingIntent = PendingIntent.getActivity(applicationContext, 0, iStart,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        else {
            resultPendingIntent = PendingIntent.getActivity(applicationContext, 0, iStart,
                PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val mBuilder = NotificationCompat.Builder(applicationContext, channelId)
                .setSmallIcon(R.drawable.noti_icon)
                .setTicker(channelId)
                .setContentTitle(channelId)
                .setContentText(body)
                .setVisibility(1)
                .setAutoCancel(true)

        if (bitmap == null) {
            mBuilder.setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(channelName)
                    .bigText(body))
            mBuilder.setPriority(NotificationManager.IMPORTANCE_LOW)
        } else {
            mBuilder.setStyle(NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(channelName)
                    .setSummaryText(body)
                    .bigPicture(bitmap))
        }

        mBuilder.setContentIntent(resultPendingIntent)

        mBuilder.setDefaults(NotificationManager.IMPORTANCE_LOW)

        // The fixed id 0 makes each new push replace the previous notification rather than add
        // another.
        mNotificationManager.notify(0, mBuilder.build())


    }

    /**
     * Returns success on every path, including missing, malformed or short input, so the work is
     * never retried; payloads of 20 characters or fewer are ignored.
     */
    override fun doWork(): Result {
        val msg = inputData.getString("msg")
        if(msg != null && msg.length >20) {
            try {
                val jsonObject = JSONObject(msg)
                val message_id = jsonObject.optString("message_id", "")

                if(message_id.isNotEmpty()) {
                    var messageidjson: JSONObject
                    // Seen ids are kept in preferences as one JSON object keyed and valued by the
                    // id, so a repeated id overwrites its own entry instead of adding a new one.
                    val hashmapstring = AppUtils.Preferences.getString("message_id")

                    messageidjson = if (hashmapstring.isNotEmpty()) {
                        JSONObject(hashmapstring)
                    } else {
                        JSONObject()
                    }

                    messageidjson.put(message_id, message_id)

                    AppUtils.Preferences.write("message_id", messageidjson.toString())

                }

                // getString throws when msg is missing, and the outer catch absorbs it, so nothing
                // is shown, although the message_id is already saved.
                val push_msg = jsonObject.getString("msg")
                val imgSrc = jsonObject.optString("image_path", "")

                // With an image, the notification is posted from Glide's callback: with the bitmap
                // on success, or text-only when loading fails.
                if (imgSrc.isNotEmpty()) {
                    Glide.with(applicationContext)
                            .asBitmap()
                            .load(imgSrc)
                            .into(object : CustomTarget<Bitmap?>() {
                                override fun onLoadFailed(drawable: Drawable?) {
                                    showNotification(push_msg, msg, null)

                                }

                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {

                                    showNotification(push_msg, msg, resource)
                                }

                                override fun onLoadCleared(drawable: Drawable?) {

                                }
                            })

                } else {
                    showNotification(push_msg,msg,null)
                }


            } catch (e: Exception) { }

        }

        return Result.success()
    }

}
