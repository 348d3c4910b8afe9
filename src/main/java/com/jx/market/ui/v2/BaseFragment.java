/*
 * An empty abstract base for fragments built on the framework Fragment class.
 */
package com.jx.market.ui.v2;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {

}
