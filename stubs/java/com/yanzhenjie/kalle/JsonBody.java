/* Stand-in for Kalle's JSON body (see Kalle.java): UTF-8 application/json. */
package com.yanzhenjie.kalle;

import java.nio.charset.StandardCharsets;

public class JsonBody implements RequestBody {
    private final String json;

    public JsonBody(String json) {
        this.json = json;
    }

    @Override
    public String contentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] bytes() {
        return json.getBytes(StandardCharsets.UTF_8);
    }
}
