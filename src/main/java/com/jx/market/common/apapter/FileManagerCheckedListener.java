/*
 * Keeps a FileManagerAdapter's checked set in step with its checkboxes: the button's position tag
 * finds the row, its "is_checked" flag is updated, and its appid is added to or removed from the
 * adapter's checkedItems.
 */
package com.jx.market.common.apapter;

import android.widget.CompoundButton;

import java.util.HashMap;

public class FileManagerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Must be set before the first checked change.
     */
    public FileManagerAdapter adapter;

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        int position = (Integer) button.getTag();
        HashMap<String, Object> item = (HashMap) FileManagerAdapter.getItems(this.adapter).get(position);
        item.put("is_checked", Boolean.valueOf(checked));
        HashMap<String, HashMap<String, Object>> checkedItems = FileManagerAdapter.getCheckedItems(this.adapter);
        if (checked) {
            checkedItems.put((String) item.get("appid"), item);
        } else {
            checkedItems.remove((String) item.get("appid"));
        }
        button.setChecked(checked);
    }
}
