/*
 * A generic reply. T is erased at runtime, so a JSON parser must be given the full generic type,
 * or data and datas are not built as T.
 */
package com.zenrofen.carrental.web;

import java.util.List;

/**
 * A reply that carries one object in data or a list in datas.
 */
public class TYResponse<T> extends TYBaseResponse {
    private T data;
    private List<T> datas;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }
}
