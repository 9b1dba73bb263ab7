/*
 * Shows the signed-in agency's child-account slots and lets the user add, reset or re-password
 * each one. getData loads the server's accounts into the shared list, pads it with empty beans up
 * to the allowed count, and refreshes the adapter. Each row's buttons either reset the account
 * through deleteAcount, or open showEtDialog. That dialog validates the phone and password and
 * hands them to saveAcount, which posts them and calls getData again, so the list always ends up
 * rebuilt from the server.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data3;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class ChildUserNameActivity extends BaseActivity implements View.OnClickListener {

    private CommonAdapter<Data3.DataBean.UserListBean> commonAdapter;
    /**
     * One entry per allowed slot: real accounts from the server come first, then empty placeholder
     * beans. The adapter reads this list directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Data3.DataBean.UserListBean> list = new ArrayList<>(2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_username);
        findViewById(R.id.back).setOnClickListener(this);
        initUI();
        // initUI must run first because the getData callback calls notifyDataSetChanged on
        // commonAdapter, which initUI creates.
        getData();
    }

    private void initUI() {
        TextView tvName = findViewById(R.id.tvName);
        TextView tvPhone = findViewById(R.id.tvPhone);
        TextView tvId = findViewById(R.id.tvId);

        // The name and ID labels are filled only when cached user data exists; otherwise they keep
        // their layout text, while the phone is always set.
        if (UserInfo.userData != null && UserInfo.userData.getData() != null) {
            tvName.setText(UserInfo.userData.getData().getNickname());
            tvId.setText(String.format(Locale.CHINA, "ID:%d", UserInfo.userData.getData().getUuid()));
        }
        tvPhone.setText(UserInfo.phone);

        ListView listView = findViewById(R.id.listView);
        commonAdapter = new CommonAdapter<Data3.DataBean.UserListBean>(mCurrentActivity, list, R.layout.item_child_account) {
            @Override
            protected void convert(ViewHolder holder, final Data3.DataBean.UserListBean user) {
                // Placeholder beans have no enabled value, and "1".equals(null) is false, so empty
                // slots are treated as unused.
                boolean isEnabled = "1".equals(user.getEnabled());
                // The row label comes from the list position, not from the account, so after a
                // reset the remaining rows renumber themselves.
                holder.setText(R.id.tv2, user.getAccount())
                        .setText(R.id.tv1, "子账号" + (holder.getPosition() + 1))
                        .setText(R.id.btn, isEnabled ? "重置账号" : "设置账号")
                        .setVisible(R.id.btn2, isEnabled)
                        .setText(R.id.tv3, isEnabled ? user.getCreateTime() : "未启用");
                holder.getView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An enabled slot asks for confirmation before resetting; an unused slot
                        // opens the add dialog with no id and no prefilled phone.
                        if (isEnabled)
                            new AlertDialog.Builder(mCurrentActivity).setTitle("温馨提示").setMessage("确定重置该子账号？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The delete request is sent and the row is replaced
                                            // locally at once without waiting for the reply.
                                            // Appending an empty bean keeps the slot count
                                            // unchanged; for example, three slots with one reset
                                            // still shows three rows.
                                            deleteAcount(String.valueOf(user.getId()));
                                            list.remove(user);
                                            list.add(new Data3.DataBean.UserListBean());
                                            commonAdapter.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("取消", null).show();
                        else
                            showEtDialog(null, null, false);
                    }
                });
                holder.getView(R.id.btn2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // btn2 is visible only for enabled rows, so in practice this passes the
                        // real id and account and opens the password-change form.
                        showEtDialog(isEnabled ? String.valueOf(user.getId()) : null, isEnabled ? user.getAccount() : null, true);
                    }
                });
            }
        };
        listView.setAdapter(commonAdapter);
    }

    private void getData() {
        isShowLoading(true);
        String url = "/gpAgencyInform/getChildAccount";
        OkHttpManager.get(url.concat("?id=" + UserInfo.userId), new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                JsonObject jsonObj = mGson.fromJson(result, JsonObject.class);
                // accountNum is the number of slots allowed, which is separate from how many
                // accounts exist.
                int accountNum = jsonObj.get("data").getAsJsonObject().get("accountNum").getAsInt();
                list.clear();
                int currentNum = 0;
                // userList may be absent when no child account exists; currentNum then stays 0 and
                // every slot becomes a placeholder.
                if (jsonObj.get("data").getAsJsonObject().has("userList")) {
                    Data3 data3 = mGson.fromJson(result, Data3.class);
                    list.addAll(data3.getData().getUserList());
                    currentNum = data3.getData().getUserList().size();
                }
                // Pad with empty entries up to the number of allowed child accounts
                if (accountNum > list.size()) {
                    // For example, if accountNum is 3 and the server returns 1 account, 2 empty
                    // beans are added and the count label shows 1. The list is never trimmed when
                    // the server returns more accounts than accountNum.
                    int c = accountNum - list.size();
                    for (int i = 0; i < c; i++) {
                        list.add(new Data3.DataBean.UserListBean());
                    }
                }
                ((TextView) findViewById(R.id.tvCount)).setText(String.format(Locale.CHINA, "子账号:%d个", currentNum));
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                isShowLoading(false);
                toast(msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * An empty id means a new account is created; otherwise the existing account with that id is
     * updated. The caller chooses the endpoint.
     */
    private void saveAcount(String url, final String id, String mobile, String pass) {
        isShowLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("agencyId", String.valueOf(UserInfo.userId));
        if (!TextUtils.isEmpty(id)) params.put("id", id);
        params.put("account", mobile);
        params.put("password", pass);
        OkHttpManager.post(url, params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                if (TextUtils.isEmpty(id))
                    toast("添加成功");
                else
                    toast("修改成功");
                // The list is reloaded so the new or changed account appears with the server's
                // enabled state and creation time.
                getData();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                isShowLoading(false);
                // The server reports an already registered phone number as a failure with code
                // 200, which gets its own message.
                if (errorCode == 200)
                    toast("该手机号码已注册");
                else
                    toast(msg);
            }
        });
    }

    /**
     * No loading indicator is shown here because the caller has already updated the row locally;
     * on success only a toast remains to be shown.
     */
    private void deleteAcount(String id) {
        String url = "/GpAppUser/deleteAgencyChildUser";
        Map<String, String> params = new HashMap<>();
        params.put("agencyId", String.valueOf(UserInfo.userId));
        params.put("id", id);
        OkHttpManager.post(url, params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                toast("重置成功");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                toast(msg);
                // The row was already shown as empty: reload the slots as the server has them.
                getData();
            }
        });
    }

    /**
     * isChangePassword selects both the dialog title and the endpoint. When it is set, the
     * prefilled phone is locked so that only the password can be entered.
     */
    private void showEtDialog(final String id, String mobile, boolean isChangePassword) {
        View view = View.inflate(mCurrentActivity, R.layout.dialog_account, null);
        final String url;
        if (isChangePassword) {
            ((TextView) view.findViewById(R.id.title)).setText("修改密码");
            url = "/GpAppUser/saveAgencyChildUserPassWord";
        } else {
            url = "/GpAppUser/saveAgencyChildUser";
        }
        final EditText et1 = view.findViewById(R.id.et1);
        final EditText et2 = view.findViewById(R.id.et2);
        // Adding an account places the cursor after any prefilled text. Changing a password
        // disables the phone field and moves focus to the password.
        if (!TextUtils.isEmpty(mobile)) {
            et1.setText(mobile);
            if (!isChangePassword)
                et1.setSelection(mobile.length());
            else {
                et1.setEnabled(false);
                et2.requestFocus();
            }
        }
        new AlertDialog.Builder(this, R.style.inputDialog1).setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mobile = et1.getText().toString();
                        String pass = et2.getText().toString();
                        // The checks run in order and stop at the first failure: phone present,
                        // exactly 11 characters, different from the main account's phone, password
                        // present, then the password pattern.
                        if (TextUtils.isEmpty(mobile)) {
                            toast("请输入手机号码");
                            return;
                        }
                        if (mobile.length() != 11) {
                            toast("请输入正确的手机号码");
                            return;
                        }
                        if (mobile.equals(UserInfo.phone)) {
                            toast("子账号手机号码不能和主号一样");
                            return;
                        }
                        if (TextUtils.isEmpty(pass)) {
                            toast("请输入密码");
                            return;
                        }
                        // The pattern requires 6 to 20 ASCII letters or digits and rejects strings
                        // made only of digits or only of letters. For example, "abc123" passes,
                        // "123456" fails and "ab12" is too short.
                        String pattern = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
                        if (!Pattern.matches(pattern, pass)) {
                            toast("密码必须是数字和字母的组合，6-20位，字母区分大小写");
                            return;
                        }
                        dialog.dismiss();
                        saveAcount(url, id, mobile, pass);

                    }
                }).show();
    }
}
