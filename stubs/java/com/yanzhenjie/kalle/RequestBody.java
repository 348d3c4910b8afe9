/* Stand-in for Kalle's request body (see Kalle.java). */
package com.yanzhenjie.kalle;

public interface RequestBody {
    String contentType();

    byte[] bytes();
}
