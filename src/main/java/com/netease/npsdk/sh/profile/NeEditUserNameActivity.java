/*
 * Edits the current user's nickname: the field is prefilled from UserInfo, and a focus listener
 * and a text watcher keep the save button and clear icon in step with whether the field is empty.
 * Save shows a loading dialog and sends an UPDATE_PROFILE request through ComReq. The response
 * callback closes the dialog, and only a zero result code stores the new name in UserInfo and
 * finishes the screen.
 */
package com.netease.npsdk.sh.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.usercenter.chunk.UpdateProfileReqChunk;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.ResourceUtils;

/**
 *  修改昵称
 */
public class NeEditUserNameActivity extends BaseActivity {

    /**
     * Its text is both the value sent on save and the value written to UserInfo after a successful
     * reply.
     */
    private EditText edUserName;//用户昵称
    private ImageView imClean;

    private TextView tvSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_channge_user_name"));
        initView();
    }

    private void initView() {
        final RelativeLayout imBack = findViewById(ResourceUtils.getResourceId(this, "rl_back"));
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSave = findViewById(ResourceUtils.getResourceId(this, "save"));
        // Save starts disabled, and the text watcher is attached only after setText below.
        // Prefilling the name therefore does not enable it; it stays off until the field gains
        // focus or its text changes.
        tvSave.setEnabled(false);
        // The activity itself is the listener; the "save" id is matched in onNoDoubleClick.
        tvSave.setOnClickListener(this);

        edUserName = findViewById(ResourceUtils.getResourceId(this, "edit_user_name"));

        imClean = findViewById(ResourceUtils.getResourceId(this, "clean"));
        imClean.setOnClickListener(this);

        edUserName.setText(UserInfo.getUserName());
        // Puts the cursor after the last character, e.g. at index 5 for a five-letter name.
        edUserName.setSelection(UserInfo.getUserName().length());

        // Applies the same rule as the text watcher. Non-empty text gives opaque white (alpha ff),
        // an enabled save and a visible clear icon; empty text gives half-transparent white (alpha
        // 7f), a disabled save and a hidden icon. Losing focus changes nothing.
        edUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(edUserName.getText())) {
                        tvSave.setTextColor(Color.parseColor("#ffffffff"));
                        tvSave.setEnabled(true);
                        imClean.setVisibility(View.VISIBLE);
                    } else {
                        tvSave.setTextColor(Color.parseColor("#7fffffff"));
                        tvSave.setEnabled(false);
                        imClean.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        edUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // An edit down to zero characters disables save again.
                if (!TextUtils.isEmpty(edUserName.getText())) {
                    tvSave.setTextColor(Color.parseColor("#ffffffff"));
                    tvSave.setEnabled(true);
                    imClean.setVisibility(View.VISIBLE);
                } else {
                    tvSave.setTextColor(Color.parseColor("#7fffffff"));
                    tvSave.setEnabled(false);
                    imClean.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(this, "save")) {
            // Dismissed first thing in the response callback, on success and on failure alike.
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            // The text is sent as typed, without trimming.
            UpdateProfileReqChunk updateProfileReqChunk = new UpdateProfileReqChunk(edUserName.getText().toString(), "");

            ComReq comReq = new ComReq();
            comReq.request(getApplicationContext(), 2, false, updateProfileReqChunk,
                    NPSdkProtocol.UPDATE_PROFILE_REQ, NPSdkProtocol.UPDATE_PROFILE_RESP,
                    new IHttpListener() {
                        @Override
                        public void response(boolean result, IPR reader, String notes) {
                            loadingDialog.dismiss();
                            // False means no usable reply and is shown as a network error. When
                            // true, the body is read in order: a one-byte result code, then a
                            // UTF-8 message prefixed by its ULEB128 length.
                            if (result) {
                                int result_code = reader.readU8();
                                String msg = reader.readUTF8AsStringWithULEB128Length();
                                if (result_code == 0) {
                                    Toast.makeText(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), "toastmsg_save_success"), Toast.LENGTH_SHORT).show();
                                    // Stores the field's text into UserInfo, where the profile
                                    // screen reads the name on resume.
                                    UserInfo.setUserName(edUserName.getText().toString());
                                    finish();
                                } else {
                                    // A non-zero code with an empty message shows nothing and
                                    // leaves the user on the form.
                                    if (!TextUtils.isEmpty(msg))
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else if (id == ResourceUtils.getResourceId(this, "rl_back")) {
            finish();
        } else if (ResourceUtils.getResourceId(this, "clean") == id) {
            // Clearing the text fires the text watcher, which also disables save.
            edUserName.setText("");
            imClean.setVisibility(View.INVISIBLE);
        }
    }
}
