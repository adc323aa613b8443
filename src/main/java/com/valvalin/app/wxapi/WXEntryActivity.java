/*
 * Handles the entry intents that the WeChat SDK sends back to the app. Both the first intent and
 * any later one are passed to the shared IWXAPI, which calls onReq or onResp. Responses are
 * forwarded to Wechat.onResp. The activity finishes after either callback.
 */
package com.valvalin.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valvalin.app.libraries.Wechat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Wechat.getIWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        Wechat.getIWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Wechat.onResp(baseResp);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }
}
