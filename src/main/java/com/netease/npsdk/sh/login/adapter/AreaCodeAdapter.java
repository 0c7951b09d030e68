package com.netease.npsdk.sh.login.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.netease.npsdk.utils.ResourceUtils;

/** The rows of the area-code list ("name+code") and of the e-mail suggestions, one line each. */
public class AreaCodeAdapter extends ArrayAdapter<String> {
    public AreaCodeAdapter(Context context, String[] items) {
        // The layout's root must be a TextView, since ArrayAdapter puts each string straight into
        // it.
        super(context, ResourceUtils.getLayoutId(context, "ne_sh_area_code_item"), items);
    }
}
