package app.market.core.ui.view.widget.banner.listener;

/** A tap on the banner, with the position of the image it shows. */
public interface OnBannerListener {

    void onBannerClick(int position);
}
