package com.jx.market.ui;

import android.view.View;

/**
 * Dialog button that closes the confirm dialog and opens the installed app.
 */
public class ProductDetailActivityV2$10 implements View.OnClickListener
{
  public ProductDetailActivityV2 activity;

  @Override
  public void onClick(View view)
  {
    ProductDetailActivityV2.getConfirmDialog(activity).dismiss();
    ProductDetailActivityV2.launchAppFromDialog(activity);
  }
}
