/*
 * Renders one chat message inside a FrameLayout, in one of two ways. When SmartActionsHelper finds
 * an action key in the message, it inflates a text button with the action's label. A payment
 * action gets its amount appended, and the button is disabled with an "expired" text once the
 * message is older than its expiry_time. Otherwise the second message parameter is treated as an
 * image URL: the view sizes itself from the URL's w and h values and loads the image, showing a
 * spinner, then an error view or a tappable image. The constructor reads the colours and maximum
 * width once, setMessage uses them, and hasExpired reports the expiry result.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.details.FullScreenMenuActivity;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.image.TransformationFactory;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.sync.AsyncListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders smart action elements
 */
@Keep
public class SmartAction extends FrameLayout {

    /**
     * Set only by the text branch of setMessage; the image branch leaves it as it was.
     */
    private boolean expired = false;
    int textColor;

    /**
     * Screen width minus the dp80 and dp16 dimensions, e.g. 1080 - 240 - 48 = 792 px if those
     * resolve to 240 and 48 px.
     */
    final int maxWidth;
    int backgroundColor;

    public SmartAction(Context context) {
        this(context, null);
    }

    public SmartAction(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices 0 and 1 in the getColor calls below follow the order of this attribute array;
        // the second argument is the fallback when the theme does not define the attribute.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.bubbleColor, R.attr.bubbleTextColor});
        this.backgroundColor = a.getColor(0, ContextCompat.getColor(context, R.color.welraro_color_primary));
        this.textColor = a.getColor(1, ContextCompat.getColor(context, R.color.welraro_text_color_cta));
        this.maxWidth = AndroidUtils.getScreenWidth(context) - getResources().getDimensionPixelSize(R.dimen.dp80) - getResources().getDimensionPixelSize(R.dimen.dp16);
        // Required once the values are read, since TypedArray instances are pooled and reused by
        // the framework.
        a.recycle();
    }

    /**
     * The returned local is left null. The icon arrives by loading every matching action's
     * drawable URL into the given ImageView, and text must not be null for equalsIgnoreCase.
     */
    @Nullable
    public static Drawable getSmartActionDrawable(String text, ImageView smartActionImageView){
        Drawable drawable = null;
        for(SmartActionsHelper.Actions actions : SmartActionsHelper.Actions.values())
        {
            if( text.equalsIgnoreCase(actions.key) )
            {
                if( actions.drawable != null ) {
                    ImageLoader.downloadInto(smartActionImageView,
                            new ImageLoadingOptions.Builder()
                                    .load(ImageLoader.getImageUrl(actions.drawable))
                                    .diskCacheStrategy(ImageLoadingOptions.DiskCacheStrategy.SOURCE)
                                    .build());
                }
            }
        }
        return drawable;
    }

    public void setMessage(final Chat chat) {
        String key = SmartActionsHelper.getFirstParam(chat.MESSAGE);
        String payment_amount="";

        // Payment placeholders are removed from the chat only when an action key exists and the
        // first parameter is the payment key.
        if(SmartActionsHelper.getActionKey(chat.MESSAGE)!=null) {
            if (key.equals(SmartActionsHelper.Actions.PAYMENT.key)) {
                List<String> params = SmartActionsHelper.extractParams(chat.MESSAGE);
                SmartActionsHelper.removePaymentPlaceholders(chat, params);
            }
        }
        if(SmartActionsHelper.getActionKey(chat.MESSAGE)!=null)
        {
            // Inflated without attaching and then added with addView, while the image branch
            // attaches during inflation.
            View smartActionView = LayoutInflater.from(getContext()).inflate(R.layout.smart_action_with_text, this, false);
            FrameLayout frameLayout = (FrameLayout) smartActionView.findViewById(R.id.smartActionLayout);
            addView(smartActionView);
            if(chat.getJsonString()!=null) {
                // Default when no expiry_time field is present. Elapsed seconds are then compared
                // against a current-time millisecond count, which they do not exceed in practice,
                // so the action stays active.
                long expiry_time = System.currentTimeMillis();
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = null;
                try {
                    jsonObject = parser.parse(chat.getJsonString()).getAsJsonObject();
                } catch (JsonParseException e) {
                    // On a parse failure jsonObject stays null, so expiry and amount keep their
                    // defaults.
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("expiry_time")) {
                            expiry_time = jsonObject.get("expiry_time").getAsLong();
                        }
                    } catch (NumberFormatException ex) {
                        // Fallback when getAsLong fails, e.g. a value stored as the text "3600.5"
                        // is read as a float and truncated to 3600.
                        JsonObject jsonParamObject = new JsonParser().parse(chat.getJsonString()).getAsJsonObject();
                        expiry_time = (long) jsonParamObject.get("expiry_time").getAsFloat();
                    }
                    // When there is no amount field, the amount stays empty.
                    if (jsonObject.has("amount")) {
                        payment_amount = jsonObject.get("amount").getAsString();
                    }
                }
                long messageTimestampInMilliseconds = chat.getTimeStamp();
                // The millisecond difference is divided by 1000, so expiry_time counts seconds; a
                // message sent 600 s ago with expiry_time 300 is expired.
                expired = ((System.currentTimeMillis() - messageTimestampInMilliseconds) / 1000 > expiry_time);
            }
            else{
                // Messages without JSON never expire.
                expired=false;
            }

            ImageView smartActionImageView = (ImageView) smartActionView.findViewById(R.id.smartActionImage);
            TextView text = (TextView) smartActionView.findViewById(R.id.smartActionText);
            // The return value is ignored; the call is made only to start loading the icon.
            getSmartActionDrawable(key, smartActionImageView);

