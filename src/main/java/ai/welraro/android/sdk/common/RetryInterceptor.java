package ai.welraro.android.sdk.common;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Repeats a request that failed on the network or with a server error (5xx), waiting
 * IOUtils.getDelay(attempt) before each new attempt. The count is set per client build and 0 means
 * the request is tried once.
 */
class RetryInterceptor implements Interceptor {

    /**
     * Volatile, so a count set on another thread is seen by the next call.
     */
    private volatile int maxRetryCount;

    RetryInterceptor() {
    }

    /**
     * Capped at IOUtils.MAXIMUM_ATTEMPTS, the number of backoff steps there are.
     */
    void setMaxRetryCount(int maxRetryCount) {
        // For example, -2 becomes 0, and anything above MAXIMUM_ATTEMPTS becomes MAXIMUM_ATTEMPTS.
        this.maxRetryCount = Math.max(0, Math.min(maxRetryCount, IOUtils.MAXIMUM_ATTEMPTS));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read once, so a change made during a call does not move that call's limit.
        int retries = maxRetryCount;
        int attempt = 0;
        while (true) {
            Response response = null;
            IOException failure = null;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                failure = e;
            }

            // Response is non-null whenever failure is null. Responses in the 4xx range are
            // returned without a retry.
            boolean failed = failure != null || response.code() >= 500;
            if (!failed || attempt >= retries) {
                // Out of attempts: the last response or the last error goes back to the caller.
                if (failure != null) {
                    throw failure;
                }
                return response;
            }

            if (response != null) {
                // Closed so its connection is released before the request is sent again.
                response.close();
            }
            attempt++;
            try {
                Thread.sleep(IOUtils.getDelay(attempt));
            } catch (InterruptedException e) {
                // The interrupt flag is restored. The error is an IOException because intercept
                // may throw only that.
                Thread.currentThread().interrupt();
                throw new IOException("Retry interrupted", e);
            }
        }
    }
}
