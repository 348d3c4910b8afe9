/*
 * Runs the settings page's three controls. Each clear row opens a confirmation dialog. Pressing OK
 * builds a ClientDialogPreference with that row's key and presses its positive button, so the
 * clearing itself happens there. The auto-clear switch writes its value straight into the
 * preferences file that Session reads, and Session.isAutoClearCache gives the switch its initial
 * state.
 */
package com.jx.market.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.jx.market.R;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.ClientDialogPreference;
import com.jx.market.common.widget.IosAlertDialog;

/**
 * The settings page: clear the cache, clear the search history (each after a confirmation), and
 * the switch that clears the cache whenever the market quits.
 */
public class SettingFragment extends BaseFragment {

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initView() {
        findView(R.id.setting_clear_cache).setOnClickListener(v -> confirm(ClientDialogPreference.CLEAR_CACHE_KEY,
                getString(R.string.setting_clear_cache_confirm)));
        findView(R.id.setting_clear_search_history).setOnClickListener(v -> confirm(ClientDialogPreference.CLEAR_SEARCH_HISTORY_KEY,
                getString(R.string.setting_clear_search_history_confirm)));
        Switch autoClear = findView(R.id.setting_auto_clear_cache);
        // It is off until the switch has been turned on once, because Session defaults a missing
        // value to false.
        autoClear.setChecked(Session.getInstance(getContext()).isAutoClearCache());
        // The file name and key must match Session's PREFS and KEY_AUTO_CLEAR_CACHE, or
        // isAutoClearCache will not see the change.
        autoClear.setOnCheckedChangeListener((CompoundButton button, boolean checked) ->
                getContext().getSharedPreferences("com.jx.market.prefs", Context.MODE_PRIVATE).edit()
                        .putBoolean(Session.KEY_AUTO_CLEAR_CACHE, checked).apply());
    }

    @Override
    public void initData() {
    }

    /** Asks first; confirming runs the clearing that the preference with this key does. */
    private void confirm(String key, String message) {
        IosAlertDialog dialog = new IosAlertDialog(getContext());
        // This must come before the setters, which use the dialog it creates.
        dialog.builder();
        dialog.setMessage(message);
        // A cancel button with no listener, which only closes the dialog.
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setPositiveButton(getString(R.string.ok), v -> {
            // The preference is built only to run its clearing for this key; it is never shown or
            // attached to a screen.
            ClientDialogPreference preference = new ClientDialogPreference(getContext(), null);
            preference.setKey(key);
            // This acts as a press of the preference's positive button, with no dialog behind it.
            preference.onClick(null, DialogInterface.BUTTON_POSITIVE);
        });
        dialog.show();
    }
}
