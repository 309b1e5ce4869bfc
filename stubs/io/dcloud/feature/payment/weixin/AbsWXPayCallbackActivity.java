/*
 * Stand-in for the DCloud runtime's WeChat Pay callback activity, which no registry
 * reached here serves: it lets the WeChat OpenSDK parse the intent WeChat starts it with, hands
 * what comes out to the payment feature that asked for it, and closes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class AbsWXPayCallbackActivity extends Activity implements IWXAPIEventHandler {
	/** Set by the runtime's payment feature before it asks WeChat. */
	public static IWXAPIEventHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		if (handler != null) handler.onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (handler != null) handler.onResp(resp);
	}
}
