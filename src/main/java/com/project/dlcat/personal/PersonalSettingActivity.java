/*
 * Personal settings screen: on every resume it fetches the member-center record into mAccountInfo
 * and fills in the avatar, name, phone and verification labels. Row clicks are ignored until that
 * record exists. Nickname and phone edits come back through onActivityResult (1000, 1001) and
 * update both the record and the labels. The avatar comes from the camera (2001, via the imageTemp
 * file) or from the picker (2002, after a storage permission request under code 2000), then
 * uploadPic sends it and shows the returned image. The pay-password and open-account rows each
 * fetch a URL and open it in WebViewActivity.
 */
package com.project.dlcat.personal;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.bitmap.ImageLoader;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.main.AccountInfoBean;
import com.project.dlcat.utils.FileUtils;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.CircleImageView;
import com.project.dlcat.widget.MenuDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class PersonalSettingActivity extends BaseActivity {

    @ViewInject(R.id.iv_user_image)
    private CircleImageView mUserImage;
    @ViewInject(R.id.tv_user_name)
    private TextView mTvName;
    @ViewInject(R.id.tv_register_phone)
    private TextView mTvRegisterPhone;
    @ViewInject(R.id.name_auth_status)
    private TextView mTvNameStatus;
    @ViewInject(R.id.email_status)
    private TextView mTvEmailStatus;

    /**
     * Stays null until the first successful getUserInfo. onClick relies on this to ignore taps,
     * and onActivityResult writes edits into it.
     */
    private AccountInfoBean mAccountInfo;
    /**
     * Null until the camera option is chosen. It is written to saved state and read back in
     * initActivity, so the path survives the activity being recreated while the camera is open.
     */
    private String imageTemp;


    @Override
    public int getContentView() {
        return R.layout.activity_personal_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.personal_setting);
        // savedInstanceState is non-null only when the activity is being recreated.
        if (savedInstanceState != null) {
            imageTemp = savedInstanceState.getString("imageTemp");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageTemp", imageTemp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The record is fetched again on every resume, so values changed while other screens were
        // on top show up when this one returns.
        getUserInfo();
    }

    private void getUserInfo() {
        HttpUtil.getInstance().post(this, "https://api.finance.example/phone/member/memberCenter", new RequestParams(), new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The failure callback below does nothing, so a failed refresh leaves the previous
                // record and labels in place.
                mAccountInfo = ResponseUtil.getReponseBean(response, AccountInfoBean.class);
                setView();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {

            }
        });
    }

    /**
     * The phone number comes from local shared storage, not from the fetched record.
     */
    private void setView() {
        //用户头像
        ImageLoader.getInstance(this).displayImage(mAccountInfo.avatar, mUserImage);
        //用户名
        mTvName.setText(mAccountInfo.member_name);
        //注册手机号
        mTvRegisterPhone.setText(SharedUtil.getInstance(this).getString("user_phone", ""));
        //认证状态（未认证，已认证）
        if (mAccountInfo.is_realname == 1) {
            // Set only when is_realname is 1; any other value leaves the layout's default text.
            mTvNameStatus.setText("已认证");
        }
        //邮箱绑定状态（未绑定，已绑定）
        if (mAccountInfo.is_email == 1) {
            mTvEmailStatus.setText("已绑定");
        }
    }

    @OnClick({R.id.user_image_content, R.id.user_name_content, R.id.register_phone_content,
            R.id.pay_pwd_content, R.id.gesture_content, R.id.login_pwd_content,
            R.id.name_auth_content, R.id.email_content})
    public void onClick(View view) {
        // Almost every branch reads mAccountInfo, so taps are dropped until the first fetch
        // succeeds.
        if (mAccountInfo == null) return;
        Intent intent = null;
        // Only the gesture and login-password branches set next; the other branches start their
        // own activity or none, so intent is started only when next is true.
        boolean next = false;
        switch (view.getId()) {
            case R.id.user_image_content:
                showImageSelectDialog();
                break;
            case R.id.user_name_content:
                intent = new Intent(this, MotifyNickNameActivity.class);
                intent.putExtra("nickName", mAccountInfo.member_name);
                // Request codes 1000 and 1001 are matched in onActivityResult to copy the edited
                // value back.
                startActivityForResult(intent, 1000);
                break;
            case R.id.register_phone_content:
                intent = new Intent(this, MotifyPhoneActivity.class);
                intent.putExtra("phone", mTvRegisterPhone.getText().toString());
                startActivityForResult(intent, 1001);
                break;
            case R.id.pay_pwd_content:
                setPayPwd();
                break;
            case R.id.gesture_content:
                intent = new Intent(this, GestureStatusActivity.class);
                next = true;
                break;
            case R.id.login_pwd_content:
                intent = new Intent(this, MotifyLoginPasswordActivity.class);
                next = true;
                break;
            case R.id.name_auth_content:
                // The open-account dialog appears only when is_realname is -1 and is_open_bank
                // equals "0"; any other combination returns without doing anything.
                if (mAccountInfo.is_realname != -1 || !"0".equals(mAccountInfo.is_open_bank)) {
                    return;
                }
                showOpenAccount();
                break;
            case R.id.email_content:
                // Email binding opens only when is_email is -1.
                if (mAccountInfo.is_email == -1)
                    startActivity(new Intent(this, BindEmailActivity.class));
                break;
        }
        if (next) {
            startActivity(intent);
        }
    }

    /**
     * Posts with no parameters and expects data.url in the reply. An empty URL shows a retry
     * toast; otherwise the page opens in WebViewActivity.
     */
    private void setPayPwd() {
        showProgressDialog(false);
        HttpUtil.getInstance().post(this, "https://api.finance.example/phone/trust/resetPassword", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // optString returns "" for a missing key, which the isEmpty check below catches.
                String url = response.optJSONObject("data").optString("url");
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show(mContext, "获取数据失败，请重试");
                    return;
                }
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL_KEY, url);
                startActivity(intent);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    /**
     * Menu indexes follow R.array.select_pic: 0 takes a photo, 1 picks an existing image.
     */
    private void showImageSelectDialog() {
        MenuDialog dialog = new MenuDialog(this, R.style.dialog);
        dialog.setItems(getResources().getStringArray(R.array.select_pic));
        dialog.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        // The photo path is kept in a field, saved with the instance state, because
                        // the camera writes to it and onActivityResult (2001) reads it back from the
                        // same field. A time-based name keeps each shot a new file.
                        imageTemp = getExternalCacheDir().getAbsolutePath() +
                                "/" + System.currentTimeMillis() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera app write the full image to this file. The
                        // result intent may carry no data, which is why case 2001 reads the path
                        // from imageTemp.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageTemp)));
                        startActivityForResult(intent, 2001);
                        break;
                    case 1:
                        choosePicture();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * The permission request code, kept apart from the 1000/1001/2001/2002 activity request codes.
     */
    private static final int REQUEST_STORAGE = 2000;

    private void choosePicture() {
        // READ_EXTERNAL_STORAGE exists from API 16, so older devices skip the check. If it is not
        // yet granted, only the permission request is made; the picker opens when
        // onRequestPermissionsResult calls back here.
        if (Build.VERSION.SDK_INT >= 16 &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the choice to content that can be
            // opened as a stream; the result arrives as 2002.
            startActivityForResult(Intent.createChooser(intent, "选择照片"), 2002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // An empty result array (a cancelled request) or a denial does nothing, so the
                // picker does not open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePicture();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sends the file as the multipart field "avatar". If adding the file throws IOException, the
     * error is only logged and the request is still sent. On success, the new image URL is read
     * from the "avater" key and shown right away.
     */
    private void uploadPic(File file) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        try {
            params.put("avatar", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().post(this, "https://api.finance.example/wechat/member/avatarSubmit", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                mAccountInfo.avatar = response.optJSONObject("data").optString("avater");
                ImageLoader.getInstance(PersonalSettingActivity.this).displayImage(mAccountInfo.avatar, mUserImage);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    /**
     * The dialog cannot be cancelled by Back or by an outside tap, so only its two buttons close
     * it. Its width is set to four fifths of the screen: 1080 px gives 864 px.
     */
    private void showOpenAccount() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.layout_open_account, null);
        view.findViewById(R.id.do_not_open_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.open_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAccount();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Same flow as setPayPwd against the register endpoint, except that a missing "data" object
     * also leads to the retry toast.
     */
    private void openAccount() {
        showProgressDialog(false);
        HttpUtil.getInstance().post(this, "https://api.finance.example/phone/trust/register", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                JSONObject data = response.optJSONObject("data");
                String url = data == null ? null : data.optString("url");
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show(mContext, "获取数据失败，请重试");
                    return;
                }
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL_KEY, url);
                startActivity(intent);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra("nickName"))) {
                        // The label updates at once. onResume runs after this callback and fetches
                        // the record again.
                        mAccountInfo.member_name = data.getStringExtra("nickName");
                        mTvName.setText(mAccountInfo.member_name);
                    }
                    break;
                case 1001:
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra("phone"))) {
                        String phone = data.getStringExtra("phone");
                        mTvRegisterPhone.setText(phone);
                        // setView reads the phone from shared storage on each refresh, so without
                        // this save the next resume would show the old number.
                        SharedUtil.getInstance(this).putString("user_phone", phone);
                    }
                    break;
                case 2001:
                    // imageTemp may have been restored from saved state. The existence check
                    // covers a camera that returned OK without writing the file.
                    File file = new File(imageTemp);
                    if (file.exists()) {
                        uploadPic(file);
                    } else {
                        ToastUtil.show(mContext, "无法获取图片");
                    }
                    break;
                case 2002:
                    // FileUtils.getPath turns the picker's Uri into a file path. If that file does
                    // not exist, nothing happens and no toast is shown.
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = FileUtils.getPath(this, uri);
                        File file1 = new File(path);
                        if (file1.exists()) {
                            uploadPic(file1);
                        }
                    } else {
                        ToastUtil.show(mContext, "无法获取图片");
                    }
                    break;
            }
        }
    }
}
