/*
 * Keeps at most one full-screen, non-cancelable loading dialog in a static field. showDialog
 * builds and shows it, closeDialog dismisses and clears it, and getInstance exposes it so callers
 * such as the viewer can check whether it is showing.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;

import app.core.ScreenMetrics;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellavex.kidsworldforgoogleplay.R;

public class LoadingDialog2 {
    /**
     * Non-null from a successful show until closeDialog dismisses it; while it is set, showDialog
     * does nothing.
     */
    static Dialog dialog = null;
    public static void closeDialog()
    {
        if(dialog == null)
        {
            return;

        }
        else
        {

            try
            {
                // If dismiss throws, the reference is kept and the exception is ignored.
                dialog.dismiss();
                dialog = null;
            }catch(Exception e)
            {

            }
        }
    }
    public static void showDialog()
    {
        // No dialog is built for a missing or finishing activity.
        if(NDKActivity.BSC_Activity == null || NDKActivity.BSC_Activity.isFinishing())
        {
            return;
        }
        else if(dialog != null)
        {
            return;
        }
        else
        {
            try
            {
                dialog = new Dialog(NDKActivity.BSC_Activity, com.tellavex.kidsworldforgoogleplay.R.style.webdlg);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater factory = LayoutInflater.from(NDKActivity.BSC_Activity);
                final View loadingdialog = factory.inflate(R.layout.loading_ani_dialog, null);
                // The content view is sized to the screen's long and short sides so that it covers
                // the whole display.
                dialog.addContentView(loadingdialog, new ConstraintLayout.LayoutParams((int)ScreenMetrics.getinstance().longSide,(int)ScreenMetrics.getinstance().shortSide));
                loadingdialog.findViewById(R.id.loading_ani_image).setVisibility(View.VISIBLE);
                dialog.setCancelable(false);
                dialog.show();
            }
            catch(Exception e)
            {

            }

        }

    }

    public static Dialog getInstance()
    {
        return dialog;
    }
}
