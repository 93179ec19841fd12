package ai.welraro.android.sdk.emoji;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.image.TransformationFactory;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the processing of the text received from the backend with expressions using emojis inside it.
 * <p/>
 * Eg: message text : "This message contains a :smile_star: and I want to substitute it with the correct emoji."
 * The class will replace ":smile_star:" with the image for that emoji using {@link ImageSpan}
 */
@Keep
public class EmojiLoader {

    //Regex to identify the concatenated string containing emoji keys and textStyles
    @VisibleForTesting
    static final String REGEX_CONCATENATED = "(\\*|_|~|`)|:([a-zA-Z0-9_]+):";

    //Regex to identify the emojis in the text
    @VisibleForTesting
    static final String REGEX_TYPE_EMOJI = ":([a-zA-Z0-9_]+):";

    //Regex to identify the text styles
    static final String REGEX_TEXT_STYLE = "(\\*|_|~|`)";

    //Emoji size relative to text size (change to 1 or higher if the emoji is rendered too small)
    private static final float EMOJI_SIZE = 0.85f;

    // Static Instance
    private static EmojiLoader instance;

    /**
     * Compiled once per instance and reused for every parse.
     */
    final private Pattern concatenatedPattern;

    private final Comparator<Point> reversedPointsComparator = new Comparator<Point>() {
        @Override
        public int compare(Point lhs, Point rhs) {
            return comparePoints(lhs, rhs);
        }

        public int comparePoints(final Point lhs, final Point rhs) {
            if (lhs.x == rhs.x && lhs.y == rhs.y) {
                return 0;
            }

            // This is not a strict ordering: it compares one range's end with the other's start.
            // It roughly puts later ranges first so that deleting them does not shift earlier
            // indexes, but overlapping ranges can compare inconsistently.
            return lhs.y <= rhs.x ? 1 : -1;
        }
    };

    /**
     * Private Constructor to enforce singleton pattern
     */
    private EmojiLoader() {
        this.concatenatedPattern = Pattern.compile(REGEX_CONCATENATED);

    }

    /**
     * Get an instance of EmojiLoader
     *
     * @return Singleton Instance of the EmojiLoader class
     */
    public static EmojiLoader getInstance() {

        // Lazy creation is not synchronized, so concurrent first calls may each build their own
        // instance.
        if (instance == null) {
            instance = new EmojiLoader();
        }

        return instance;
    }

