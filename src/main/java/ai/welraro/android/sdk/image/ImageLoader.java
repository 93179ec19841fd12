/*
 * Loads images for the SDK through Glide and prefetches a fixed set of icon assets into Glide's
 * disk cache. getBitmap, getBitmapSync, getDrawable, getDrawableSync, downloadInto and
 * downloadOnly all build their request through getDrawableTypeRequest, which turns an
 * ImageLoadingOptions into a configured Glide request. Each caller then picks the output form
 * (Bitmap or Drawable), blocking or callback delivery, or direct display in an ImageView. The
 * callback and view paths skip the request when the context is a finishing Activity, and check
 * again before handing over a result. The static name-to-path map backs both getImageUrl and
 * downloadResources. downloadImageIfNotInCache first probes the cache with a loader that never
 * reaches the network, and downloads only on a miss.
 */
package ai.welraro.android.sdk.image;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Task;
import ai.welraro.android.sdk.data.local.FaqDao;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class ImageLoader {
    /**
     * Public image names that callers pass to getImageUrl. Each string is looked up as a key in
     * imageToUrlNameMap, and only keys present there resolve, so a new name needs both a constant
     * here and an entry in the static block below.
     */
    public static final String IMAGE_SHORTCUT_BACKGROUND = "shortcut_background";
    public static final String IMAGE_CARD_ISSUER_AMEX = "payment_card_issuer_amex";
    public static final String IMAGE_CARD_ISSUER_DINR = "payment_card_issuer_diners";
    public static final String IMAGE_CARD_ISSUER_MAES = "payment_card_issuer_maestro";
    public static final String IMAGE_CARD_ISSUER_MASTER = "payment_card_issuer_mastercard";
    public static final String IMAGE_CARD_ISSUER_RUPAY = "payment_card_issuer_rupay";
    public static final String IMAGE_CARD_ISSUER_VISA = "payment_card_issuer_visa";
    public static final String IMAGE_BANK_AXIS = "payment_bank_axis";
    public static final String IMAGE_BANK_BOIB = "payment_bank_boi";
    public static final String IMAGE_BANK_CANARA = "payment_bank_canara";
    public static final String IMAGE_BANK_CBI = "payment_bank_cbi";
    public static final String IMAGE_BANK_DEUTSCHE = "payment_bank_deutsche";
    public static final String IMAGE_BANK_ICICI = "payment_bank_icici";
    public static final String IMAGE_BANK_INDUSIND = "payment_bank_indusind";
    public static final String IMAGE_BANK_HDFC = "payment_bank_hdfc";
    public static final String IMAGE_BANK_JAK = "payment_bank_jammu_and_kashmir";
    public static final String IMAGE_BANK_KARNATAKA = "payment_bank_karnataka";
    public static final String IMAGE_BANK_KARUR = "payment_bank_karur_vysya";
    public static final String IMAGE_BANK_KOTAK = "payment_bank_kotak";
    public static final String IMAGE_BANK_PNB = "payment_bank_pnb";
    public static final String IMAGE_BANK_SOUTH_INDIAN = "payment_bank_south_indian";
    public static final String IMAGE_BANK_SBI_BIKANER_JAIPUR = "payment_bank_sbi_bikaner_jaipur";
    public static final String IMAGE_BANK_SBI = "payment_bank_sbi";
    public static final String IMAGE_BANK_SBI_TRAVANCORE = "payment_bank_sbi_travancore";
    public static final String IMAGE_BANK_UBI = "payment_bank_ubi";
    public static final String IMAGE_BANK_UNITED = "payment_bank_united";
    public static final String IMAGE_BANK_VIJAYA = "payment_bank_vijaya";
    public static final String IMAGE_BANK_YES = "payment_bank_yes";
    public static final String IMAGE_ATTACH = "attach";
    public static final String IMAGE_PAYMENT_BANK = "payment_bank";
    public static final String IMAGE_RECHARGE_CIRCLE = "recharge_circle";
    public static final String IMAGE_RECHARGE_OPERATOR = "recharge_operator";
    public static final String IMAGE_RECHARGE_PHONE = "recharge_phone";
    public static final String IMAGE_RECHARGE_RUPEE = "recharge_rupee";
    public static final String IMAGE_SHARE_WHITE = "share";
    public static final String IMAGE_CALL_WHITE = "call";
    public static final String IMAGE_MESSAGE = "message";
    public static final String IMAGE_GOOGLE_PLAY = "google_play";
    public static final String IMAGE_LOGO_SMARTWALLET = "logo_smartwallet";
    public static final String IMAGE_LOGO_RBL = "logo_rbl";
    public static final String IMAGE_ERROR_INBOX = "error_inbox";
    public static final String IMAGE_EMAIL_WHITE = "email";
    public static final String IMAGE_WEB_WHITE = "web";
    public static final String IMAGE_MAP_WHITE = "map";
    public static final String IMAGE_YOUTUBE_WHITE = "youtube";
    public static final String IMAGE_COUPON_DUNIYA_WHITE = "coupon_duniya";
    public static final String IMAGE_BOOK_MY_SHOW_WHITE = "bms";
    public static final String IMAGE_CLEAR_TRIP_WHITE = "clear_trip";
    public static final String IMAGE_RUPEE_WHITE = "rupee";
    public static final String IMAGE_THUMB_WHITE = "thumb";
    public static final String IMAGE_CAB_WHITE = "cab";
    public static final String IMAGE_SETTINGS_WHITE = "settings";
    public static final String IMAGE_GIVE_FEEDBACK_WHITE = "feedback";
    public static final String IMAGE_WHY_WHITE = "why";
    public static final String IMAGE_ARROW_RIGHT = "arrow_right";
    public static final String IMAGE_PAYMENT_THUMB = "payment_thumb";
    public static final String IMAGE_REFER_EARN_SAD = "refer_earn_sad";
    public static final String IMAGE_REFER_EARN_HAPPY = "refer_earn_happy";
    public static final String IMAGE_CONTACT_PICKER = "contact_picker";
    public static final String IMAGE_MOVIE_FILTER = "movie_filter";
    public static final String IMAGE_CAMERA = "simple_camera_white";
    public static final String IMAGE_STAR = "star";
    public static final String IMAGE_SAVED_CARD = "saved_cards";
    public static final String IMAGE_PLUS = "plus";
    public static final String IMAGE_ADD_CREDIT_CARD = "add_credit_card";
    public static final String IMAGE_CREDIT_CARD = "credit_card";
    public static final String IMAGE_AMAZON_PAY = "amazon_pay";
    public static final String IMAGE_PHONE_PE = "phone_pe";
    public static final String IMAGE_ICICI_POCKETS = "icici_pockets";
    public static final String IMAGE_NET_BANKING = "netbanking";
    public static final String IMAGE_TICK_MARK = "tickmark";
    public static final String IMAGE_COUPON = "coupon";
    public static final String IMAGE_OFFER_PLACEHOLDER = "offer_placeholder";
    public static final String IMAGE_SECURE_PAYMENT = "secure_payment";
    public static final String IMAGE_CONTACTS = "contacts";
    public static final String IMAGE_PAYMENT_REFERRAL_REDEEMED = "payment_referral_redeemed";

    /**
     * Maps an image name to its file path under the density folder. Every path starts with a slash
     * because getImageUrl appends it directly after the density string. LinkedHashMap keeps
     * insertion order, so downloadResources prefetches in the order the entries are put below.
     */
    static final Map<String, String> imageToUrlNameMap = new LinkedHashMap<>();

    static {
        imageToUrlNameMap.put(IMAGE_SHORTCUT_BACKGROUND, "/img_app_shortcut.png");
        imageToUrlNameMap.put(IMAGE_CARD_ISSUER_AMEX, "/ic_action_issuer_amex.png");
        imageToUrlNameMap.put(IMAGE_CARD_ISSUER_DINR, "/ic_action_issuer_dinersclub.png");
        imageToUrlNameMap.put(IMAGE_CARD_ISSUER_MAES, "/ic_action_issuer_maestro.png");
        imageToUrlNameMap.put(IMAGE_CARD_ISSUER_MASTER, "/ic_action_issuer_mastercard.png");
        imageToUrlNameMap.put(IMAGE_CARD_ISSUER_RUPAY, "/ic_action_issuer_rupay.png");
        imageToUrlNameMap.put(IMAGE_CARD_ISSUER_VISA, "/ic_action_issuer_visa.png");
        imageToUrlNameMap.put(IMAGE_BANK_AXIS, "/ic_action_bank_Axis.png");
        imageToUrlNameMap.put(IMAGE_BANK_BOIB, "/ic_action_bank_BankOfIndia.png");
        imageToUrlNameMap.put(IMAGE_BANK_CANARA, "/ic_action_bank_CanaraBank.png");
        imageToUrlNameMap.put(IMAGE_BANK_CBI, "/ic_action_bank_CentralBankOfIndia.png");
        imageToUrlNameMap.put(IMAGE_BANK_DEUTSCHE, "/ic_action_bank_Deutsche.png");
        imageToUrlNameMap.put(IMAGE_BANK_ICICI, "/ic_action_bank_ICICI.png");
        imageToUrlNameMap.put(IMAGE_BANK_INDUSIND, "/ic_action_bank_IndusIndBank.png");
        imageToUrlNameMap.put(IMAGE_BANK_HDFC, "/ic_action_bank_HDFC.png");

        imageToUrlNameMap.put(IMAGE_BANK_JAK, "/ic_action_bank_JammuAndKashmirBank.png");
        imageToUrlNameMap.put(IMAGE_BANK_KARNATAKA, "/ic_action_bank_KarnatakaBank.png");
        imageToUrlNameMap.put(IMAGE_BANK_KARUR, "/ic_action_bank_KarurVysya.png");
        imageToUrlNameMap.put(IMAGE_BANK_KOTAK, "/ic_action_bank_KotakMahindra.png");
        imageToUrlNameMap.put(IMAGE_BANK_PNB, "/ic_action_bank_PnbBank.png");
        imageToUrlNameMap.put(IMAGE_BANK_SOUTH_INDIAN, "/ic_action_bank_SouthIndianBank.png");
        imageToUrlNameMap.put(IMAGE_BANK_SBI_BIKANER_JAIPUR, "/ic_action_bank_StateBankBikanerJaipur.png");
        imageToUrlNameMap.put(IMAGE_BANK_SBI, "/ic_action_bank_StateBankIndia.png");
        imageToUrlNameMap.put(IMAGE_BANK_SBI_TRAVANCORE, "/ic_action_bank_StateBankTravancore.png");
        imageToUrlNameMap.put(IMAGE_BANK_UBI, "/ic_action_bank_Union.png");
        imageToUrlNameMap.put(IMAGE_BANK_UNITED, "/ic_action_bank_UnitedBankOfIndia.png");
        imageToUrlNameMap.put(IMAGE_BANK_VIJAYA, "/ic_action_bank_VijayaBank.png");
        imageToUrlNameMap.put(IMAGE_BANK_YES, "/ic_action_bank_Yes.png");
        imageToUrlNameMap.put(IMAGE_ATTACH, "/ic_action_attach.png");
        imageToUrlNameMap.put(IMAGE_RECHARGE_CIRCLE, "/ic_recharge_circles.png");
        imageToUrlNameMap.put(IMAGE_RECHARGE_OPERATOR, "/ic_recharge_operator.png");
        imageToUrlNameMap.put(IMAGE_RECHARGE_PHONE, "/ic_recharge_phone.png");
        imageToUrlNameMap.put(IMAGE_RECHARGE_RUPEE, "/ic_recharge_rupee.png");
        imageToUrlNameMap.put(IMAGE_SHARE_WHITE, "/ic_smart_action_share.png");
        imageToUrlNameMap.put(IMAGE_CALL_WHITE, "/ic_smart_action_call.png");
        imageToUrlNameMap.put(IMAGE_MESSAGE, "/ic_action_write.png");
        imageToUrlNameMap.put(IMAGE_GOOGLE_PLAY, "/ic_smart_action_black_playstore.png");
        imageToUrlNameMap.put(IMAGE_LOGO_SMARTWALLET, "/ic_action_smartwallet.png");
        imageToUrlNameMap.put(IMAGE_LOGO_RBL, "/ic_action_rbl.png");
        imageToUrlNameMap.put(IMAGE_ERROR_INBOX, "/emoji_error_mono.png");
        imageToUrlNameMap.put(IMAGE_EMAIL_WHITE, "/ic_smart_action_email.png");
        imageToUrlNameMap.put(IMAGE_WEB_WHITE, "/ic_smart_action_web.png");
        imageToUrlNameMap.put(IMAGE_MAP_WHITE, "/ic_smart_action_map.png");
        imageToUrlNameMap.put(IMAGE_YOUTUBE_WHITE, "/ic_smart_action_youtube.png");
        imageToUrlNameMap.put(IMAGE_COUPON_DUNIYA_WHITE, "/ic_smart_action_coupondunia.png");
        imageToUrlNameMap.put(IMAGE_BOOK_MY_SHOW_WHITE, "/ic_smart_action_bookmyshow.png");
        imageToUrlNameMap.put(IMAGE_CLEAR_TRIP_WHITE, "/ic_smart_action_cleartrip.png");
        imageToUrlNameMap.put(IMAGE_RUPEE_WHITE, "/ic_smart_action_rupee.png");
        imageToUrlNameMap.put(IMAGE_THUMB_WHITE, "/ic_smart_action_thumb.png");
        imageToUrlNameMap.put(IMAGE_CAB_WHITE, "/ic_smart_action_cabs.png");
        imageToUrlNameMap.put(IMAGE_SETTINGS_WHITE, "/ic_smart_action_setting.png");
        imageToUrlNameMap.put(IMAGE_GIVE_FEEDBACK_WHITE, "/ic_smart_action_give_feedback.png");
        imageToUrlNameMap.put(IMAGE_WHY_WHITE, "/ic_smart_action_why.png");
        imageToUrlNameMap.put(IMAGE_ARROW_RIGHT, "/ic_action_arrow_line_right.png");
        imageToUrlNameMap.put(IMAGE_PAYMENT_THUMB, "/emoji_green_thumb.png");
        imageToUrlNameMap.put(IMAGE_PAYMENT_BANK, "/ic_smart_action_bank.png");
        imageToUrlNameMap.put(IMAGE_REFER_EARN_SAD, "/img_refer_and_earn_sad.png");
        imageToUrlNameMap.put(IMAGE_REFER_EARN_HAPPY, "/img_refer_and_earn_happy.png");
        imageToUrlNameMap.put(IMAGE_CONTACT_PICKER, "/ic_smart_action_phonebook.png");
        imageToUrlNameMap.put(IMAGE_MOVIE_FILTER, "/ic_smart_action_movie_filter.png");
        imageToUrlNameMap.put(IMAGE_CAMERA, "/ic_smart_action_camera.png");
        imageToUrlNameMap.put(IMAGE_STAR, "/ic_smart_action_star.png");
        imageToUrlNameMap.put(IMAGE_SAVED_CARD, "/img_saved_cards.png");
        imageToUrlNameMap.put(IMAGE_PLUS, "/ic_action_plus.png");
        imageToUrlNameMap.put(IMAGE_ADD_CREDIT_CARD, "/ic_action_payment_credit_card_add.png");
        imageToUrlNameMap.put(IMAGE_CREDIT_CARD, "/ic_action_payment_credit_card.png");
        imageToUrlNameMap.put(IMAGE_AMAZON_PAY, "/ic_action_payment_amazon.png");
        imageToUrlNameMap.put(IMAGE_PHONE_PE, "/ic_action_payment_phone_pe.png");
        imageToUrlNameMap.put(IMAGE_ICICI_POCKETS, "/ic_action_payment_pockets.png");
        imageToUrlNameMap.put(IMAGE_NET_BANKING, "/ic_action_payment_bank.png");

        imageToUrlNameMap.put(IMAGE_TICK_MARK, "/ic_action_tick.png");
        imageToUrlNameMap.put(IMAGE_COUPON, "/ic_action_offer_coupon_white.png");
        imageToUrlNameMap.put(IMAGE_OFFER_PLACEHOLDER, "/ic_action_offer_placeholder.png");
        imageToUrlNameMap.put(IMAGE_SECURE_PAYMENT, "/ic_action_secure_payment.png");
        imageToUrlNameMap.put(IMAGE_CONTACTS, "/ic_form_people.png");
        imageToUrlNameMap.put(IMAGE_PAYMENT_REFERRAL_REDEEMED, "/img_wallet_referral.png");
    }

    /**
     * Builds the asset URL from the host, the device density string and the mapped path. For
     * "attach" that is the host, then the density segment, then "/ic_action_attach.png". An
     * unknown name throws WelraroException instead of returning null.
     */
    public static String getImageUrl(String imageName) {
        // Membership is checked first because get alone would return null for an unknown name. The
        // concatenation would then end in the text "null" instead of failing.
        if (imageToUrlNameMap.containsKey(imageName)) {
            // The host is read from a string resource through the app context held by Common, so
            // Common must already hold an app context when this runs. The density segment also
            // comes from Common, which makes the URL differ per device density.
            return Common.getInstance().getAppContext().getString(R.string.welraro_image_asset_host) + "/"
                    + Common.getInstance().getDensityDpiString() + imageToUrlNameMap.get(imageName);
        }
        throw new WelraroException("Image name couldn't be found");
    }

    /**
     * Blocks the calling thread on the future's get until the load finishes or fails, hence the
     * worker-thread annotation. The bitmap is requested at its original size through the same
     * request builder the asynchronous methods use.
     */
    @WorkerThread
    public static Bitmap getBitmapSync(@NonNull Context context, @NonNull ImageLoadingOptions imageLoadingOptions) {
        Bitmap imageBitmap;
        try {
            imageBitmap = getDrawableTypeRequest(context, imageLoadingOptions)
                    .asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            // Failure never propagates to the caller. An interrupt or a failed load is logged, and
            // the bundled fallback drawable resource is decoded instead, so the result is a bitmap
            // whenever that resource decodes.
            AnalyticUtils.logException(e);
            imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_placeholder_haptiklib);
        }
        return imageBitmap;
    }

    /**
     * Callback form of getBitmapSync. When the context is a finishing Activity, nothing is
     * requested and the listener is never called, so callers must not wait on it in that case.
     */
    public static void getBitmap(@NonNull final Context context, @NonNull ImageLoadingOptions imageLoadingOptions, @NonNull final AsyncListener<Bitmap> listener) {
        if (!isContextAnActivityWhichIsFinishing(context)) {
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Checked again because the Activity can finish between starting the request
                    // and the result arriving. A late result is then dropped without calling the
                    // listener.
                    if (!isContextAnActivityWhichIsFinishing(context)) {
                        listener.onResponse(resource);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // Errors reach the listener wrapped in WelraroException, without the finishing
                    // check that guards results.
                    listener.onError(new WelraroException(e));
                }
            };
            // into(target) starts the load. The target lives only as long as the request, whose
            // lifecycle follows the context given to Glide.with.
            getDrawableTypeRequest(context, imageLoadingOptions)
                    .asBitmap()
                    .into(target);
        }
    }

    /**
     * Same flow as getBitmap, but it keeps Glide's drawable instead of converting to a bitmap. A
     * GlideDrawable is a Drawable, so it is handed to the listener unchanged.
     */
    public static void getDrawable(@NonNull final Context context, @NonNull ImageLoadingOptions imageLoadingOptions, @NonNull final AsyncListener<Drawable> listener) {
        if (!isContextAnActivityWhichIsFinishing(context)) {
            SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // Same second finishing check as in getBitmap. The error callback below again
                    // skips it.
                    if (!isContextAnActivityWhichIsFinishing(context)) {
                        listener.onResponse(resource);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    listener.onError(new WelraroException(e));
                }
            };
            getDrawableTypeRequest(context, imageLoadingOptions).into(target);
        }
    }

    /**
     * Blocking like getBitmapSync but without the worker-thread annotation. It still waits on get,
     * so it belongs off the main thread. On interrupt or failure, it logs and returns the bundled
     * fallback drawable instead.
     */
    public static Drawable getDrawableSync(@NonNull Context context, @NonNull ImageLoadingOptions imageLoadingOptions) {
        Drawable drawable;
        try {
            drawable = getDrawableTypeRequest(context, imageLoadingOptions)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            AnalyticUtils.logException(e);
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_placeholder_haptiklib);
        }
        return drawable;
    }

    /**
     * Displays the image in imageView, using the view's own context for the Activity check and for
     * Glide.with. The optional listener only observes. Both callbacks return false, so Glide
     * itself still places the result, or the configured error drawable, into the view.
     */
    public static void downloadInto(@NonNull final ImageView imageView, @NonNull final ImageLoadingOptions imageLoadingOptions, @Nullable final AsyncListener<Drawable> asyncListener) {
        if (!isContextAnActivityWhichIsFinishing(imageView.getContext())) {
            getDrawableTypeRequest(imageView.getContext(), imageLoadingOptions).listener(new RequestListener<Object, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // A null listener is allowed; the two shorter overloads below always pass
                    // null.
                    if (asyncListener != null)
                        asyncListener.onError(new WelraroException(e));
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Results are withheld from the listener once the Activity is finishing, while
                    // errors are still reported.
                    if (asyncListener != null && !isContextAnActivityWhichIsFinishing(imageView.getContext()))
                        asyncListener.onResponse(resource);
                    return false;
                }
            }).into(imageView);
        }
    }

    /**
     * Fire-and-forget prefetch of one URL at original size into Glide's cache. The returned future
     * is dropped, so the caller learns nothing about success. The options carry only the URL, with
     * no scale type, transformations or disk cache strategy.
     */
    public static void downloadOnly(@NonNull final Context context, @NonNull final String imageUrl) {
        if (!isContextAnActivityWhichIsFinishing(context)) {
            getDrawableTypeRequest(context, new ImageLoadingOptions.Builder().load(imageUrl).build()).
                    downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }
    }

    /**
     * Display without a listener, for callers that need no completion signal.
     */
    public static void downloadInto(final @NonNull ImageView imageView, final @NonNull ImageLoadingOptions imageLoadingOptions) {
        downloadInto(imageView, imageLoadingOptions, null);
    }

    /**
     * Shortcut for a bare URL with default options and no listener.
     */
    public static void downloadInto(final @NonNull ImageView imageView, final String url) {
        downloadInto(imageView, new ImageLoadingOptions.Builder().load(url).build(), null);
    }

    /**
     * Translates one ImageLoadingOptions into a request, in this order: model, scale and custom
     * transformations, error image, placeholder, override size and disk cache strategy.
     * Glide.with(context) ties the request to that context's lifecycle, so a load started with an
     * Activity is stopped along with it.
     */
    private static DrawableTypeRequest<?> getDrawableTypeRequest(final Context context, final ImageLoadingOptions imageLoadingOptions) {
        RequestManager requestManager = Glide.with(context);
        final List<Transformation<Bitmap>> transformations = new ArrayList<>();
        DrawableTypeRequest<?> drawableTypeRequest;

        // The model type picks the load overload: String for a URL or path, Uri for a content
        // location. Anything else is cast to Integer as a drawable resource id, and a model of any
        // other type fails that cast with ClassCastException.
        if (imageLoadingOptions.loadObject instanceof String) {
            drawableTypeRequest = requestManager.load((String) imageLoadingOptions.loadObject);
        } else if (imageLoadingOptions.loadObject instanceof Uri) {
            drawableTypeRequest = requestManager.load((Uri) imageLoadingOptions.loadObject);
        } else {
            drawableTypeRequest = requestManager.load((Integer) imageLoadingOptions.loadObject);
        }

        // Only FIT_CENTER fits the image. Any other non-null scale type crops, and a null scale
        // type adds neither transformation.
        if (imageLoadingOptions.scaleType != null) {
            if (imageLoadingOptions.scaleType == ImageLoadingOptions.ScaleType.FIT_CENTER) {
                transformations.add(new FitCenter(context));
            } else {
                transformations.add(new CenterCrop(context));
            }
        }

        // A Drawable given directly wins over a resource id, and when both are null no error image
        // is set. The placeholder below follows the same preference.
        if (imageLoadingOptions.errorImage != null) {
            drawableTypeRequest.error(imageLoadingOptions.errorImage);
        } else if (imageLoadingOptions.errorImageResId != null) {
            drawableTypeRequest.error(ContextCompat.getDrawable(context, imageLoadingOptions.errorImageResId));
        }

        if (imageLoadingOptions.placeholderImage != null) {
            drawableTypeRequest.placeholder(imageLoadingOptions.placeholderImage);
        } else if (imageLoadingOptions.placeholderImageResId != null) {
            drawableTypeRequest.placeholder(ContextCompat.getDrawable(context, imageLoadingOptions.placeholderImageResId));
        }

        // The pair's first value is passed as the width and the second as the height, matching
        // override's parameter order.
        if (imageLoadingOptions.overrideSize != null) {
            drawableTypeRequest.override(imageLoadingOptions.overrideSize.first, imageLoadingOptions.overrideSize.second);
        }

        // Custom transformations are appended after the scale transformation. Because they are
        // applied in list order, they receive the already fitted or cropped bitmap.
        if (imageLoadingOptions.welraroTransformation != null) {
            for (WelraroTransformation welraroTransformation : imageLoadingOptions.welraroTransformation) {
                // Each WelraroTransformation must also be a Glide Transformation<Bitmap>, or this
                // cast throws at runtime.
                transformations.add((Transformation<Bitmap>) welraroTransformation);
            }
        }

        // Applied only when something was collected, so options with neither a scale type nor
        // custom transformations leave the request's transformation as Glide set it.
        if (!transformations.isEmpty()) {
            drawableTypeRequest.bitmapTransform(transformations.toArray(new Transformation[transformations.size()]));
        }

        // A null strategy keeps Glide's default. Each listed case maps to the Glide constant of
        // the same name.
        if (imageLoadingOptions.diskCacheStrategy != null) {
            switch (imageLoadingOptions.diskCacheStrategy) {
                case ALL:
                    drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                    break;

                case SOURCE:
                    drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    break;

                case RESULT:
                    drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.RESULT);
                    break;

                case NONE:
                    drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
                    break;
            }
        }
        return drawableTypeRequest;
    }

    /**
     * Only an Activity can count as finishing. An application or service context always yields
     * false, so loads through such a context are never skipped.
     */
    static boolean isContextAnActivityWhichIsFinishing(Context context) {
        return context instanceof Activity && AndroidUtils.isFinishing((Activity) context);
    }

    /**
     * Prefetches the icon of every taskbox FAQ of every business in WelraroCache, inside a
     * callable handed to AsyncRunner with no listener. The method itself returns at once.
     */
    public static void downloadTaskboxIcons(final Context context) {
        AsyncRunner.executeCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final String LOG_TAG = "ImageLoader_TaskIcons";
                // One cache-only loader and one request manager are shared by every icon in this
                // run.
                StreamModelLoader<String> loader = new NetworkDisablingLoader();
                RequestManager manager = Glide.with(context);
                // The size is read once, and businesses are fetched by index with valueAt.
                int size = WelraroCache.INSTANCE.businessArray.size();
                for (int index = 0; index < size; index++) {
                    Business business = WelraroCache.INSTANCE.businessArray.valueAt(index);
                    LogUtils.logD(LOG_TAG, "Downloading task images for Business :: " + business.getName());
                    // Tasks are read from the local FAQ store for each business id. Each icon URL
                    // then goes through the cache probe and is downloaded only if missing.
                    List<Task> taskList = FaqDao.getTaskboxFaqs(business.getId());
                    for (Task task : taskList) {
                        LogUtils.logD(LOG_TAG, "Downloading images for Task :: " + task.getQuestion());
                        downloadImageIfNotInCache(LOG_TAG, manager, loader, task.getAndroidIconUrl());
                    }
                }
                return true;
            }
        }, null);
    }

    /**
     * Prefetches every named asset in imageToUrlNameMap, in insertion order, inside a callable
     * handed to AsyncRunner with no listener.
     */
    public static void downloadResources(final Context context) {
        AsyncRunner.executeCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final String LOG_TAG = "ImageLoader_AllImages";
                StreamModelLoader<String> loader = new NetworkDisablingLoader();
                Set<String> keySet = imageToUrlNameMap.keySet();
                RequestManager manager = Glide.with(context);

                for (String key : keySet) {
                    // getImageUrl cannot throw here, because every key comes from the same map it
                    // checks.
                    downloadImageIfNotInCache(LOG_TAG, manager, loader, getImageUrl(key));
                }
                return true;
            }
        }, null);
    }

    /**
     * Two-step check. The first request goes through the given loader; with a
     * NetworkDisablingLoader, as both callers here pass, it can only complete from Glide's disk
     * cache. Only when that yields no usable file is a real network download made. Both steps
     * block, so this must run off the main thread.
     */
    @WorkerThread
    static void downloadImageIfNotInCache(String logTag, RequestManager requestManager, StreamModelLoader loader, String url) {
        // using(loader) swaps the stream loader in for this request only. downloadOnly returns a
        // future for the cached source file at original size.
        FutureTarget<File> futureTarget =
                requestManager
                        .using(loader)
                        .load(url)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        File cachedFile = null;

        try {
            LogUtils.logD(logTag, "Checking if image is in Cache for URL :: " + url);
            // get blocks until the probe ends. A miss surfaces as ExecutionException because the
            // loader's fetch threw, which leaves cachedFile null.
            cachedFile = futureTarget.get();
        } catch (InterruptedException | ExecutionException e) {
            LogUtils.logD(logTag, "FAILED Image is not in Cache for URL :: " + url);
        }
        // A zero-length file is treated like a miss, so an empty cache entry is fetched again.
        if (cachedFile == null || cachedFile.length() < 1) {
            try {
                LogUtils.logD(logTag, "Downloading image from URL :: " + url);
                // This request uses the manager's default loader, which does go to the network,
                // and waits until the file is stored. The returned file itself is not used.
                requestManager.load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (InterruptedException | ExecutionException e) {
                // A failed download is logged and reported together with its URL, but not retried;
                // the method returns normally either way.
                LogUtils.logD(logTag, "FAILED: Download image from URL :: " + url);
                AnalyticUtils.logException(e, url);
            }
        } else {
            LogUtils.logD(logTag, "Image is in Cache for URL :: " + url);
        }
    }

    /**
     * Stream loader that refuses to fetch. Every loadData throws IOException, so a request using
     * it succeeds only when Glide already holds the data in its cache.
     */
    private static class NetworkDisablingLoader implements StreamModelLoader<String> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
            return new DataFetcher<InputStream>() {
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    throw new IOException("Forced Glide network failure");
                }

                // Nothing to release or cancel here, since no stream is ever opened.
                @Override
                public void cleanup() {
                }

                @Override
                public String getId() {
                    // The id is the URL itself, which lets a lookup through this loader match data
                    // cached earlier for that same URL.
                    return model;
                }

                @Override
                public void cancel() {
                }
            };
        }
    }
}
