/*
 * One-method function that maps a T to an R.
 */
package ai.welraro.android.sdk.util;

public interface Transformer<T, R> {
    R apply(T t);
}
