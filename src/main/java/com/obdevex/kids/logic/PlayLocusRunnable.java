package com.obdevex.kids.logic;

import android.os.Handler;

import com.obdevex.kids.network.response.LocusResult;

/**
 * Plays a track back along its next links: each point goes to the handler as what=0 (obj = the
 * point), one every INTERVAL ms, and the end as what=1. A point sent again means a step over points
 * already drawn.
 */
public class PlayLocusRunnable implements Runnable {
    private static final int INTERVAL = 300;

    private final Handler handler;
    /**
     * The next point to send; null once the last one is sent.
     */
    private LocusResult.Data point;
    private boolean paused, stopped, finished;

    public PlayLocusRunnable(Handler handler, LocusResult.Data first) {
        this.handler = handler;
        this.point = first;
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    while (paused && !stopped) wait();
                    if (stopped) break;
                    if (point == null) {
                        handler.sendEmptyMessage(1);
                        break;
                    }
                    send(point);
                    point = point.next;
                }
                Thread.sleep(INTERVAL);
            }
        } catch (InterruptedException ignored) {
        }
        synchronized (this) {
            finished = true;
        }
    }

    private void send(LocusResult.Data data) {
        handler.sendMessage(handler.obtainMessage(0, data));
    }

    public synchronized boolean isPlaying() {
        return !paused && !stopped && !finished;
    }

    public synchronized void pause() {
        paused = true;
    }

    /**
     * Resumes a paused playback. False when it has ended: nothing is left to resume.
     */
    public synchronized boolean reStart() {
        if (finished || stopped || point == null) {
            stopPlay();
            return false;
        }
        paused = false;
        notifyAll();
        return true;
    }

    /**
     * Steps back over the last point sent; last stands for it once playback has ended.
     */
    public synchronized void playPre(LocusResult.Data last) {
        LocusResult.Data target = point == null ? last : point.pre;
        if (target != null) {
            send(target);
            point = target;
        }
    }

    public synchronized void playNext() {
        if (point != null) {
            send(point);
            point = point.next;
            if (point == null) handler.sendEmptyMessage(1);
        }
    }

    /**
     * from is the last point drawn (not yet drawn when needDraw), to the point to stop at; going
     * back, to stays drawn unless needClear.
     */
    public synchronized void seekTo(LocusResult.Data from, LocusResult.Data to, boolean needDraw, boolean needClear, boolean forward) {
        if (needDraw) send(from);
        if (forward) {
            for (LocusResult.Data p = from.next; p != null; p = p.next) {
                send(p);
                if (p == to) break;
            }
        } else {
            for (LocusResult.Data p = from; p != null && p != to; p = p.pre) {
                send(p);
            }
            if (needClear) send(to);
        }
        point = needClear ? to : to.next;
    }

    public synchronized void stopPlay() {
        stopped = true;
        notifyAll();
    }
}
