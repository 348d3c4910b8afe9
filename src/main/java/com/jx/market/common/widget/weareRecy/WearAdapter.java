package com.jx.market.common.widget.weareRecy;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 可穿戴设备的RecyclerView的Adapter
 */

public abstract class WearAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

}
