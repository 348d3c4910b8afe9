/*
 * Adds nothing to ClickURLSpan; it inherits all of its behaviour.
 */
package com.jx.market.ui;

import com.jx.market.common.widget.ClickURLSpan;

public class UserInfoLinkSpan extends ClickURLSpan {
	
}
