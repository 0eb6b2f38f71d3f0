package ru.dalvetix.smsautomator.ui.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes each click on to the wrapped listener, but ignores a click that comes within INTERVAL of
 * the last one passed, so a double tap does not open a screen twice.
 */
public class DelayedClickListener implements View.OnClickListener {
    public static final long INTERVAL = 500;

    private final View.OnClickListener listener;
    private long lastClickTime = -INTERVAL;

    public DelayedClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        listener.onClick(view);
    }
}
