/*
 * Builds and runs a phone-number login dialog. onCreateView reads flag arguments, then initView
 * wires up the number field, the area-code picker, the logo and a row of alternative login entries
 * built from LoginInfo.mListLoginTypes. Tapping Next checks the number, asks VerifyCodeProtocol
 * for a verification code and, on success, shows VerifyCodeFragment with the area code and number.
 * The other entries open MoreLoginFragment or NeEmailLoginFragment, start quick login or start
 * WeChat login. The fields hold the views plus state that the creation path shares with the click
 * handlers, such as the typed number and the last tap time.
 */
package com.netease.npsdk.sh.login;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.adapter.AreaCodeAdapter;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.protocol.VerifyCodeProtocol;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The static views register this instance as their click listener, so the type must be an
 * OnClickListener through BaseFragment. Their taps arrive in onNoDoubleClick, and the dynamically
 * built login entries use their own listeners.
 */
public class NeLoginFragment extends BaseFragment {
	/**
	 * Minimum gap, in milliseconds, between two accepted taps on the login-type entries.
	 */
	private final int MIN_CLICK_DELAY_TIME = 500;
	/**
	 * One timestamp shared by every login-type entry, so a tap on one entry also blocks a
	 * different entry tapped within 500 ms.
	 */
	private long lastClickTime = 0;
	private View view;
	private boolean isLogined = false;
	private boolean isShow = false;
	private boolean isSecond = false;
	private List<LoginType> mList = new ArrayList<LoginType>();
	private ListView mListView;
	/**
	 * Holds the typed number, or "areaCode-number" once Next is pressed with a code other than 86;
	 * the verify-code callbacks read this field when they run.
	 */
	private String mMoblieNumber;
	private String mCode;
	private Button btnNext;
	private LinearLayout llPhoneNumber;
	private LinearLayout llPhoneNumberInput;
	private LinearLayout llLoginTypes;
	private RelativeLayout llAreaCode;
	private RelativeLayout llShowAreaCode;
	private EditText edMobileNumber;
	private ImageView imClose;
	private TextView tvAreaCode;
	private ImageView imLogo;
	private ImageView imClean;

