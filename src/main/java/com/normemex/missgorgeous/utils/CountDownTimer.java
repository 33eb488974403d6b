/*
 * Pausable countdown built on the platform timer, holding one run at a time. A null countDownTimer
 * means not running, and each public method checks that first, so a repeated call does nothing.
 * pause keeps millisLeft from the last tick, and resume starts a fresh platform timer from it.
 * start and stop reset it to the full length.
 */
package com.normemex.missgorgeous.utils;

public class CountDownTimer {


    private long period;
    private long millisFrom;
    private long millisLeft;

    private TimerCallback timerCallback;
    private android.os.CountDownTimer countDownTimer;

    public CountDownTimer(long millisInFuture, long period, TimerCallback timerCallback) {
        this.millisLeft = millisInFuture;
        this.millisFrom = millisInFuture;
        this.period = period;
        this.timerCallback = timerCallback;
    }

    /**
     * After a pause, start restarts from the full length rather than resuming.
     */
    public void start() {
        if (countDownTimer != null) return;
        reset();
        resume();
    }

    public void resume() {
        if (countDownTimer != null) return;
        // Continues from the last tick, so up to one period may be counted again after a pause.
        countDownTimer = new android.os.CountDownTimer(millisLeft, period) {
            @Override
            public void onTick(long l) {
                millisLeft = l;
                timerCallback.onCountdownTimerTick(l);
            }

            @Override
            public void onFinish() {
                // Finished, so start can run the countdown again.
                countDownTimer = null;
                timerCallback.onCountdownTimerFinish();
            }
        }.start();
    }

    public void pause() {
        if (countDownTimer == null) return;
        killTimer();
    }

    /**
     * Stopping while paused does nothing, so millisLeft keeps the paused value for the next
     * resume.
     */
    public void stop() {
        if (countDownTimer == null) return;
        killTimer();
        reset();
    }

    private void killTimer() {
        countDownTimer.cancel();
        countDownTimer = null;
    }

    private void reset() {
        millisLeft = millisFrom;
    }

    public interface TimerCallback {

        void onCountdownTimerTick(long millisUntilFinished);

        void onCountdownTimerFinish();
    }

}
