package com.netease.npsdk.sh.login.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class AreaCodeAdapter extends ArrayAdapter<String> {
    public AreaCodeAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
