/*
 * Shows a dialog that cannot be cancelled while the saved session is sent back to the server, then
 * routes the user based on the reply. The constructor calls autoLogin at once. autoLogin writes
 * the stored user id and session token into a request. Its listener parses the reply, copies the
 * returned account fields into UserInfo on success, and posts one of three result codes through
 * sendMessage. Each code reaches mHandler one second later, which closes the dialog. On success it
 * then runs a chain of protocol, real-name, announcement and prompt checks; on a login error it
 * opens a login screen and clears the saved credentials.
 */
package com.netease.npsdk.usercenter.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.NeBoltrendLoginFragment;
import com.netease.npsdk.sh.login.NeEmailLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.NePhoneLoginFragment;
import com.netease.npsdk.sh.login.SecondLoginFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.protocol.NeLoginPromptFragment;
import com.netease.npsdk.sh.protocol.NeRealNameAuthFragment;
import com.netease.npsdk.sh.protocol.NeUserProtocolSureFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.statistics.stub.StatisticsImpl;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.net.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginDialog extends Dialog {
	/**
	 * Host activity for preferences, fragment transactions, toasts and the success broadcast;
	 * mHandler uses it one second after the reply arrives.
	 */
	Activity mContext;

	/**
	 * Result codes carried by mHandler messages; every failed request posts NETWORK_ERROR, whether
	 * or not notes reports a network error.
	 */
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_ERROR = 2;
	private static final int NETWORK_ERROR = 3;
	/**
	 * Delay in milliseconds that sendMessage adds to every result, so the dialog stays up at least
	 * this long after the reply.
	 */
	private static final int AUTO_LOGIN_TIME = 1000;

	/**
	 * 为true时，自动登录结果到达后只关闭对话框，不再处理结果
	 */
	boolean interruptAuto = false;

	public AutoLoginDialog(Activity activity) {
		// The theme is looked up by its style name through ResourceUtils at runtime.
		super(
				activity,
				ResourceUtils.getThemeId(activity, "ne_dialog_style"));

		// With outside touches and cancel both off, and back presses swallowed in onKeyDown, only
		// mHandler closes the dialog within this class.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext = activity;
		// Android requires requestFeature before any content is set; setContentView only runs
		// later, in onCreate.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The request starts before show() is called, so a reply may come back before the dialog
		// is visible; mHandler checks isShowing before dismissing.
		autoLogin();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getContext(), ResourceUtils.getLayoutId(
				getContext(), "ne_sh_auto_login"), null);
		setContentView(view);

		if (UserInfo.getLoginType() == 5 || UserInfo.getLoginType() == 1
				|| UserInfo.getLoginType() == 3) {
			UserInfo.getUserName();
		} else {
			UserInfo.getExtend();
		}

	}

	/**
	 * 用保存的用户id和登录令牌请求自动登录，结果通过mHandler延迟处理
	 */
	public void autoLogin() {
		// Both values are read at call time, so they are whatever the previous login stored in
		// UserInfo.
		final long userid = UserInfo.getUserId();
		final String session = UserInfo.getSessionId();
		// Cleared so the result of this request is processed; mHandler still closes the dialog but
		// skips all handling when this is true.
		interruptAuto = false;
		// The body is the 64-bit user id followed by the session as UTF-8 with a ULEB128 length
		// prefix, in that order.
		IPW writer = new IPW();
		writer.writeU64(userid); // 用户id
		writer.writeUTF8WithULEB128Length(session); // 用户登录令牌
		ComReq comReq = new ComReq();
		LogHelper.log("setAccount #result1=" + UserInfo.getAccount());
		// Sends AUTO_LOGIN_REQ and expects a LOGIN_RESP reply; the listener gets result false when
		// the request itself fails.
		comReq.request(
				mContext,
				1,
				true,
				writer, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
				new IHttpListener() {
					@Override
					public void response(boolean result, IPR reader,
							String notes) {
						// Fallback text for a parse failure or a missing chunk; once a chunk is
						// found it is replaced by the server's msg, which may be empty.
						String errMsg = ResourceUtils.getString(getContext(),
								"toastmsg_login_fail");
						LogHelper.log("setAccount #result2="
								+ UserInfo.getAccount());
						if (result) {
							LogHelper.log("setAccount #result3="
									+ UserInfo.getAccount());
							// Only a LOGIN_RESP parser is registered, so the lookup by that tag is
							// the only one that can return data.
							ProtocolParser parser = new ProtocolParser();
							LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
							parser.addChunkParser(NPSdkProtocol.LOGIN_RESP,
									loginRespChunkParser);
							LogHelper.log("setAccount #result4="
									+ UserInfo.getAccount());
							try {
								ProtocolData protocolData = parser
										.parse(reader.byteArray());
								LogHelper.log("setAccount #result5="
										+ UserInfo.getAccount());
								LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData
										.get(NPSdkProtocol.LOGIN_RESP);
								LogHelper.log("setAccount #result6="
										+ UserInfo.getAccount());
								// A reply with no LOGIN_RESP chunk counts as a login error and
								// uses the fallback text.
								if (loginRespChunk != null) {
									errMsg = loginRespChunk.msg;
									LogHelper.log("autoLogin #result="
											+ loginRespChunk.result + ", #msg="
											+ errMsg);
									LogHelper.log("autoLogin #userId="
											+ loginRespChunk.userId
											+ ", #verified="
											+ loginRespChunk.verified);
									LogHelper.log("setAccount #result="
											+ UserInfo.getAccount());
									// Any nonzero result, such as 1, posts LOGIN_ERROR with the
									// server's msg; if that msg is empty, mHandler substitutes
									// toastmsg_login_fail.
									if (loginRespChunk.result == 0) // 登录成功
									{
										UserInfo.setSessionId(loginRespChunk.sessionId); // 存储服务器生成的token
										UserInfo.setUserId(loginRespChunk.userId); // 存储服务器生成的用户id
										UserInfo.setVerified(loginRespChunk.verified); // 存储服务器返回的是否实名标识

										UserInfo.setUserName(loginRespChunk.userName); // 存储用户昵称
										UserInfo.setExpireAt(loginRespChunk.expireAt); // 保存过期时间
										UserInfo.setTicket(loginRespChunk.ticket); // 保存ticket
										UserInfo.setLoginTime(System.currentTimeMillis()); // 保存登录时间
										UserInfo.setAccount(loginRespChunk.account);
										UserInfo.setAvatarUrl(loginRespChunk.avatar);
										// Runs after all the UserInfo setters above, so any
										// UserInfo reads inside these helpers see the new session
										// and account.
										AccountUtil
												.updateHistoryAccount(
														getContext(),
														NPUserCenter.instance().accountList);
										AccountUtil.recordAccount(getContext(),
												true);
										if (UserInfo.getLoginType() == 5) {// 游客登录成功保存信息
											AccountUtil
													.recordGuestAccount(
															mContext,
															String.valueOf(UserInfo
																	.getUserId()),
															UserInfo.getSessionId());
											// The guest token is the user id and session joined by
											// a comma; user 42 with session abc is saved as
											// 42,abc.
											GuestAccountUtils
													.saveGuestToken(
															mContext,
															String.valueOf(UserInfo
																	.getUserId())
																	+ ","
																	+ UserInfo.getSessionId());
										}
										// 登录成功后弹出用户的协议窗口
										sendMessage(
												LOGIN_SUCCESS,
												ResourceUtils
														.getString(
																getContext(),
																"toastmsg_user_logined"));
									} else {
										sendMessage(LOGIN_ERROR, errMsg);
									}
								} else {
									sendMessage(LOGIN_ERROR, errMsg);
								}
							} catch (ProtocolException e) {
								// A malformed reply is reported exactly like a rejected login.
								e.printStackTrace();
								sendMessage(LOGIN_ERROR, errMsg);
							}
						} else {
							// Only notes equal to networkerror select the network-error text; any
							// other failure, including null notes, reuses the login-fail text, and
							// both post NETWORK_ERROR.
							if (notes != null && notes.equals("networkerror")) {
								sendMessage(NETWORK_ERROR, ResourceUtils
										.getString(getContext(),
												"toastmsg_network_error"));
							} else {
								sendMessage(NETWORK_ERROR, errMsg);
							}

						}
					}
				});
	}

	protected int getResourceId(String resourceName) {
		// Resolves a resource id by name against the dialog's context.
		return ResourceUtils.getResourceId(getContext(), resourceName);
	}

	// 屏蔽返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is consumed; repeat events from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理自动登录请求的结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// The dialog closes before the interrupt check, so it is dismissed for every result,
			// even when the rest is skipped.
			if (isShowing()) {
				dismiss();
			}

			if (interruptAuto) // 检查中断标识
			{
				return;
			}

			// String.valueOf turns a null obj into the text null, so the isEmpty fallback under
			// LOGIN_ERROR only applies to an empty string.
			String errMsg = String.valueOf(msg.obj);
			switch (msg.what) {
			case LOGIN_SUCCESS:
				ToolUtils.upLoadInfo(mContext);
				try {
					// Statistics get a JSON object holding only the user id, for example
					// {"userid":42}.
					JSONObject logininfo = new JSONObject();
					logininfo.put("userid", UserInfo.getUserId());
					StatisticsImpl.instance.login(logininfo.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SharedPreferences sp = mContext.getSharedPreferences(
						"AgreeUserProtocol", Activity.MODE_PRIVATE);
				// Agreed versions are stored per user id and default to -1, so a user with no
				// record is sent to the protocol screen unless the current LoginInfo version is
				// itself -1.
				long lastProtocolVersion = sp.getLong(
						String.valueOf(UserInfo.getUserId()), -1);

				SharedPreferences sp_private = mContext.getSharedPreferences(
						"AgreeUserPrivate", Activity.MODE_PRIVATE);
				long lastPrivateVersion = sp_private.getLong(
						String.valueOf(UserInfo.getUserId()), -1);
				if (lastProtocolVersion != LoginInfo.mAgreeMentVersion
						|| lastPrivateVersion != LoginInfo.mPrivacyVersion) {
					NeUserProtocolSureFragment userProtocolFragment = new NeUserProtocolSureFragment();
					Bundle bundle = new Bundle();
					bundle.putString("userId",
							String.valueOf(UserInfo.getUserId()));
					userProtocolFragment.setArguments(bundle);
					FragmentTransaction transaction = mContext
							.getFragmentManager().beginTransaction();
					transaction.add(userProtocolFragment,
							"NeUserProtocolSureFragment");
					transaction.commitAllowingStateLoss();
				} else if (LoginInfo.isRealNameAuth == 2
						&& UserInfo.getVerified() == UserInfo.REAL_NAME_FAIL) {
					NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
					FragmentTransaction transaction = mContext
							.getFragmentManager().beginTransaction();
					transaction.add(realNameAuthFragment,
							"NeRealNameAuthFragment");
					transaction.commitAllowingStateLoss();
				} else {
					new NPUserInfo(UserInfo.getUserId(), UserInfo
							.getUserName(), UserInfo.getSessionId(), UserInfo
							.getExtend());

					SharedPreferences Announcement = mContext
							.getSharedPreferences("Announcement",
									Activity.MODE_PRIVATE);
					// This flag defaults to true, so this branch only opens the announcement when
					// false was stored for this user, and it writes true back before showing it.
					boolean showAnnouncement = Announcement.getBoolean(
							String.valueOf(UserInfo.getUserId()), true);
					if (!showAnnouncement) {
						Announcement.edit()
								.putBoolean(
										String.valueOf(UserInfo.getUserId()),
										true).apply();
						NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
						announcementFragment.show(
								mContext.getFragmentManager(),
								"NeAnnouncementFragment");
					} else {
						SharedPreferences spVersion = mContext
								.getSharedPreferences("AnnouncementVersion",
										Activity.MODE_PRIVATE);
						long lastAnnouncementVersion = spVersion.getLong(
								String.valueOf(UserInfo.getUserId()), -1);
						LogHelper.log("spVersion++++++++2+++++++++"
								+ LoginInfo.mAnnouncementVersion);
						LogHelper.log("lastAnnouncementVersion++++++++2+++++++++"
								+ lastAnnouncementVersion);
						// A current version of -1 never triggers this; any other value that
						// differs from the stored one, including the -1 default for a new user,
						// shows the announcement.
						if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion
								&& LoginInfo.mAnnouncementVersion != -1) {
							NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
							announcementFragment.show(
									mContext.getFragmentManager(),
									"NeAnnouncementFragment");
						} else {
							// Type 2 always shows the announcement, types 1 and 3 each add their
							// own check before the login prompt, and any other type goes straight
							// to the prompt check.
							switch (LoginInfo.mAnnouncementType) {
							case 1:
								SharedPreferences spTime = mContext
										.getSharedPreferences(
												"AnnouncementTime",
												Activity.MODE_PRIVATE);
								// The last-shown time defaults to 0, and isYeasterDay on that
								// value against the current time decides whether the announcement
								// opens.
								long lastTime = spTime.getLong(
										String.valueOf(UserInfo.getUserId()), 0);
								LogHelper.log("lastTime+++++++++++" + lastTime);
								LogHelper.log("spTime+++++++++++"
										+ System.currentTimeMillis());
								LogHelper.log("isYeasterDay+++++++++++"
										+ ToolUtils.isYeasterDay(lastTime,
												System.currentTimeMillis()));
								if (ToolUtils.isYeasterDay(lastTime,
										System.currentTimeMillis())) {
									NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
									announcementFragment.show(
											mContext.getFragmentManager(),
											"NeAnnouncementFragment");
								} else {
									SharedPreferences spLoginPrompt = mContext
											.getSharedPreferences(
													"LoginPrompt",
													Activity.MODE_PRIVATE);
									long LoginPromptTime = spLoginPrompt
											.getLong(
													String.valueOf(UserInfo
															.getUserId()), -1);
									// The prompt opens only for login type 5, and only when no
									// prompt time is stored (-1) or isLoginPrompt accepts the
									// stored time; otherwise the login is completed here.
									if (UserInfo.getLoginType() == 5
											&& (LoginPromptTime == -1 || ToolUtils
													.isLoginPrompt(
															LoginPromptTime,
															System.currentTimeMillis()))) {
										NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
										loginPromptFragment
												.show(mContext
														.getFragmentManager(),
														"NeLoginPromptFragment");
									} else {
										// Completing the login sets the flag, passes a new
										// NPUserInfo to the registered listener and shows a toast;
										// branches that open a fragment do not call the listener
										// here.
										IUtils.setLoginFlag(true);
										NPUserInfo userinfo = new NPUserInfo(
												UserInfo.getUserId(),
												UserInfo.getUserName(),
												UserInfo.getSessionId(),
												UserInfo.getExtend());
										NPUserCenter.instance()
												.getLoginListener()
												.loginSuccess(userinfo);
										ToastUtils.getInstance(mContext).show();
									}
								}
								break;
							case 2:
								NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
								announcementFragment.show(
										mContext.getFragmentManager(),
										"NeAnnouncementFragment");
								break;
							case 3:
								SharedPreferences spCloseAnnount = mContext
										.getSharedPreferences("closeAnnount",
												Activity.MODE_PRIVATE);
								// Defaults to false, so the announcement keeps showing until true
								// is stored under this user id.
								boolean closeAnnount = spCloseAnnount
										.getBoolean(
												String.valueOf(UserInfo
														.getUserId()), false);
								if (!closeAnnount) {
									NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
									neAnnouncementFragment.show(
											mContext.getFragmentManager(),
											"NeAnnouncementFragment");
								} else {
									SharedPreferences spLoginPrompt = mContext
											.getSharedPreferences(
													"LoginPrompt",
													Activity.MODE_PRIVATE);
									long LoginPromptTime = spLoginPrompt
											.getLong(
													String.valueOf(UserInfo
															.getUserId()), -1);
									// Same prompt check as for type 1, applied once the closed
									// flag is set.
									if (UserInfo.getLoginType() == 5
											&& (LoginPromptTime == -1 || ToolUtils
													.isLoginPrompt(
															LoginPromptTime,
															System.currentTimeMillis()))) {
										NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
										loginPromptFragment
												.show(mContext
														.getFragmentManager(),
														"NeLoginPromptFragment");
									} else {
										IUtils.setLoginFlag(true);
										NPUserInfo userinfo = new NPUserInfo(
												UserInfo.getUserId(),
												UserInfo.getUserName(),
												UserInfo.getSessionId(),
												UserInfo.getExtend());
										NPUserCenter.instance()
												.getLoginListener()
												.loginSuccess(userinfo);
										ToastUtils.getInstance(mContext).show();
									}
								}
								break;
							default:
								SharedPreferences spLoginPrompt = mContext
										.getSharedPreferences("LoginPrompt",
												Activity.MODE_PRIVATE);
								long LoginPromptTime = spLoginPrompt.getLong(
										String.valueOf(UserInfo.getUserId()),
										-1);
								// Same guest-type prompt check, used for every announcement type
								// other than 1, 2 and 3.
								if (UserInfo.getLoginType() == 5
										&& (LoginPromptTime == -1 || ToolUtils
												.isLoginPrompt(LoginPromptTime,
														System.currentTimeMillis()))) {
									NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
									loginPromptFragment.show(
											mContext.getFragmentManager(),
											"NeLoginPromptFragment");
								} else {
									IUtils.setLoginFlag(true);
									NPUserInfo userinfo = new NPUserInfo(
											UserInfo.getUserId(),
											UserInfo.getUserName(),
											UserInfo.getSessionId(),
											UserInfo.getExtend());
									NPUserCenter.instance().getLoginListener()
											.loginSuccess(userinfo);
									ToastUtils.getInstance(mContext).show();
								}
								break;
							}
						}
					}
				}
				// Sent after every successful login, whichever screen or callback ran above.
				Intent autoLoginSuccess = new Intent();
				autoLoginSuccess.setAction("AutoLoginSuccess");
				mContext.sendBroadcast(autoLoginSuccess);
				break;
			case LOGIN_ERROR:
				if (errMsg.isEmpty()) {
					errMsg = ResourceUtils.getString(getContext(),
							"toastmsg_login_fail");
				}

				Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
				FragmentTransaction transaction;
				// The second-login fragment is added only if none with that tag exists yet, so
				// repeated errors do not add more copies.
				if (mContext.getFragmentManager().findFragmentByTag(
						"SecondLoginFragment") == null) {
					SecondLoginFragment secondLoginFragment = new SecondLoginFragment();
					FragmentTransaction secondLoginTransaction = mContext
							.getFragmentManager().beginTransaction();
					secondLoginTransaction.add(secondLoginFragment,
							"SecondLoginFragment");
					secondLoginTransaction.commitAllowingStateLoss();
				}
				// This transaction is begun for every login type, but it is only committed for
				// types 1 to 3.
				transaction = mContext.getFragmentManager()
						.beginTransaction();
				if (UserInfo.getLoginType() == 1
						|| UserInfo.getLoginType() == 2
						|| UserInfo.getLoginType() == 3) {
					switch (UserInfo.getLoginType()) {
					case 1:
						LogHelper.log("UserInfo.getLoginType()+++1+++++"
								+ UserInfo.getLoginType());
						LogHelper.log("UserInfo.getAccount()++++1++++"
								+ UserInfo.getAccount());

						NeLoginFragment loginFragment = new NeLoginFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("islogin", false);
						bundle.putBoolean("isshow", true);
						// issecond is false only when LoginInfo.mType is 0; any other value sets
						// it to true.
						if (LoginInfo.mType == 0) {
							bundle.putBoolean("issecond", false);
						} else {
							bundle.putBoolean("issecond", true);
						}
						loginFragment.setArguments(bundle);
						transaction.add(loginFragment,
								"NeLoginFragment");
						transaction.commitAllowingStateLoss();
						break;
					case 2:
						NePhoneLoginFragment phoneLoginFragment = new NePhoneLoginFragment();
						Bundle bundlephoneLogin = new Bundle();
						bundlephoneLogin.putInt("oType", 1);
						LogHelper.log("number+++++++" + UserInfo.getAccount());
						// The saved account is passed to the phone screen under the key moblie.
						bundlephoneLogin.putString("moblie",
								UserInfo.getAccount());
						phoneLoginFragment.setArguments(bundlephoneLogin);
						transaction.add(phoneLoginFragment,
								"NePhoneLoginFragment");
						transaction.commitAllowingStateLoss();
						break;
					case 3:
						// An mType of 3 picks the boltrend screen; any other mType picks the email
						// screen.
						if (LoginInfo.mType == 3) {
							NeBoltrendLoginFragment boltrendLoginFragment = new NeBoltrendLoginFragment();
							Bundle bundle_boltrend = new Bundle();
							bundle_boltrend.putBoolean("isshow", true);
							bundle_boltrend.putBoolean("issecond", false);
							LogHelper.log("+++++++++++");
							boltrendLoginFragment
									.setArguments(bundle_boltrend);
							transaction.add(boltrendLoginFragment,
									"NeBoltrendLoginFragment");
							transaction.commitAllowingStateLoss();
						} else {
							NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
							Bundle bundleemail = new Bundle();
							bundleemail.putInt("oType", 1);
							emailLoginFragment.setArguments(bundleemail);
							transaction.add(emailLoginFragment,
									"NeEmailLoginFragment");
							transaction.commitAllowingStateLoss();
						}
						break;
					}
				}
				// Runs on every login error after the screens above are queued, clearing the saved
				// account, token and login flag.
				AccountUtil.setAccount(mContext, "");
				AccountUtil.setLoginToken(mContext, "");
				AccountUtil.setLoginFlag(mContext, false);
				break;
			case NETWORK_ERROR:
				// Unlike LOGIN_ERROR, this only shows the message; no screen is opened and no
				// saved credentials are cleared.
				Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Each result is posted to mHandler with the AUTO_LOGIN_TIME delay, so handling always happens
	 * at least one second after the reply.
	 */
	private void sendMessage(int id, Object obj) {
		Message msg = new Message();
		msg.what = id;
		msg.obj = obj;
		mHandler.sendMessageDelayed(msg, AUTO_LOGIN_TIME);
	}
}
