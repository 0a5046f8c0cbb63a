/*
 * Wraps one streaming MediaPlayer and keeps optional views in step with it: a ProgressBar, a
 * total-time and current-time pair, or a single count-up or countdown text. The constructor chosen
 * decides which views are set, and each view is touched only when it is non-null. setData must run
 * first; it discards any previous player, prepares a new one from the URL and initializes the
 * views. start or play then starts playback and kicks three Handlers that poll the player every
 * 100 ms and repost themselves only while it is playing. stop releases the player and nulls it,
 * after which every other call does nothing until setData runs again.
 */
package com.PelmeRa.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * MediaPlayer Streaming 처리 wrapping class
 **/
public class MP3StreamingPlayer {

    /**
     * Cast to Activity in setData to post view updates, so it must be an Activity whenever a
     * full_time or current_time view is set.
     */
    private Context context;
    /**
     * Null before setData, after stop and after a failed setData; every public method checks this
     * before use.
     */
    private MediaPlayer mediaplayer;
    private ProgressBar progress = null;
    private TextView textview = null;
    private TextView full_time = null;
    private TextView current_time = null;
    /**
     * Set only by pause and cleared by play, stop and the default completion listener, so it tells
     * a paused player from one that is stopped or finished.
     */
    private boolean isPause = false;
    /**
     * true counts the text view up from zero; false counts down to the end.
     */
    private boolean asc = true;

