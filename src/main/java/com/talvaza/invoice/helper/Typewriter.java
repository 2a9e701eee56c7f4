/*
 * TextView that reveals a string one prefix at a time, one step every characterDelay milliseconds.
 * animateText resets the state and starts the loop. The runnable reposts itself on the Handler
 * until the whole text is shown.
 */
package com.talvaza.invoice.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class Typewriter extends TextView {
    private long characterDelay = 500; // in milliseconds
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    private Handler handler = new Handler();
    private Runnable typeRunnable = new Runnable() {
        @Override
        public void run() {
            // The first run shows the empty prefix. For "abc" the runs show "", "a", "ab", "abc",
            // so there are length + 1 steps.
            setText(text.subSequence(0, index++)); // display the next character
            if (index <= text.length()) {
                handler.postDelayed(typeRunnable, characterDelay); // continue until all characters are displayed
            }
        }
    };
    private CharSequence text;
    private int index;

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence txt) {
        text = txt;
        index = 0;

        setText("");
        // Dropping any pending step stops an earlier animation from interleaving with the new one.
        handler.removeCallbacks(typeRunnable);
        handler.postDelayed(typeRunnable, characterDelay);
    }

    /**
     * Read on every repost, so a change also affects an animation that is already running.
     */
    public void setCharacterDelay(long characterDelay) {
        this.characterDelay = characterDelay;
    }
}
