/*
 * Debounces taps on a searchable spinner so that a quick second tap cannot reopen its dialog. The
 * first ACTION_UP while the flag is clear sets the flag and passes the event on to the parent
 * handler. Every other touch is swallowed and restarts a 500 ms timer that clears the flag. For a
 * tap, the DOWN schedules the timer and then the UP opens the dialog. That same timer clears the
 * flag about 500 ms after the press, so a second tap inside that window is ignored.
 */
package com.talvaza.invoice.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

@SuppressLint("ParcelCreator")
public class CSSpinner extends SearchableSpinner implements Parcelable {
    /**
     * Set on the main thread by onTouch and cleared from the Timer's background thread by
     * scheduleDialogClose.
     */
    public boolean isSpinnerDialogOpen = false;
    private Timer timer;


    public CSSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // opens the spinner dialog on ACTION_UP only while it is not marked open;
    // any other touch restarts a 500 ms timer that clears the open flag
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !isSpinnerDialogOpen) {
            setIsSpinnerDialogOpen(true);
            return super.onTouch(v, event);
        } else {
            // Cancelling the previous timer means only the latest touch decides when the flag
            // clears.
            if (timer != null) {
                timer.cancel();
            }
            scheduleDialogClose();
            return true;
        }
    }

    private void scheduleDialogClose() {
        // Each call creates a new Timer, and with it a new background thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                setIsSpinnerDialogOpen(false);
            }
        }, 500);
    }

    public void setIsSpinnerDialogOpen(Boolean _isSpinnerDialogOpen) {
        isSpinnerDialogOpen = _isSpinnerDialogOpen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
