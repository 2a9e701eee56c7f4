/*
 * Draws a rectangle filled with one colour and a single line of text centred on it. Builder
 * collects text colour, typeface, size, bold and upper-case settings, and buildRect passes them
 * and the text to the private constructor; the text size is worked out at each draw from the
 * current bounds.
 */
package avatar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * A letter avatar: a filled rectangle of one colour with a text (the user's initials) centred on
 * it. Configured through builder().beginConfig()...endConfig().buildRect(text, colour).
 */
public class LetterDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int fontSize;

    private LetterDrawable(Builder builder, String text, int color) {
        super(new RectShape());
        // Case is changed once here, not at draw time.
        this.text = builder.toUpperCase ? text.toUpperCase() : text;
        this.fontSize = builder.fontSize;
        // The shape's own paint fills the rectangle.
        getPaint().setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.font);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** No size of its own (-1): an ImageView draws it over its whole area (it skips a size of 0). */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // A positive builder size wins; otherwise half the shorter side, so 120x80 bounds give 40.
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(r.width(), r.height()) / 2f);
        // ascent is negative and descent positive, so subtracting their mean centres the glyphs;
        // for ascent -30 and descent 8, y is the centre plus 11.
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    public static class Builder {
        /**
         * Opaque white.
         */
        private int textColor = 0xFFFFFFFF;
        private Typeface font = Typeface.DEFAULT;
        /**
         * -1 means size from the bounds at draw time.
         */
        private int fontSize = -1;
        private boolean bold;
        private boolean toUpperCase;

        /**
         * Returns the builder unchanged; it only brackets a chain of settings, as endConfig does.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder useFont(Typeface typeface) {
            font = typeface;
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * Each call makes a new drawable from the builder's current values, so one builder can
         * make several.
         */
        public LetterDrawable buildRect(String text, int color) {
            return new LetterDrawable(this, text, color);
        }
    }
}
