/*
 * Coordinates a native-backed activity's audio and video playback. Audio uses MediaPlayer
 * subclasses for effects, narrations, one background track and one loop track, plus a SoundPool
 * subclass that plays the most recently requested sound once it finishes loading. Completion and
 * stop events go to native code through runnables posted with runOnGLThread, skipped for players
 * whose soundId is NO_SOUND_ID. For video, public methods compute a pixel rectangle in shared
 * fields and post MSG_VIDEO_* messages, and the constructor's handler later builds, resizes or
 * removes VideoView_ instances in the frame layout. onPause releases the sound pool and pauses or
 * releases players, and onResume restarts them and recreates the pool.
 */
package Bluepin.lib;

import app.core.AudioRecorder;
import app.core.ScreenMetrics;
import app.core.ScreenWakeManager;
import app.core.StorageUtil;
import app.core.ViewUtils;
import app.navigation.LayerNavigator;
import app.util.AppUtils;
import app.util.Logger;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SoundManager {
	/**
	 * Pixel rectangle of the video inside the frame layout. The handler reads it only when a
	 * create or set-rect message is processed, so the values written last before that moment are
	 * the ones applied.
	 */
	public float videoX, videoY, videoWidth, videoHeight;
	//resume대비 saved video status
	public float designX, designY, designWidth, designHeight;
	/**
	 * Marker soundId for players that must not report completion to native code; every notifying
	 * runnable returns early on it, and playBackground assigns it.
	 */
	public final int NO_SOUND_ID = -999;
	/**
	 * Stream count passed to every SoundPoolWrapper this class creates: in the constructor,
	 * resetSoundPool and onResume.
	 */
	public final int MAX_STREAMS = 5;
	/**
	 * Message codes for the handler. UPDATE_RECT releases the current view and SET_RECT lays it
	 * out again; callers send SET_RECT 100 ms after UPDATE_RECT.
	 */
	public final int MSG_VIDEO_CREATE = 1000;
	public final int MSG_VIDEO_UPDATE_RECT = 1001;
	public final int MSG_VIDEO_SET_RECT = 1002;
	public final int MSG_VIDEO_DESTROY = 1003;
	/**
	 * Non-null once a create message has built a view; the destroy message sets it back to null so
	 * the next create builds a fresh one.
	 */
	public VideoView_ videoView = null;
	public Handler handler = null;
	/**
	 * Set to null by onPause and recreated by onResume; resetSoundPool replaces it with a new
	 * instance.
	 */
	public SoundPoolWrapper soundPool = null;
	/**
	 * The single background track. playBackground always replaces it, while stopBackground leaves
	 * it alone when its path contains "common_back.mp3".
	 */
	public ManagedMediaPlayer backgroundPlayer = null;
	private Context context = null;
	/**
	 * Players started by playEffect. Each removes itself on completion through removePlayer;
	 * onPause pauses and onResume restarts those still listed.
	 */
	private ArrayList<ManagedMediaPlayer> effectPlayers = null;
	/**
	 * Players started by playNarration; their tag decides whether stops notify native code, with
	 * "narration" treated specially.
	 */
	private ArrayList<ManagedMediaPlayer> narrationPlayers = null;
	public HashMap<String, Object> soundTags = null;
	public AudioRecorder mediaHolder = null;

	/**
	 * Arguments stored by showVideo and passed to the VideoView_ constructor when the create
	 * message runs.
	 */
	int videoMode;
	boolean videoAutoPlay;
	int videoTag;
	String videoPath;
	/**
	 * Set by resetAll and resetAllKeepLoop; the next loadSound rebuilds the sound pool before
	 * loading.
	 */
	boolean restartPending = false;
	/**
	 * The single looping player from playLoop. onPause pauses it and onResume starts it again.
	 */
	ManagedMediaPlayer loopPlayer = null;
	ManagedMediaPlayer pausedLoopPlayer = null;
	/**
	 * When true, onResume leaves the video paused.
	 */
	boolean inStartPage = false;
	public boolean videoPaused = false;
	/**
	 * Views registered by the create message; the destroy message empties it from the front,
	 * removing each view from the layout.
	 */
	public List<VideoView_> videoViews = new ArrayList<VideoView_>();

	/**
	 * Each step has its own try so one failing call, such as stop on a player in a state that
	 * rejects it, does not skip the later steps. The listener is cleared before reset so no
	 * completion callback fires for a player being discarded.
	 */
	private static void releasePlayer(MediaPlayer player) {
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (Exception e) {
		}
		try {
			player.setOnCompletionListener(null);
		} catch (Exception e) {
		}
		try {
			player.reset();
		} catch (Exception e) {
		}
		try {
			player.release();
		} catch (Exception e) {
		}
	}

	/**
	 * The context serves asset access and video view construction; the frame layout is captured by
	 * the handler. The no-argument Handler binds to the calling thread's Looper, so the
	 * constructor must run on a thread that has one, and all video view changes happen on that
	 * thread.
	 */
	public SoundManager(final Context context, final FrameLayout frameLayout) {
		this.context = context;
		this.effectPlayers = new ArrayList<ManagedMediaPlayer>();
		this.narrationPlayers = new ArrayList<ManagedMediaPlayer>();
		this.soundPool = new SoundPoolWrapper(this.context, this.MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		this.soundTags = new HashMap<String, Object>();
		this.mediaHolder = new AudioRecorder(this);

		this.handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case MSG_VIDEO_CREATE: {
					Logger.i("VIDEO_PLAY");
					try {
						// A view is built only while the activity exists and is not finishing, and
						// only if no current view exists.
						if (NDKActivity.BSC_Activity != null && !NDKActivity.BSC_Activity.isFinishing()) {
							if(videoView == null){
								// The sleep lock is taken only when the wake manager instance
								// exists; destroy releases it under the same condition.
								if (ScreenWakeManager.getinsnace() != null) {
									NDKActivity.locksleep();
								}
								// Read at handling time and rounded to whole pixels, so a later
								// showVideo call made before this message runs wins.
								float x = SoundManager.this.videoX;
								float y = SoundManager.this.videoY;
								float width = SoundManager.this.videoWidth;
								float height = SoundManager.this.videoHeight;
								// 최초 실행하는 비디오
								SoundManager.this.videoView = new VideoView_(SoundManager.this.context, Math.round(x), Math.round(y), Math.round(width), Math.round(height),
										SoundManager.this.videoPath, SoundManager.this.videoMode, SoundManager.this.videoAutoPlay, SoundManager.this.videoTag);

								if (SoundManager.this.videoView != null) {
									// Index 0 makes the video the first child, so it is drawn
									// beneath the layout's other children.
									frameLayout.addView(SoundManager.this.videoView,0);
								}
							}
						}
					}  catch (Exception e) {
						Logger.i("VIDEO_PLAY Exception : " + e.getMessage());
					}
					// Outside the try, so a view that was constructed but failed to be added is
					// still recorded and later removed by destroy.
					if (SoundManager.this.videoView != null) {
						videoViews.add(SoundManager.this.videoView);
					}
					Logger.i("video view is created : " + videoViews.size());
				}
				break;
				case MSG_VIDEO_UPDATE_RECT: {
					if (SoundManager.this.videoView != null) {
						// Only releases the view; the rectangle fields are applied when the
						// delayed set-rect message arrives.
						SoundManager.this.videoView.release();
					}
				}
				break;
				case MSG_VIDEO_SET_RECT: {
					if (SoundManager.this.videoView != null) {
						SoundManager.this.videoView.setupVideoView(Math.round(SoundManager.this.videoX), Math.round(SoundManager.this.videoY),
								Math.round(SoundManager.this.videoWidth), Math.round(SoundManager.this.videoHeight));
					}

				}
				break;
				case MSG_VIDEO_DESTROY: {
					// Returns from handleMessage without touching videoViews when there is no
					// current view.
					if(videoView == null) return;
					//동영상 삭제
					Logger.i("VIDEO DESTROY");
					try {
						if (ScreenWakeManager.getinsnace() != null) {
							NDKActivity.unlocksleep();
						}
						int size2 = 0;
						if (videoViews.size() > 0) {

							size2 = videoViews.size();
							Logger.i("VIDEO DESTROY SIZE : " + size2);
							// Runs once per entry but always works on index 0, because each pass
							// removes the head: with 3 views, three passes leave the list empty. A
							// pass that throws before remove(0) leaves the head for the next pass
							// to retry.
							for (int j = 0; j < size2; j++) {
								try {

									VideoView_ beforeMovie = videoViews.get(0);
									beforeMovie.pausePlayback();
									ViewUtils.unbindReferences(videoViews.get(0));
									//호출해줬으므로 이제 List에서는 삭제.
									frameLayout.removeView(videoViews.get(0));
									videoViews.remove(0);

									Logger.i("BACKGROUND REMAIN MOVIE : " + videoViews.size());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Cleared so the next create message builds a new view instead of reusing
						// this one.
						SoundManager.this.videoView = null;
					} catch (Exception e) {
					}

				}
				default:
					break;
				}

			}
		};
	}


	/**
	 * Attaches the completion listener, sets the data source and prepares synchronously, so
	 * callers can start at once. Paths under external storage, under /data/data/, or containing
	 * the configured non-empty storage path are read as files; all others are asset paths with a
	 * leading slash stripped, so "/snd/a.mp3" opens "snd/a.mp3". On any failure the player stays
	 * unprepared and its path becomes "Exception error"; callers that assign path afterwards
	 * overwrite that marker.
	 */
	private void setupPlayer(final ManagedMediaPlayer player, final String path) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				// The cast holds because this listener is attached only to ManagedMediaPlayer
				// instances.
				final int soundId = ((ManagedMediaPlayer) mp).soundId;
				// The id is captured before the player is released, so the runnable still reports
				// it after the player has gone.
				NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (soundId == NO_SOUND_ID) {
							return;
						}
						NativeMethod.audioPlayerDidFinishPlaying(soundId);
					}
				});
				// Removes the player from whichever list holds it and releases it; a player in
				// neither list is only released.
				SoundManager.this.removePlayer(mp);
			}
		});
		FileInputStream fis = null;
		AssetFileDescriptor assetFileDescriptor = null;
		try {
			if ((path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) || (path.startsWith("/data/data/")) || (path.contains(NDKActivity.getNDKPathinfo().getStoragePath()) && (!NDKActivity.getNDKPathinfo().getStoragePath().equals("")))) {
				fis = new FileInputStream(path);
				// The stream is closed as soon as the source is set, before prepare.
				player.setDataSource(fis.getFD());
				fis.close();
			} else {
				String filepath = null;
				// check road path
				if (path.startsWith("/")) {
					filepath = path.substring(1);
				} else {
					filepath = path;
				}
				assetFileDescriptor = this.context.getAssets().openFd(filepath);
				// Assets are read through their descriptor with start offset and length, which
				// pick the entry's byte range inside the package file.
				player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
				assetFileDescriptor.close();
			}

			player.prepare();
		} catch (Exception ioException) {
			try {
				if (assetFileDescriptor != null) {
					assetFileDescriptor.close();
				}
				if (fis != null) {
					fis.close();
				}
				player.path = "Exception error";

			} catch (Exception e) {
				e.printStackTrace();
				player.path = "Exception error";
			}
		}
	}

	/**
	 * Releases every narration player and empties the list, then acts on type. Type 0 notifies
	 * native code, with tag 1, only for "narration"-tagged players. Type 1 notifies for all
	 * collected ids and stops the background. Type 3 asks native code to release its sound
	 * manager. Any other type, such as 2, does only the common part. Finally the sound pool is
	 * rebuilt if one exists.
	 */
	public void stopSoundsByType(final int type) {
		ArrayList<Integer> soundIds = new ArrayList<Integer>();
		for (int i = 0; i < this.narrationPlayers.size(); i++) {
			soundIds.add(this.narrationPlayers.get(i).soundId);
			// Type 0 notifies inside the loop so only "narration"-tagged players are reported,
			// whereas type 1 reports every id after the loop.
			if (type == 0) {
				final int soundId = this.narrationPlayers.get(i).soundId;
				// 구문 읽기의 경우에만 스크립트를 수반한다.
				if (this.narrationPlayers.get(i).tag.equals("narration")) {
					NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
						public void run() {
							if (soundId == NO_SOUND_ID) {
								return;
							}
							NativeMethod.audioPlayerDidFinishPlayingWithTag(soundId, 1);
						}
					});
				}
			}
			SoundManager.releasePlayer(this.narrationPlayers.get(i));
		}

		this.narrationPlayers.clear();
		switch (type) {
		case 1:
			for (int i = 0; i < soundIds.size(); i++) {
				final int soundId2 = soundIds.get(i);
				NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (soundId2 == NO_SOUND_ID) {
							return;
						}
						NativeMethod.audioPlayerDidFinishPlayingWithTag(soundId2, 1);
					}
				});
			}
			this.stopBackground();
			break;
		case 3:
			NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
				public void run() {
					NativeMethod.hssoundmanagerRelease();
				}
			});
			break;
		default:
			break;
		}
		// When onPause has already set the pool to null, it stays null here, which lets onResume
		// recreate it; onPause relies on this when it calls type 0.
		if (this.soundPool != null) {
			this.resetSoundPool();
		}
	}

	public void removePlayer(MediaPlayer mp) {
		if (mp == null) {
			return;
		}
		// contains and remove use MediaPlayer's equals, which is identity, so only this exact
		// instance is dropped.
		if ((this.effectPlayers != null) && this.effectPlayers.contains(mp)) {
			this.effectPlayers.remove(mp);
		}
		if ((this.narrationPlayers != null) && this.narrationPlayers.contains(mp)) {
			this.narrationPlayers.remove(mp);
		}
		SoundManager.releasePlayer(mp);
	}

	public void stopLoopPlayer() {
		if (loopPlayer != null) {
			SoundManager.releasePlayer(loopPlayer);
			loopPlayer = null;
		}
	}

	/**
	 * Pauses and releases each entry, then empties the list and forgets pausedLoopPlayer so
	 * onResume will not restart it.
	 */
	public void stopPausedPlayers() {
		for (int i = 0; i < pausedPlayers.size(); i++) {
			ManagedMediaPlayer player = pausedPlayers.get(i);
			if (player != null) {
				try {
					player.pause();
					SoundManager.releasePlayer(player);
				} catch (Exception e) {

				}
			}
		}
		pausedPlayers.clear();
		pausedLoopPlayer = null;
	}

	public void stopBackground() {
		if (this.backgroundPlayer != null) {
			try {
				// A background whose path contains "common_back.mp3" keeps playing through every
				// stop call; only playBackground replaces it. A null path throws here and is
				// caught, leaving the player running.
				if (!this.backgroundPlayer.path.contains("common_back.mp3")) {
					SoundManager.releasePlayer(this.backgroundPlayer);
					this.backgroundPlayer = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Releases the first narration player with this soundId and reports nothing to native code;
	 * with no match nothing happens.
	 */
	public void stopSound(int soundId) {
		ManagedMediaPlayer targetPlayer = null;
		if (this.narrationPlayers != null) {
			for (ManagedMediaPlayer mp : this.narrationPlayers) {
				if (mp.soundId == soundId) {
					targetPlayer = mp;
					break;
				}
			}
		}
		if (targetPlayer != null) {
			this.narrationPlayers.remove(targetPlayer);
			SoundManager.releasePlayer(targetPlayer);
		}
	}

	/**
	 * Both names are compared with "_snd" removed, so "a_snd.mp3" matches a player on "a.mp3",
	 * matching the asset naming used by SoundPoolWrapper.loadSound. Only the first match is
	 * released, removed and reported to native code. Any exception clears the whole list.
	 */
	public void stopSoundByName(String fileName) {
		if (this.narrationPlayers == null) {
			return;
		}
		for (int i = 0; i < this.narrationPlayers.size(); i++) {
			String p = this.narrationPlayers.get(i).path;
			if (p.contains("_snd")) {
				p = p.replace("_snd", "");
			}
			if (fileName.contains("_snd")) {
				fileName = fileName.replace("_snd", "");
			}
			if (p.equals(fileName)) {
				try {
					if (this.narrationPlayers.size() <= i) {
						break;
					}
					SoundManager.releasePlayer(this.narrationPlayers.get(i));
					final int soundId = this.narrationPlayers.get(i).soundId;
					NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							if (soundId == NO_SOUND_ID) {
								return;
							}
							NativeMethod.audioPlayerDidFinishPlaying(soundId);
						}
					});
					this.narrationPlayers.remove(i);
				} catch (IndexOutOfBoundsException e) {
					this.narrationPlayers.clear();
				} catch (Exception e) {
					this.narrationPlayers.clear();
				}
				break;
			}
		}
	}

	/**
	 * Always leaves a new, empty pool in place, even when none existed.
	 */
	public void resetSoundPool() {
		if (this.soundPool != null) {
			this.soundPool.unloadAll();
			this.soundPool.release();
			this.soundPool = null;
		}
		this.soundPool = new SoundPoolWrapper(this.context, this.MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Stops only "narration"-tagged players, reports each with tag 1 after all are removed, then
	 * stops the background.
	 */
	public void stopNarrations() {
		ArrayList<Integer> removeIndexs = new ArrayList<Integer>();
		ArrayList<Integer> soundIds = new ArrayList<Integer>();
		if (this.narrationPlayers != null) {
			for (int i = 0; i < this.narrationPlayers.size(); i++) {
				if (this.narrationPlayers.get(i).tag.equals("narration")) {
					soundIds.add(this.narrationPlayers.get(i).soundId);
					SoundManager.releasePlayer(this.narrationPlayers.get(i));
					removeIndexs.add(i);
				}
			}
			// 뒤에서부터 지워야 앞의 인덱스가 밀리지 않는다.
			for (int i = removeIndexs.size() - 1; i >= 0; i--) {
				// The cast to int selects remove(int index) instead of remove(Object), which would
				// search for an Integer element and remove nothing.
				this.narrationPlayers.remove((int) removeIndexs.get(i));
			}
		}
		for (int i = 0; i < soundIds.size(); i++) {
			final int soundId2 = soundIds.get(i);
			NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (soundId2 == NO_SOUND_ID) {
						return;
					}
					NativeMethod.audioPlayerDidFinishPlayingWithTag(soundId2, 1);
				}
			});
		}
		//NarrationStop함께
		this.stopBackground();

	}

	//sleep방지 해제
	public void releaseSleepLocks() {
		// Calls unlocksleep once for each non-looping effect that is playing and once for each
		// "narration"-tagged narration player; a failure in the effects loop skips only the rest
		// of that loop.
		try {
			for (MediaPlayer mp : this.effectPlayers) {
				try {
					if (!mp.isLooping()) {
						if (mp.isPlaying()) {
							NDKActivity.unlocksleep();
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		for (ManagedMediaPlayer mp : this.narrationPlayers) {
			if (mp.tag.equals("narration")) {
				NDKActivity.unlocksleep();
			}
		}
	}

	/**
	 * Type 3 also asks native code to release its sound manager, and the flag makes the next
	 * loadSound rebuild the pool.
	 */
	public void resetAll() {
		this.stopAll();
		this.stopSoundsByType(3);
		restartPending = true;
	}

	/**
	 * Returns the duration in milliseconds, raising it to the next full second when the remainder
	 * is at least 500: 12600 gives 13000, while 12400 stays 12400. A path that is not a file
	 * returns 1.
	 */
	public int getVideoDuration(String url) {
		File videoFile = new File(url);
		if (videoFile.isFile()) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(url);
			String mDurationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int ret = Integer.parseInt(mDurationStr);
			int rus = ret % 1000;
			// 500ms 이상이면 다음 초로 올림
			if (rus > 499) {
				ret = ret + (1000 - rus);
			}
			return ret;
		} else {
			return 1;
		}

	}

	/**
	 * With inuse true, the pool plays the sound as soon as its load completes.
	 */
	public int loadSound(String path, boolean inuse) {
		if (this.restartPending) {
			this.restartPending = false;
			this.resetSoundPool();
		}
		return this.soundPool.loadSound(path, inuse);
	}

	/**
	 * Differs from resetAll only in passing type 2, which skips the native release; neither
	 * touches the loop player.
	 */
	public void resetAllKeepLoop() {
		this.stopAll();
		this.stopSoundsByType(2);
		restartPending = true;
	}

	public void onDestroy() {

	}

	/**
	 * Each step has its own try so one failure does not skip the rest. The pool is released and
	 * set to null, effects are paused, the background stopped, narrations released with type 0,
	 * and the video paused.
	 */
	public void onPause() {
		try {
			if (NDKActivity.getNDKCamera().getPreview() != null && NDKActivity.getNDKCamera().getPreview().camera != null
					&& NativeMethod.getCurrentPageType() == 14) {
				NDKActivity.getNDKCamera().getLayoutHandler().sendEmptyMessage(1);
			}
		} catch (Exception e) {

		}
		try {
			if (loopPlayer != null) {
				loopPlayer.pause();
			}
		} catch (Exception e) {

		}
		try {
			for (int j=0; j<pausedPlayers.size();j++) {
				ManagedMediaPlayer pausedPlayer = pausedPlayers.get(j);
				if (pausedPlayer != null) {
					pausedPlayer.pause();
				}
			}
		} catch (Exception e) {
		}
		try {
			if (this.soundPool != null) {
				// onResume creates a new pool because this leaves the field null.
				this.soundPool.unloadAll();
				this.soundPool.release();
				this.soundPool = null;
			}
		} catch (Exception e) {
		}
		if (this.effectPlayers != null) {
			try {
				Iterator<ManagedMediaPlayer> iterator = this.effectPlayers.iterator();
				while (iterator.hasNext()) {
					final MediaPlayer mp = (MediaPlayer) iterator.next();
					try {
						mp.pause();
						// Unlocks only for non-looping effects, the same ones onResume locks
						// again.
						if (!mp.isLooping()) {
							NDKActivity.unlocksleep();
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}
		try {
			this.stopBackground();
		} catch (Exception e) {
		}
		try {
			// Because the pool is already null here, stopSoundsByType skips its final pool
			// rebuild.
			this.stopSoundsByType(0);
		} catch (Exception e) {
		}
		try {
			StorageUtil.m_isPause = true;
			if(videoView != null) {
				if(videoView.videoView != null) {
					videoView.pausePlayback(); 
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The player is prepared by setupPlayer before looping, id and path are set, and it is listed
	 * so onPause, onResume and clearEffects reach it. A non-looping effect reports its id on
	 * completion and removes itself.
	 */
	public void playEffect(String path, boolean isLoop, int soundId) {
		final ManagedMediaPlayer mediaPlayer = new ManagedMediaPlayer();
		this.setupPlayer(mediaPlayer, path);
		mediaPlayer.setLooping(isLoop);
		mediaPlayer.soundId = soundId;
		mediaPlayer.path = path;
		this.effectPlayers.add(mediaPlayer);
		mediaPlayer.start();
	}

	/**
	 * Any previous loop player is released first. Looping means completion never fires. When the
	 * app is not in the foreground the player stays prepared but idle until onResume starts it.
	 */
	public void playLoop(String path) {
		this.stopLoopPlayer();
		final ManagedMediaPlayer mediaPlayer = new ManagedMediaPlayer();
		loopPlayer = mediaPlayer;
		this.setupPlayer(mediaPlayer, path);
		mediaPlayer.setLooping(true);
		if (AppUtils.isAppInForeground(NDKActivity.BSC_Activity)) {
			loopPlayer.start();
		}
	}

	/**
	 * Only existing files are handled, so asset paths return at once. A suffix "path**tag++type"
	 * is split off, e.g. "a.mp3**bg++all stop" gives path "a.mp3", tag "bg" and type "all stop",
	 * which triggers stopSoundsByType(1). All pooled sounds are unloaded first, then the file is
	 * loaded with inuse so it plays when ready.
	 */
	public void playSoundFile(String path) {

		if (!new File(path).exists()) {
			return;
		}
		this.soundPool.unloadAll();
		String backgroundTag = "DEFAULT";
		String backgroundType = "DEFAULT";
		if (path.contains("++") && path.contains("**")) {
			int startTypeIndex = path.indexOf("**");
			int typeEndIndex = path.indexOf("++");
			backgroundTag = path.substring(startTypeIndex + 2, typeEndIndex);
			backgroundType = path.substring(typeEndIndex + 2, path.length());
			path = path.substring(0, startTypeIndex);
		}

		if (backgroundType.equals("narration stop")) {
			this.stopNarrations();
		} else if (backgroundType.equals("all stop")) {
			this.stopSoundsByType(1);
		}
		this.loadSound(path, true);

	}

	// 비디오 일시 정지
	public void setVideoPaused(boolean yn){
		try {
			if(videoView != null){
				if(yn){
					videoPaused = false;
					videoView.videoView.start();
					videoView.startPositionUpdates();
				}else{
					videoPaused = true;
					videoView.videoView.pause();
					videoView.stopPositionUpdates();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same "path**tag++type" suffix as playSoundFile. The existing background is always
	 * released, even a "common_back.mp3" one. NO_SOUND_ID keeps completion from reaching native
	 * code, and path is set before setup so a failed setup leaves "Exception error" in it.
	 */
	public void playBackground(String path) {


		String backgroundTag = "DEFAULT";
		String backgroundType = "DEFAULT";

		if (path.contains("++") && path.contains("**")) {
			int startTypeIndex = path.indexOf("**");
			int typeEndIndex = path.indexOf("++");
			backgroundTag = path.substring(startTypeIndex + 2, typeEndIndex);
			backgroundType = path.substring(typeEndIndex + 2, path.length());
			path = path.substring(0, startTypeIndex);
		}
		if (backgroundType.equals("narration stop")) {
			this.stopNarrations();
		} else if (backgroundType.equals("all stop")) {
			this.stopSoundsByType(1);
		}

		if (this.backgroundPlayer != null) {
			try {
				SoundManager.releasePlayer(this.backgroundPlayer);
				this.backgroundPlayer = null;
			} catch (Exception e) {
			}

		}

		this.backgroundPlayer = new ManagedMediaPlayer();


		this.backgroundPlayer.soundId = this.NO_SOUND_ID;
		this.backgroundPlayer.tag = backgroundTag;
		this.backgroundPlayer.path = path;

		this.setupPlayer(this.backgroundPlayer, path);
		this.backgroundPlayer.start();
	}

	/**
	 * The suffix segments are read in the opposite order to playBackground:
	 * "n.mp3**narration++narration stop" gives tag "narration" and the stop action "narration
	 * stop". The stop runs before the new player is listed, so it never stops itself. A muted
	 * player still plays and completes, so native code is still notified.
	 */
	public void playNarration(String path, int soundId, boolean muted) {
		String backgroundTag = "DEFAULT";
		String backgroundType = "DEFAULT";
		if (path.contains("++") && path.contains("**")) {
			int startTypeIndex = path.indexOf("**");
			int typeEndIndex = path.indexOf("++");
			backgroundType = path.substring(startTypeIndex + 2, typeEndIndex);
			backgroundTag = path.substring(typeEndIndex + 2, path.length());
			path = path.substring(0, startTypeIndex);
		}
		final ManagedMediaPlayer narrationPlayer = new ManagedMediaPlayer();
		if (muted) {
			narrationPlayer.setVolume(0.0f, 0.0f);
		}
		narrationPlayer.soundId = soundId;
		narrationPlayer.path = path;
		narrationPlayer.tag = backgroundType;
		if (backgroundTag.equals("narration stop")) {
			this.stopNarrations();
		} else if (backgroundTag.equals("all stop")) {
			this.stopSoundsByType(1);
		}
		this.setupPlayer(narrationPlayer, path);
		this.narrationPlayers.add(narrationPlayer);
		narrationPlayer.start();
	}

	/**
	 * Maps a rectangle from the design space to pixels inside the GL view's layout margins: 1024
	 * by 768, or 1280 by 752 in the wide viewer, or 768 high when the current layer is a SubLayer
	 * not in thumb fullscreen. Example: width 2048, left margin 0, x 512 in the 1024 space gives
	 * videoX 1024. The handler builds the view later from these fields.
	 */
	public void showVideo(String path, float x, float y, float width, float height, int repeatCount, boolean autoStart, int tag) {
		videoPath = path;
		designX = x;
		designY = y;
		designWidth = width;
		designHeight = height;
		FrameLayout.LayoutParams paramsGLSurfaceView = (FrameLayout.LayoutParams) NDKActivity.getNDKGlview().getGlView().getLayoutParams();
		if(!NDKActivity.isWideViewer) {//종횡비 4:3(1024x768)
			float screenDevX = 1024;
			float screenDevY = 768;
			videoX = paramsGLSurfaceView.leftMargin + (paramsGLSurfaceView.width * x / screenDevX);
			videoY = paramsGLSurfaceView.topMargin + (paramsGLSurfaceView.height * y / screenDevY);
			videoWidth = paramsGLSurfaceView.width * width / screenDevX;
			videoHeight = paramsGLSurfaceView.height * height / screenDevY;
		}else {//종횡비 16:9
			float screenDevX = 1280;
			float screenDevY = 768;
			int intSubTop = 752;
			if(LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
				if(!((SubLayer)LayerNavigator.getinstance().currentLayer).isThumbFullscreen){
					intSubTop = 768;
				}
			}
			screenDevY = intSubTop;
			videoX = paramsGLSurfaceView.leftMargin + (paramsGLSurfaceView.width * x / screenDevX);
			videoY = paramsGLSurfaceView.topMargin + (paramsGLSurfaceView.height * y / screenDevY);
			videoWidth = paramsGLSurfaceView.width * width / screenDevX;
			videoHeight = paramsGLSurfaceView.height * height / screenDevY;
		}
		videoMode = repeatCount;
		videoAutoPlay = autoStart;
		videoTag = tag;
		this.handler.sendEmptyMessage(this.MSG_VIDEO_CREATE);
	}



	/**
	 * Maps the current pixel rectangle back to design space relative to the given offset and size,
	 * then rescales it with ScreenMetrics. The view is released at once and laid out again 100 ms
	 * later with the new fields.
	 */
	public void scaleVideoRect(int width, int height, int offsetx, int offsety) {
		if (this.videoView == null) {
			return;
		}
		this.handler.sendEmptyMessage(this.MSG_VIDEO_UPDATE_RECT);
		if(!NDKActivity.isWideViewer) {
			this.videoX = ScreenMetrics.getinstance().scaleForLongSide((this.videoX - offsetx) * 1024 / width) + ScreenMetrics.getinstance().scaleForSize(140);//오른쪽으로 이동
			this.videoY = ScreenMetrics.getinstance().scaleForShortSide((this.videoY - offsety) * 768 / height);
			this.videoWidth = ScreenMetrics.getinstance().scaleForBase(this.videoWidth * 1024 / width);
			this.videoHeight = ScreenMetrics.getinstance().scaleForShortSide(this.videoHeight * 768 / height);
		}else {
			this.videoX = ScreenMetrics.getinstance().scaleForLongSide((this.videoX - offsetx) * 1280 / width);
			this.videoY = ScreenMetrics.getinstance().scaleForShortSide((this.videoY - offsety) * 752 / height);
			this.videoWidth = ScreenMetrics.getinstance().scaleForLongSide(this.videoWidth * 1280 / width);
			this.videoHeight = ScreenMetrics.getinstance().scaleForShortSide(this.videoHeight * 752 / height);
		}
		this.handler.sendEmptyMessageDelayed(this.MSG_VIDEO_SET_RECT, 100);
	}

	/**
	 * Recomputes from the saved design rectangle rather than the current pixels, so repeated calls
	 * do not build up error. Example: in 4:3 with width 2048, offsetx 100 and designX 512, videoX
	 * becomes 100 + 2048 * 512 / 1024 = 1124.
	 */
	public void updateVideoPosition(int width, int height, int offsetx, int offsety) {

		if (this.videoView == null) {
			return;
		}
		if(!NDKActivity.isWideViewer) {
			this.videoX = offsetx + (width * this.designX) / 1024;
			this.videoY = offsety + (height * this.designY) / 768;
			this.videoWidth = width * this.designWidth / 1024f;
			this.videoHeight = height * this.designHeight / 768;
		}else {
			this.videoX = offsetx + (width * this.designX) / 1280;
			this.videoY = offsety + (height * this.designY) / 752;
			this.videoWidth = width * this.designWidth / 1280;
			this.videoHeight = height * this.designHeight / 752;
		}
		this.handler.sendEmptyMessage(this.MSG_VIDEO_UPDATE_RECT);
		this.handler.sendEmptyMessageDelayed(this.MSG_VIDEO_SET_RECT, 100);
	}

	public void seekVideo(float pos, int op) {
		try {
			if(videoView != null){
				videoView.sendPosition(pos, op);
			}
		} catch (Exception e) {
		}
	}

	// 스타트 페이지 여부 설정
	public void setStartPage(int oldPage, int newPage, boolean itstart) {
		inStartPage = itstart;
		Logger.i("StartPage : " + oldPage + " / " + newPage + " / " + itstart);
	}

	/**
	 * Releases and forgets every effect player without notifying native code.
	 */
	public void clearEffects() {
		try {
			if (this.effectPlayers == null) {
				return;
			}
			for (ManagedMediaPlayer mp : this.effectPlayers) {
				SoundManager.releasePlayer(mp);
			}
			this.effectPlayers.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * Resets video state, effects, background and the sound pool; narrations and the loop player
	 * are left untouched.
	 */
	public void stopAll() {
		// Video 일시정지 상태 reset
		videoPaused = false;
		//sleep방지 해제
		this.releaseSleepLocks();
		//video제거
		this.handler.removeMessages(this.MSG_VIDEO_CREATE);
		// Any create message still queued is removed first, so a video requested but not yet built
		// is never built before the queued destroy runs.
		this.handler.sendEmptyMessage(this.MSG_VIDEO_DESTROY);

		try {
			this.soundTags.clear();
		} catch (Exception e) {
		}
		this.clearEffects();
		this.stopBackground();
		try {
			this.resetSoundPool();
		} catch (Exception e) {
		}
	}

	/**
	 * Restarts the loop and paused-loop players, recreates the pool onPause discarded, restarts
	 * listed effects and relocks sleep for non-looping ones, then resumes the video unless on a
	 * start page.
	 */
	public void onResume() {
		try {
			if (loopPlayer != null) {
				loopPlayer.start();
			}
		} catch (Exception e) {

		}
		try {
			if (pausedLoopPlayer!=null) {
				pausedLoopPlayer.start();
			}
		} catch (Exception e) {

		}
		try {
			if (this.soundPool == null) {
				this.soundPool = new SoundPoolWrapper(this.context, this.MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
			}
		} catch (Exception e) {
		}
		if (this.effectPlayers != null) {
			try {
				Iterator<ManagedMediaPlayer> iterator = this.effectPlayers.iterator();
				while (iterator.hasNext()) {
					final MediaPlayer mp = (MediaPlayer) iterator.next();
					try {
						mp.start();
						if (!mp.isLooping()) {
							NDKActivity.locksleep();
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}
		//pause해 놓은 동영상 다시 resume
		if (videoView != null) {
			if(videoView.videoView != null) {
				if(!this.inStartPage){
					videoView.resumePlayback();
				}
			}
		}
	}

	/**
	 * Tracks every id it loads so unloadAll can unload them all. The load listener plays a sound
	 * only when its id equals currentSoundId: load A with inuse, then B with inuse before A
	 * finishes, and only B plays.
	 */
	private class SoundPoolWrapper extends SoundPool {
		private List<Integer> loadedSoundIds = new ArrayList<Integer>();
		public int currentSoundId;
		private Context appContext;

		public SoundPoolWrapper(Context context, int maxStreams, int streamType, int srcQuality) {
			super(maxStreams, streamType, srcQuality);
			this.appContext = context;
			// -1 so no completed load plays until a load requests it with inuse.
			this.currentSoundId = -1;
			this.setOnLoadCompleteListener(new OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
					if (SoundPoolWrapper.this.currentSoundId == soundId) {
						try {
							// Plays once (loop 0) at rate 1, priority 1 and volume 0.99 on both
							// channels.
							soundPool.play(soundId, 0.99f, 0.99f, 1, 0, 1);
						} catch (Exception e) {
						}
					}
				}
			});
		}

		/**
		 * currentSoundId is reset first, so a load without inuse cancels the pending autoplay of
		 * an earlier one. Storage paths load directly; asset paths get the "_snd" suffix and lose
		 * a leading slash, e.g. "/voice/a.mp3" becomes "voice/a_snd.mp3". On an exception the id
		 * stays 0 and is still returned and, with inuse, stored.
		 */
		public int loadSound(String path, boolean inuse) {
			int soundId = 0;
			this.currentSoundId = -1;
			try {
				if ((path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) || (path.startsWith("/data/data/")) || (path.contains(NDKActivity.getNDKPathinfo().getStoragePath()) && (!NDKActivity.getNDKPathinfo().getStoragePath().equals("")))) {
					soundId = this.load(path, 1);
				} else {

					// asset sounds use the suffixed file name
					if (!path.contains("_snd")) {
						path = path.replace(".mp3", "_snd.mp3");
					}
					String filepath = null;
					// check road path
					if (path.startsWith("/")) {
						filepath = path.substring(1);
					} else {
						filepath = path;
					}
					final AssetFileDescriptor assetFileDescriptor = SoundManager.this.context.getAssets().openFd(filepath);
					soundId = super.load(assetFileDescriptor, 1);
				}

				if (soundId >= 0) {
					this.loadedSoundIds.add(soundId);
				}
			} catch (Exception e) {
				Logger.i("addSound Exception : " + e);
			}
			if (inuse) {
				this.currentSoundId = soundId;
			}
			return soundId;
		}

		/**
		 * Unloads every tracked id and empties the list so nothing is unloaded twice.
		 */
		public void unloadAll() {
			if ((this.loadedSoundIds != null) && (this.loadedSoundIds.size() > 0)) {
				for (int i = 0; i < this.loadedSoundIds.size(); i++) {
					this.unload(this.loadedSoundIds.get(i));
				}
				this.loadedSoundIds.clear();
			}
		}
	}

	/**
	 * soundId is what native code receives, path drives name matching and the "common_back.mp3"
	 * check, and tag marks narration players.
	 */
	class ManagedMediaPlayer extends MediaPlayer {
		public int soundId;
		public String path;
		public String tag;
	}
	/**
	 * Paused by onPause and released and emptied by stopPausedPlayers.
	 */
	ArrayList<ManagedMediaPlayer> pausedPlayers = new ArrayList<ManagedMediaPlayer>();

}