    private void createWelraroEmojiSpannable(@NonNull final TextView tv, @NonNull final String text,
                                            final int tintColor, final Callback<CharSequence> callback) {
        final Context appContext = tv.getContext().getApplicationContext();
        final float textSize = tv.getTextSize();
        AsyncListener mAsyncListener = new AsyncListener() {
            @Override
            public void onResponse(@Nullable Object result) {
                applyResult((CharSequence) result);
            }

            public void applyResult(@Nullable CharSequence result) {
                // An empty or null result means failure. A non-empty result calls success without
                // a null check, so the callback must not be null in that case.
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.failure(null);
                    }
                } else {
                    callback.success(result);
                }
            }

        };
        final String modifiedString = text;
        Callable<CharSequence> callableTask = new Callable<CharSequence>() {
            @Override
            public CharSequence call() throws Exception {
                return buildSpannableText();
            }

            public CharSequence buildSpannableText() throws Exception {
                // HTML tags are turned into style markers before parsing so both formats go
                // through one path.
                String updatedText = replaceStringContainingHtmlToEmoji(modifiedString);
                // Emoji bounds are EMOJI_SIZE times the text size; for example, 40px text gives
                // 34px emojis.
                return createWelraroEmojiSpannable(appContext, updatedText, textSize * EMOJI_SIZE, tintColor);
            }
        };
        AsyncRunner.executeCallable(callableTask, mAsyncListener);

    }

    /**
     * Converts all emojis images in a string into {@link ImageSpan}
     *
     * @param context  The context to get the resources
     * @param text     The text to parse
     * @param emojiDim Emoji width / height
     * @return The text with all emojis keys emojis as {@link ImageSpan}
     */
    @WorkerThread
    CharSequence createWelraroEmojiSpannable(@NonNull final Context context, @NonNull final String text,
                                            final float emojiDim, final int tintColor) {
        SpannableStringBuilder spannableStringBuilder = null;
        // An empty text returns null instead of an empty builder.
        if (!text.isEmpty()) {
            spannableStringBuilder = new SpannableStringBuilder(text);
            List<Point> invalidMatcherPositionList = new ArrayList<>();
            Map<String, List<MatchResult>> concatenatedMatchersMap = getMatchersMap(text, concatenatedPattern);

            // Keys are the last character of each match: ":" for emojis, or the style marker
            // itself.
            for (String matcherType : concatenatedMatchersMap.keySet()) {
                List<MatchResult> matchers = concatenatedMatchersMap.get(matcherType);

                //If the matcherType starts with ":", the matcher is an emoji and it has to be checked if there is
                //an emoji image for it
                if (matcherType.startsWith(":")) {
                    for (MatchResult matcherResult : matchers) {
                        int start = matcherResult.start();
                        int end = matcherResult.end();
                        String key = matcherResult.group();
                        // Each emoji triggers a blocking image fetch, which is why this must run
                        // on a worker thread.
                        String url = getEmojiUrl(key, Common.getInstance().getDensityDpiString());

                        Bitmap bitmap = getBitmapFromUrl(context, url);
                        if (bitmap != null) {
                            //If bitmap is present , then show it as drawable otherwise update all the necessary matcher
                            Drawable d = new BitmapDrawable(context.getResources(), bitmap);

                            // Only keys ending in _mono are tinted, using SRC_IN so the image
                            // takes the text color.
                            if (key.endsWith("_mono:")) {
                                d.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                            }

                            d.setBounds(0, 0, (int) emojiDim, (int) emojiDim);
                            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                            spannableStringBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // When no image is available, the key text is removed instead of being
                            // shown raw.
                            updateInvalidPositionMatchesForEmojis(invalidMatcherPositionList, start, end, text);
                        }
                    }
                } else { //textStyle tag
                    processTextStyles(matcherType, matchers, spannableStringBuilder, invalidMatcherPositionList);
                }
            }

            // Removal happens last, after all spans are set against the original indexes; deleting
            // earlier would invalidate them.
            removeInvalidPositions(spannableStringBuilder, invalidMatcherPositionList);
        }

        return spannableStringBuilder;
    }

    @WorkerThread
    @Nullable
    public CharSequence createTextStyleSpannableAndRemoveEmojis(@NonNull final String text) {
        String styledText = replaceStringContainingHtmlToEmoji(text);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(styledText);
        List<Point> invalidMatcherPositionList = new ArrayList<>();
        Map<String, List<MatchResult>> concatenatedMatchersMap = getMatchersMap(styledText, concatenatedPattern);

        //Use the concatenatedMatchersMap to handle all the matchers found in the string.
        for (String matcherType : concatenatedMatchersMap.keySet()) {
            List<MatchResult> matchers = concatenatedMatchersMap.get(matcherType);

            //If the matcherType starts with ":", the matcher is an emoji and it is removed
            if (matcherType.startsWith(":")) {
                for (MatchResult matcherResult : matchers) {
                    int start = matcherResult.start();
                    int end = matcherResult.end();
                    updateInvalidPositionMatchesForEmojis(invalidMatcherPositionList, start, end, styledText);
                }
            } else { //textStyle tag
                processTextStyles(matcherType, matchers, spannableStringBuilder, invalidMatcherPositionList);
            }
        }

        //Remove the emoji keys and the characters used for specifying text styles
        removeInvalidPositions(spannableStringBuilder, invalidMatcherPositionList);
        return spannableStringBuilder;
    }

    private void processTextStyles(String matcherType, @NonNull List<MatchResult> matchers,
                                   @NonNull final SpannableStringBuilder spannableStringBuilder, @NonNull final List<Point> invalidMatcherPositionList) {

        // Markers are paired in order as open and close. An odd trailing marker is left unstyled
        // and stays in the text.
        for (int count = 0; count < matchers.size() - 1; count += 2) {
            MatchResult startMatchResult = matchers.get(count);
            MatchResult endMatchResult = matchers.get(count + 1);

            int styleStart = startMatchResult.start();
            int styleEnd = endMatchResult.end();

            // The span covers both markers; only the marker characters are queued for removal, and
            // the styled text between them remains.
            if (matcherType.startsWith("*")) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), styleStart, styleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (matcherType.startsWith("_")) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), styleStart, styleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (matcherType.startsWith("`")) {
                spannableStringBuilder.setSpan(new UnderlineSpan(), styleStart, styleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (matcherType.startsWith("~")) {
                spannableStringBuilder.setSpan(new StrikethroughSpan(), styleStart, styleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            invalidMatcherPositionList.add(new Point(styleStart, styleStart + 1));
            invalidMatcherPositionList.add(new Point(styleEnd - 1, styleEnd));

        }
    }

    private void updateInvalidPositionMatchesForEmojis(@NonNull final List<Point> invalidMatcherPositionList, final int start, final int end, @NonNull final String text) {
        invalidMatcherPositionList.add(new Point(start, end));

        // Only an emoji at the very start also drops the whitespace after it, so the text does not
        // begin with a gap. For example, ":a:  hi" removes ":a:" and two spaces.
        if (start == 0) {
            //used for emojis that are starting the string
            int spaces = numOfSpacesToRemove(text.substring(end));

            if (spaces > 0) {
                invalidMatcherPositionList.add(new Point(end, end + spaces));
            }
        }
    }

    private void removeInvalidPositions(@NonNull final SpannableStringBuilder spannableStringBuilder, @NonNull final List<Point> invalidMatcherPositionList) {
        //sort in reverse order as we need to remove the last extra spaces first
        Collections.sort(invalidMatcherPositionList, reversedPointsComparator);

        for (Point point : invalidMatcherPositionList) {
            spannableStringBuilder.replace(point.x, point.y, "");
        }
    }

    @WorkerThread
    private Bitmap getBitmapFromUrl(Context context, String url) {
        ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                .load(url)
                .placeholderImage(R.drawable.ic_placeholder_haptiklib)
                .diskCacheStrategy(ImageLoadingOptions.DiskCacheStrategy.SOURCE)
                .build();

        return ImageLoader.getBitmapSync(context, options);
    }

    @VisibleForTesting
    String getEmojiUrl(String emojiCode, String densityDpi) {
        // Strips the surrounding colons, so ":smile:" becomes "/emoji_smile.png" under the density
        // folder.
        String emojiNamePng = "/emoji_" + emojiCode.substring(1, emojiCode.length() - 1) + ".png";
        return Common.getInstance().getAppContext().getString(R.string.welraro_emoji_host) + "/" + densityDpi + emojiNamePng;
    }

    private int numOfSpacesToRemove(String text) {
        // Gives the count of leading whitespace characters. For all-whitespace text, trim yields
        // "" and indexOf returns 0, so nothing is removed.
        return text.indexOf(text.trim());
    }

    /**
     * Handle the emojis within the text and show corresponding emojis for the string matching
     * the emoji keys.
     *
     * @param textView Target textView where the text will be displayed when is completed
     * @param text     Text to be displayed. It must not be null, at least an empty String.
     */
    public void loadWelraroEmojiText(@NonNull final TextView textView, @NonNull String text) {

        final WeakReference<TextView> textViewRef = new WeakReference<>(textView); // To decrease the leaks...

        Callback<CharSequence> callback = new Callback<CharSequence>() {
            @Override
            public void success(CharSequence result) {
                applyText(result);
            }

            public void applyText(CharSequence result) {
                TextView view = textViewRef.get();
                if (view != null) {
                    view.setText(result, BufferType.SPANNABLE);
                }
            }

            @Override
            public void failure(WelraroException exception) {
                // Ignore failure
            }
        };

        loadWelraroEmojiText(textView, text, null, callback);

    }

    public void loadWelraroEmojiText(@NonNull TextView textView, @NonNull String text, int tintColorIntegerValue) {
        loadWelraroEmojiTextWithDirectColor(textView, text, tintColorIntegerValue, null);
    }

    //to add direct color value
    public void loadWelraroEmojiTextWithDirectColor(@NonNull TextView textView, @NonNull String text, int tintColorIntegerValue, Callback<CharSequence> callback) {
        // The rupee key is swapped for the currency character before parsing, so it is never
        // fetched as an image.
        text = text.replace(":rupee_mono:", "\u20b9");

        // A weak reference lets the async result be dropped if the view is gone.
        final WeakReference<TextView> textViewRef = new WeakReference<>(textView); // To decrease the leaks...

        if (callback != null) {
            createWelraroEmojiSpannable(textView, text, tintColorIntegerValue, callback);
        } else {
            createWelraroEmojiSpannable(textView, text, tintColorIntegerValue, new Callback<CharSequence>() {
                @Override
                public void success(CharSequence result) {
                    applyText(result);
                }

                public void applyText(CharSequence result) {
                    TextView view = textViewRef.get();
                    if (view != null) {
                        view.setText(result, BufferType.SPANNABLE);
                    }
                }

                @Override
                public void failure(WelraroException exception) {
                    // Ignore failure
                }
            });
        }

    }

    /**
     * Handle the emojis within the text and show corresponding emojis for the string matching
     * the emoji keys.
     *
     * @param textView  Target textView where the text will be displayed when is completed
     * @param text      Text to be displayed. It must not be null, at least an empty String.
     * @param callback  Callback that will be called by passing the filtered CharSequence to the textView.
     * @param textColor Color which need to use for the emojis
     */

    public void loadWelraroEmojiText(@NonNull TextView textView, @NonNull String text, @ColorRes Integer textColor, Callback<CharSequence> callback) {

        int tintColorIntegerValue;
        if (textColor != null) {
            tintColorIntegerValue = ContextCompat.getColor(textView.getContext(), textColor);
        } else {
            tintColorIntegerValue = textView.getCurrentTextColor();
        }

        loadWelraroEmojiTextWithDirectColor(textView, text, tintColorIntegerValue, callback);

    }

    /**
     * Identify all the matching strings which contain an emoji key
     *
     * @param text    The text to search emojiKey for
     * @param pattern The pattern to match
     * @return List of {@link MatchResult} objects
     */
    @VisibleForTesting
    List<MatchResult> getMatchersForText(@NonNull final String text, final Pattern pattern) {
        Matcher matcher = pattern.matcher(text);
        List<MatchResult> matchResultList = new ArrayList<>();

        while (matcher.find()) {
            matchResultList.add(matcher.toMatchResult());
        }

        return matchResultList;
    }


    /**
     * Identify all the matching strings and map them with their type
     *
     * @param text    The text to search emojiKey for
     * @param pattern The pattern to match
     * @return Map of the match type to its {@link MatchResult} objects
     */
    @VisibleForTesting
    Map<String, List<MatchResult>> getMatchersMap(@Nullable final String text, @NonNull final Pattern pattern) {
        Map<String, List<MatchResult>> matchMap = new HashMap<>();

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            MatchResult matcherResult = matcher.toMatchResult();
            String matcherString = matcherResult.group();
            // Grouping is by the final character, so all emojis share the ":" key and each style
            // marker gets its own list.
            String matcherType = matcherString.substring(matcherString.length() - 1);

            List<MatchResult> results = matchMap.get(matcherType);

            if (results == null) {
                results = new ArrayList<>();
            }

            results.add(matcherResult);

            matchMap.put(matcherType, results);

        }

        return matchMap;

    }

    @VisibleForTesting
    String replaceStringContainingHtmlToEmoji(@NonNull final String text) {
        if (text.contains("<b>") || text.contains("<i>") || text.contains("<u>") || text.contains("<br>")) {
            // Opening and closing tags both map to the same marker, which is then paired by order
            // of appearance.
            return text.replaceAll("<\\/*[b]>", "*")
                    .replaceAll("<\\/*[i]>", "_")
                    .replaceAll("<\\/*[u]>", "`")
                    .replaceAll("<br>", "\n");
        }
        return text;
    }

    /**
     * Remove all the emoji's key from a String and trim at the end
     *
     * @param text Text to be trimmed
     * @return trimmed text
     */
    public String removeEmojisAndTrimAtEnd(String text) {
        if (!TextUtils.isEmpty(text)) {
            text = replaceStringContainingHtmlToEmoji(text);
            List<MatchResult> concatenatedMatchers = this.getMatchersForText(text, concatenatedPattern);

            if (!concatenatedMatchers.isEmpty()) {

                // Revert to avoid messing up with the string indexes
                Collections.reverse(concatenatedMatchers);
                final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

                for (MatchResult concatenatedResult : concatenatedMatchers) {
                    int start = concatenatedResult.start();
                    int end = concatenatedResult.end();
                    spannableStringBuilder.replace(start, end, "");
                }

                text = spannableStringBuilder.toString().trim();
            }
        }

        return text;
    }

    /**
     * Gets the drawable for the given emoji key
     *
     * @param context       - Context to get resources
     * @param emojiKey      - emoji key for which drawable is obtained. It should start with ':' and end in ':'
     * @param drawableColor - color to be applied (ColorInt will be fetched) to the drawable
     * @param listener      - {@link AsyncListener} to be called after obtaining the drawable
     */
    public void getEmojiDrawable(Context context, String emojiKey, @ColorRes int drawableColor, @NonNull AsyncListener<Drawable> listener) {
        ImageLoadingOptions.Builder builder = new ImageLoadingOptions.Builder()
                .load(getEmojiUrl(emojiKey, Common.getInstance().getDensityDpiString()))
                .placeholderImage(R.drawable.ic_placeholder_haptiklib)
                .diskCacheStrategy(ImageLoadingOptions.DiskCacheStrategy.SOURCE);

        // Transparent is used as a sentinel meaning no tint.
        if (drawableColor != android.R.color.transparent) {
            builder.welraroTransformation(TransformationFactory.getColorFilterTransformation(context, drawableColor));
        }

        ImageLoader.getDrawable(context, builder.build(), listener);
    }
}
