/*
 * Lazily builds one shared Retrofit client and hands out the ITYService proxy created from it. Its
 * OkHttp stack runs RequestInterceptor on every call, converts bodies with FastJson and adapts
 * calls for RxJava 2. The base URL is read once in the constructor, so changing the system
 * property after the first getInstance call does not move the service.
 */
package com.zenrofen.carrental.web;

import com.zenrofen.carrental.web.FastJsonConverterFactory.FastJsonConverterFactory;

import java.util.Objects;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitUtil {

    private static final String _url_work = "https://api.rental-service.example/";
    private static final String _url_test = "https://api.beta.rental-service.example/";

    /**
     * The system property "carrental.api.root" points the app at another server, e.g. the
     * replacement server in stubs/server.
     */
    public static String getRootUrl() {
        return System.getProperty("carrental.api.root", _url_work);
    }

    public static boolean isDebug() {
        // True only when the property is set to exactly the test root; the default work root gives
        // false.
        return Objects.equals(getRootUrl(), _url_test);
    }

    private ITYService mService;

    private Retrofit mRetrofit;

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built instance.
     */
    private static volatile RetrofitUtil sInstance;

    private RetrofitUtil() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(getRootUrl())
                .client(client)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mService = mRetrofit.create(ITYService.class);
    }

    public static RetrofitUtil getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitUtil.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitUtil();
                }
            }
        }
        return sInstance;
    }

    public ITYService getTYService() {
        return mService;
    }
}
