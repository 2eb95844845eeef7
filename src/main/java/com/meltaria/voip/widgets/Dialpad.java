/*
 * Builds its keypad in code from three parallel arrays: a key's label, key code and tone all sit
 * at one index, which is found again from the pressed key's label. The rows are nested horizontal
 * layouts of three equal keys. Each key draws its own label over the button background, which
 * applyTheme can change.
 */
package com.meltaria.voip.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.ThemeHelper;

/**
 * The dialer's keypad: the keys 1-9, *, 0 and # in four rows, built here. A press reports the
 * key's code and its DTMF tone to the OnDialKeyListener. The keys 0 and 1 carry the ids button0
 * and button1, for the long presses the dialer adds to them.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener {

    public interface OnDialKeyListener {
        void onTrigger(int keyCode, int dialTouchFeedbackPattern);
    }

    /**
     * Index i of LABELS, KEY_CODES and TONES describes one key, so reordering one array without
     * the others mismatches the keys. For example, index 9 is '*', KEYCODE_STAR and TONE_DTMF_S.
     */
    private static final String LABELS = "123456789*0#";
    private static final int[] KEY_CODES = {
        KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4,
        KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8,
        KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND
    };
    private static final int[] TONES = {
        ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
        ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
        ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9,
        ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_P
    };

    private final Key[] keys = new Key[LABELS.length()];
    private OnDialKeyListener listener;

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        // Falls back to opaque black if the theme has no textColorPrimary.
        int textColor = a.getColor(0, 0xff000000);
        // recycle returns the TypedArray to the system, so it must not be read after this line.
        a.recycle();
        for (int i = 0; i < keys.length; i++) {
            // A new row starts at keys 0, 3, 6 and 9. Height 0 with weight 1 makes the four rows
            // equal in height.
            if (i % 3 == 0) {
                addView(new LinearLayout(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            keys[i] = new Key(context, LABELS.substring(i, i + 1), textColor);
            keys[i].setOnClickListener(this);
            ((LinearLayout) getChildAt(i / 3)).addView(keys[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The ids are looked up by label, so they stay on the right keys if LABELS is reordered.
        keys[LABELS.indexOf('0')].setId(R.id.button0);
        keys[LABELS.indexOf('1')].setId(R.id.button1);
    }

    public void setOnDialKeyListener(OnDialKeyListener listener) {
        this.listener = listener;
    }

    public void applyTheme(ThemeHelper theme) {
        for (Key key : keys) {
            theme.applyBackground(key, "btn_dial");
        }
    }

    public void onClick(View view) {
        // The label maps back to its index, e.g. "#" gives 11, which gives KEYCODE_POUND and
        // TONE_DTMF_P.
        int i = LABELS.indexOf(((Key) view).label);
        if (listener != null) {
            listener.onTrigger(KEY_CODES[i], TONES[i]);
        }
    }

    /** A key: a button that draws its label. */
    private static final class Key extends ImageButton {
        final String label;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Key(Context context, String label, int textColor) {
            super(context);
            this.label = label;
            setContentDescription(label);
            // A minimum height of 48 dp, e.g. 96 px at density 2.
            setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // scaledDensity follows the user's font-size setting, so the labels grow with it.
            paint.setTextSize(28 * getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Centres the text vertically; ascent is negative, so with height 100, ascent -30 and
            // descent 8 the baseline is (100 + 30 - 8) / 2 = 61. Drawing after super.onDraw puts
            // the label above the background.
            canvas.drawText(label, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
