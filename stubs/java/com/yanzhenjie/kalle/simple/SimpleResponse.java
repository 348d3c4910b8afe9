/*
 * Stand-in for Kalle's SimpleResponse (see com.yanzhenjie.kalle.Kalle): the body as text, as the
 * reply's success or as its failure.
 */
package com.yanzhenjie.kalle.simple;

public final class SimpleResponse<S, F> {
    private final int code;
    private final S succeed;
    private final F failed;

    public SimpleResponse(int code, S succeed, F failed) {
        this.code = code;
        this.succeed = succeed;
        this.failed = failed;
    }

    public int code() {
        return code;
    }

    public boolean isSucceed() {
        return failed == null;
    }

    public S succeed() {
        return succeed;
    }

    public F failed() {
        return failed;
    }
}