            String msgText;

            if (expired) {
                frameLayout.setEnabled(false);
                msgText = getContext().getResources().getString(R.string.payment_smart_action_expired);
            } else {
                msgText=SmartActionsHelper.getActionLabel(key,chat.MESSAGE);
                if (key.equals(SmartActionsHelper.Actions.PAYMENT.key)) {
                    // e.g. amount "250" gives the label, then the rs string, then 250.
                    msgText +=this.getResources().getString(R.string.rs) + payment_amount;
                }
                frameLayout.setEnabled(true);
            }

            text.setText(msgText);
            text.setTextColor(this.textColor);
        }
        else {
            View smartActionView = LayoutInflater.from(getContext()).inflate(R.layout.smart_action_image, this, true);

            // User messages colour the inflated layout; other messages make this view's own
            // background transparent.
            if (chat.fromUser())
                smartActionView.setBackgroundColor(backgroundColor);
            else
                setBackgroundResource(android.R.color.transparent);

            final ImageView smartActionImageView = (ImageView) smartActionView.findViewById(R.id.smartActionImage);
            final ProgressBar progressBar = (ProgressBar) smartActionView.findViewById(R.id.progressBar_imageLoading);
            final LinearLayout errorViewHolder = (LinearLayout) smartActionView.findViewById(R.id.linearLayout_error_view_holder);
            // Start with the error view hidden and the spinner invisible; the spinner is shown
            // only after the view is sized.
            errorViewHolder.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);

            List<String> params = SmartActionsHelper.extractParams(chat.MESSAGE);
            // The message must have at least two parameters, or get(1) throws.
            final String imageUrl = params.get(1);

            smartActionImageView.setImageResource(android.R.color.transparent);

            // The default 4:3 height-to-width ratio applies when the URL carries no size.
            int imageHeight = 4, imageWidth = 3;

            // e.g. a URL containing "w=600&h=400" gives width 600 and height 400; the pattern only
            // matches w before h.
            Pattern pattern = Pattern.compile("w=\\d+&h=\\d+");
            Matcher matcher = pattern.matcher(imageUrl);
            if (matcher.find()) {
                String[] data = matcher.group().trim().split("&");
                String widthValue = data[0];
                String heightValue = data[1];
                imageWidth = Integer.parseInt(widthValue.split("=")[1]);
                imageHeight = Integer.parseInt(heightValue.split("=")[1]);
            }

            // The view must already have layout params here, as they are changed in place.
            final ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Height keeps the aspect ratio, but never exceeds maxWidth. With maxWidth 792,
            // 600x400 gives 400*792/600 = 528; the 4:3 default gives 1056, capped to 792. A w
            // value of 0 throws ArithmeticException.
            layoutParams.height = Math.min((imageHeight * maxWidth) / imageWidth, maxWidth);
            layoutParams.width = maxWidth;
            setLayoutParams(layoutParams);

            progressBar.setVisibility(View.VISIBLE);

            ImageLoadingOptions.Builder imageLoadingOptionsBuilder = new ImageLoadingOptions.Builder()
                    .load(imageUrl)
                    .scaleType(ImageLoadingOptions.ScaleType.CENTER_CROP)
                    .override(layoutParams.width, layoutParams.height);

            LogUtils.logD("SmartAction", "Message: " + chat.READABLE_TEXT);
            // The third argument of the rounded-corner transformation is 1 when the message has
            // readable text and 0 when it does not.
            final boolean isText = Validate.notNullNonEmpty(chat.READABLE_TEXT);
            imageLoadingOptionsBuilder.welraroTransformation(
                    isText ?
                            TransformationFactory.getRoundedCornersTransformation(getContext(), R.dimen.card_corner_radius, 1) :
                            TransformationFactory.getRoundedCornersTransformation(getContext(), R.dimen.card_corner_radius, 0)
            );

            ImageLoader.downloadInto(smartActionImageView, imageLoadingOptionsBuilder.build(), new AsyncListener() {
                @Override
                public void onResponse(@Nullable Object object) {
                    applyImage((Drawable) object);
                }

                @Override
                public void onError(WelraroException exception) {
                    // On failure the image stops responding to taps, so the click listener set on
                    // success is not reachable.
                    progressBar.setVisibility(View.INVISIBLE);
                    errorViewHolder.setVisibility(View.VISIBLE);
                    smartActionImageView.setClickable(false);
                }

                public void applyImage(@Nullable Drawable resource) {
                    progressBar.setVisibility(View.GONE);
                    smartActionImageView.setImageDrawable(resource);
                    // Clears an error view left by an earlier failed load.
                    if (errorViewHolder.getVisibility() == View.VISIBLE)
                        errorViewHolder.setVisibility(View.GONE);
                    smartActionImageView.setClickable(true);

                    smartActionImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A chat whose LOGGED is 0 is resent. Otherwise the full-screen view
                            // opens only when neither the error view nor the spinner is showing.
                            if (chat.LOGGED == 0)
                                ChatService.retrySending(chat);
                            else if (errorViewHolder.getVisibility() != View.VISIBLE
                                    && progressBar.getVisibility() != View.VISIBLE)
                                FullScreenMenuActivity.start(smartActionImageView.getContext(), imageUrl, chat.BUSINESS.getId());
                        }
                    });
                }
            });
        }
    }

    /**
     * Reflects the last text-branch setMessage call; false if none has run.
     */
    public boolean hasExpired() {
        return expired;
    }
}
