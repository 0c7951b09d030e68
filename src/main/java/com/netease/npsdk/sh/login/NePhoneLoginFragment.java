/*
 * Runs a dialog for signing in with a phone number and a password. onCreateView reads the number
 * and area code from the arguments, then initView splits a "code-number" value, shows the number
 * and wires the listeners. A text watcher and a focus listener keep the clear and show icons and
 * the next button in step with whether the password field holds text. onNoDoubleClick compares the
 * clicked view's id with ids looked up by name and then closes, goes back, toggles masking, clears
 * the field, opens the reset-password web page or passes number and password to
 * BoltrendLoginUtils.onLogin.
 */
package com.netease.npsdk.sh.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * 输入密码的登陆界面
 */

public class NePhoneLoginFragment extends BaseFragment {
    /**
     * Root view inflated in onCreateView and handed to initView.
     */
    private View view;

    // 清除密码
    private ImageView imCleanPass;

    // 显示密码
    private ImageView imShowPass;

    /**
     * Set from the "moblie" argument; once initView splits off an area code, it holds only the
     * local number.
     */
    private String mMoblieNumber = "";

    private RelativeLayout rlPassWord;

    private EditText edPassWord;

    private Button btnNext;

    /**
     * Trimmed password text, read again on each next click.
     */
    private String mPassWord;

    /**
     * Area code from the "code" argument, replaced in initView whenever the number is non-empty.
     */
    private String mCode;

    /**
     * Counts show-password clicks: an odd count shows the password as plain text and an even count
     * masks it.
     */
    private int mIndex = 0;

