package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.emoji.EmojiLoader;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

/**
 *
 * Supports emoji html codes in addition to all the functionality provided by {@link WelraroTextView}.
 */
@Keep
public class EmojiTextView extends WelraroTextView {
    int emojiTintColor;

    public EmojiTextView(Context context) {
        super(context);
        init(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Called once by the parent constructor and again by this class's constructors, so attributes
     * are read twice.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Attributes are skipped in the layout editor and when none are given, leaving
        // emojiTintColor at -1, so code-created views use the untinted loader.
        emojiTintColor = -1;
        if(attrs != null && !this.isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmojiTextView);
            if (a.hasValue(R.styleable.EmojiTextView_welraroEmojiTintColor)) {
                emojiTintColor = a.getColor(R.styleable.EmojiTextView_welraroEmojiTintColor, -1);
            } else {
                emojiTintColor = -1;
            }
            a.recycle();
        }
    }

    /**
     * Replaces welraro's emoji html codes in input string and sets the emoji string.
     */
    public void setText(String strWithEmoji) {
        EmojiLoader emojiLoader = EmojiLoader.getInstance();
        // Plain text without emoji codes is shown first, then the loader applies the emoji
        // version.
        super.setText(emojiLoader.removeEmojisAndTrimAtEnd(strWithEmoji));

        // A tint of -1 means no tint attribute was set, so the untinted loader is used; an
        // attribute color equal to -1 (opaque white) is treated the same way.
        if (-1 == emojiTintColor) {
            // User has not set any emoji color
            emojiLoader.loadWelraroEmojiText(this, strWithEmoji);
        } else {
            emojiLoader.loadWelraroEmojiText(this, strWithEmoji, emojiTintColor);
        }
    }

    /**
     * Replaces welraro's emoji html codes in input string and sets the emoji string.
     * Makes it easy to tint the emojis with the given color rather then using EmojiTextView app
     * attribute
     *
     * @param strWithEmoji Emoji string
     * @param emojiTintColor Resource color
     */
    public void setText(String strWithEmoji, @ColorRes int emojiTintColor) {
        EmojiLoader emojiLoader = EmojiLoader.getInstance();
        super.setText(emojiLoader.removeEmojisAndTrimAtEnd(strWithEmoji));

        // The argument is a color resource id, resolved here to an actual color.
        emojiLoader.loadWelraroEmojiText(this, strWithEmoji, ContextCompat.getColor(getContext(), emojiTintColor));
    }
}
