/*
 * Drives the app's WeChat callback activities end to end under Robolectric. The OpenSDK packs a
 * login or pay response into a Bundle and sends it through MMessageActV2 as WeChat would. The
 * recorded intent is resolved against the manifest and used to start the activity, whose base
 * class parses it and forwards the result to a static handler. Each test points that handler at
 * feature, so responses collect in answers, and then checks that the fields survived and the
 * activity finished itself. JUnit gives each test a fresh instance and empty answers list, but the
 * static handler fields persist, so each test sets the one it uses.
 */
package garnelin.com.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import garnelin.com.R;
import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;
import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's part is played with the OpenSDK's own code, as WeChat sends its answers. */
@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {
	/**
	 * Sent as the message token and added as the wx_token_key extra, which the OpenSDK's
	 * handleIntent checks before it parses anything.
	 */
	private static final String TOKEN = "com.tencent.mm.openapi.token";

	/**
	 * Responses in arrival order. Tests read index 0, so a response that never arrives fails with
	 * IndexOutOfBoundsException rather than an assertion.
	 */
	private final List<BaseResp> answers = new ArrayList<>();
	/**
	 * Plays the runtime feature: requests from WeChat are ignored, only responses are recorded.
	 */
	private final IWXAPIEventHandler feature = new IWXAPIEventHandler() {
		@Override
		public void onReq(BaseReq req) {
		}

		@Override
		public void onResp(BaseResp resp) {
			answers.add(resp);
		}
	};

	/** Sends resp to the app as WeChat does and returns the intent Android starts the activity with. */
	private static Intent fromWeChat(BaseResp resp, String targetClassName) {
		Application app = RuntimeEnvironment.getApplication();
		Bundle bundle = new Bundle();
		// Writes the response's type along with its fields, so the receiving side rebuilds a
		// SendAuth.Resp or PayResp and the casts in the tests hold.
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = "garnelin.com";
		args.targetClassName = targetClassName;
		args.token = TOKEN;
		args.bundle = bundle;
		// Robolectric does not launch anything here; it only records the started intent for the
		// next line to take.
		MMessageActV2.send(app, args);
		Intent intent = shadowOf(app).getNextStartedActivity();
		intent.putExtra("wx_token_key", TOKEN);
		return intent;
	}

	/** Starts the activity the manifest registers for the intent, with the app's theme. */
	private static Activity start(Intent intent, Class<? extends Activity> expected) {
		// Resolving through the package manager tests the manifest entry, not just the class; with
		// no matching entry, resolveActivity gives null and this line throws.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
		assertEquals(expected.getName(), info.name);
		assertEquals(R.style.DCloudTranslucentTheme, info.getThemeResource());
		// setup runs onCreate through onResume, so the intent has been handled and finish called
		// before this returns.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void loginAnswerReachesTheLoginFeatureAndTheActivityCloses() {
		// The static handler outlives each test, so it is set here rather than left from another
		// test.
		AbsWXCallbackActivity.handler = feature;
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = "auth-code";
		resp.state = "login-state";

		// A null class name leaves the target to the OpenSDK's default callback class, which the
		// manifest must resolve to WXEntryActivity.
		Activity activity = start(fromWeChat(resp, null), WXEntryActivity.class);

		SendAuth.Resp got = (SendAuth.Resp) answers.get(0);
		assertEquals(BaseResp.ErrCode.ERR_OK, got.errCode);
		assertEquals("auth-code", got.code);
		assertEquals("login-state", got.state);
		assertEquals("garnelin.com", activity.getString(R.string.app_name));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void intentNotFromWeChatHandsNothingOnAndStillCloses() {
		AbsWXCallbackActivity.handler = feature;
		// A bare intent has no token or command data, so nothing reaches the handler, yet the base
		// class still calls finish after handleIntent.
		Activity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
		assertTrue(answers.isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void payResultReachesThePaymentFeatureAndTheActivityCloses() {
		AbsWXPayCallbackActivity.handler = feature;
		PayResp resp = new PayResp();
		// A cancel code shows that a non-success result is passed through unchanged.
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		resp.prepayId = "prepay-1";
		resp.extData = "order-7";

		Activity activity = start(fromWeChat(resp, WXPayEntryActivity.class.getName()), WXPayEntryActivity.class);

		PayResp got = (PayResp) answers.get(0);
		assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, got.errCode);
		assertEquals("prepay-1", got.prepayId);
		assertEquals("order-7", got.extData);
		assertTrue(activity.isFinishing());
	}
}
