/*
 * A ClickURLSpan subclass that adds no behaviour of its own.
 */
package com.jx.market.ui.v2;

import com.jx.market.common.widget.ClickURLSpan;

public class UserInfoUrlSpan extends ClickURLSpan {
}