    /**
     * These Handlers use the no-argument constructor, which binds them to the Looper of the thread
     * that creates this object, so it must be built on a thread with a Looper, normally the UI
     * thread.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaplayer != null) {
                try {
                    if (current_time != null) {
                        // Updates are skipped during the first second, so the "00:00" set by
                        // setData stays until then.
                        if (mediaplayer.getCurrentPosition() > 1000) {
                            int duration = mediaplayer.getCurrentPosition() / 1000;   // 초단위로
                            int minite = duration / 60;
                            int sec = duration % 60;

                            // Both fields are zero-padded to two digits; for example, 605000 ms
                            // gives 605 s, then 10 minutes and 5 seconds, shown as "10:05".
                            final String time = (minite < 10 ? "0" + minite : minite) + ":" + (sec < 10 ? "0" + sec : sec);
                            current_time.setText(time);
                        }
                    }
                    if (mediaplayer.isPlaying()) {
                        sendEmptyMessageDelayed(0, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Moves the bar to the position in milliseconds, matching the max set in setData, and also
     * writes the current time, so with both kinds of view set, this and timeHandler write the same
     * text.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaplayer != null) {
                try {
                    progress.setProgress(mediaplayer.getCurrentPosition());

                    if (current_time != null) {
                        if (mediaplayer.getCurrentPosition() > 1000) {
                            int duration = mediaplayer.getCurrentPosition() / 1000;
                            int minite = duration / 60;
                            int sec = duration % 60;

                            final String time = (minite < 10 ? "0" + minite : minite) + ":" + (sec < 10 ? "0" + sec : sec);

                            current_time.setText(time);
                        }
                    }

                    if (mediaplayer.isPlaying()) {
                        sendEmptyMessageDelayed(0, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Drives the single text view of the asc constructor, passing position and duration to
     * setTimerText for formatting.
     */
    private Handler textHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaplayer != null) {
                try {
                    setTimerText(mediaplayer.getCurrentPosition(), mediaplayer.getDuration());

                    if (mediaplayer.isPlaying()) {
                        sendEmptyMessageDelayed(0, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public MP3StreamingPlayer(final Context context) {
        this.context = context;
    }

    public MP3StreamingPlayer(final Context context, final ProgressBar progress) {
        this.context = context;
        this.progress = progress;
    }

    public MP3StreamingPlayer(final Context context, final ProgressBar progress, final TextView full_time, final TextView current_time) {
        this.context = context;
        this.progress = progress;
        this.full_time = full_time;
        this.current_time = current_time;
    }

    public MP3StreamingPlayer(final Context context, final TextView full_time, final TextView current_time) {
        this.context = context;
        this.full_time = full_time;
        this.current_time = current_time;
    }

    /**
     * Only this constructor sets asc; the others keep the default of counting up.
     */
    public MP3StreamingPlayer(final Context context, final TextView textview, final boolean asc) {
        this.context = context;
        this.textview = textview;
        this.asc = asc;
    }

    public void setData(final String url, final MediaPlayer.OnCompletionListener listener) {
        setData(url, listener, null);
    }

    public void setData(final String url, final MediaPlayer.OnCompletionListener listener, final TextView tv) {
        try {
            if (mediaplayer != null) {
                mediaplayer.reset();
                if (mediaplayer.isPlaying()) {
                    stop();
                } else {
                    mediaplayer.release();
                }
            }

            mediaplayer = new MediaPlayer();
            mediaplayer.setDataSource(url);
            // prepare is synchronous and blocks the calling thread until the stream is ready to
            // play.
            mediaplayer.prepare();
            mediaplayer.setLooping(false);

            // The work hops back to the UI thread through runOnUiThread; the minutes are not
            // padded here, so 185000 ms shows as "3:05".
            if (full_time != null) {
                new Thread(new Runnable() {
                    public void run() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                int duration = mediaplayer.getDuration() / 1000;   // 초단위로
                                int minite = duration / 60;
                                int sec = duration % 60;

                                full_time.setText(minite + ":" + (sec >= 10 ? sec : "0" + sec));
                            }
                        });
                    }
                }).start();
            }

            if (current_time != null) {
                new Thread(new Runnable() {
                    public void run() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                current_time.setText("00:00");
                            }
                        });
                    }
                }).start();
            }

            // Without a caller listener, the default one only clears isPause when playback ends.
            if (listener != null) {
                mediaplayer.setOnCompletionListener(listener);
            } else {
                mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(final MediaPlayer mp) {
                        isPause = false;
                    }
                });
            }

            if (progress != null) {
                progress.setProgress(0);
                // The max is in milliseconds so it lines up with getCurrentPosition in
                // progressHandler, toSeek, next and prev.
                progress.setMax(mediaplayer.getDuration());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        } catch (IOException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        }
    }

    private void releaseFailedPlayer() {
        if (mediaplayer != null) {
            mediaplayer.release();
            mediaplayer = null;
        }
    }

    private void setTimerText(int duration, int maxDuration) {
        // asc가 true 면 시작부터 끝, false 면 끝부터 역순으로
        duration = asc ? duration : maxDuration - duration;
        duration = duration / 1000;   // 초단위로
        int minite = duration / 60;
        int sec = duration % 60;

        final String time = (minite < 10 ? "0" + minite : minite) + ":" + (sec < 10 ? "0" + sec : sec);
        textview.setText(time);
    }

    public void start() {
        if (mediaplayer != null) {
            if (current_time != null) {
                // Messages are handled after this method returns when it is called on the
                // Handlers' thread, so the first check of isPlaying sees the started player.
                timeHandler.sendEmptyMessage(0);
            }
            mediaplayer.start();
            if (textview != null) {
                textHandler.sendEmptyMessage(0);
            }
            if (progress != null) {
                // The bar is reset and its first tick is delayed 100 ms.
                progress.setProgress(0);

                progressHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    public void play() {
        if (mediaplayer != null) {
            try {
                // prepare is valid only from the initialized or stopped state, so on a player
                // already prepared by setData it throws IllegalStateException; that is caught and
                // start still runs, resuming from the paused position.
                mediaplayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaplayer.start();
            if (progress != null) {
                progressHandler.sendEmptyMessageDelayed(0, 100);
            }
            if (current_time != null) {
                timeHandler.sendEmptyMessage(0);
            }
            if (textview != null) {
                textHandler.sendEmptyMessage(0);
            }
            isPause = false;
        }
    }

    /**
     * timeHandler messages are not removed here; its next tick finds the field null and stops.
     */
    public void stop() {
        if (mediaplayer != null) {
            mediaplayer.stop();
            mediaplayer.reset();
            mediaplayer.release();
            mediaplayer = null;

            if (progress != null) {
                progressHandler.removeMessages(0);
            }
            if (textview != null) {
                textHandler.removeMessages(0);
            }
            isPause = false;
        }
    }

    public void pause() {
        if (mediaplayer != null) {
            // The polling Handlers stop reposting on their next tick because isPlaying is then
            // false; play or start restarts them.
            mediaplayer.pause();
            isPause = true;
        }
    }

    public void toSeek(int mselapsed) {
        if (mediaplayer != null) {
            mediaplayer.seekTo(mselapsed);
        }
        if (progress != null && mediaplayer != null) {
            // The bar is moved at once, since while paused no progress tick is running to update
            // it.
            progress.setProgress(mediaplayer.getCurrentPosition());
        }
    }

    public void next(final int sec) {
        if (mediaplayer != null) {
            // The argument is added to a millisecond position, so next(5000) moves ahead five
            // seconds.
            mediaplayer.seekTo(mediaplayer.getCurrentPosition() + sec);
            if (progress != null) {
                progress.setProgress(mediaplayer.getCurrentPosition());
            }
        }
    }

    public void seek(final int mms) {
        if (mediaplayer != null) {
            // Unlike toSeek, this leaves the bar alone; it catches up only on the next progress
            // tick, if playback is running.
            mediaplayer.seekTo(mms);
        }
    }

    public void prev(final int sec) {
        if (mediaplayer != null) {
            // The argument is subtracted from the millisecond position, so prev(5000) moves back
            // five seconds.
            mediaplayer.seekTo(mediaplayer.getCurrentPosition() - sec);
            if (progress != null) {
                progress.setProgress(mediaplayer.getCurrentPosition());
            }
        }
    }

    public boolean isPlaying() {
        if (mediaplayer != null) {
            return mediaplayer.isPlaying();
        } else {
            // Reports false when there is no player, as before setData or after stop.
            return false;
        }
    }

    public boolean isPause() {
        return isPause;
    }

    public int getPosition() {
        if (mediaplayer != null) {
            return mediaplayer.getCurrentPosition();
        } else {
            // Returns 0 when there is no player, the same value as a player at its start.
            return 0;
        }
    }
}
