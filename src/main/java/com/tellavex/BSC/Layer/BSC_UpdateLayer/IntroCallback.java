/*
 * Handles the message delivered through the Handler that UpdateLayer installs as PassManager's
 * callbackHandler. It clears the intro-pending flag, detaches that handler and requests the intro
 * popup.
 */
package com.tellavex.BSC.Layer.BSC_UpdateLayer;

import Bluepin.lib.NDKActivity;

import android.os.Handler;
import android.os.Message;

import app.account.LoginFlowManager;
import subscription.PassManager;

/*  Callback Handler between UpdateLayer and PassManager
*/

class IntroCallback implements Handler.Callback {
    final UpdateLayer updateLayer;

    @Override
    public boolean handleMessage(Message message) {
        LoginFlowManager.getInstance().introPending=false;
        PassManager.getinstance().callbackHandler=null;
        NDKActivity.requestintropopup();
        // Returning false leaves the message unhandled as far as the Handler is concerned, so the
        // Handler's own handleMessage still runs.
        return false;
    }

    IntroCallback(UpdateLayer layer) {
        this.updateLayer = layer;
    }
}
