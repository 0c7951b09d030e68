/*
 * Runs an email-and-password login dialog that suggests complete addresses built from the domains
 * returned by ToolUtils.getEmailCodes. The email watcher strips spaces, updates the clear icon and
 * login button, and decides whether to show the suggestion list by comparing the text after '@'
 * with those domains. showEmailDialog fills the list, and picking an item writes the full address
 * back into the field, which runs the watcher again. Clicks are dispatched by resource id in
 * onNoDoubleClick to dismiss, close, toggle password visibility, clear a field, open reset or
 * register pages, or validate and log in. The view fields, domain array and emailSuggestions are
 * shared by all listeners, so initView must complete before any of them fires.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.adapter.AreaCodeAdapter;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each clickable view registers this fragment as its click listener, and the clicks arrive in the
 * overridden onNoDoubleClick below.
 */
public class NeEmailLoginFragment extends BaseFragment {
    private EditText edPassWord, edEmail;
    private Button btnLogin;
    private ImageView imClean, imCleanPass, imBack, imShowPass, imClose, imLogo;
    private ListView mListView;
    private RelativeLayout rlEmail, llEmail, rlPassWord;
    private AreaCodeAdapter mAdapter;
    /**
     * emailDomains is the full list from ToolUtils and is read by the email watcher;
     * emailSuggestions holds the complete addresses currently shown in the popup list.
     */
    private String[] emailDomains, emailSuggestions;
    /**
     * Counts taps on the show-password icon; its parity selects masked (even) or plain (odd) text,
     * so it starts masked.
     */
    private int mIndex = 0;
    /**
     * Set by a list item click and reset both by the email watcher and by showEmailDialog.
     */
    private boolean isClick = false;
    /**
     * When true, the saved account is not prefilled into the email field even if the last login
     * used the email type.
     */
    private boolean noShowNumber = false;
    /**
     * Read from the "oType" argument; the value 2 swaps in a different email hint and login button
     * text.
     */
    private int operationType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"ne_sh_email_login_fragment"), container);
        // Outside touches do not cancel the dialog; instead the decor touch listener below
        // consumes them and only collapses the suggestion list.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hiding the list and showing the login button again is the same pair of steps
                // used everywhere the popup closes, because the list appears where the login
                // button normally sits.
                rlEmail.setVisibility(View.GONE);
                btnLogin.setVisibility(View.VISIBLE);
                return true;
            }
        });

        // getArguments() must be non-null here; a missing key yields the default 0 for the int and
        // false for the boolean.
        operationType = getArguments().getInt("oType");
        noShowNumber = getArguments().getBoolean("noShowNumber");
        // The domain list must be loaded before initView, since the watchers and the prefill read
        // emailDomains.
        emailDomains = ToolUtils.getEmailCodes(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        imClean = view.findViewById(ResourceUtils.getResourceId(getActivity(),"clean"));
        imClean.setOnClickListener(this);
        imCleanPass = view.findViewById(ResourceUtils.getResourceId(getActivity(),"clean_pass"));
        imCleanPass.setOnClickListener(this);
        llEmail = view.findViewById(ResourceUtils.getResourceId(getActivity(),"email"));
        rlPassWord = view.findViewById(ResourceUtils.getResourceId(getActivity(),"password"));

        mListView = view.findViewById(ResourceUtils.getResourceId(getActivity(),"email_list"));
        rlEmail = view.findViewById(ResourceUtils.getResourceId(getActivity(),"email_list_layout"));
        imBack = view.findViewById(ResourceUtils.getResourceId(getActivity(),"im_back"));
        imBack.setOnClickListener(this);
        imShowPass = view.findViewById(ResourceUtils.getResourceId(getActivity(),"show_password"));
        imShowPass.setOnClickListener(this);
        edPassWord = view.findViewById(ResourceUtils.getResourceId(getActivity(),"ed_pass_word"));
        edEmail = view.findViewById(ResourceUtils.getResourceId(getActivity(),"ed_email"));
        if (operationType==2){
            edEmail.setHint(ResourceUtils.getString(getActivity(),"ed_email_hint"));
        }
        imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(),"close"));
        imClose.setOnClickListener(this);
        imLogo = view.findViewById(ResourceUtils.getResourceId(getActivity(),"im_logo"));
        // Each known code from 1 to 6 makes the logo visible with its own drawable, 7 hides it but
        // keeps its space, and any other value leaves the logo as the layout defines it.
        int code = (int) LoginInfo.isWestern;
        switch (code) {
            case 1:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_logo_l"));
                break;
            case 2:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_logo"));
                break;
            case 3:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_logo_sdk_boltrend_game_l"));
                break;
            case 4:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_logo_sdk_boltrend_game_r"));
                break;
            case 5:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_bc_logo_1"));
                break;
            case 6:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_icon_sdk_login_bc_logo"));
                break;
            case 7:
                imLogo.setVisibility(View.INVISIBLE);
                break;

        }


        btnLogin = view.findViewById(ResourceUtils.getResourceId(getActivity(),"email_login"));
        if (operationType==2){
            btnLogin.setText(ResourceUtils.getString(getActivity(),"email_login_text"));
        }
        btnLogin.setOnClickListener(this);

        TextView tvForget = view.findViewById(ResourceUtils.getResourceId(getActivity(),"forget_pass"));
        tvForget.setOnClickListener(this);
        TextView tvRegister = view.findViewById(ResourceUtils.getResourceId(getActivity(),"email_register"));
        tvRegister.setOnClickListener(this);

        // Sets the initial enabled state before any watcher exists; the email prefill further down
        // changes the text and re-evaluates it through the watcher.
        if (TextUtils.isEmpty(edPassWord.getText()) || TextUtils.isEmpty(edEmail.getText())) {
            btnLogin.setEnabled(Boolean.FALSE);
        } else {
            btnLogin.setEnabled(Boolean.TRUE);
        }

        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogHelper.log("s+++++++++" + s);
                // Removing a space calls setText, which runs this watcher again synchronously with
                // the cleaned text; the caret is then moved to the end so typing continues after
                // the last character.
                if (s.toString().contains(" ")) {
                    String result = s.toString().replace(" ", "");
                    edEmail.setText(result);
                    edEmail.setSelection(result.length());
                }

                // The clear icon is shown only while there is text to clear.
                if (!TextUtils.isEmpty(edEmail.getText())) {
                    edEmail.getPaint().setFakeBoldText(true);
                    imClean.setVisibility(View.VISIBLE);
                } else {
                    edEmail.getPaint().setFakeBoldText(false);
                    imClean.setVisibility(View.INVISIBLE);
                }

                // Both the button background and its enabled state require both fields to be
                // non-empty; the password watcher repeats the same two checks so either field can
                // unlock the button.
                if (TextUtils.isEmpty(edPassWord.getText()) || TextUtils.isEmpty(edEmail.getText())) {
                    btnLogin.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_next_step_default"));
                } else {
                    btnLogin.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_next_step"));
                }

                if (TextUtils.isEmpty(edPassWord.getText()) || TextUtils.isEmpty(edEmail.getText())) {
                    btnLogin.setEnabled(Boolean.FALSE);
                } else {
                    btnLogin.setEnabled(Boolean.TRUE);
                }

                String email = edEmail.getText().toString().trim();
                isClick = false;
                // Three cases decide the popup: empty text hides it, text without '@' suggests
                // every domain, and text with '@' suggests only domains that start with what
                // follows the '@'.
                if (!TextUtils.isEmpty(email)) {
                    if (email.contains("@")) {
                        int index = email.indexOf("@");
                        LogHelper.log("index+++++++" + index);
                        LogHelper.log("length+++++++" + email.length());
                        boolean isHave = false;
                        for (String domain : emailDomains
                                ) {
                            if (email.substring(index).contains(domain)) {
                                isHave = true;
                                break;
                            }
                        }

                        // Example with domains {"example.com","example.org","mail.net"} and input
                        // "bob@ex": index is 3, content is "ex", the first two domains match, so
                        // two suggestions are shown.
                        if (email.length() - 1 >= index && !isHave) {
                            String content = email.substring(index + 1);
                            int length = 0;
                            List<String> list = new ArrayList<>();
                            for (String domain : emailDomains) {
                                // Each non-matching domain hides the list, but the final
                                // visibility is decided after the loop by whether any domain
                                // matched.
                                if (!domain.startsWith(content)) {
                                    rlEmail.setVisibility(View.GONE);
                                    btnLogin.setVisibility(View.VISIBLE);
                                } else {
                                    length++;
                                    list.add(domain);
                                }
                            }
                            // Copies the matches into an array because showEmailDialog and the
                            // adapter take String[].
                            String[] matchedDomains = new String[length];
                            for (int i = 0; i < length; i++) {
                                matchedDomains[i] = list.get(i);
                            }
                            LogHelper.log("++++++++" + isClick);
                            if (length > 0 && !isClick) {
                                showEmailDialog(matchedDomains);
                            } else {
                                rlEmail.setVisibility(View.GONE);
                                btnLogin.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rlEmail.setVisibility(View.GONE);
                            btnLogin.setVisibility(View.VISIBLE);
                        }


                    } else {
                        showEmailDialog(emailDomains);
                    }
                } else {
                    rlEmail.setVisibility(View.GONE);
                    btnLogin.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Prefills the last account only when the previous login type was 3, the same type passed
        // to onLogin below. This runs after the email watcher is attached, so setText updates the
        // clear icon and button state, and the list is then hidden explicitly because the watcher
        // may have opened it.
        if (!noShowNumber && UserInfo.getLoginType() == 3 && !TextUtils.isEmpty(UserInfo.getAccount())){
            edEmail.setText(UserInfo.getAccount());
            edEmail.setSelection(UserInfo.getAccount().length());
            rlEmail.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }


        edPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same space-stripping as the email field: setText re-enters this watcher with the
                // cleaned password and the caret goes to the end.
                if (s.toString().contains(" ")) {
                    String result = s.toString().replace(" ", "");
                    edPassWord.setText(result);
                    edPassWord.setSelection(result.length());
                }

                // The clear and show-password icons appear together and only when the password has
                // text.
                if (!TextUtils.isEmpty(edPassWord.getText())) {
                    edPassWord.getPaint().setFakeBoldText(true);
                    imCleanPass.setVisibility(View.VISIBLE);
                    imShowPass.setVisibility(View.VISIBLE);
                } else {
                    edPassWord.getPaint().setFakeBoldText(false);
                    imCleanPass.setVisibility(View.INVISIBLE);
                    imShowPass.setVisibility(View.INVISIBLE);
                }
                if (TextUtils.isEmpty(edPassWord.getText()) || TextUtils.isEmpty(edEmail.getText())) {
                    btnLogin.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_next_step_default"));
                } else {
                    btnLogin.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_next_step"));
                }

                if (TextUtils.isEmpty(edPassWord.getText()) || TextUtils.isEmpty(edEmail.getText())) {
                    btnLogin.setEnabled(Boolean.FALSE);
                } else {
                    btnLogin.setEnabled(Boolean.TRUE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus highlights the email frame and resets the password frame and
                // icons; losing focus highlights the password frame, treating the password field
                // as the next focus target.
                if (b) {
                    edEmail.getPaint().setFakeBoldText(true);
                    llEmail.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_phone_number_input_pre"));
                    edPassWord.getPaint().setFakeBoldText(false);
                    rlPassWord.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_phone_number_input"));
                    imCleanPass.setVisibility(View.INVISIBLE);
                    imShowPass.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(edEmail.getText())) {
                        edEmail.getPaint().setFakeBoldText(true);
                        imClean.setVisibility(View.VISIBLE);
                    } else {
                        edEmail.getPaint().setFakeBoldText(false);
                        imClean.setVisibility(View.INVISIBLE);
                    }
                } else {
                    edPassWord.getPaint().setFakeBoldText(true);
                    rlPassWord.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_phone_number_input_pre"));
                }
            }
        });


        edPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Mirror of the email focus handler: gaining focus highlights the password frame
                // and hides the email clear icon, losing focus resets the email frame.
                if (b) {
                    edPassWord.getPaint().setFakeBoldText(true);
                    rlPassWord.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_phone_number_input_pre"));
                    edEmail.getPaint().setFakeBoldText(false);
                    llEmail.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_phone_number_input"));
                    imClean.setVisibility(View.INVISIBLE);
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
                    edEmail.getPaint().setFakeBoldText(false);
                    llEmail.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_phone_number_input"));
                }
            }
        });

    }

    @Override
    public void onNoDoubleClick(View v) {
        // Each branch compares the clicked view's id with an id resolved by name through
        // ResourceUtils, so the names here must match those used in initView.
        if (v.getId() == ResourceUtils.getResourceId(getActivity(),"im_back")) {
            dismissAllowingStateLoss();
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(),"show_password")) {
            mIndex++;
            // First tap makes mIndex 1 (odd) and shows the text, the second makes it 2 (even) and
            // masks it again.
            if (mIndex % 2 == 0) {
                //偶数
                imShowPass.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_btn_sdk_login_password_hidden"));
                edPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                //奇数
                imShowPass.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_btn_sdk_login_password_show"));
                edPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

            // Changing the transformation method can move the caret, so it is put back at the end
            // of any existing text.
            if (!TextUtils.isEmpty(edPassWord.getText())) {
                edPassWord.setSelection(edPassWord.getText().length());
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(),"close")) {
            // The login listener is told that the UI closed only when IUtils.getLoginFlag() is
            // false; close() runs in both cases.
            if (!IUtils.getLoginFlag()) {
                NPUserCenter.instance().getLoginListener().loginUiClose();
            }
            close();
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(),"email_login")) {//邮箱登录
            // Checks run in order: empty email, empty password, then email format, each failing
            // with its own toast; only input that passes all three reaches BoltrendLoginUtils with
            // login type 3.
            String email = edEmail.getText().toString();
            String pwd = edPassWord.getText().toString();
            if (ToolUtils.isEmtpty(email)) {
                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_input_email"), Toast.LENGTH_SHORT).show();
            } else {
                if (ToolUtils.isEmtpty(pwd)) {
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_password_wrong"), Toast.LENGTH_SHORT).show();
                } else {
                    if (ToolUtils.isEmail(email)) {
                        BoltrendLoginUtils.getInstance().onLogin(getActivity(), email, pwd, 3);
                    } else {
                        Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_email_wrong"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(),"forget_pass")) {
            // Sets three NPConst flags before opening the reset page, while register below sets
            // only two; the web activity receives the URL plus a "type" of "email".
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = true;
            NPConst.IS_CLICK_EMAIL_LOGIN = true;
            Intent intent = new Intent(getActivity(), NeWebViewActivity.class);
            intent.putExtra("url", NPConst.RESET_PASSWPRD_URL);
            intent.putExtra("type", "email");
            // Request code 0 is used for both web pages, and onActivityResult only passes the
            // result to the superclass.
            startActivityForResult(intent, 0);
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(),"email_register")) {
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = true;
            Intent intent = new Intent(getActivity(), NeWebViewActivity.class);
            intent.putExtra("url", NPConst.REGISTER_URL);
            intent.putExtra("bind", 0);
            startActivityForResult(intent, 0);
        } else if (ResourceUtils.getResourceId(getActivity(),"clean") == v.getId()) {
            // Setting empty text runs the email watcher, which also hides the suggestion list and
            // disables the login button.
            edEmail.setText("");
            imClean.setVisibility(View.INVISIBLE);
        } else if (ResourceUtils.getResourceId(getActivity(),"clean_pass") == v.getId()) {
            edPassWord.setText("");
            imCleanPass.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showEmailDialog(String[] domains) {
        // Caps the visible list at five rows; longer lists scroll inside that height.
        int maxRows=5;
        rlEmail.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        String result=edEmail.getText().toString();
        String[] emails = new String[domains.length];
        int length = emails.length;
        for (int i = 0; i < length; i++) {
            if (!result.contains("@")){
                emails[i] = edEmail.getText().toString() + "@" + domains[i];
            }else {
               emails[i] = edEmail.getText().toString().split("@", -1)[0] + "@" + domains[i];
            }
            LogHelper.log("content++++++++" + edEmail.getText().toString());
            LogHelper.log("areas++++++++" + emails[i]);
        }
        isClick = false;
        // The item click handler reads emailSuggestions, so this field must be replaced each time
        // the list is rebuilt. Otherwise a position could index an older array.
        emailSuggestions=emails;
        mAdapter = new AreaCodeAdapter(getActivity(), emails);
        mListView.setAdapter(mAdapter);
        // The list height is min(count, 5) rows of 33dp, converted by dip2pixel: 2 suggestions
        // give 66dp and 8 give 165dp; the 220dp list sits centered inside the 240dp frame.
        RelativeLayout.LayoutParams rl_list=new RelativeLayout.LayoutParams(dip2pixel(220), (emailSuggestions.length>=5?5:emailSuggestions.length)* dip2pixel(33));
        rl_list.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_list.setMargins(0, dip2pixel(2), 0, dip2pixel(2));
        mListView.setLayoutParams(rl_list);
        // The frame is positioned below the view with id "email" and uses the same row count as
        // the list so the two heights stay equal.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(dip2pixel(240), (emailSuggestions.length<5?emailSuggestions.length:maxRows)* dip2pixel(33));
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, ResourceUtils.getResourceId(getActivity(),"email"));
        rl.setMargins(0, dip2pixel(2), 0, dip2pixel(2));
        rlEmail.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"ne_sh_area_code_dialog_frame"));
        rlEmail.setLayoutParams(rl);

        // A new listener replaces the previous one on every rebuild; it reads the position against
        // the current emailSuggestions array.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writing the chosen address runs the email watcher, which finds the full domain
                // already present and keeps the list hidden.
                isClick = true;
                rlEmail.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                btnLogin.setVisibility(View.VISIBLE);
                edEmail.setText(emailSuggestions[position]);
                edEmail.setSelection(emailSuggestions[position].length());

            }
        });
    }

}
