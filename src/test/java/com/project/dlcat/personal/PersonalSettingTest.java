/*
 * Exercises the personal settings screen and the screens it opens. It covers the profile display,
 * nickname change, the pay-password page, email binding, and the avatar from both camera and
 * gallery. It also covers the open-account offer for an unopened member and the two-step phone
 * change that ends at login. Each sub-screen starts from the Intent the settings screen fired, and
 * results go back through receiveResult, so the steps depend on running in this order. Media
 * answers the media provider's call with a file Uri, which the camera path needs.
 */
package com.project.dlcat.personal;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.project.dlcat.R;
import com.project.dlcat.base.Constant;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.SharedUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import stubs.api.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalSettingTest extends PersonalBase {

    /** The device's media provider, asked by the platform to scan the camera's file: answers the file's own Uri. */
    public static class Media extends ContentProvider {
        /**
         * Returning true reports the provider as ready once Robolectric sets it up.
         */
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining operations do nothing: queries give no cursor, and changes touch no rows.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Besides logging in, stores the phone under "user_phone" in SharedUtil before the screen is
     * started.
     */
    private PersonalSettingActivity settings(String phone) throws Exception {
        login(phone);
        SharedUtil.getInstance(RuntimeEnvironment.getApplication()).putString("user_phone", phone);
        return start(PersonalSettingActivity.class);
    }

    private void chooseAvatar(PersonalSettingActivity settings, String item) throws Exception {
        click(settings, R.id.user_image_content);
        // The avatar menu is the latest dialog, so the item is found by its text in that dialog's
        // window rather than among the activity's views.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        settle();
    }

    /** Hands the picture source's answer back and waits for the stand-in to keep the upload. */
    private void upload(PersonalSettingActivity settings, Intent request, Intent result, byte[] picture) throws Exception {
        Store.Member me = server.store.member(DEMO);
        // The upload count is taken before the result is delivered, so the wait below ends only
        // when a new upload arrives.
        int before = server.store.uploads.size();
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, result);
        // The upload is polled for rather than assumed done when receiveResult returns.
        waitFor(() -> server.store.uploads.size() > before);
        // The avatar is stored as "/upload/" followed by a key, and the upload under that key must
        // hold exactly the picture's bytes.
        assertArrayEquals(picture, server.store.uploads.get(me.avatar.substring("/upload/".length())).data);
    }

    @Test
    public void profileNicknamePayPasswordEmailAndAvatar() throws Exception {
        PersonalSettingActivity settings = settings(DEMO);
        assertEquals("理财达人", text(settings, R.id.tv_user_name));
        assertEquals(DEMO, text(settings, R.id.tv_register_phone));
        assertEquals("已认证", text(settings, R.id.name_auth_status));
        assertEquals("未绑定", text(settings, R.id.email_status));

        click(settings, R.id.user_name_content);
        Intent request = opened(settings, MotifyNickNameActivity.class);
        MotifyNickNameActivity nick = start(MotifyNickNameActivity.class, request);
        assertEquals("理财达人", text(nick, R.id.et_nick_name));
        type(nick, R.id.et_nick_name, "稳健投资");
        click(nick, R.id.right_content);
        // The test waits until saving ends the nickname screen, and only then passes that screen's
        // result back to settings.
        waitFor(nick::isFinishing);
        shadowOf(settings).receiveResult(request, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("稳健投资", text(settings, R.id.tv_user_name));
        assertEquals("稳健投资", server.store.member(DEMO).name);

        click(settings, R.id.pay_pwd_content);
        // The pay password is managed on a web page under /trust/page/paypwd.
        assertTrue(page(settings).contains("/trust/page/paypwd"));

        click(settings, R.id.email_content);
        BindEmailActivity email = start(BindEmailActivity.class, opened(settings, BindEmailActivity.class));
        type(email, R.id.et_email, "demo@mail.example");
        click(email, R.id.get_email_code);
        // The code typed is the one the server store last issued for that address.
        type(email, R.id.et_code, server.store.lastCode("demo@mail.example"));
        click(email, R.id.btn_finish);
        waitFor(email::isFinishing);
        assertEquals("demo@mail.example", server.store.member(DEMO).email);

        // Registers Media under the media authority so that calls the camera flow makes to that
        // provider get an answer.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        chooseAvatar(settings, "拍照");
        Intent camera = next(settings);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] photo = {1, 2, 3, 4};
        // Writes the photo bytes to the path named in EXTRA_OUTPUT, the place the camera was asked
        // to save its picture.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        // the system ends the screen while the camera is in front and builds it again on return
        Bundle state = new Bundle();
        // The camera result goes to the rebuilt instance back, not to settings, so the upload must
        // work from the saved state alone.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(settings, state);
        PersonalSettingActivity back = Robolectric.buildActivity(PersonalSettingActivity.class).setup(state).get();
        settle();
        upload(back, camera, null, photo);

        // The gallery path goes back to the original settings instance.
        chooseAvatar(settings, "从相册选择");
        // Choosing the gallery first asks for storage permission. Granting it both on the
        // application and through the callback lets the screen go on to fire its chooser.
        ShadowActivity.PermissionsRequest ask = shadowOf(settings).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = next(settings);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] image = {5, 6, 7};
        // Registers the image bytes for the picked content Uri, so reading that Uri through the
        // resolver returns them.
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        upload(settings, gallery, new Intent().setData(picked), image);
    }

    @Test
    public void realNameOffersOpenAccountAndPhoneChangeEndsAtLogin() throws Exception {
        PersonalSettingActivity settings = settings(NOT_OPENED);
        // For a member without an opened account, tapping real-name shows the open-account dialog,
        // and its open button leads to the register page.
        click(settings, R.id.name_auth_content);
        tapDialog(R.id.open_account);
        assertTrue(page(settings).contains("/trust/page/register"));

        // A phone change takes two screens: MotifyPhoneActivity checks the current phone with a
        // code and finishes, then ResetPhoneActivity sets the new phone.
        click(settings, R.id.register_phone_content);
        MotifyPhoneActivity old = start(MotifyPhoneActivity.class, opened(settings, MotifyPhoneActivity.class));
        type(old, R.id.et_phone, NOT_OPENED);
        click(old, R.id.tv_get_code);
        type(old, R.id.et_code, server.store.lastCode(NOT_OPENED));
        click(old, R.id.btn_finish_set);
        assertTrue(old.isFinishing());
        ResetPhoneActivity fresh = start(ResetPhoneActivity.class, opened(old, ResetPhoneActivity.class));
        String phone = "13512345678";
        type(fresh, R.id.et_phone, phone);
        click(fresh, R.id.tv_get_code);
        type(fresh, R.id.et_code, server.store.lastCode(phone));
        click(fresh, R.id.btn_finish_set);
        // Once the new phone is set, the login is cleared and the store holds a member under the
        // new number.
        assertNull(Constant.mLoginInfo);
        assertNotNull(server.store.member(phone));

        LoginActivity login = start(LoginActivity.class, opened(fresh, LoginActivity.class));
        type(login, R.id.et_user_account, phone);
        // The phone change keeps the password, so PWD logs in with the new number.
        type(login, R.id.et_user_password, PWD);
        click(login, R.id.btn_login);
        assertEquals(phone, Constant.mLoginInfo.phone);
        opened(login, MainActivity.class);
    }

    @Test
    public void nicknameEmailAndPhoneMistakes() throws Exception {
        login(DEMO);
        MotifyNickNameActivity nick = start(MotifyNickNameActivity.class);
        // A one-character nickname is refused.
        type(nick, R.id.et_nick_name, "理");
        click(nick, R.id.right_content);
        assertEquals("昵称格式不正确", toast());

        BindEmailActivity email = start(BindEmailActivity.class);
        // An address with no dot after the @ is refused both when asking for a code and when
        // finishing.
        type(email, R.id.et_email, "demo@mail");
        click(email, R.id.get_email_code);
        assertEquals("请输入正确邮箱", toast());
        click(email, R.id.btn_finish);
        assertEquals("请输入正确邮箱", toast());
        type(email, R.id.et_email, "demo@mail.example");
        click(email, R.id.btn_finish);
        // A valid address with no code typed is refused before any code check.
        assertEquals("请输入验证码", toast());
        click(email, R.id.get_email_code);
        type(email, R.id.et_code, wrongCode("demo@mail.example"));
        click(email, R.id.btn_finish);
        assertEquals("验证码错误", toast());

        MotifyPhoneActivity phone = start(MotifyPhoneActivity.class);
        // A seven-digit phone is refused when a code is requested.
        type(phone, R.id.et_phone, "1380000");
        click(phone, R.id.tv_get_code);
        assertEquals("请输入正确的手机号", toast());
        type(phone, R.id.et_phone, DEMO);
        click(phone, R.id.btn_finish_set);
        assertEquals("请输入正确的验证码", toast());
        click(phone, R.id.tv_get_code);
        type(phone, R.id.et_code, wrongCode(DEMO));
        click(phone, R.id.btn_finish_set);
        assertEquals("验证码错误", toast());
        // None of these failures opens a screen, and the store keeps the original name and no
        // email.
        assertNull(next(phone));
        assertEquals("理财达人 null", server.store.member(DEMO).name + " " + server.store.member(DEMO).email);
    }
}