    public NePhoneLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(
                ResourceUtils.getLayoutId(getActivity(),
                        "ne_sh_phone_password_fragment"), container);
        // getArguments() must be non-null here, and both values must be read before initView,
        // which rewrites them.
        mMoblieNumber = getArguments().getString("moblie");
        LogHelper.log("mMoblieNumber+++++++" + mMoblieNumber);
        mCode = getArguments().getString("code");
        // Tapping outside the dialog does not dismiss it; only the close and back buttons do.
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    /**
     * Looks up each child view by resource name and registers this fragment as the click listener,
     * so these are the ids onNoDoubleClick checks.
     */
    private void initView(View mainView) {

        // =====================清除按钮
        imCleanPass = mainView.findViewById(ResourceUtils
                .getResourceId(getActivity(), "clean_pass"));
        imCleanPass.setOnClickListener(this);

        // 忘记密码
        TextView tvForget = mainView.findViewById(ResourceUtils
                .getResourceId(getActivity(), "forget_pass"));
        tvForget.setOnClickListener(this);
        //==============================手机号显示
        TextView tvPhoneNumber = mainView.findViewById(ResourceUtils
                .getResourceId(getActivity(), "phone_number_str"));
        if (!TextUtils.isEmpty(mMoblieNumber)) {
            // Only the first two parts are kept: "852-91234567" gives code "852" and number
            // "91234567". A number with no dash, such as "13800000000", gets code "86". An empty
            // number leaves the code argument as it was.
            if (mMoblieNumber.contains("-")) {// 格式为 区号-手机号
                mCode = mMoblieNumber.split("-")[0];
                mMoblieNumber = mMoblieNumber.split("-")[1];
            } else {
                mCode = "86";
            }

        }
        LogHelper.log("mCode++++++++" + mCode);
        LogHelper.log("mMoblieNumber++++++++" + mMoblieNumber);
        // Shows only the local part, without the area code.
        tvPhoneNumber.setText(mMoblieNumber);

        // =================================显示密码

        imShowPass = mainView.findViewById(ResourceUtils
                .getResourceId(getActivity(), "show_password"));
        imShowPass.setOnClickListener(this);

        // ====================返回键
        ImageView imBack = mainView.findViewById(ResourceUtils
                .getResourceId(getActivity(), "im_back"));
        imBack.setOnClickListener(this);

        // =====================关闭按钮
        ImageView imClose = mainView.findViewById(ResourceUtils
                .getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);
        rlPassWord = mainView.findViewById(ResourceUtils
                .getResourceId(getActivity(), "password"));
        btnNext = mainView.findViewById(ResourceUtils.getResourceId(
                getActivity(), "next"));
        btnNext.setOnClickListener(this);
        edPassWord = mainView.findViewById(ResourceUtils
                .getResourceId(getActivity(), "ed_pass_word"));
        edPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 去掉空格
                if (s.toString().contains(" ")) {
                    String result = s.toString().replace(" ", "");
                    edPassWord.setText(result);
                    edPassWord.setSelection(result.length());
                }

                // Reads the field again rather than s, so it sees the text after any spaces were
                // removed.
                if (!TextUtils.isEmpty(edPassWord.getText())) {
                    edPassWord.getPaint().setFakeBoldText(true);
                    imCleanPass.setVisibility(View.VISIBLE);
                    imShowPass.setVisibility(View.VISIBLE);
                } else {
                    edPassWord.getPaint().setFakeBoldText(false);
                    imCleanPass.setVisibility(View.INVISIBLE);
                    imShowPass.setVisibility(View.INVISIBLE);
                }
                // Next is enabled only while the field holds text, so a click on it never sees an
                // empty field unless only whitespace remains.
                if (!TextUtils.isEmpty(edPassWord.getText())) {
                    btnNext.setBackgroundResource(ResourceUtils.getDrawableId(
                            getActivity(), "ne_sh_next_step"));
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setBackgroundResource(ResourceUtils.getDrawableId(
                            getActivity(), "ne_sh_next_step_default"));
                    btnNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /**
         * 当输入框中有内容时，改变输入框中文本的字型为粗体
         */
        edPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus highlights the box and restores the icons to match the text.
                // Losing focus only changes the background, so the icons keep their last state.
                if (hasFocus) {
                    edPassWord.getPaint().setFakeBoldText(true);
                    rlPassWord.setBackgroundResource(ResourceUtils
                            .getDrawableId(getActivity(),
                                    "ne_sh_phone_number_input_pre"));
                    if (!TextUtils.isEmpty(edPassWord.getText())) {
                        edPassWord.getPaint().setFakeBoldText(true);
                        imCleanPass.setVisibility(View.VISIBLE);
                        imShowPass.setVisibility(View.VISIBLE);
                    } else {
                        edPassWord.getPaint().setFakeBoldText(false);
                        imCleanPass.setVisibility(View.INVISIBLE);
                        imShowPass.setVisibility(View.INVISIBLE);
                    }
                } else {
                    rlPassWord.setBackgroundResource(ResourceUtils
                            .getDrawableId(getActivity(),
                                    "ne_sh_phone_number_input"));
                }
            }
        });
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Resource ids are looked up by name on every click rather than stored.
        int id = view.getId();
        if (ResourceUtils.getResourceId(getActivity(), "close") == id) {
            // loginUiClose is sent to the login listener only while IUtils.getLoginFlag() is
            // false.
            if (!IUtils.getLoginFlag()) {
                NPUserCenter.instance().getLoginListener().loginUiClose();
            }
            close();

        } else if (ResourceUtils.getResourceId(getActivity(), "next") == id) {
            // An empty password after trimming does nothing, with no message shown.
            mPassWord = edPassWord.getText().toString().trim();
            if (!TextUtils.isEmpty(mPassWord)) {
                // With code "86" the local number must be exactly 11 characters, for example
                // "13800000000". Other lengths show the wrong-number toast and do not log in.
                if (mCode.equals("86")) {// 如果是中国
                    if (mMoblieNumber.length() == 11) {
                        BoltrendLoginUtils.getInstance().onLogin(getActivity(),
                                mMoblieNumber, mPassWord, 2);
                    } else {
                        Toast.makeText(
                                getActivity(),
                                ResourceUtils.getString(getActivity(),
                                        "toastmsg_phoneno_wrong"),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {// 其它国家和地区
                    // Other codes are joined back into "code-number", for example "852" and
                    // "91234567" become "852-91234567".
                    BoltrendLoginUtils.getInstance().onLogin(getActivity(),
                            mCode + "-" + mMoblieNumber, mPassWord, 2);
                }
            }
        } else if (ResourceUtils.getResourceId(getActivity(), "im_back") == id) {// 返回
            // Dismisses only this dialog, without sending loginUiClose.
            dismissAllowingStateLoss();
        } else if (id == ResourceUtils.getResourceId(getActivity(),
                "show_password")) {// 点击显示按钮
            // The first click makes the count 1, which is odd, so the show icon appears and plain
            // text is shown. The second click makes it 2, so the field is masked again.
            mIndex++;
            if (mIndex % 2 == 0) {
                imShowPass.setBackgroundResource(ResourceUtils.getDrawableId(
                        getActivity(), "ne_sh_btn_sdk_login_password_hidden"));

                edPassWord.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());

            } else {
                imShowPass.setBackgroundResource(ResourceUtils.getDrawableId(
                        getActivity(), "ne_sh_btn_sdk_login_password_show"));

                edPassWord
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
            }
            // Moves the cursor back to the end after the transformation changes.
            if (!TextUtils.isEmpty(edPassWord.getText())) {
                edPassWord.setSelection(edPassWord.getText().length());
            }


        } else if (id == ResourceUtils.getResourceId(getActivity(),
                "forget_pass")) {// 忘记密码
            // Sets these shared flags before the reset page opens, so code that reads them sees
            // the new values.
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = true;
            NPConst.IS_CLICK_EMAIL_LOGIN = true;
            Intent SPIntent = new Intent(getActivity(), NeWebViewActivity.class);
            SPIntent.putExtra("url", NPConst.RESET_PASSWPRD_URL);
            SPIntent.putExtra("type", "mobile");
            // Opens the reset page with request code 0.
            startActivityForResult(SPIntent, 0);

        } else if (ResourceUtils.getResourceId(getActivity(), "clean_pass") == id) {// 清除按钮

            // Clearing the text fires the watcher, which also hides the show icon, sets the plain
            // font and disables next.
            edPassWord.setText("");
            imCleanPass.setVisibility(View.INVISIBLE);

        }

    }


}
