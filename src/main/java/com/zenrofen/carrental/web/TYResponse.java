package com.zenrofen.carrental.web;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply that carries one object in data or a list in datas. datas starts empty, so a reply
 * without a list reads as no rows.
 */
public class TYResponse<T> extends TYBaseResponse {
    private T data;
    private List<T> datas = new ArrayList<>();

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
