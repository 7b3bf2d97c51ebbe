package com.arcsoft.coreapi.sdk;

import static com.arcsoft.coreapi.sdk.CoreCloudAPI.*;
import static com.arcsoft.coreapi.sdk.CoreCloudDef.*;
import static com.arcsoft.coreapi.sdk.ShadowCoreCloudAPI.outbox;
import static org.junit.Assert.*;

import com.arcsoft.coreapi.sdk.CoreCloudDef.*;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreCloudAPITest {
	static final String MAIL = "ann@example.com";
	final CoreCloudAPI api = CoreCloudAPI.getInstance();

	@Before
	public void reset() {
		ShadowCoreCloudAPI.reset();
		ShadowLecamCloudAPI.reset();
	}

	static CoreCloudParam param(String server) {
		CoreCloudParam p = new CoreCloudParam();
		p.szAuthServer = server;
		p.szAppKey = "key";
		p.szAppSecret = "secret";
		p.szDeviceID = "phone-1";
		p.szDeviceName = "Phone";
		return p;
	}

	/** Waits, within bounds, for a background lookup of the Java side to set a server. */
	static String await(Supplier<String> get, String want) throws InterruptedException {
		for (int i = 0; i < 100 && !want.equals(get.get()); i++)
			Thread.sleep(50);
		return get.get();
	}

	@Test
	public void configureAndStart() {
		assertEquals(CORE_ERR_API_SERVER, api.init(param(""), false));
		assertEquals(CORE_ERR_API_SERVER, api.getLastError());
		assertEquals(CORE_OK, api.init(param("http://cloud.test/api"), false));
		assertEquals("http://cloud.test/api", api.getAuthServer());
		assertEquals("key", api.getAppKey());
		assertEquals("secret", api.getAppSecret());
		assertEquals("phone-1", api.getDeviceId());
		assertEquals("Phone", api.getDeviceName());
		assertEquals(CORE_OK, api.setTimeout(30));
		assertEquals(30, api.getTimeout());
		assertEquals(CORE_OK, api.setAccessToken("t"));
		assertEquals("t", api.getAccessToken());
		assertEquals(CORE_OK, api.setFlowInfo("flow"));
		api.setDebugMode(1);
		assertNotNull(api.getVersion());
		api.uninit();
		assertNull(api.getAuthServer());
		assertNull(api.getAccessToken());
	}

	@Test
	public void serversResolveInTheBackground() throws InterruptedException {
		assertEquals(CORE_OK, api.setAuthServer("http://localhost/auth?x=1", true));
		assertEquals(CORE_OK, api.setOauthServer("http://localhost/oauth", true));
		assertEquals("http://127.0.0.1/auth?x=1", await(api::getAuthServer, "http://127.0.0.1/auth?x=1"));
		assertEquals("http://127.0.0.1/oauth", await(api::getOauthServer, "http://127.0.0.1/oauth"));
		assertEquals(CORE_OK, api.setAuthServer("http://localhost/plain", false));
		assertEquals("http://localhost/plain", api.getAuthServer());
	}

	@Test
	public void initWithUseDomainSetsTheAddress() throws InterruptedException {
		assertEquals(CORE_OK, api.init(param("https://localhost/api"), true));
		assertEquals("https://127.0.0.1/api", await(api::getAuthServer, "https://127.0.0.1/api"));
	}

	static CoreRegisterParam account(String email, String mobile, String code) {
		CoreRegisterParam r = new CoreRegisterParam();
		r.szEmail = email;
		r.szMobile = mobile;
		r.szCheckCode = code;
		r.szPassword = "pw";
		r.szUserName = "Ann";
		return r;
	}

	static CoreLoginParam login(String address, String password) {
		CoreLoginParam p = new CoreLoginParam();
		p.szEmail = address;
		p.szPassword = password;
		return p;
	}

	/** Starts the SDK, signs up an active account of that e-mail and signs in with it. */
	static CoreAccountInfo signIn(CoreCloudAPI api, String email) {
		api.init(param("http://localhost/api"), false);
		CoreRegisterParam r = account(email, null, null);
		r.bDirectlyActivate = true;
		CoreAccountInfo info = new CoreAccountInfo();
		assertEquals(CORE_OK, api.register(r, info));
		assertEquals(CORE_OK, api.login(login(email, "pw"), info));
		return info;
	}

	@Test
	public void signUpAndActivate() {
		api.init(param("http://cloud.test/api"), false);
		assertTrue(api.checkEmail(MAIL).contains("\"registered\":false"));
		CoreRegisterParam r = account(MAIL, null, null);
		r.bSendActivateEmail = true;
		CoreAccountInfo info = new CoreAccountInfo();
		assertEquals(CORE_OK, api.register(r, info));
		assertEquals(eUserStatus_Unactivated, info.eUserStatus);
		assertTrue(api.checkEmail(MAIL).contains("\"registered\":true"));
		assertEquals(CORE_ERR_INVALID_EMAIL, api.register(r, info));
		assertEquals(CORE_OK, api.sendActivateMail(MAIL, "en"));
		assertEquals(CORE_OK, api.activate(outbox.get(MAIL), MAIL));
		assertEquals(CORE_OK, api.login(login(MAIL, "pw"), info));
		assertEquals(eUserStatus_Normal, info.eUserStatus);
	}

	@Test
	public void signInAndOut() {
		CoreAccountInfo info = signIn(api, MAIL);
		assertEquals(info.szToken, api.getAccessToken());
		assertEquals(MAIL, info.szEmail);
		CoreAccessTokenResultParam t = new CoreAccessTokenResultParam();
		assertEquals(CORE_OK, api.accessToken(info.szUnifiedId, "guid", t));
		assertEquals(info.ulUserID, t.ulUserID);
		assertEquals(CORE_OK, api.logout(info.szToken));
		assertNull(api.getAccessToken());
		assertEquals(CORE_OK, api.login(login(MAIL, "pw"), info));
		assertEquals(CORE_OK, api.close(info.szToken, "leaving"));
		assertEquals(CORE_ERR_INVALID_EMAIL, api.login(login(MAIL, "pw"), info));
	}

	@Test
	public void mobile() {
		api.init(param("http://cloud.test/api"), false);
		CoreSendParam s = new CoreSendParam();
		s.szMobile = "5551234";
		assertEquals(CORE_OK, api.getCheckCode(s));
		CoreVerifyParam v = new CoreVerifyParam();
		v.szMobile = s.szMobile;
		v.szCheckCode = outbox.get(s.szMobile);
		assertEquals(CORE_OK, api.verifyCheckCode(v));
		assertEquals(CORE_OK, api.register(account(null, s.szMobile, v.szCheckCode), new CoreAccountInfo()));
		assertEquals(CORE_OK, api.login(login(s.szMobile, "pw"), new CoreAccountInfo()));
		signIn(api, MAIL);
		s.szMobile = "5559876";
		assertEquals(CORE_OK, api.getCheckCode(s));
		CoreBindParam b = new CoreBindParam();
		b.szEmail = MAIL;
		b.szMobile = s.szMobile;
		b.szCheckCode = outbox.get(s.szMobile);
		assertEquals(CORE_OK, api.bindMobile(b));
		CoreAccountInfo info = new CoreAccountInfo();
		assertEquals(CORE_OK, api.login(login(s.szMobile, "pw"), info));
		assertEquals(MAIL, info.szEmail);
	}

	@Test
	public void passwords() {
		signIn(api, MAIL);
		CoreChangePasswdParam c = new CoreChangePasswdParam();
		c.szEmail = MAIL;
		c.szOldpassword = "pw";
		c.szNewPassword = "pw2";
		assertEquals(CORE_OK, api.ChangePassword(c));
		assertEquals(CORE_OK, api.ForgetPassword(MAIL, new CoreForgetPasswdParam()));
		CoreRestPasswdParam r = new CoreRestPasswdParam();
		r.szAccout = MAIL;
		r.szCheckCode = outbox.get(MAIL);
		r.szNewPassword = "pw3";
		assertEquals(CORE_OK, api.ResetPassword(r));
		assertEquals(CORE_OK, api.login(login(MAIL, "pw3"), new CoreAccountInfo()));
	}

	@Test
	public void profileAndMembership() {
		signIn(api, MAIL);
		assertEquals(CORE_OK, api.changeEmail(MAIL, "ann@example.org", "pw"));
		assertEquals(CORE_OK, api.UpdateUserNickname("Annie"));
		assertEquals(CORE_OK, api.changeSubscribe(1));
		assertEquals(0, api.functionCheck("drive", "share", "file").isAuthorized);
		CoreVipManagementParam vip = new CoreVipManagementParam();
		assertEquals(CORE_OK, api.vipSet("VIP-7", vip));
		assertEquals(CORE_OK, api.vipGet(vip = new CoreVipManagementParam()));
		assertEquals("VIP-7", vip.ulVipnum);
		assertEquals("ann@example.org", vip.szEmail);
		assertEquals(1, api.functionCheck("drive", "share", "file").isAuthorized);
		CoreSpaceParam space = new CoreSpaceParam();
		assertEquals(CORE_OK, api.getUserSpace(space));
		assertTrue(space.llMaxSpace > 0);
		assertEquals(0, space.llUsedSpace);
		CorePicListParam pics = api.ToUpdateFriendHeadPic(new String[] {"nobody@example.org", "ann@example.org"});
		assertEquals(1, pics.dwNum);
		assertEquals("Annie", pics.pHeadPicInfo[0].szUserName);
	}

	@Test
	public void accountFaults() {
		api.init(param("http://cloud.test/api"), false);
		assertNull(api.checkEmail("ann.example.com"));
		assertEquals(CORE_ERR_INVALID_EMAIL, api.getLastError());
		assertEquals(CORE_ERR_INVALID_EMAIL, api.register(account("ann@", null, null), new CoreAccountInfo()));
		CoreAccountInfo info = new CoreAccountInfo();
		assertEquals(CORE_OK, api.register(account(MAIL, null, null), info));
		assertEquals(CORE_ERR_INVALID_EMAIL, api.login(login(MAIL, "pw"), info));
		assertEquals(eUserStatus_Unactivated, info.eUserStatus);
		api.sendActivateMail(MAIL, "en");
		assertEquals(CORE_ERR_INVALID_CHECKCODE, api.activate("x" + outbox.get(MAIL), MAIL));
		assertEquals(CORE_ERR_INVALID_CHECKCODE, api.register(account(null, "5551234", "000000"), info));

		String stale = signIn(api, "bob@example.com").szToken;
		assertEquals(CORE_ERR_INVALID_PASSWORD, api.login(login("bob@example.com", "nope"), info));
		assertEquals(CORE_OK, api.login(login("bob@example.com", "pw"), info));
		assertEquals(CORE_ERR_TOKEN, api.logout(stale));
		api.setAccessToken(stale);
		assertEquals(CORE_ERR_TOKEN, api.UpdateUserNickname("Bob"));
	}
}
