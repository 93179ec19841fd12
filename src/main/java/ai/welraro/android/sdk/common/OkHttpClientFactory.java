/*
 * Builds OkHttp clients. Clients for the SDK backend are copied from one lazily built template.
 * That template holds a logging network interceptor, a retry interceptor, a header interceptor
 * and, when the bundled certificate parses, a certificate pin. Each getClient copy gets its own
 * timeouts and its own retry interceptor in place of the template's. getNonWelraroClient adds only
 * logging. The template is built once, so Common needs its context and debug flag set before the
 * first backend client is requested.
 */
package ai.welraro.android.sdk.common;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.internal.Validate;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp client initializer
 */
@SuppressWarnings("WeakerAccess")
public class OkHttpClientFactory
{
    /**
     * One builder is shared as a template; each client is built from a copy of it, so timeouts and
     * retry count set for one call apply to that client only.
     */
    private static volatile OkHttpClient.Builder clientBuilder;
    /**
     * The header is built on first use and then cached, so a later change to the API key is not
     * picked up.
     */
    private static String authHeader;
    /**
     * The template's retry interceptor instance is used only as a marker, to find its slot in each
     * copied builder.
     */
    private static RetryInterceptor retryInterceptor;

    /**
     * @return client with default timeout. Not for use to call the SDK's backend APIs
     */
    public static OkHttpClient getNonWelraroClient()
    {
        return new OkHttpClient.Builder()
                .addNetworkInterceptor(createLoggingInterceptor())
                .build();
    }

    /**
     * @return client with default timeout. Use for calling the SDK's backend APIs
     */
    public static OkHttpClient getClient()
    {
        // Uses 60-second read and connect timeouts and a retry count of 0.
        return getClientWithCustomTimeout(60, 60);
    }

    public static OkHttpClient getClientWithRetry(int maxRetryCount)
    {
        // A negative count falls back to the default client, which retries 0 times.
        if (maxRetryCount < 0)
        {
            return getClient();
        }
        return getClient(60, 60, maxRetryCount);
    }

    public static OkHttpClient getClientWithCustomTimeout(int readTimeout, int connectionTimeout)
    {
        return getClient(readTimeout, connectionTimeout, 0);
    }

    public static OkHttpClient getClient(int readTimeout, int connectionTimeout, int maxRetryCount)
    {
        initClient();
        // Building the template and calling newBuilder gives an independent builder, so the
        // timeout and interceptor changes below leave the template untouched.
        OkHttpClient.Builder builder = clientBuilder.build().newBuilder();
        builder.connectTimeout(connectionTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        // Each client gets its own retry interceptor in place of the shared one, so this count
        // applies to this client only.
        RetryInterceptor clientRetryInterceptor = new RetryInterceptor();
        clientRetryInterceptor.setMaxRetryCount(maxRetryCount);
        // indexOf finds the template's instance, and set swaps it in the same slot, so interceptor
        // order is kept.
        builder.interceptors().set(builder.interceptors().indexOf(retryInterceptor), clientRetryInterceptor);
        return builder.build();
    }


    /**
     * Synchronized together with the volatile field, so only one thread builds the template and
     * others see it fully built.
     */
    private static synchronized void initClient()
    {
        if (clientBuilder == null)
        {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            if (Common.getInstance().isDebugEnabled())
            {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            }
            else
            {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
            retryInterceptor = new RetryInterceptor();
            clientBuilder = new OkHttpClient.Builder();
            // Warning: Note that the network interceptors do not get invoked when cached responses are used for HTTP requests
            clientBuilder.addNetworkInterceptor(createLoggingInterceptor());
            // The retry interceptor is added before the header interceptor, so it runs first in
            // the application chain.
            clientBuilder.addInterceptor(retryInterceptor);
            clientBuilder.addInterceptor(new Interceptor()
            {
                @Override
                public Response intercept(Chain chain) throws IOException
                {

                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder();
                    // The API-key Authorization header and client-id are added to every request,
                    // and user-id is added only when it is non-empty.
                    builder.addHeader("Authorization", getAuthorizationHeader()).addHeader("client-id", Common.getInstance().getClientId());
                    String userId = Common.getInstance().getUserId();
                    if (Validate.notNullNonEmpty(userId))
                    {
                        builder.addHeader("user-id", userId);
                    }
                    final String method = request.method();
                    // Only GET requests also get client_id as a query parameter.
                    if ("GET".equals(method))
                    {
                        HttpUrl.Builder urlBuilder = request.url().newBuilder();
                        HttpUrl url = urlBuilder.addQueryParameter("client_id", Common.getInstance().getClientId()).build();
                        builder.url(url);
                    }
                    request = builder.build();
                    return chain.proceed(request);
                }
            });
            // Pinning is applied last; if the certificate cannot be parsed, the template has no
            // pinner.
            applyCertificatePinning(clientBuilder, Common.getInstance().getAppContext());
        }

    }


    static HttpLoggingInterceptor createLoggingInterceptor()
    {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        if (Common.getInstance().isDebugEnabled())
        {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        else
        {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        return loggingInterceptor;
    }

    static String getAuthorizationHeader()
    {
        if (authHeader == null)
            authHeader = "ApiKey " + Common.getInstance().getApiKey();
        return authHeader;
    }

    private static void applyCertificatePinning(OkHttpClient.Builder clientBuilder, Context applicationContext)
    {
        InputStream certificate = null;
        CertificatePinner certificatePinner = null;
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificate = applicationContext.getResources().openRawResource(R.raw.welraro_cert);
            Certificate ca;
            ca = cf.generateCertificate(certificate);
            // pin returns the certificate's public-key hash in OkHttp's "sha256/..." form.
            String publicKey = CertificatePinner.pin(ca);
            certificatePinner = new CertificatePinner.Builder()
                    .add("*.chatvendorapi.example", publicKey)
                    .build();
        }
        catch (CertificateException ignore)
        {
        }
        finally
        {
            // The resource stream is closed whether or not parsing succeeded, and a failure to
            // close is ignored.
            if (certificate != null)
            {
                try
                {
                    certificate.close();
                }
                catch (IOException ignore)
                {
                }
            }
        }

        if (certificatePinner != null)
        {
            clientBuilder.certificatePinner(certificatePinner);
        }
    }
}
