/*
 * Shows a dialog form that collects a name, a number and a phone value for real-name registration.
 * It removes spaces from each field as the user types, and enables the upload button only while
 * all three fields are non-empty. The focused row is highlighted, and only the focused field's
 * clear icon is shown. Back key and outside touches do not dismiss the dialog. Upload passes the
 * three strings to RealNameRegProtocol, and its success callback replaces this dialog with a
 * follow-up dialog chosen by the returned code. Close opens NeRealNameAuthNoCompleteFragment on
 * top while this form stays open underneath.
 */
package com.netease.npsdk.sh.protocol;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.protocol.RealNameRegProtocol;
import com.netease.npsdk.utils.ResourceUtils;

public class NeRealNameAuthFragment extends BaseFragment {

    /**
     * Each input has a clear icon (im*Clean) and a row layout (rl*); the row's background marks
     * which field has focus.
     */
    private EditText edName;
    private EditText edNumber;
    private EditText edPhone;
    private ImageView imNameClean;
    private ImageView imNumberClean;
    private ImageView imPhoneClean;
    private Button btnUpload;
    private RelativeLayout rlName;
    private RelativeLayout rlNumber;
    private RelativeLayout rlPhone;
    /**
     * Despite its prefix, this close control is a RelativeLayout, so the whole container takes the
     * click.
     */
    private RelativeLayout imClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_fragment"), container);
        // Touching outside does not cancel the dialog, so it leaves only through the branches in
        // onNoDoubleClick.
        getDialog().setCanceledOnTouchOutside(false);
        // Swallow the back key so the dialog can't be dismissed with it
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent keyEvent) {
                // Returning true consumes only the back key; every other key returns false so
                // typing and other default handling still work.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        getDialog().setCanceledOnTouchOutside(false);
        // The listeners are wired here, on the freshly inflated view, before it is returned to be
        // shown.
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Clicks from this and the other registered views reach onNoDoubleClick, which tells them
        // apart by comparing ids looked up by resource name.
        imClose = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);
        edName = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_real_name"));
        imNameClean = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_name_clean"));
        imNameClean.setOnClickListener(this);
        edNumber = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_real_number"));
        imNumberClean = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_number_clean"));
        imNumberClean.setOnClickListener(this);
        edPhone = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_real_phone"));
        imPhoneClean = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_phone_clean"));
        imPhoneClean.setOnClickListener(this);
        rlName = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_name"));
        rlNumber = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_number"));
        rlPhone = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_phone"));
        btnUpload = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "upload"));
        btnUpload.setOnClickListener(this);

        // The three watchers follow the same steps for their own field, and each re-checks all
        // three fields so the upload state is right after any edit.
        edName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                // Removing spaces calls setText, which re-enters this method with the clean text,
                // so the remaining steps run once in the nested call and again here on the same
                // text; for example, "Li Lei" becomes "LiLei".
                if (charSequence.toString().contains(" ")) {
                    String result = charSequence.toString().replace(" ", "");
                    edName.setText(result);
                    // Places the cursor at the end of the cleaned text, position 5 for "LiLei",
                    // instead of wherever setText left it.
                    edName.setSelection(result.length());
                }
                // The clear icon is visible only while the field holds text, so clearing or
                // deleting everything hides it.
                if (!TextUtils.isEmpty(edName.getText())) {
                    imNameClean.setVisibility(View.VISIBLE);
                } else {
                    imNameClean.setVisibility(View.INVISIBLE);
                }
                // Upload is enabled and given the active background only when name, number and
                // phone are all non-empty; any empty field reverts it to the default background
                // and disables it.
                if (!TextUtils.isEmpty(edName.getText()) &&
                        !TextUtils.isEmpty(edNumber.getText()) &&
                        !TextUtils.isEmpty(edPhone.getText())) {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
                    btnUpload.setEnabled(true);
                } else {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
                    btnUpload.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Phone watcher: same space removal, clear-icon and upload-state steps as the name
        // watcher, applied to edPhone.
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                if (charSequence.toString().contains(" ")) {
                    String result = charSequence.toString().replace(" ", "");
                    edPhone.setText(result);
                    edPhone.setSelection(result.length());
                }
                if (!TextUtils.isEmpty(edPhone.getText())) {
                    imPhoneClean.setVisibility(View.VISIBLE);
                } else {
                    imPhoneClean.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(edName.getText()) &&
                        !TextUtils.isEmpty(edNumber.getText()) &&
                        !TextUtils.isEmpty(edPhone.getText())) {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
                    btnUpload.setEnabled(true);
                } else {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
                    btnUpload.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Number watcher: same steps as the name watcher, applied to edNumber and its clear icon.
        edNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                if (charSequence.toString().contains(" ")) {
                    String result = charSequence.toString().replace(" ", "");
                    edNumber.setText(result);
                    edNumber.setSelection(result.length());
                }
                if (!TextUtils.isEmpty(edNumber.getText())) {
                    imNumberClean.setVisibility(View.VISIBLE);
                } else {
                    imNumberClean.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(edName.getText()) &&
                        !TextUtils.isEmpty(edNumber.getText()) &&
                        !TextUtils.isEmpty(edPhone.getText())) {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
                    btnUpload.setEnabled(true);
                } else {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
                    btnUpload.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Focus listeners give the focused row the "_pre" background and reset the other two rows,
        // so only one row is highlighted at a time.
        edName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus is handled; the row that loses focus is reset by the listener
                // of the field that gains it.
                if (hasFocus) {
                    rlName.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    rlNumber.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    rlPhone.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    // Hides the other fields' clear icons so only the focused field can show one,
                    // and only when it has text.
                    imNumberClean.setVisibility(View.INVISIBLE);
                    imPhoneClean.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(edName.getText())) {
                        imNameClean.setVisibility(View.VISIBLE);
                    } else {
                        imNameClean.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        edNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    rlName.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    rlNumber.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    rlPhone.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    imNameClean.setVisibility(View.INVISIBLE);
                    imPhoneClean.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(edNumber.getText())) {
                        imNumberClean.setVisibility(View.VISIBLE);
                    } else {
                        imNumberClean.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        edPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    rlName.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    rlNumber.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    rlPhone.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    imNameClean.setVisibility(View.INVISIBLE);
                    imNumberClean.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(edPhone.getText())) {
                        imPhoneClean.setVisibility(View.VISIBLE);
                    } else {
                        imPhoneClean.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Ids are looked up by name on each click, and the first matching branch runs; an
        // unmatched view does nothing.
        int id = v.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
            // The follow-up dialog is added without dismissing this one, so its buttons can either
            // return to this form or abandon login.
            NeRealNameAuthNoCompleteFragment realNameAuthNoCompleteFragment = new NeRealNameAuthNoCompleteFragment();
            FragmentManager manager = getActivity().getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(realNameAuthNoCompleteFragment, "NeRealNameAuthNoCompleteFragment");
            // commitAllowingStateLoss lets the transaction go through even if the activity has
            // already saved its state.
            transaction.commitAllowingStateLoss();
        } else if (id == ResourceUtils.getResourceId(getActivity(), "upload")) {
            // Sends the field texts as they stand, already without spaces but not otherwise
            // checked; the protocol object is not stored, and results arrive only through this
            // listener.
            new RealNameRegProtocol(getActivity(), edName.getText().toString(), edNumber.getText().toString(), edPhone.getText().toString(), new NPRealNameRegListener() {
                @Override
                public void realNameRegSuccess(String msg) {
                    // msg must be a decimal integer string; anything else makes parseInt throw
                    // NumberFormatException before the dialog is dismissed.
                    int result = Integer.parseInt(msg);
                    // This dialog is dismissed first; the next dialog is then added through the
                    // activity's fragment manager rather than this fragment's.
                    dismissAllowingStateLoss();
                    FragmentManager f_manager = getActivity().getFragmentManager();
                    FragmentTransaction transaction = f_manager.beginTransaction();
                    // A code of 1 opens NeRealNameAuthBlockFragment; any other value, such as 0 or
                    // 2, opens NeHaveRealNameAuthFragment.
                    if (result == 1) {
                        NeRealNameAuthBlockFragment realNameAuthBlockFragment = new NeRealNameAuthBlockFragment();
                        transaction.add(realNameAuthBlockFragment, "NeRealNameAuthBlockFragment");
                        transaction.commitAllowingStateLoss();
                    } else {
                        NeHaveRealNameAuthFragment haveRealNameAuthFragment = new NeHaveRealNameAuthFragment();
                        transaction.add(haveRealNameAuthFragment, "NeHaveRealNameAuthFragment");
                        transaction.commitAllowingStateLoss();
                    }
                }

                // On failure nothing is done, so the form stays open with the entered values.
                @Override
                public void realNameRegFail(String msg) {

                }
            });
        } else if (id == ResourceUtils.getResourceId(getActivity(), "real_name_clean")) {
            // setText("") also fires the field's watcher, which hides the icon and disables upload
            // because a field is now empty.
            edName.setText("");
            imNameClean.setVisibility(View.INVISIBLE);
        } else if (id == ResourceUtils.getResourceId(getActivity(), "real_number_clean")) {
            edNumber.setText("");
            imNumberClean.setVisibility(View.INVISIBLE);
        } else if (id == ResourceUtils.getResourceId(getActivity(), "real_phone_clean")) {
            edPhone.setText("");
            imPhoneClean.setVisibility(View.INVISIBLE);
        }
    }
}
