/*
 * Stand-in for com.kakao.sdk.share.ShareClient of the Kakao SDK (not served): sharing a custom
 * template through KakaoTalk. Sharing is available when KakaoTalk is installed; the share intent
 * opens KakaoTalk with the template id and arguments (no template check over the network).
 */
package com.kakao.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.share.model.SharingResult;

import org.json.JSONObject;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ShareClient {
    private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    public static final ShareClient instance = new ShareClient();

    public static ShareClient getInstance() {
        return instance;
    }

    public boolean isKakaoTalkSharingAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KAKAOTALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareCustom(Context context, long templateId, Map<String, String> templateArgs, Function2<? super SharingResult, ? super Throwable, Unit> callback) {
        Uri.Builder uri = new Uri.Builder().scheme("kakaolink").authority("send")
                .appendQueryParameter("template_id", String.valueOf(templateId));
        if (templateArgs != null) {
            uri.appendQueryParameter("template_args", new JSONObject(templateArgs).toString());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(KAKAOTALK_PACKAGE);
        // Always succeeds here; the SDK reports an invalid template or network failure through the
        // callback's error.
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(new SharingResult(intent), null));
    }
}
