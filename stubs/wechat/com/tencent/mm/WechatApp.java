// Stand-in for the WeChat app (sign-in, share, pay, mini programs), which is not rebuilt here. It
// installs as package com.tencent.mm with the signature that the real SDK checks, takes what the
// SDK sends (an Intent, or a query to WeChat's provider) and answers as WeChat does, by starting
// the app's wxapi activity with a response that the SDK's handleIntent accepts. Pay answers unpaid.
package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.JsPromise;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class WechatApp extends ContentProvider {
    public static final String PACKAGE = "com.tencent.mm";
    private static final String PAY_ENTRY = PACKAGE + ".PayEntryActivity";

    /** The last query to WeChat's provider: its path and selection arguments. */
    public String queryPath;
    public String[] queryArgs;

    /** Installs WeChat, as the given class, in the package manager and its provider. */
    public static <T extends WechatApp> T install(Class<T> type) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return Robolectric.setupContentProvider(type, "com.tencent.mm.sdk.comm.provider");
    }

    /** Waits for the next request that the SDK starts in WeChat; null when none comes. */
    public Intent received() throws InterruptedException {
        Intent[] intent = new Intent[1];
        JsPromise.idleUntil(() -> {
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null && intent[0].getComponent() != null
                    && PACKAGE.equals(intent[0].getComponent().getPackageName());
        });
        return intent[0];
    }

    /** WeChat's pay answer: unpaid. */
    protected int payResult() {
        return BaseResp.ErrCode.ERR_COMM;
    }

    /** Answers the pending pay request as WeChat does. */
    public void answerPay() throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = payResult();
        answer(resp, ".wxapi.WXPayEntryActivity");
    }

    /** Answers the pending request as WeChat does, through the app's WXEntryActivity. */
    public void answer(BaseResp resp) throws Exception {
        answer(resp, ".wxapi.WXEntryActivity");
    }

    private void answer(BaseResp resp, String entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        Intent intent = new Intent().setClassName(app, app.getPackageName() + entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, PACKAGE));
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(
                android.app.Activity.class), intent).setup();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        queryPath = uri.getPath();
        queryArgs = selectionArgs;
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
