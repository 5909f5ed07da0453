/*
 * Records microphone audio to a 3GPP file with AMR narrowband encoding, driven by integer commands
 * posted to a Handler. sendCommand stores the path and posts a message. The handler either stops
 * sounds of type 1 and restarts recording, or stops recording. One shared MediaRecorder field is
 * created by startRecording from outputPath and released and nulled by stopRecording.
 */
package app.core;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.SoundManager;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class AudioRecorder {
    /**
     * Codes sent under RCTYPE. The handler acts only on Start_Record and Stop_Record, so
     * Play_Sound and Pause_Sound do nothing here.
     */
    public static int Start_Record = 0;
    public static int Stop_Record = 3;
    public static int Play_Sound = 1;
    public static int Pause_Sound = 2;
    public static String RCTYPE = "RCTYPE";
    public static String RCPATH = "PATH";
    public static int RECORDER_KEY = -100;
    public static int RECORDER_STOPRECORD = -101;

    SoundManager callback;
    Handler handler;

    MediaRecorder recorder = null;
    public String outputPath = "";

    public AudioRecorder(SoundManager callback) {
        this.callback = callback;

        // A Handler built without a Looper binds to the constructing thread's Looper, so commands
        // run there one at a time, in the order sent.
        handler = new Handler() {
            public void handleMessage(Message m) {
                Bundle re = m.getData();
                if (re.getInt(RCTYPE) == Start_Record) {
                    AudioRecorder.this.callback.stopSoundsByType(1);
                    // Any current recorder is released first so the new one never replaces an
                    // unreleased instance.
                    AudioRecorder.this.stopRecording();
                    AudioRecorder.this.startRecording();

                } else if (re.getInt(RCTYPE) != Play_Sound && re.getInt(RCTYPE) != Pause_Sound && re.getInt(RCTYPE) == Stop_Record) {
                    AudioRecorder.this.stopRecording();
                }
            }
        };
    }

    public void sendCommand(int commandType, String path) {
        // Set immediately, before the message is handled; the handler never reads the RCPATH value
        // from the bundle.
        outputPath = path;
        Bundle bd = new Bundle();
        bd.putInt(RCTYPE, commandType);
        bd.putString(RCPATH, path);
        Message m = new Message();
        m.setData(bd);
        handler.sendMessage(m);
    }

    public void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AMR_NB );
        recorder.setOutputFile(outputPath);
        // 1000*60*10 = 600000 ms, a ten-minute cap that onInfo reports.
        recorder.setMaxDuration(1000*60*10);
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
                if(i==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                    NativeMethod.audioPlayerDidFinishPlaying(RECORDER_KEY);
                    stopRecording();
                }
            }
        });
        // Any exception from prepare skips start, but the recorder stays assigned, so
        // stopRecording still releases it.
        boolean isrecord = true;
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            isrecord = false;
            e.printStackTrace();
        } catch (IOException e) {
            isrecord = false;
            e.printStackTrace();
        }catch(Exception e){
            isrecord = false;
        }
        if(isrecord==true){
            NDKActivity.locksleep();
            recorder.start();
        }
    }

    public void stopRecording() {
        if(recorder==null){
            return;
        }
        try{
            // stop throws if the recorder never started or captured nothing; catching it lets
            // reset and release run.
            recorder.stop();
        }catch(Exception e){
            e.printStackTrace();
        }
        recorder.reset();
        recorder.release();
        recorder = null;
        NDKActivity.unlocksleep();
    }
}
