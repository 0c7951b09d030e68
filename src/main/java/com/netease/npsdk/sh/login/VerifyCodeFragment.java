/*
 * Reads the sent code type and the account from the arguments, shows the number with its area
 * code, and enables Next only while the code field holds non-blank text. Next sends the trimmed
 * code with the type and account to VerifyCodeProtocol; on result 0, BoltrendLoginUtils logs in
 * with the account and code as login type 1, otherwise a toast shows the server's text or a
 * default message. Close reports loginUiClose to the login listener unless a login already
 * completed; back only dismisses this fragment.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.protocol.VerifyCodeProtocol;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The code-entry screen after NeLoginFragment had an SMS code sent. Arguments: "oType" (the code
 * type sent), "code" (the area code) and "moblie" (the account the code was sent for: the number,
 * or "code-number" outside 86). The typed code is checked with the server, then the phone logs in
 * with it (login type 1).
 */
public class VerifyCodeFragment extends BaseFragment {
    /**
     * The code type from "oType", passed back unchanged with the check.
     */
    private int mType;
    /**
     * The account as given, possibly "code-number"; it goes whole to both the check and the login.
     */
    private String mMoblie;
    private EditText edCode;
    private Button btnNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_verify_code_fragment"), container);
        mType = getArguments().getInt("oType");
        mMoblie = getArguments().getString("moblie");
        // Only the part after the first dash is shown, since the area code is prefixed separately;
        // "852-91234567" with code "852" shows "+852 91234567".
        String number = mMoblie.contains("-") ? mMoblie.substring(mMoblie.indexOf('-') + 1) : mMoblie;
        ((TextView) find(view, "phone_number_str")).setText("+" + getArguments().getString("code") + " " + number);
        find(view, "im_back").setOnClickListener(this);
        find(view, "close").setOnClickListener(this);
        btnNext = (Button) find(view, "next");
        btnNext.setOnClickListener(this);
        edCode = (EditText) find(view, "ed_verify_code");
        edCode.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means spaces alone keep Next disabled; the enabled state and the
                // background switch together.
                boolean typed = !TextUtils.isEmpty(s.toString().trim());
                btnNext.setEnabled(typed);
                btnNext.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), typed ? "ne_sh_next_step" : "ne_sh_next_step_default"));
            }

            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    private View find(View view, String id) {
        return view.findViewById(ResourceUtils.getResourceId(getActivity(), id));
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "next")) {
            final String code = edCode.getText().toString().trim();
            VerifyCodeProtocol.instance().checkVerifyCode(getActivity(), mType, mMoblie, code, "", new NPInfoListener() {
                @Override
                public void onCallBack(int result, String info) {
                    // The answer can arrive after the fragment has left its activity; without this
                    // check, getActivity() below would be null.
                    if (getActivity() == null) {
                        return;
                    }
                    if (result == 0) {
                        BoltrendLoginUtils.getInstance().onLogin(getActivity(), mMoblie, code, 1);
                    } else {
                        Toast.makeText(getActivity(), TextUtils.isEmpty(info)
                                ? ResourceUtils.getString(getActivity(), "errormsg_validation_failed") : info, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
            // Once a login has succeeded, closing does not report loginUiClose.
            if (!IUtils.getLoginFlag()) {
                NPUserCenter.instance().getLoginListener().loginUiClose();
            }
            close();
        } else if (id == ResourceUtils.getResourceId(getActivity(), "im_back")) {
            // Back removes only this fragment and tells no listener.
            dismissAllowingStateLoss();
        }
    }
}
