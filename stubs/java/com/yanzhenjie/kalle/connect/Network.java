/* Stand-in for Kalle's network check (see com.yanzhenjie.kalle.Kalle). */
package com.yanzhenjie.kalle.connect;

public interface Network {
    Network DEFAULT = () -> true;

    boolean isAvailable();
}
