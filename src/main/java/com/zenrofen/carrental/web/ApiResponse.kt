/*
 * Turns a stream of BaseResponse into success or failure callbacks. Each item's data string is
 * parsed with Gson as a TYResponse, where result code "0" calls success and any other code or a
 * stream error calls failure. The subscription is then disposed.
 */
package com.zenrofen.carrental.web

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ApiResponse<T> : Observer<BaseResponse> {
    private var mDisposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        mDisposable = d
    }

    override fun onNext(t: BaseResponse) {
        val type = object : TypeToken<TYResponse<Any>>() {

        }.type

        val response = Gson().fromJson(t.data, type) as TYResponse<Any>
        if (response.resultCode.equals("0")) {
            success(response.resultMsg)
        } else {
            // A null message is replaced by the fixed default text, so failure always gets a
            // non-null string.
            failure(response.resultMsg ?: "未知错误")
        }
        // Disposing after the first item means each subscription reports at most one outcome.
        mDisposable?.dispose()
    }

    override fun onError(e: Throwable) {
        failure(e.localizedMessage ?: "未知错误")
        mDisposable?.dispose()
    }

    override fun onComplete() {

    }

    /**
     * 请求成功
     *
     * @param result 服务器返回的消息
     */
    abstract fun success(result: String?)

    /**
     * 请求失败：响应码不为0或请求出错
     *
     * @param message 错误信息
     */
    abstract fun failure(message: String)


}
