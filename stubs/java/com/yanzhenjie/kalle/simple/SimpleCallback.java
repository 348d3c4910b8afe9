/* Stand-in for Kalle's SimpleCallback (see com.yanzhenjie.kalle.Kalle). */
package com.yanzhenjie.kalle.simple;

public abstract class SimpleCallback<S> extends Callback<S, String> {
    @Override
    public void onStart() {
    }

    @Override
    public void onException(Exception e) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onEnd() {
    }
}
