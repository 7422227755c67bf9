/*
 * A Retrofit converter factory that claims only BaseResponse return types and reads the whole
 * reply body as text into one. It adds no request converter.
 */
package com.zenrofen.carrental.web.FastJsonConverterFactory;

import com.zenrofen.carrental.web.BaseResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands every reply on as a BaseResponse whose data is the body's JSON text. Request bodies are
 * okhttp3.RequestBody already, which Retrofit sends as they are.
 */
public class FastJsonConverterFactory extends Converter.Factory {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != BaseResponse.class) {
            // Null tells Retrofit to ask the next factory; if no factory claims the type, Retrofit
            // fails when it builds that service method.
            return null;
        }
        return new Converter<ResponseBody, BaseResponse>() {
            @Override
            public BaseResponse convert(ResponseBody body) throws IOException {
                BaseResponse response = new BaseResponse();
                // string() reads the full body into memory and closes it, so the body cannot be
                // read a second time.
                response.setData(body.string());
                return response;
            }
        };
    }
}
