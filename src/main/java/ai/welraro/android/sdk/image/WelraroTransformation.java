package ai.welraro.android.sdk.image;

/**
 * This is a marker interface which can be used to imply a transform to a bitmap.
 */
public interface WelraroTransformation {
}
