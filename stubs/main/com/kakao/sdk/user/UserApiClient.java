/*
 * Stand-in for com.kakao.sdk.user.UserApiClient of the Kakao SDK (not served): the Kakao sign-in
 * service. No network and no Kakao account page: logging in answers with a stand-in token, and
 * the user is a stand-in user while signed in. Answers come on the main thread, like the SDK's.
 */
package com.kakao.sdk.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.auth.model.Prompt;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.User;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    /** The stand-in Kakao user id. */
    public static final long STAND_IN_USER_ID = 1000000001L;

    public static final UserApiClient instance = new UserApiClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept only in memory, so a restart signs out; the SDK keeps its token stored across restarts.
     */
    private OAuthToken token = null;

    public static UserApiClient getInstance() {
        return instance;
    }

    public void loginWithKakaoAccount(Context context, List<Prompt> prompts, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        mainHandler.post(() -> {
            token = new OAuthToken("stand-in-access-token", "stand-in-refresh-token");
            callback.invoke(token, null);
        });
    }

    public void me(Function2<? super User, ? super Throwable, Unit> callback) {
        mainHandler.post(() -> {
            if (token == null) {
                callback.invoke(null, new ClientError(ClientErrorCause.TokenNotFound, "authentication tokens don't exist."));
            } else {
                callback.invoke(new User(STAND_IN_USER_ID), null);
            }
        });
    }

    public void logout(Function1<? super Throwable, Unit> callback) {
        mainHandler.post(() -> {
            token = null;
            callback.invoke(null);
        });
    }

    public void unlink(Function1<? super Throwable, Unit> callback) {
        mainHandler.post(() -> {
            if (token == null) {
                callback.invoke(new ClientError(ClientErrorCause.TokenNotFound, "authentication tokens don't exist."));
                return;
            }
            token = null;
            callback.invoke(null);
        });
    }
}
