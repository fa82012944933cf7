// Stand-in for the ad SDK's CustomVideoView: a player on the platform's VideoView that tells its
// listener when the video is prepared, starts and completes, and drives a progress timer while the
// prepared video plays.
package com.belvovik.mobileads.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.belvovik.mobileads.ProgressTimer;

public class CustomVideoView extends VideoView {
    public interface Listener {
        void onPrepared();

        void onCompletion();

        void onPlaybackStarted();
    }

    // Player states, as getCurrentState() gives them.
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    public boolean soundOn = true;
    private int state = 0;
    private boolean prepared;
    private Listener listener;
    private ProgressTimer progressTimer;
    private MediaPlayer player;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                prepared = true;
                setSound();
                if (state == STATE_PREPARING) {
                    state = STATE_PREPARED;
                }
                if (listener != null) {
                    listener.onPrepared();
                }
                if (state == STATE_PLAYING && progressTimer != null) {
                    progressTimer.start(CustomVideoView.this);
                }
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_PLAYBACK_COMPLETED;
                if (progressTimer != null) {
                    progressTimer.stop();
                }
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setProgressTimer(ProgressTimer progressTimer) {
        this.progressTimer = progressTimer;
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        state = STATE_PREPARING;
        prepared = false;
    }

    public int getCurrentState() {
        return state;
    }

    public boolean isPlaybackActive() {
        return state == STATE_PLAYING;
    }

    public void startPlayback() {
        start();
        state = STATE_PLAYING;
        if (prepared && progressTimer != null) {
            progressTimer.start(this);
        }
        if (listener != null) {
            listener.onPlaybackStarted();
        }
    }

    public void pausePlayback() {
        pause();
        state = STATE_PAUSED;
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    public void seekToPosition(int position) {
        seekTo(position);
    }

    public void mute() {
        soundOn = false;
        setSound();
    }

    public void unmute() {
        soundOn = true;
        setSound();
    }

    private void setSound() {
        if (player != null) {
            float volume = soundOn ? 1f : 0f;
            player.setVolume(volume, volume);
        }
    }
}
