/*
 * Signs every outgoing POST before it goes on. The body is copied into a buffer and read as UTF-8
 * text, then hashed with the secret and the current time in seconds. The resulting ts and sign
 * values are written into the URL query, while the body itself is sent unchanged. Requests with
 * any other method, and all responses, pass through as received.
 */
package com.zenrofen.carrental.web;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.IOUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class RequestInterceptor implements Interceptor {
    /**
     * Sits between the body and the timestamp in the hashed string, so changing it changes every
     * sign sent.
     */
    private static final String secret = "YOUR_API_SECRET";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request request = originalRequest;
        if ("POST".equals(originalRequest.method())) {
            Buffer requestBuffer = new Buffer();
            originalRequest.body().writeTo(requestBuffer);
            // writeTo copies the whole body into the buffer, and this reads all of it back, so the
            // hash covers the full body text.
            String param = requestBuffer.readString(IOUtils.UTF8);

            // sign = md5(body + secret + seconds timestamp), sent as query parameters
            String timestamp = String.valueOf(TimeUtils.getNowMills() / 1000);
            // Integer division drops the milliseconds, e.g. 1234567 ms becomes ts "1234". The MD5
            // hex is lowercased so the sign always has one case.
            String sign = EncryptUtils.encryptMD5ToString(param + secret + timestamp).toLowerCase();

            // Setting replaces any ts or sign already in the URL instead of adding duplicates.
            // Both values are digits or hex, so no escaping is needed.
            HttpUrl.Builder builder = originalRequest.url().newBuilder()
                    .setEncodedQueryParameter("ts", timestamp)
                    .setEncodedQueryParameter("sign", sign);
            // newBuilder keeps the original method and body, so only the URL and the Content-Type
            // header differ.
            request = originalRequest.newBuilder().header("Content-Type", "application/json").url(builder.build()).build();
        }
        long t1 = System.nanoTime();

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();

        ResponseBody body = response.peekBody(1024 * 1024);


        // The response goes back unmodified; peekBody copies at most 1024*1024 bytes without
        // consuming the original body.
        return response;
    }

    private void addPostParam(Request originalRequest) {
        Request request;
        if (originalRequest.body() instanceof FormBody) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            FormBody formBody = (FormBody) originalRequest.body();
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < formBody.size(); i++) {
                params.put(formBody.encodedName(i), formBody.encodedValue(i));
            }
            String param = JSON.toJSONString(params);
            Log.e("czl", param);
            String timestamp = String.valueOf(TimeUtils.getNowMills() / 1000);
            String mayCut = param + secret + timestamp;
            byte[] cutData = mayCut.substring(0, 32).getBytes();
            String sign = new String(EncryptUtils.encryptMD5(cutData));

            FormBody newBody = bodyBuilder.addEncoded("param", param)
                    .addEncoded("secret", secret)
                    .addEncoded("ts", timestamp)
                    .addEncoded("sign", sign)
                    .build();
            HttpUrl.Builder builder = originalRequest.url().newBuilder()
                    .setEncodedQueryParameter("ts", timestamp)
                    .setEncodedQueryParameter("sign", sign);

            request = originalRequest.newBuilder().header("Content-Type", "application/json").url(builder.build()).post(newBody).build();
        }
    }
}
