package ai.welraro.android.sdk.image;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wraps concrete transformations behind the WelraroTransformation marker so callers never depend on
 * the implementing classes.
 */
public class TransformationFactory {

    public static final int CORNER_TYPE_ALL = 0;
    public static final int CORNER_TYPE_BOTTOM = 1;
    public static final int CORNER_TYPE_TOP = 2;

    /**
     * Creates a circled bitmap based on a square bitmap.
     */
    public static WelraroTransformation getCropCircleTransformation(Context context) {
        return new CropCircleTransformation(context);
    }

    /**
     * Apply a color filter to a loaded bitmap
     *
     * @param id      color Resource to apply as a filter over the drawable
     */
    public static WelraroTransformation getColorFilterTransformation(Context context, @ColorRes int id) {
        // Resolves the color resource into an ARGB value here, so the transformation gets a real
        // color and not a resource id.
        return new ColorFilterTransformation(context, ContextCompat.getColor(context, id));
    }

    /**
     * Add rounded corners to the loaded bitmap or drawable
     *
     * @param borderRadius dimension Resource of the corner radius
     * @param cornerType   which corners to round
     */
    public static WelraroTransformation getRoundedCornersTransformation(Context context, @DimenRes int borderRadius, @CornerType int cornerType) {
        RoundedCornersTransformation roundTransform = null;
        // Converts the dimension resource to whole pixels for the current density before building
        // the transformation.
        int borderRadiusPixels = context.getResources().getDimensionPixelSize(borderRadius);
        switch (cornerType) {
            case CORNER_TYPE_ALL:
                // The margin argument is always 0, so the rounded corners sit at the bitmap's
                // edges.
                roundTransform = new RoundedCornersTransformation(context, borderRadiusPixels, 0, RoundedCornersTransformation.CornerType.ALL);
                break;
            case CORNER_TYPE_BOTTOM:
                roundTransform = new RoundedCornersTransformation(context, borderRadiusPixels, 0, RoundedCornersTransformation.CornerType.BOTTOM);
                break;
            case CORNER_TYPE_TOP:
                roundTransform = new RoundedCornersTransformation(context, borderRadiusPixels, 0, RoundedCornersTransformation.CornerType.TOP);
                break;
            // Any value outside CornerType falls back to rounding all corners rather than
            // throwing.
            default:
                roundTransform = new RoundedCornersTransformation(context, borderRadiusPixels, 0, RoundedCornersTransformation.CornerType.ALL);
        }
        return roundTransform;
    }

    /**
     * Source retention only: lint checks the int constants, and nothing is kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CORNER_TYPE_ALL, CORNER_TYPE_BOTTOM, CORNER_TYPE_TOP})
    public @interface CornerType {
    }
}
