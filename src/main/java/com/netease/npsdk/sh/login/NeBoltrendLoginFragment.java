/*
 * Shows an email-and-password login dialog and a row of other login types taken from
 * LoginInfo.mListLoginTypes. Text watchers on both fields strip spaces, switch the clear and show
 * icons, and enable the login button only while both fields hold text. The email watcher also
 * fills an autocomplete list of email domains through showEmailDialog. That method stores the
 * suggestions in emailSuggestions, and its item listener reads them back by position. Writing the
 * chosen address into the field runs the email watcher again. onNoDoubleClick handles clicks from
 * the views that use this fragment as their click listener, and it dispatches them by view id.
 */
package com.netease.npsdk.sh.login;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.adapter.AreaCodeAdapter;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NeBoltrendLoginFragment extends BaseFragment {

    private Button btnLogin;
    private ImageView imLogo;
    private ImageView imBack;
    private ImageView imClose;
    private RelativeLayout rlPassWord;
    /**
     * Holds the suggestion list. It is GONE while the list is closed and is resized in
     * showEmailDialog every time the list opens.
     */
    private RelativeLayout rlEmail;
    /**
     * Email input container. Its background shows which field has focus, and its id "email" is the
     * anchor the suggestion list is placed below.
     */
    private RelativeLayout llEmail;
    private LinearLayout llLoginTypes;
    private ImageView imShowPass;
    private ImageView imClean;
    private ImageView imCleanPass;
    private EditText edPassWord;
    private EditText edEmail;
    private ListView mListView;
    /**
     * Copied from the "isshow" argument. It decides whether the back arrow is visible.
     */
    private boolean isShow;
    /**
     * Replaced in initView by LoginInfo.mListLoginTypes itself, or by a shortened copy that ends
     * in a "more" entry.
     */
    private List<LoginType> mList = new ArrayList<>();
    /**
     * Counts clicks on the show-password icon. An odd count shows plain text and an even count
     * masks it, so the first click (count 1) reveals the password and the second (count 2) hides
     * it again.
     */
    private int mIndex = 0;
    /**
     * Copied from the "issecond" argument. When true, the row of other login types is made
     * invisible.
     */
    private boolean isSecond = false;
    /**
     * Domain suffixes from ToolUtils.getEmailCodes. The email watcher iterates this array, so it
     * must be set before any text reaches edEmail.
     */
    private String[] emailDomains;
    /**
     * The full addresses currently listed, indexed the same way as list positions.
     */
    private String[] emailSuggestions;
    private AreaCodeAdapter mAdapter;
    /**
     * Minimum gap, in milliseconds, between two login-type clicks for the second one to act.
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Updated on every login-type click, even one that was ignored. With clicks at 1000, 1400 and
     * 1800 ms, only the first acts: each gap is 400 ms, which is not over 500, and every click
     * pushes the reference time forward.
     */
    private long lastClickTime = 0;
    /**
     * Set true when a suggestion is picked. The email watcher resets it to false on each text
     * change.
     */
    private boolean isClick = false;

    /**
     * When true, the email field is not prefilled from UserInfo.
     */
    private boolean noShowNumber = false;

    /**
     * Reads three booleans from the arguments; a key that is absent reads as false. emailDomains
     * is loaded before initView because the prefill inside initView calls setText, and setText
     * runs the email watcher at once.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"ne_sh_boltrend_login_fragment"), container);
        // Touching outside the dialog does not dismiss it. Only the close and back buttons end it.
        getDialog().setCanceledOnTouchOutside(false);
        isShow = getArguments().getBoolean("isshow");
        isSecond = getArguments().getBoolean("issecond");
        noShowNumber = getArguments().getBoolean("noShowNumber");
        LogHelper.log("isshow+++++++" + isShow);
        emailDomains = ToolUtils.getEmailCodes(getActivity());
        initView(view);
        return view;
    }

    /**
     * Looks up every view by resource name through ResourceUtils and registers this fragment as
     * the click listener. The email watcher is attached before the prefill so that the prefilled
     * account gets the same bold text, clear icon and button state as typed input.
     */
    private void initView(View view) {
        mListView= view.findViewById(ResourceUtils.getResourceId(getActivity(), "email_list"));
        rlEmail = view.findViewById(ResourceUtils.getResourceId(getActivity(), "email_list_layout"));
        imClean = view.findViewById(ResourceUtils.getResourceId(getActivity(), "clean"));
        imClean.setOnClickListener(this);
        imCleanPass = view.findViewById(ResourceUtils.getResourceId(getActivity(), "clean_pass"));
        imCleanPass.setOnClickListener(this);
        llEmail = view.findViewById(ResourceUtils.getResourceId(getActivity(), "email"));
        rlPassWord = view.findViewById(ResourceUtils.getResourceId(getActivity(), "password"));
        llLoginTypes = view.findViewById(ResourceUtils.getResourceId(getActivity(), "login_types"));
        imShowPass = view.findViewById(ResourceUtils.getResourceId(getActivity(), "show_password"));
        imShowPass.setOnClickListener(this);
        edPassWord = view.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_pass_word"));
        edEmail = view.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_email"));
        imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);
        imBack = view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back"));
        imBack.setOnClickListener(this);
        // INVISIBLE, rather than GONE, keeps the back arrow's space in the layout, so the header
        // does not shift.
        if (isShow) {
            imBack.setVisibility(View.VISIBLE);
        } else {
            imBack.setVisibility(View.INVISIBLE);
        }
        imLogo = view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_logo"));
        // Picks the logo drawable from the integer value of LoginInfo.isWestern. Value 7 hides the
        // logo, and any value not listed keeps the layout's own default.
        switch ((int) LoginInfo.isWestern) {
            case 1:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo_l"));
                break;
            case 2:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo"));
                break;
            case 5:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo_1"));
                break;
            case 6:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo"));
                break;
            case 3:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_boltrend_game_l"));
                break;
            case 4:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_boltrend_game_r"));
                break;
            case 7:
                imLogo.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        btnLogin = view.findViewById(ResourceUtils.getResourceId(getActivity(), "email_login"));
        btnLogin.setOnClickListener(this);
        TextView tvForget = view.findViewById(ResourceUtils.getResourceId(getActivity(), "forget_pass"));
        tvForget.setOnClickListener(this);
        TextView tvRegister = view.findViewById(ResourceUtils.getResourceId(getActivity(), "email_register"));
        tvRegister.setOnClickListener(this);

        // 如果密码框不为空并且用户名不为空才能登陆
        if (!TextUtils.isEmpty(edPassWord.getText())&&!TextUtils.isEmpty(edEmail.getText())) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
        // Runs on each change to the email text and keeps the clear icon, the login button and the
        // suggestion list in step with it.
        edEmail.addTextChangedListener(new TextWatcher()
        {// addTextChangedListener 编辑框输入改变后进行监听
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // setText with the spaces removed starts this callback again with clean text. The
                // outer call then carries on, and the rest of it reads edEmail rather than s, so
                // both passes work on the cleaned value.
                if (s.toString().contains(" ")) {
                    String result = s.toString().replace(" ", "");
                    edEmail.setText(result);
                    edEmail.setSelection(result.length());
                }
                if (!TextUtils.isEmpty(edEmail.getText())) {
                    edEmail.getPaint().setFakeBoldText(true);
                    imClean.setVisibility(View.VISIBLE);
                } else {
                    edEmail.getPaint().setFakeBoldText(false);
                    imClean.setVisibility(View.INVISIBLE);
                }
                // The button's background and its enabled state use the same test, so the button
                // never looks active while it is disabled.
                if(!TextUtils.isEmpty(edPassWord.getText())&&!TextUtils.isEmpty(edEmail.getText())){
                    btnLogin.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
                } else {
                    btnLogin.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
                }
                // 如果密码框不为空并且用户名不为空才能登陆
                if (!TextUtils.isEmpty(edPassWord.getText())&&!TextUtils.isEmpty(edEmail.getText())) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }

                // Trimmed text drives the list: empty closes it, text without "@" offers every
                // domain, and text with "@" is matched below.
                String email = edEmail.getText().toString().trim();
                isClick = false;
                if(!TextUtils.isEmpty(email)) {
                    if (email.contains("@")) {
                        int index = email.indexOf("@");
                        boolean isHave = false;
                        // 检查@之后是否已包含某个邮箱后缀
                        for (String domain : emailDomains) {
                            if(email.substring(index).contains(domain)) {
                                isHave = true;
                                break;
                            }
                        }

                        if (email.length() - 1 < index || isHave) {
                            // 已包含邮箱后缀 关闭列表
                            rlEmail.setVisibility(View.GONE);
                            btnLogin.setVisibility(View.VISIBLE);
                        } else {
                            // 截取@之后的内容 匹配邮箱后缀
                            String content = email.substring(index + 1);

                            // length counts the matches and always equals list.size().
                            int length = 0;
                            List<String> list = new ArrayList<>();
                            for (String domain : emailDomains) {
                                if (!domain.startsWith(content)) {
                                    rlEmail.setVisibility(View.GONE);
                                    btnLogin.setVisibility(View.VISIBLE);
                                } else {
                                    length++;
                                    list.add(domain);
                                }
                            }
                            // Copies the matched suffixes into an array, in the same order as
                            // emailDomains, for showEmailDialog.
                            String[] matchedDomains = new String[length];
                            for (int i = 0; i < length; i++) {
                                matchedDomains[i] = list.get(i);
                            }

                            LogHelper.log("++++++++" + isClick);

                            // Opens the list with only the matching domains. With no match, the
                            // list is closed and the button is shown.
                            if (length > 0 && !isClick) {
                                showEmailDialog(matchedDomains);
                            } else {
                                // 没有匹配的邮箱后缀 关闭列表
                                rlEmail.setVisibility(View.GONE);
                                btnLogin.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // No "@" yet, so every domain is offered after the typed name.
                        showEmailDialog(emailDomains);
                    }
                } else {
                    // 如果邮箱地址内容为空 关闭列表
                    rlEmail.setVisibility(View.GONE);
                    btnLogin.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Prefills the last account when the stored login type is 3, the same type value this
        // screen passes to onLogin. The list is then forced shut, because the watcher may have
        // opened it while the prefilled text went in.
        if(!noShowNumber) {
            if (UserInfo.getLoginType() == 3 && !TextUtils.isEmpty(UserInfo.getAccount())) {
                edEmail.setText(UserInfo.getAccount());
                edEmail.requestFocus();
                // Puts the cursor after the prefilled account so that typing continues at its end.
                edEmail.setSelection(UserInfo.getAccount().length());
                rlEmail.setVisibility(View.GONE);
                btnLogin.setVisibility(View.VISIBLE);
            }
        }

        // Does for the password what the email watcher does, except that it manages no suggestion
        // list. Both the clear and show-password icons follow whether there is text.
        edPassWord.addTextChangedListener(new TextWatcher()
        {// addTextChangedListener 编辑框输入改变后进行监听
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // Same space-stripping re-entry as in the email field. The later checks read
                // edPassWord, not s, so they see the cleaned text.
                if (s.toString().contains(" ")) {
                    String result = s.toString().replace(" ", "");
                    edPassWord.setText(result);
                    edPassWord.setSelection(result.length());
                }
                if (!TextUtils.isEmpty(edPassWord.getText())) {
                    edPassWord.getPaint().setFakeBoldText(true);
                    imCleanPass.setVisibility(View.VISIBLE);
                    imShowPass.setVisibility(View.VISIBLE);
                } else {
                    edPassWord.getPaint().setFakeBoldText(false);
                    imCleanPass.setVisibility(View.INVISIBLE);
                    imShowPass.setVisibility(View.INVISIBLE);
                }
                if(!TextUtils.isEmpty(edPassWord.getText())&&!TextUtils.isEmpty(edEmail.getText())){
                    btnLogin.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
                } else {
                    btnLogin.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
                }
                // 如果密码框不为空并且用户名不为空才能登陆
                if (!TextUtils.isEmpty(edPassWord.getText())&&!TextUtils.isEmpty(edEmail.getText())) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Gives the highlighted background and bold text to whichever field has focus. When the
        // email field gains focus, it hides the password icons. When it loses focus, it highlights
        // the password container.
        edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edEmail.getPaint().setFakeBoldText(true);
                    llEmail.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    edPassWord.getPaint().setFakeBoldText(false);
                    rlPassWord.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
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
                    rlPassWord.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                }
            }
        });
        // Mirror of the email focus rule. When the password field gains focus, it hides the email
        // clear icon, and when it loses focus, it resets the email container.
        edPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edPassWord.getPaint().setFakeBoldText(true);
                    rlPassWord.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    edEmail.getPaint().setFakeBoldText(false);
                    llEmail.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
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
                    llEmail.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                }
            }
        });
        // A second-level screen hides the row of other login types. INVISIBLE keeps its height in
        // the layout.
        if(!isSecond) {
            llLoginTypes.setVisibility(View.VISIBLE);
        } else {
            llLoginTypes.setVisibility(View.INVISIBLE);
        }
        // Lists longer than three keep their first two entries plus a "more" entry of type 0. Five
        // types therefore show as two entries plus More, while exactly three types are all shown
        // as they are. A list of three or fewer is the shared LoginInfo list itself, not a copy.
        mList = LoginInfo.mListLoginTypes;
        if(mList != null && mList.size() > 3) {
            mList = new ArrayList<>(mList.subList(0, 2));
            LoginType moreType = new LoginType();
            moreType.setName(ResourceUtils.getString(getActivity(), "more_login_type"));
            moreType.setType(0);
            mList.add(moreType);
        }
        // Each entry becomes a clickable horizontal layout holding a 21dp icon and a label. Every
        // entry after the first is preceded by a thin separator.
        for(int i = 0; i < mList.size(); i++) {
            final LoginType type = mList.get(i);
            LinearLayout layout = new LinearLayout(getActivity());
            // The type is final and captured per entry, so each layout's listener dispatches on
            // its own login type.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    // Ignores the click unless more than MIN_CLICK_DELAY_TIME has passed since the
                    // last click.
                    if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        switch (type.getType()) {
                            // Type -1 sets the visitor flag before starting quick login. Type 5
                            // starts the same quick login without setting it.
                            case -1:
                                NPConst.IS_CCF_VISITOR = true;
                                onQuickLogin();
                                break;
                            case 0:
                                // Opens the full list of login types with the argument type 3.
                                MoreLoginFragment moreLoginFragment = new MoreLoginFragment();
                                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                                Bundle bundle_type = new Bundle();
                                bundle_type.putInt("type", 3);
                                moreLoginFragment.setArguments(bundle_type);
                                // The fragment is added with a tag and no container.
                                // commitAllowingStateLoss lets the commit go through even after
                                // the activity has saved its state, at the cost of that
                                // transaction possibly not being restored.
                                transaction.add(moreLoginFragment, "MoreLoginFragment");
                                transaction.commitAllowingStateLoss();
                                break;
                            case 1:
                                // Opens the phone login screen as a second-level screen: the back
                                // arrow shows, the type row is hidden and the number is not
                                // prefilled.
                                NeLoginFragment loginFragment = new NeLoginFragment();
                                Bundle bundle_boltrend = new Bundle();
                                bundle_boltrend.putBoolean("islogin", false);
                                bundle_boltrend.putBoolean("isshow", true);
                                bundle_boltrend.putBoolean("issecond", true);
                                bundle_boltrend.putBoolean("noShowNumber", true);
                                loginFragment.setArguments(bundle_boltrend);
                                FragmentTransaction transaction_phone = getActivity().getFragmentManager().beginTransaction();
                                transaction_phone.add(loginFragment, "NeLoginFragment");
                                transaction_phone.commitAllowingStateLoss();
                                break;
                            case 3:
                                // Opens the other email login screen with oType 1 and no prefill.
                                NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("oType", 1);
                                bundle.putBoolean("noShowNumber", true);
                                emailLoginFragment.setArguments(bundle);
                                FragmentTransaction transaction_email = getActivity().getFragmentManager().beginTransaction();
                                transaction_email.add(emailLoginFragment, "NeEmailLoginFragment");
                                transaction_email.commitAllowingStateLoss();
                                break;
                            case 7:
                                new WeiXinLogin().onLogin(getActivity());
                                break;
                            case 5:
                                onQuickLogin();
                                break;
                            // Types without a case here only draw their icon and label, and
                            // nothing happens when they are clicked.
                            default:
                                break;
                        }
                    }
                    // Placed outside the check, so even an ignored click restarts the delay
                    // window.
                    lastClickTime = currentTime;
                }
            });
            LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lpLayout.gravity  = Gravity.CENTER_VERTICAL;
            // Entries after the first get a 9dp left margin and a 1x10dp grey separator, which is
            // added before the entry so that it sits between entries.
            if (i > 0) {
                lpLayout.setMargins(dip2pixel(9f), 0, 0, 0);
                TextView tvLine = new TextView(getActivity());
                LinearLayout.LayoutParams llpLine = new LinearLayout.LayoutParams(dip2pixel(1), dip2pixel(10));
                llpLine.setMargins(dip2pixel(9f), 0, 0, 0);
                tvLine.setBackgroundColor(Color.parseColor("#ECECEC"));
                llpLine.gravity = Gravity.CENTER_VERTICAL;
                llLoginTypes.addView(tvLine, llpLine);
            }
            llLoginTypes.addView(layout, lpLayout);
            ImageView imIcon = new ImageView(getActivity());
            LinearLayout.LayoutParams lpicon = new LinearLayout.LayoutParams(dip2pixel(21), dip2pixel(21));
            layout.addView(imIcon, lpicon);
            TextView tv = new TextView(getActivity());
            LinearLayout.LayoutParams lptv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lptv.setMargins(dip2pixel(4f), 0, 0, 0);
            tv.setPadding(0, 0, 0, 0);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setTextColor(Color.parseColor("#505050"));
            // sp2pixel converts the 10sp size to pixels, so the size is set with the pixel unit to
            // avoid scaling it twice.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(10f));
            layout.addView(tv, lptv);
            // Chooses the icon and label for each type. Types -1 and 5 share the quick-login look,
            // and types 1 and 2 share an icon but use different labels.
            switch (type.getType()) {
                case 7:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_wechat"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_wx"));
                    break;
                case 8:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_facebook"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_facebook"));
                    break;
                case 9:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_google"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_google"));
                    break;
                case 1:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone"));
                    break;
                case 3:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_email"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
                    break;
                case 5:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
                    break;
                case -1:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
                    break;
                case 2:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone_pass"));
                    break;
                case 0:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_more"));
                    tv.setText(ResourceUtils.getString(getActivity(), "more_login_type"));
                    break;
                case 4:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_ne_email"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
                    break;
                case 6:
                    imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_logon_vainglory"));
                    tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_vg"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches on the clicked view's id, which is resolved by resource name on each comparison.
     */
    @Override
    public void onNoDoubleClick(View view) {
        if(view.getId() == ResourceUtils.getResourceId(getActivity(), "show_password")) {
            mIndex++;
            if (mIndex%2 == 0) {
                imShowPass.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_btn_sdk_login_password_hidden"));
                // Setting a transformation method moves the cursor, so the cursor is put back at
                // the end below when there is text.
                edPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                imShowPass.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_btn_sdk_login_password_show"));
                edPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            if(!TextUtils.isEmpty(edPassWord.getText())) {
                edPassWord.setSelection(edPassWord.getText().length());
            }
        } else if(view.getId() == ResourceUtils.getResourceId(getActivity(), "close")) {
            // The close callback fires only while IUtils reports no completed login, so closing
            // after a login does not report a cancelled dialog.
            if(!IUtils.getLoginFlag()) {
                NPUserCenter.instance().getLoginListener().loginUiClose();
            }
            close();
        } else if(view.getId() == ResourceUtils.getResourceId(getActivity(), "email_login")) {
            // Checks run in order: an empty email, then an empty password, then the email format.
            // Each failure shows its own toast, and only input that passes all three reaches
            // BoltrendLoginUtils with login type 3.
            String email = edEmail.getText().toString();
            String pwd = edPassWord.getText().toString();
            if(ToolUtils.isEmtpty(email)) {
                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_input_email"), Toast.LENGTH_SHORT).show();
            } else if(ToolUtils.isEmtpty(pwd)) {
                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_password_wrong"), Toast.LENGTH_SHORT).show();
            } else {
                if(ToolUtils.isEmail(email)) {
                    BoltrendLoginUtils.getInstance().onLogin(getActivity(), email, pwd, 3);
                } else {
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_email_wrong"), Toast.LENGTH_SHORT).show();
                }
            }
        } else if(view.getId() == ResourceUtils.getResourceId(getActivity(), "forget_pass")) {
            // Sets the shared NPConst flags before opening the reset page in the web view. Only
            // this path also sets IS_CLICK_EMAIL_LOGIN.
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = true;
            NPConst.IS_CLICK_EMAIL_LOGIN = true;
            Intent intent = new Intent(getActivity(), NeWebViewActivity.class);
            intent.putExtra("url", NPConst.RESET_PASSWPRD_URL);
            intent.putExtra("type", "email");
            startActivityForResult(intent, 0);
        } else if(view.getId() == ResourceUtils.getResourceId(getActivity(), "email_register")) {
            // Registration sets the same two flags as the reset path and opens the register page
            // with a bind extra of 0.
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = true;
            Intent intent = new Intent(getActivity(), NeWebViewActivity.class);
            intent.putExtra("url", NPConst.REGISTER_URL);
            intent.putExtra("bind", 0);
            startActivityForResult(intent, 0);
        } else if(view.getId() == ResourceUtils.getResourceId(getActivity(), "im_back")) {
            // Dismisses only this dialog, which shows the screen that was open before it.
            dismissAllowingStateLoss();
        } else if(ResourceUtils.getResourceId(getActivity(), "clean") == view.getId()) {
            // Clearing the text runs the email watcher, which also disables the login button and
            // closes the list.
            edEmail.setText("");
            imClean.setVisibility(View.INVISIBLE);
        } else if(ResourceUtils.getResourceId(getActivity(), "clean_pass") == view.getId()) {
            // Clearing the password runs its watcher, which also hides the show icon and disables
            // the button.
            edPassWord.setText("");
            imCleanPass.setVisibility(View.INVISIBLE);
        }
    }

    //显示Email自动补全列表
    private void showEmailDialog(String[] domains) {
        // Builds full addresses from the typed name and the given domains, then sizes and shows
        // the list under the email field.
        rlEmail.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        String result = edEmail.getText().toString();
        String[] emails = new String[domains.length];
        for (int i = 0, length = emails.length; i < length; i++) {
            // i 为弹窗中的位置
            if(!result.contains("@")) {
                emails[i] = edEmail.getText().toString() + "@" + domains[i];
            } else {
                emails[i] = edEmail.getText().toString().split("@", -1)[0] + "@" + domains[i];
            }
            LogHelper.log("content++++++++" + edEmail.getText().toString());
            LogHelper.log("areas++++++++" + emails[i]);
        }
        isClick = false;
        // emailSuggestions holds the shown entries, so an item click can look up the address by
        // list position.
        emailSuggestions = emails;
        mAdapter = new AreaCodeAdapter(getActivity(), emails);
        mListView.setAdapter(mAdapter);
        int maxRows = 5;
        // The list is 220dp wide and 33dp per row, capped at five rows. Three suggestions give
        // 99dp, and eight give 165dp, after which the list scrolls.
        RelativeLayout.LayoutParams rl_list = new RelativeLayout.LayoutParams(dip2pixel(220), dip2pixel(33) * (emailSuggestions.length >= maxRows ? maxRows : emailSuggestions.length));
        rl_list.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mListView.setLayoutParams(rl_list);
        // The frame is 20dp wider than the list, uses the same row cap, and is placed below the
        // "email" view with 2dp vertical margins.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(dip2pixel(240), dip2pixel(33) * (emailSuggestions.length < maxRows ?
                emailSuggestions.length : maxRows));
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, ResourceUtils.getResourceId(getActivity(), "email"));
        rl.setMargins(0, dip2pixel(2), 0, dip2pixel(2));
        rlEmail.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_area_code_dialog_frame"));
        rlEmail.setLayoutParams(rl);
        // The listener is replaced on every call. It reads emailSuggestions, which was just set,
        // so positions match the rows shown now.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the pick and closes the list before setText, because setText runs the
                // email watcher again with the full address.
                isClick = true;
                rlEmail.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                btnLogin.setVisibility(View.VISIBLE);
                // The full address now contains a known domain, so the watcher keeps the list
                // closed. The cursor is then moved to the end.
                edEmail.setText(emailSuggestions[position]);
                edEmail.setSelection(emailSuggestions[position].length());
            }

        });
    }
}
