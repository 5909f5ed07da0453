/*
 * An image view that is its own click listener. Each click first asks SoundPlayer to play the
 * default effect sound, then passes the view to the optional SoundImageClickListener.
 */
package com.tellavex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.content.SoundPlayer;

public class SoundImageView extends AppCompatImageView implements View.OnClickListener {

    private SoundImageClickListener mSoundImageClickListener;

    public SoundImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initClickListener();
    }

    public SoundImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initClickListener();
    }

    private void initClickListener() {
        setOnClickListener(this);
    }

    /**
     * Passing null removes the listener; clicks still play the sound.
     */
    public void setOnSoundImageViewClickListener(SoundImageClickListener listener) {
        mSoundImageClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
        if (mSoundImageClickListener != null) {
            mSoundImageClickListener.onSoundImageClick((SoundImageView) v);
        }
    }

    /**
     * Callback that receives the clicked view after the sound has been requested.
     */
    public interface SoundImageClickListener {
        void onSoundImageClick(SoundImageView view);
    }
}
