/*
 * Lets the user pick a new avatar from a server-provided list and save it to the profile. initView
 * starts a worker thread that downloads the list into mList and reports through mHandler on the
 * main looper, which fills the grid on success or shows an error toast. Tapping a cell records
 * mPosition and enables Save. Save sends an update-profile request with that URL and, on a zero
 * result code, stores it in UserInfo and closes. mList and mPosition are the state shared between
 * the thread, the handler and the click code.
 */
package com.netease.npsdk.sh.profile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.profile.adapter.NeSelectUserIconAdapter;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.usercenter.chunk.UpdateProfileReqChunk;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeSelectUserIconActivity extends BaseActivity {

    private NeSelectUserIconAdapter mAdapter;

    private GridView mGridView;

    private ImageView imBack;

    private TextView tvSave;

    /**
     * The worker thread fills this before it sends MSG_SUCCESS, and the grid is built from it only
     * after that message, so each grid position indexes the same URL here.
     */
    private List<String> mList = new ArrayList<>();

    /**
     * Index into mList of the last tapped cell; it is meaningful only after a tap, which is also
     * what enables Save.
     */
    private int mPosition;

    /**
     * Message codes for mHandler: MSG_SAVE enables Save, MSG_SUCCESS builds the grid, and MSG_FAIL
     * shows msg.obj or a generic network error.
     */
    private final int MSG_SAVE = 1;
    private final int MSG_SUCCESS = 2;
    private final int MSG_FAIL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this,"ne_sh_select_user_icon"));
        initView();
    }

    private void initView(){
        mGridView = findViewById(ResourceUtils.getResourceId(this,"select_user_icon_grid_view"));

        imBack = findViewById(ResourceUtils.getResourceId(this,"back"));
        imBack.setOnClickListener(this);

        tvSave = findViewById(ResourceUtils.getResourceId(this,"save"));
        // Save stays disabled until a cell is tapped, so the save click can only read mList after
        // the grid exists.
        tvSave.setEnabled(false);
        tvSave.setOnClickListener(this);
        // 拉取可选头像列表
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The blocking GET runs on this worker thread; all UI changes go through mHandler.
                String result = HttpUtils.executeHttpGet(NPConst.GET_USER_AVATARS);
                if (!TextUtils.isEmpty(result)){
                    try {
                        JSONObject object = new JSONObject(result);
                        // Expected shape: a code field, then data holding baseUrl and a list of
                        // path strings. optInt returns 0 for a missing code, so that case also
                        // takes this branch. A nonzero code posts MSG_FAIL carrying the server's
                        // msg text.
                        if (object.optInt("code")==0){
                            JSONObject obj = object.optJSONObject("data");
                            if (obj!=null){
                                String baseUrl = obj.optString("baseUrl");
                                JSONArray array = obj.optJSONArray("list");
                                if (array!=null&&array.length()>0){
                                    int size = array.length();
                                    for (int i=0;i<size;i++){
                                        // Each URL is baseUrl followed by the entry, e.g. baseUrl
                                        // "B/" and entry "a.png" give "B/a.png".
                                        mList.add(baseUrl + array.optString(i));
                                    }
                                    if (mList!=null&&mList.size()>0){
                                        mHandler.sendEmptyMessage(MSG_SUCCESS);
                                    }else {
                                        mHandler.sendEmptyMessage(MSG_FAIL);
                                    }

                                }else {
                                    mHandler.sendEmptyMessage(MSG_FAIL);
                                }
                            }else {
                                mHandler.sendEmptyMessage(MSG_FAIL);
                            }
                        }else {
                            Message msg = Message.obtain();
                            msg.what = MSG_FAIL;
                            msg.obj = object.optString("msg");
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_FAIL);
                    }

                }else {
                    mHandler.sendEmptyMessage(MSG_FAIL);
                }
            }
        }).start();
    }


    @Override
    public void onNoDoubleClick(View v) {
        if(v.getId() == ResourceUtils.getResourceId(this,"save")){ // 保存
            // The dialog is dismissed at the start of the response callback, whether the request
            // succeeded or failed.
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            // Sends an empty first argument and the chosen URL; mPosition is read at click time,
            // so the last tapped cell wins.
            UpdateProfileReqChunk updateProfileReqChunk = new UpdateProfileReqChunk("", mList.get(mPosition));
            ComReq cq = new ComReq();
            cq.request(getApplicationContext(), 2, false, updateProfileReqChunk,
                    NPSdkProtocol.UPDATE_PROFILE_REQ, NPSdkProtocol.UPDATE_PROFILE_RESP, new IHttpListener() {

                        @Override
                        public void response(boolean result, IPR reader, String notes) {
                            loadingDialog.dismiss();
                            if(result){
                                // The response is read in order: an unsigned byte result code,
                                // then a UTF-8 message prefixed by its ULEB128 length; code 0
                                // means the avatar was saved.
                                int result_code = reader.readU8();
                                String msg  = reader.readUTF8AsStringWithULEB128Length();
                                if(result_code == 0){
                                    Toast.makeText(getApplicationContext(),ResourceUtils.getString(getApplicationContext(),"toastmsg_save_success"),Toast.LENGTH_SHORT).show();
                                    // The portrait account screen reads this URL in onResume, so
                                    // it shows the new avatar once the user gets back to it.
                                    UserInfo.setAvatarUrl(mList.get(mPosition));
                                    finish();
                                }else{
                                    // A nonzero code with an empty message shows nothing and keeps
                                    // the screen open for another try.
                                    if(!TextUtils.isEmpty(msg)){
                                        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }else{
                                // result is false when the request itself failed, so no reply
                                // fields are read.
                                Toast.makeText(getApplicationContext(),ResourceUtils.getString(getApplicationContext(),"toastmsg_network_error"),Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        } else if (v.getId() == ResourceUtils.getResourceId(this,"back")) { // 返回
            finish();
        }
    }

    /**
     * Bound to the main looper so the worker thread and the item clicks can post UI work; msg.what
     * selects the branch.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SAVE:
                    tvSave.setTextColor(Color.parseColor("#ffffff"));
                    tvSave.setEnabled(true);
                    break;
                case MSG_SUCCESS:
                    mAdapter = new NeSelectUserIconAdapter(getApplicationContext(),mList);
                    mGridView.setAdapter(mAdapter);
                    mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Marks the cell in the adapter, remembers its index for Save, then
                            // posts MSG_SAVE to enable the Save button.
                            mAdapter.selectItem(position);
                            mPosition = position;
                            Message msg = Message.obtain();
                            msg.what = MSG_SAVE;
                            msg.arg1 = position;
                            mHandler.sendMessage(msg);
                            LogHelper.log("postion+++++++++"+position);
                        }
                    });
                    break;
                case MSG_FAIL:
                    // obj is set only on the nonzero-code path; a null or empty value falls back
                    // to the generic network text.
                    String rst = (String) msg.obj;
                    if (!TextUtils.isEmpty(rst)) {
                        Toast.makeText(getApplicationContext(), rst,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                ResourceUtils.getString(getApplicationContext(), "toastmsg_network_error"),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
