/*
 * Wraps a full-size video view in a frame placed at given pixel coordinates and starts playing a
 * local file as soon as it is built. Native code gets a prepared notification right after start.
 * positionHandler sends it position and duration in seconds every 200 ms, and a one-shot video
 * reports its trackId when it completes, while a looping video restarts. sendPosition hands seek
 * requests to seekHandler, which turns a 0 to 100 percentage into milliseconds. pausePlayback,
 * resumePlayback and release call NDKActivity.locksleep or unlocksleep and start or stop the
 * position polling.
 */
package Bluepin.lib;

import app.core.StorageUtil;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

public class VideoView_ extends FrameLayout {
    /**
     * Values for playbackMode: modeLoop restarts at the end, any other mode reports completion to
     * native code.
     */
    public final int modeLoop                               =0;
    public final int modeOnce                               =1;

    Context             context                             =null;
    FrameLayout.LayoutParams layoutParams                   =null;
    InteractionVideoView videoView;
    public int          trackId;
    public int          playbackMode                        =modeLoop;
    /**
     * Milliseconds; lastPosition is where playback resumes after start or resumePlayback.
     */
    int                 lastPosition,duration;
    public String       videoPath;
    /**
     * Created in startPlayback; startPositionUpdates and stopPositionUpdates need it non-null.
     */
    public Handler      positionHandler                     =null;
    /**
     * Set when a seek pauses running playback, so later seeks skip the pause until a seek restarts
     * playback.
     */
    private boolean     seekDone                            =false;
    /**
     * Set to 1 only when the path passed the location check and start was called.
     */
    int                 playStarted=0;

    public VideoView_(Context context, int x, int y, int width, int height, String pathInfo, int mode, boolean isTemp, int trackId) {
        super(context);

        this.context    =context;
        videoPath       =pathInfo;
        this.trackId    =trackId;
        playbackMode    =mode;
        lastPosition    =0;
        duration        =0;

        // /sdcard/v.mp4 becomes /mnt/sdcard/v.mp4.
        if (!videoPath.contains("/mnt") && videoPath.contains("/sdcard/")) {
            videoPath="/mnt"+pathInfo;
        }

        setupVideoView(x, y, width, height);
    }
    