	public NeLoginFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Keeps the inflated root because showAreaCodeDialog later looks up the area-code list
		// inside it.
		view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_login_fragment"), container);
		getDialog().setCanceledOnTouchOutside(false);
		// A touch that reaches the decor view itself closes the area-code panel, and returning
		// true consumes it; outside touches never cancel the dialog because of the line above.
		getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				llShowAreaCode.setVisibility(View.GONE);
				return true;
			}
		});
		// Bundle.getBoolean yields false for absent keys, but getArguments() must be non-null or
		// these lines throw.
		isLogined = getArguments().getBoolean("islogin");
		isShow = getArguments().getBoolean("isshow");
		isSecond = getArguments().getBoolean("issecond");
		// noShowNumber has to be set before initView runs, because initView decides from it
		// whether to prefill the last phone account.
		noShowNumber = getArguments().getBoolean("noShowNumber");
		initView(view);
		return view;
	}

	private void initView(View view) {
		imClean = view.findViewById(ResourceUtils.getResourceId(getActivity(), "clean"));
		imClean.setOnClickListener(this);
		llPhoneNumberInput = view.findViewById(ResourceUtils.getResourceId(getActivity(), "phone_number"));
		llAreaCode = view.findViewById(ResourceUtils.getResourceId(getActivity(), "area_code_layout"));
		llAreaCode.setOnClickListener(this);
		llShowAreaCode = view.findViewById(ResourceUtils.getResourceId(getActivity(), "show_area_code"));
		ImageView imBack = view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back"));
		imLogo = view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_logo"));
		tvAreaCode = view.findViewById(ResourceUtils.getResourceId(getActivity(), "area_code"));
		LogHelper.log("code++++" + LoginInfo.isWestern);
		// The cast truncates isWestern to an int. Values 1 to 6 pick a logo drawable, 7 hides the
		// logo but keeps its space, and any other value leaves the layout's default.
		int code = (int) LoginInfo.isWestern;
		switch (code) {
		case 1:
			imLogo.setVisibility(View.VISIBLE);
			imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo_l"));
			break;
		case 2:
			imLogo.setVisibility(View.VISIBLE);
			imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo"));
			break;
		case 3:
			imLogo.setVisibility(View.VISIBLE);
			imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_boltrend_game_l"));
			break;
		case 4:
			imLogo.setVisibility(View.VISIBLE);
			imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_boltrend_game_r"));
			break;
		case 5:
			imLogo.setVisibility(View.VISIBLE);
			imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo_1"));
			break;
		case 6:
			imLogo.setVisibility(View.VISIBLE);
			imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo"));
			break;
		case 7:
			imLogo.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		if (isShow) {
			imBack.setVisibility(View.VISIBLE);
		} else {
			imBack.setVisibility(View.INVISIBLE);
		}
		imBack.setOnClickListener(this);
		btnNext = view.findViewById(ResourceUtils.getResourceId(getActivity(), "next"));
		btnNext.setOnClickListener(this);
		edMobileNumber = view.findViewById(ResourceUtils.getResourceId(getActivity(), "moble_number"));
		// Focus swaps the input box background. When the box gains focus, the text turns bold and
		// the clear icon shows only if text is already present.
		edMobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					llPhoneNumberInput.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
					if (!TextUtils.isEmpty(edMobileNumber.getText())) {
						edMobileNumber.getPaint().setFakeBoldText(true);
						imClean.setVisibility(View.VISIBLE);
					} else {
						edMobileNumber.getPaint().setFakeBoldText(false);
						imClean.setVisibility(View.INVISIBLE);
					}

				} else {
					llPhoneNumberInput.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
				}
			}
		});
		edMobileNumber.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Strips spaces as they are typed, for example "138 0013" becomes "1380013" with
				// the cursor at the end. setText fires this watcher again with the cleaned text.
				if (s.toString().contains(" ")) {
					String result = s.toString().replace(" ", "");
					edMobileNumber.setText(result);
					edMobileNumber.setSelection(result.length());
				}
				// Text colour, bold style, the Next button background and the clear icon all
				// follow whether the field has text.
				if (!ToolUtils.isEmtpty(s.toString())) {
					edMobileNumber.setTextColor(Color.parseColor("#333333"));
					edMobileNumber.getPaint().setFakeBoldText(true);
					btnNext.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
					imClean.setVisibility(View.VISIBLE);
				} else {
					edMobileNumber.setTextColor(Color.parseColor("#CCCCCC"));
					edMobileNumber.getPaint().setFakeBoldText(false);
					btnNext.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
					imClean.setVisibility(View.INVISIBLE);
				}
				// Next is enabled only while the field holds text, so the empty-number branch in
				// onNoDoubleClick is seldom reached.
				if (TextUtils.isEmpty(edMobileNumber.getText())) {
					btnNext.setEnabled(false);
				} else {
					btnNext.setEnabled(true);
				}
			}
		});

		LogHelper.log("UserInfo.getLoginType()++++++++" + UserInfo.getLoginType());
		LogHelper.log("UserInfo.getAccount()++++++++" + UserInfo.getAccount());

		// Prefills only when the last login type was 1 and an account is stored. An account such
		// as "852-12345678" gives code "852" and number "12345678", and an account without a dash
		// is taken as an "86" number.
		if (!noShowNumber && UserInfo.getLoginType() == 1 && !TextUtils.isEmpty(UserInfo.getAccount())) {
			String account = UserInfo.getAccount();
			if (account.contains("-")) {
				mCode = account.split("-")[0];
				mMoblieNumber = account.split("-")[1];
			} else {
				mCode = "86";
				mMoblieNumber = account;
			}
			edMobileNumber.setText(mMoblieNumber);
			tvAreaCode.setText(mCode);
			edMobileNumber.requestFocus();
			edMobileNumber.setSelection(mMoblieNumber.length());
		} else {
			// Without a prefill, the area code comes from LoginInfo.mAreaCode, falling back to
			// "86".
			if (!TextUtils.isEmpty(LoginInfo.mAreaCode)) {
				tvAreaCode.setText(LoginInfo.mAreaCode);
			} else {
				tvAreaCode.setText("86");
			}
		}
		// INVISIBLE rather than GONE, so the button keeps its place in the layout.
		if (isLogined) {
			btnNext.setVisibility(View.INVISIBLE);
		}

		imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
		imClose.setOnClickListener(this);
		llPhoneNumber = view.findViewById(ResourceUtils.getResourceId(getActivity(), "phone_number_lay"));

		llLoginTypes = view.findViewById(ResourceUtils.getResourceId(getActivity(), "login_types"));
		// Second-level screens hide the login-type row but keep its space.
		if (!isSecond) {
			llLoginTypes.setVisibility(View.VISIBLE);
		} else {
			llLoginTypes.setVisibility(View.INVISIBLE);
		}

		mList = LoginInfo.mListLoginTypes;
		// More than three types: show the first two plus a "more" entry
		if (mList != null && mList.size() > 3) {
			// The list is copied, so the shared LoginInfo list is not changed. Five types become
			// the first two plus a "more" entry of type 0, which makes three entries.
			mList = new ArrayList<LoginType>(mList.subList(0, 2));
			LoginType loginType = new LoginType();
			loginType.setName(ResourceUtils.getString(getActivity(), "more_login_type"));
			loginType.setType(0);
			mList.add(loginType);
		}
		for (int i = 0; i < mList.size(); i++) {
			final LoginType type = mList.get(i);
			LinearLayout layout = new LinearLayout(getActivity());

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long currentTime = System.currentTimeMillis();
					// Each tap, accepted or not, resets lastClickTime at the end, so a stream of
					// taps spaced under 500 ms apart stays ignored.
					if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
						// Only types -1, 0, 3, 5 and 7 act here. Types 1, 2, 4, 6, 8 and 9 get an
						// icon and label below, but tapping them does nothing in this handler.
						switch (type.getType()) {
						case -1:
							// Type -1 marks the session as a visitor in NPConst before running the
							// same quick login as type 5.
							NPConst.IS_CCF_VISITOR = true;
							onQuickLogin();
							break;
						case 0:
							MoreLoginFragment moreLoginFragment = new MoreLoginFragment();
							FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
							Bundle bundle_type = new Bundle();
							bundle_type.putInt("type", 0);
							bundle_type.putBoolean("noShowNumber", true);
							moreLoginFragment.setArguments(bundle_type);
							// The fragment is added by tag with no container.
							// commitAllowingStateLoss lets the commit go through even after the
							// activity has saved its state.
							transaction.add(moreLoginFragment, "MoreLoginFragment");
							transaction.commitAllowingStateLoss();
							break;
						case 3:
							NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("oType", 1);
							bundle.putBoolean("noShowNumber", true);
							emailLoginFragment.setArguments(bundle);

							FragmentTransaction transaction2 = getActivity().getFragmentManager().beginTransaction();
							transaction2.add(emailLoginFragment, "NeEmailLoginFragment");
							transaction2.commitAllowingStateLoss();
							break;
						case 5:
							onQuickLogin();
							break;
						case 7:
							new WeiXinLogin().onLogin(getActivity());
							break;
						default:
							break;
						}
					}
					lastClickTime = currentTime;
				}
			});
			LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lpLayout.gravity = Gravity.CENTER_VERTICAL;
			// Each entry after the first is preceded by a 1x10 dp divider with a 9 dp left margin,
			// and the entry itself gets the same margin. Three entries give five children: entry,
			// divider, entry, divider, entry.
			if (i > 0) {
				lpLayout.setMargins(dip2pixel(9), 0, 0, 0);
				TextView tvLine = new TextView(getActivity());
				LinearLayout.LayoutParams llpLine = new LinearLayout.LayoutParams(dip2pixel(1), dip2pixel(10));
				llpLine.setMargins(dip2pixel(9), 0, 0, 0);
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
			lptv.setMargins(dip2pixel(4), 0, 0, 0);
			tv.setPadding(0, 0, 0, 0);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.parseColor("#505050"));
			// sp2pixel converts the size to pixels, so the unit given here must be COMPLEX_UNIT_PX
			// to avoid scaling twice.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(10));
			layout.addView(tv, lptv);
			// Chooses the icon and label per type. Types 3 and 4 share the email label but use
			// different icons, and unknown types get an empty entry.
			switch (type.getType()) {
			case -1:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
				break;

			case 1:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone"));
				break;
			case 2:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone_pass"));
				break;
			case 5:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
				break;
			case 6:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_logon_vainglory"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_vg"));
				break;

			case 8:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_facebook"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_facebook"));
				break;

			case 3:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_email"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
				break;
			case 4:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_ne_email"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
				break;
			case 9:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_google"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_google"));
				break;

			case 7:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_wechat"));
				tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_wx"));
				break;

			case 0:
				imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_more"));
				tv.setText(ResourceUtils.getString(getActivity(), "more_login_type"));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onNoDoubleClick(View view) {
		int viewId = view.getId();

		// This email entry passes only oType, unlike the list entry of type 3, which also sets
		// noShowNumber.
		if (viewId == ResourceUtils.getResourceId(getActivity(), "netease_email_login")) {
			NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("oType", 1);
			emailLoginFragment.setArguments(bundle);

			FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
			transaction.add(emailLoginFragment, "NeEmailLoginFragment");
			transaction.commitAllowingStateLoss();
		} else if (ResourceUtils.getResourceId(getActivity(), "close") == viewId) {
			// The login listener hears of the close only while IUtils.getLoginFlag() is false; the
			// dialog closes either way.
			if (!IUtils.getLoginFlag()) {
				NPUserCenter.instance().getLoginListener().loginUiClose();
			}
			close();
		} else if (ResourceUtils.getResourceId(getActivity(), "quick_login") == viewId) {
			onQuickLogin();
		} else if (ResourceUtils.getResourceId(getActivity(), "next") == viewId) {
			// An empty number after trimming does nothing, with no toast.
			mMoblieNumber = edMobileNumber.getText().toString().trim();
			if (mMoblieNumber != null && !mMoblieNumber.equals("")) {
				final String areaCode = tvAreaCode.getText().toString();
				// For code 86 the length must be exactly 11 characters, or a wrong-number toast is
				// shown. Other codes skip the length check.
				if (areaCode.equals("86")) {
					if (mMoblieNumber.length() == 11) {
						VerifyCodeProtocol.instance().getVerifyCode(getActivity(), NPConst.GET_VERITY_CODE_BY_PHONE, mMoblieNumber, new NPInfoListener() {
							@Override
							public void onCallBack(int code, String info) {
								if (code == 0) {
									Integer.valueOf(info);
									Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_captcha_sent"), Toast.LENGTH_SHORT).show();
									VerifyCodeFragment verifyCodeFragment = new VerifyCodeFragment();
									Bundle bundle = new Bundle();
									bundle.putInt("oType", 1);
									// The fragment receives the area code and the number as stored
									// in mMoblieNumber, which here is the bare number.
									bundle.putString("code", areaCode);
									bundle.putString("moblie", mMoblieNumber);
									verifyCodeFragment.setArguments(bundle);
									verifyCodeFragment.show(getFragmentManager(), "VerifyCodeFragment");
								} else {
									Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
								}
							}
						});
					} else {
						Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_phoneno_wrong"), Toast.LENGTH_SHORT).show();
					}
				} else {
					// Non-86 numbers are sent as "areaCode-number", for example "44" and
					// "7700900123" become "44-7700900123". This combined form is also what
					// VerifyCodeFragment receives as "moblie".
					mMoblieNumber = areaCode + "-" + mMoblieNumber;
					VerifyCodeProtocol.instance().getVerifyCode(getActivity(), NPConst.GET_VERITY_CODE_BY_PHONE, mMoblieNumber, new NPInfoListener() {
						@Override
						public void onCallBack(int code, String info) {
							// A code of 0 means success. Any other code shows the returned info
							// text as a toast.
							if (code == 0) {
								Integer.valueOf(info);
								Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_captcha_sent"), Toast.LENGTH_SHORT).show();
								VerifyCodeFragment verifyCodeFragment = new VerifyCodeFragment();
								Bundle bundle = new Bundle();
								bundle.putInt("oType", 1);
								bundle.putString("code", areaCode);
								bundle.putString("moblie", mMoblieNumber);
								verifyCodeFragment.setArguments(bundle);
								verifyCodeFragment.show(getFragmentManager(), "VerifyCodeFragment");
							} else {
								Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		} else if (ResourceUtils.getResourceId(getActivity(), "im_back") == viewId) {
			dismissAllowingStateLoss();
		} else if (ResourceUtils.getResourceId(getActivity(), "area_code_layout") == viewId) {
			showAreaCodeDialog();
		} else if (ResourceUtils.getResourceId(getActivity(), "clean") == viewId) {
			// Clearing the text also runs the text watcher, which disables Next and resets the
			// styling.
			edMobileNumber.setText("");
			imClean.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Set from the "noShowNumber" argument in onCreateView; when true, initView skips prefilling
	 * the last phone account.
	 */
	private boolean noShowNumber = false;

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Clears the framework Fragment's private child fragment manager by reflection after
			// detach. If the field is missing or cannot be written, the failure is rethrown
			// unchecked.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressLint("InflateParams")
	private void showAreaCodeDialog() {
		// Each call shows the panel and builds a new adapter from ToolUtils.getAreaCodes.
		llShowAreaCode.setVisibility(View.VISIBLE);
		mListView = view.findViewById(ResourceUtils.getResourceId(getActivity(), "area_code_list"));
		final String[] arrArea = ToolUtils.getAreaCodes(getActivity());
		LogHelper.log("NeLoginFragment arrArea[0] = " + arrArea[0]);
		AreaCodeAdapter adapter = new AreaCodeAdapter(getActivity(), arrArea);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				llShowAreaCode.setVisibility(View.GONE);
				String result = arrArea[position];
				if (!ToolUtils.isEmtpty(result)) {
					// An entry is split on "+", and the text after the first "+" becomes the code,
					// so "Name+44" shows "44". An entry without "+" hides the panel and leaves the
					// code unchanged.
					String[] area = result.split("\\+");
					if (area != null && area.length >= 2) {
						tvAreaCode.setText(area[1]);
					}
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Apart from the framework call, a rotation or other configuration change is only logged;
		// the views are not rebuilt here.
		super.onConfigurationChanged(newConfig);
		LogHelper.log("onConfigurationChanged++++++++++++++++++");
	}
}
