/*
 * Gives a jittered retry delay in ms: 1000 plus a random share of 1000 times the Fibonacci factor;
 * attempt runs 1 to 7.
 */
package ai.welraro.android.sdk.common;

/**
 * This is called in IO backoff
 */
public class IOUtils
{
    public static final int MAXIMUM_ATTEMPTS = 7;

    private static final int[] FIBONACCI_FACTORS = {1, 2, 3, 5, 8, 13, 21};

    public static long getDelay(int attempt)
    {
        return (1000L + (int) (1000.0 * Math.random() * FIBONACCI_FACTORS[attempt - 1]));
    }
}