    private static boolean handleError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Looping restarts and rewinds to 0; any other mode calls unlocksleep and tells native code
     * the track finished.
     */
    private void onPlaybackComplete(MediaPlayer mp) {
        if (playbackMode == modeLoop) {
            videoView.start();
            videoView.seekTo(0);
        } else {
        	NDKActivity.unlocksleep();
            NativeMethod.audioPlayerDidFinishPlaying(trackId);
        }
    }
    /**
     * Runs on the looper of the thread that constructs this view.
     */
    Handler seekHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	
			try {
				float f = msg.getData().getFloat("POSITION");
				if (videoView.isPlaying() && !seekDone) {
					pausePlayback();
					seekDone = true;
				}
				// Percent to milliseconds: f 50 on a 120000 ms video gives 60000; f 100 gives
				// 120000, which the clamp lowers to 119000.
				int iTemp = Math.round(f * videoView.getDuration() / 100.0f);
				if (iTemp >= videoView.getDuration()) {
					iTemp = videoView.getDuration() - 1000;
				}
				lastPosition = iTemp;
				NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// duration is only filled by the position poll, so a seek before the first
						// poll reports a duration of 0.
						NativeMethod.getseekbarPosition(duration/1000, lastPosition/1000);
					}
				});

				videoView.seekTo(iTemp);

				// ISNEEDPLAY 1 restarts playback and polling only if the video is not already
				// playing, clearing seekDone.
				int iNeedStart = msg.getData().getInt("ISNEEDPLAY");
				if (!videoView.isPlaying() && iNeedStart == 1) {
					seekDone = false;
					videoView.start();
					startPositionUpdates();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

            return false;
        }
    });

    private static void notifyPrepared() {
        NativeMethod.videoOnPrepare();
        NativeMethod.onPrepare();
    }



    /**
     * Pauses first so polling stops and the position is saved before the view is detached.
     */
    public void release() {
        pausePlayback();
        removeView(videoView);
        videoView	=null;
    }

    public void pausePlayback() {
    	NDKActivity.unlocksleep();
        stopPositionUpdates();
        if (videoView!=null) {
            // Saved so resumePlayback can seek back here.
            lastPosition=videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void resumePlayback() {
		NDKActivity.locksleep();
        // When StorageUtil.m_isPause is set, the view is detached and re-added before starting.
        if (StorageUtil.m_isPause) {
            removeView(videoView);
            addView(videoView);
        }
        StorageUtil.m_isPause =false;
        // Starts, then seeks to the saved position; if the sound manager's videoPaused flag is set
        // it pauses again at once.
        videoView.start();
        videoView.seekTo(lastPosition);
        if(NDKActivity.getSoundManager().videoPaused){
        	pausePlayback();
        }else{
            startPositionUpdates();
        }
    }

    public void startPositionUpdates() {
        // Each call queues another what=0 message and each handled message queues one more, so two
        // calls without a stop run two 200 ms chains; stopPositionUpdates removes them all.
        positionHandler.sendEmptyMessageDelayed(0, 200);
    }

    public void stopPositionUpdates() {
        positionHandler.removeMessages(0);
    }

	public void setupVideoView(int x, int y, int width, int height) {
        videoView=new InteractionVideoView(context);
        // Replaced by the listener set in startPlayback.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        videoView.setZOrderMediaOverlay(false);
        // The outer frame takes the given size with x and y as top-left margins; the video fills
        // it.
        layoutParams=new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity=Gravity.LEFT|Gravity.TOP;
        layoutParams.setMargins(x, y, 0, 0);
        this.setLayoutParams(layoutParams);

        LayoutParams layoutParams2=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams2.leftMargin=0;
        layoutParams2.topMargin =0;
        layoutParams2.gravity=Gravity.LEFT|Gravity.TOP;
        videoView.setLayoutParams(layoutParams2);
        this.addView(videoView);

        startPlayback();
    }

    public void startPlayback() {
        try {
            videoView.setOnErrorListener((mediaPlayer, i, i1) -> handleError(mediaPlayer, i, i1));
            videoView.setOnCompletionListener(mediaPlayer -> onPlaybackComplete(mediaPlayer));

			// && binds tighter than ||, so the non-empty storage path check guards only the third
			// test; a path outside all three places starts nothing, but polling below still
			// begins.
			if (videoPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) || videoPath.startsWith("/data/data/") || videoPath.contains(NDKActivity.getNDKPathinfo().getStoragePath()) && !NDKActivity.getNDKPathinfo().getStoragePath().equals("")) {
				videoView.setVideoPath(videoPath);
				videoView.start();
				videoView.seekTo(lastPosition);

				// Sent right after start on the GL thread, not from a MediaPlayer prepared
				// callback.
				NDKActivity.BSC_Activity.runOnGLThread(() -> notifyPrepared());

				StorageUtil.m_isPause = false;
				playStarted = 1;
			}
		} catch (final Exception ex) {
			// Any exception while setting up playback calls unlocksleep and reports the failure to
			// native code.
			NDKActivity.unlocksleep();
			NativeMethod.onerrorPrepare();
		}
        // Reports the playback position to native code every 200 ms
        positionHandler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // duration is read until it becomes positive and then kept; each tick reschedules
                // itself.
                lastPosition=videoView.getCurrentPosition();
                if(duration<=0){
                    duration=videoView.getDuration();
                }
                NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeMethod.getseekbarPosition(duration/1000, lastPosition/1000);
                    }
                });
                positionHandler.sendEmptyMessageDelayed(0, 200);
            }
        };
        positionHandler.sendEmptyMessageDelayed(0, 200);
    }
    
    /**
     * value is a 0 to 100 percentage; neednest 1 asks seekHandler to restart playback. Clearing
     * videoPaused first keeps resumePlayback from pausing again.
     */
    public void sendPosition(float value, int neednest) {

        Bundle b = new Bundle();
        b.putFloat("POSITION", value);
        b.putInt("ISNEEDPLAY", neednest);
        Message message = new Message();
        message.setData(b);
		NDKActivity.getSoundManager().videoPaused=false;
        seekHandler.sendMessage(message);
    }
}
