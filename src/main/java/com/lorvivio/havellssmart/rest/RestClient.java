/*
 * Builds one shared ApiService the first time it is asked for and returns that same instance on
 * later calls. The OkHttp client behind it sets JSON Accept and Content-Type headers on every
 * request and buffers every response body through an interceptor. TLS is set to trust the
 * certificate packaged as the raw resource havellsiot. Retrofit then joins that client to
 * RestURL.BASE_API and a Gson converter. getSSLConfig stores the trust manager in a static field,
 * and the socket factory setup reads that field right after.
 */
package com.lorvivio.havellssmart.rest;

import android.content.Context;

import com.lorvivio.havellssmart.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    private static ApiService apiService;
    private static X509TrustManager trustManager;

    public static ApiService getClient(final Context context) {
        // The builder is only configured and used when no ApiService exists yet; on later calls it
        // is discarded.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        if (apiService == null) {

            okBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder();
                    builder.header("Accept", "application/json").header("Content-Type", "application/json");
                    request = builder.build();
                    Response originalResponse = chain.proceed(request);
                    // The whole body is read into memory here, so very large responses are held as
                    // one string.
                    String rawJson = originalResponse.body().string();

                    // Reading the body consumes it, so hand back a fresh copy
                    return originalResponse.newBuilder()
                            .body(ResponseBody.create(originalResponse.body().contentType(), rawJson))
                            .build();
                }
            });

            try {
                SSLContext sslContext = getSSLConfig(context);
                // trustManager is set as a side effect of getSSLConfig on the line above, which
                // must run first or this would pass null.
                okBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            } catch (Exception e) {
                // If the certificate cannot be loaded, the error is only printed and the client is
                // built without the custom socket factory, so OkHttp's default platform trust
                // applies.
                e.printStackTrace();
            }
            OkHttpClient httpClient = okBuilder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(RestURL.BASE_API)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            apiService = retrofit.create(ApiService.class);

        }
        return apiService;
    }

    private static SSLContext getSSLConfig(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        // Loading CAs from an InputStream
        CertificateFactory cf = null;
        cf = CertificateFactory.getInstance("X.509");
        Certificate ca;
        // try-with-resources closes the resource stream once the certificate has been parsed.
        try (InputStream cert = context.getResources().openRawResource(R.raw.havellsiot)) {
            ca = cf.generateCertificate(cert);
        }

        // Creating a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty in-memory key store, which must happen before an
        // entry can be added.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Creating a TrustManager that trusts the CAs in our KeyStore.
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        // Only the first trust manager is kept, and it is cast on the assumption that the default
        // factory yields an X.509 one.
        trustManager = (X509TrustManager) tmf.getTrustManagers()[0];

        // Creating an SSLSocketFactory that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // The null key managers mean no client certificate is presented, and the null random
        // source lets the provider pick its default.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext;
    }
}
