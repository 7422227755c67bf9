/*
 * Carries a reply's raw JSON text. Nothing is parsed here, so bad JSON only fails when a caller
 * parses data.
 */
package com.zenrofen.carrental.web;

/**
 * Body of every ITYService call. data is the reply's JSON text (the TY object), which each caller
 * parses again into the shape it expects.
 */
public class BaseResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
