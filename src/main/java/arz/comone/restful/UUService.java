/*
 * Builds Retrofit clients for interfaces such as IDeviceRestful and is reached through a lazily
 * created process-wide singleton. Each createService call builds a fresh Retrofit and OkHttpClient
 * and reads the base URL from MemoryCache at that moment. A client created before that URL changes
 * keeps the old address, so callers that need the new one must create the service again.
 */
package arz.comone.restful;

import arz.comone.dao.MemoryCache;
import arz.comone.utils.Llog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class UUService {

    private Retrofit retrofit;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile UUService instance = null;

    public static UUService getInstance() {
        if (instance == null) {
            synchronized (UUService.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new UUService();
                }
            }
        }
        return instance;
    }

    private UUService() {}

    public <T> T createService(Class<T> clazz) {
        return createService(clazz, false);
    }

    /**
     * Use this for calls whose result is a String, such as uploadImage, because the scalars
     * converter passes the body through as text instead of parsing JSON.
     */
    public <T> T createStringService(Class<T> clazz) {
        return createService(clazz, true);
    }

    private <T> T createService(Class<T> clazz, boolean isString) {
        // The trailing slash is added because Retrofit requires a base URL ending in / to resolve
        // relative paths such as system/Index!Login.action against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MemoryCache.getWebContextUrl() + "/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(isString ? ScalarsConverterFactory.create() : GsonConverterFactory.create())
                .client(getOkHttpClient())
                .build();
        return retrofit.create(clazz);
    }

    private OkHttpClient getOkHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // The three trailing newlines keep consecutive request log entries visually apart.
                Llog.i("Retrofit: " + message + "\n\n\n");
            }
        });
        // Bodies carry passwords and session data, so only request lines are logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // A connection attempt fails after 15 seconds, and each later read or write may stall for
        // at most 20 seconds.
        okHttpClientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(20, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(20, TimeUnit.SECONDS);
        okHttpClientBuilder.addInterceptor(loggingInterceptor);

        return okHttpClientBuilder.build();
    }
}
