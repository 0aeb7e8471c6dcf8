/*
 * Hosts a WebView that shows either a remote page or an inline HTML string taken from the
 * launching Intent, with an optional invite button that shares fetched data. setWebView installs
 * the settings and both clients before initData loads the first content. The view client appends
 * each in-app navigation to mHistoryData, and goBack pops that list in step with the WebView's own
 * history. Upload requests from the page pass through openFileChooser into selectFile, which opens
 * a chooser of picker and capture apps. onActivityResult then returns the picked or captured Uri
 * through mCallBack, and any URL carrying isAutoClose=1 ends the activity with RESULT_OK.
 */
package com.project.dlcat.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.main.InvitationBean;
import com.project.dlcat.share.ShareBean;
import com.project.dlcat.share.ShareUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra keys read in initActivity; a non-empty URL_KEY wins over CONTENT_KEY, and
     * IS_NEED_INVITE defaults to false.
     */
    public static String URL_KEY = "urlKey";
    public static String TITLE_KEY = "titleKey";
    public static String CONTENT_KEY = "contentKey";
    public static String IS_NEED_INVITE = "isNeedInvite";

    @ViewInject(R.id.web)
    private WebView mWeb;

    /**
     * Pending upload callback from the page; while it is non-null a chooser is open and new upload
     * requests are refused until onActivityResult clears it.
     */
    private ValueCallback<Uri> mCallBack;

    /**
     * Request code that onActivityResult matches to recognise the chooser's result.
     */
    private final int FILE_SELECT_CODE = 502;

    @ViewInject(R.id.web_progress)
    private ProgressBar mProgressBar;

    @ViewInject(R.id.btn_invite)
    private Button mBtnInvite;

    private String mUrl;
    private String mContent;
    private String mTitle;

    /**
     * URLs loaded inside this activity, in order; the last entry is reloaded on an error refresh
     * and removed on each in-app back step.
     */
    private List<String> mHistoryData;

    private boolean isNeedInvite = false;

    @Override
    public int getContentView() {
        return R.layout.activity_webview;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        mHistoryData = new ArrayList<>();
        setWebView();
        Intent intent = getIntent();
        if (null != intent) {
            mTitle = intent.getStringExtra(TITLE_KEY);
            mUrl = intent.getStringExtra(URL_KEY);
            mContent = intent.getStringExtra(CONTENT_KEY);
            isNeedInvite = intent.getBooleanExtra(IS_NEED_INVITE, false);
            if (isNeedInvite) {
                mBtnInvite.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            }
            initData(false);
        } else {
            initError();
        }
    }

    private void setUrl() {
        if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
            mUrl = "http://" + mUrl;
        }
    }

    /**
     * Chooses the source in priority order: last history entry on an error refresh, else the
     * intent URL (normalised and recorded), else the HTML string, else the failure state. An error
     * refresh with empty history falls through to the same URL and content checks.
     */
    private void initData(boolean isErrorRefresh) {
        if (isErrorRefresh && mHistoryData.size() > 0) {
            mWeb.loadUrl(mHistoryData.get(mHistoryData.size() - 1));
        } else if (!TextUtils.isEmpty(mUrl)) {
            setUrl();
            mWeb.loadUrl(mUrl);
            mHistoryData.add(mUrl);
        } else if (!TextUtils.isEmpty(mContent)) {
            // Inline HTML is not added to mHistoryData, so a back press on this page finishes the
            // activity.
            mWeb.loadDataWithBaseURL(null, mContent, "text/html", "UTF-8", null);
        } else {
            initError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle so the WebView pauses and resumes its own processing
        // alongside it.
        mWeb.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWeb.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides and destroys the WebView, then clears and releases the history list.
        mWeb.setVisibility(View.GONE);
        mWeb.destroy();
        mHistoryData.clear();
        mHistoryData = null;
    }

    /**
     * Failure state: sets a failure title and blanks the page and its back history; reached for a
     * missing intent, no content, certificate errors and load errors.
     */
    private void initError() {
        setTitle("加载数据失败");
        mWeb.clearView();
        mWeb.clearHistory();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {

        WebSettings webSettings = mWeb.getSettings();

        //允许JavaScript调用
        webSettings.setJavaScriptEnabled(true);
        //允许访问插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //允许JavaScript打开新windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许定位
        webSettings.setGeolocationEnabled(true);
        //允许文件打开
        webSettings.setAllowFileAccess(true);
        //设置可以使用localStorage
        webSettings.setDomStorageEnabled(true);
        //支持缩放
        webSettings.setSupportZoom(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Chrome client drives the progress bar, geolocation prompts, file uploads and the
        // fallback title.
        mWeb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                mProgressBar.setProgress(newProgress);
                // The bar stays visible while loading and hides once progress reaches 100.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                AlertDialog dialog = new AlertDialog(mContext).builder();
                dialog.setMsg(origin + " 请求获取您的位置");
                dialog.setNegativeButton("拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.invoke(origin, false, false);
                    }
                });
                dialog.setPositiveButton("允许", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.invoke(origin, true, false);
                    }
                });
                dialog.show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mCallBack != null) {
                    return false;
                }
                String[] types = fileChooserParams.getAcceptTypes();
                openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                    }
                }, types == null || types.length == 0 ? "" : types[0]);
                return true;
            }

            // These openFileChooser overloads carry no override annotation; the three- and
            // one-argument forms funnel into the two-argument one, which stores the callback and
            // opens the chooser only when none is pending.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileChooser(uploadFile, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                if (mCallBack == null) {
                    mCallBack = uploadFile;
                    selectFile(acceptType);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                openFileChooser(uploadFile, "");
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });

        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (url.contains("isAutoClose=1")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return true;
                }
                mHistoryData.add(url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                initError();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                initError();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!TextUtils.isEmpty(url) && url.contains("isAutoClose=1")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (null != request && null != request.getUrl() && "1".equals(request.getUrl().getQueryParameter("isAutoClose"))) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    /**
     * File path that capture apps are told to write to; selectFile sets it before the chooser
     * opens and onActivityResult reads it back.
     */
    private String tempPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_SELECT_CODE && null != mCallBack) {
            if (resultCode != Activity.RESULT_OK) {
                mCallBack.onReceiveValue(null);
            } else {
                Uri result = null;
                if (null != data && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                if (result == null && data == null) {
                    File file = new File(tempPath);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                mCallBack.onReceiveValue(result);
            }
            mCallBack = null;
        }
    }

    private void selectFile(String acceptType) {
        // Time-based file name in the app cache directory, e.g. "<cache>/<millis>.jpg" for an
        // image type or ".mp4" for a video type; other types get no extension.
        tempPath = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis();
        if (acceptType != null && acceptType.startsWith("image/")) {
            tempPath += ".jpg";
        } else if (acceptType != null && acceptType.startsWith("video/")) {
            tempPath += ".mp4";
        }
        startActivityForResult(getChooserIntent(acceptType), FILE_SELECT_CODE);
    }

    private Intent getChooserIntent(String acceptType) {
        List<Intent> intentList = new ArrayList<>();

        if (acceptType == null || acceptType.equals("")) {
            intentList.addAll(getImageIntents("image/*"));
            intentList.addAll(getVideoIntents("video/*"));
            acceptType = "*/*";
        } else if (acceptType.startsWith("image/")) {
            intentList.addAll(getImageIntents(acceptType));
        } else if (acceptType.startsWith("video/")) {
            intentList.addAll(getVideoIntents(acceptType));
        }

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);

        i.addCategory(Intent.CATEGORY_OPENABLE);

        i.setType(acceptType);

        Intent chooser = Intent.createChooser(i, "");

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));

        return chooser;
    }

    /**
     * Builds one explicit intent per activity that handles image capture, each told to save into
     * the tempPath file.
     */
    private List<Intent> getImageIntents(String acceptType) {
        List<Intent> intentList = new ArrayList<>();

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(i, 0);

        for (ResolveInfo resolve : resolves) {
            String packageName = resolve.activityInfo.packageName;
            String className = resolve.activityInfo.name;

            Intent intent = new Intent(i);
            intent.setComponent(new ComponentName(packageName, className));
            intent.setPackage(packageName);

            final Uri outputUri;

            outputUri = getChooserUri(acceptType);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intentList.add(intent);
        }

        return intentList;
    }

    /**
     * Same as getImageIntents, but for video capture apps.
     */
    private List<Intent> getVideoIntents(String acceptType) {
        List<Intent> intentList = new ArrayList<>();

        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(i, 0);

        for (ResolveInfo resolve : resolves) {
            String packageName = resolve.activityInfo.packageName;
            String className = resolve.activityInfo.name;

            Intent intent = new Intent(i);
            intent.setComponent(new ComponentName(packageName, className));
            intent.setPackage(packageName);

            final Uri outputUri;

            outputUri = getChooserUri(acceptType);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intentList.add(intent);
        }

        return intentList;
    }

    /**
     * Creates the cache directory if it is missing and returns a file Uri for tempPath.
     */
    private Uri getChooserUri(String acceptType) {
        File f = new File(tempPath);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return Uri.fromFile(f);
    }

    @OnClick({R.id.left_image, R.id.btn_invite})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite://邀请
                getShare();
                break;
            case R.id.left_image:
                goBack();
                break;
        }
    }

    /**
     * 获取分享数据
     */
    private void getShare() {
        // Shows progress while the share data is fetched. On success the data object is mapped
        // onto a ShareBean and handed to ShareUtil; on failure a message taken from the response
        // is shown.
        showProgress(false);
        HttpUtil.getInstance().post(this, "https://api.service.example/phone/spread/mySpreadAll", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // Reads the response's data object and copies its share page URL, content, title
                // and icon into the ShareBean.
                InvitationBean invitationBean = new Gson().fromJson(response.optJSONObject("data").toString(), new TypeToken<InvitationBean>() {
                }.getType());
                ShareBean bean = new ShareBean();
                bean.clickUrl = invitationBean.share_pageUrl;
                bean.content = invitationBean.share_content;
                bean.title = invitationBean.share_title;
                bean.imageUrl = invitationBean.share_icon;
                ShareUtil.share(mCurrentActivity, bean);
            }

            @Override
            public void onFailed(int errorCode, Throwable error, JSONObject response) {
                closeProgress();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    /**
     * Steps back only while the WebView can go back and more than one URL is recorded, dropping
     * the last entry to stay in step. For example, history [A, B] loads A and leaves [A], and a
     * further back finishes the activity.
     */
    private void goBack() {
        if (mWeb.canGoBack()) {
            int size = mHistoryData.size();
            if (size > 1) {
                mWeb.goBack();
                mHistoryData.remove(size - 1);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to goBack; other keys get default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
