package com.arcsoft.coreapi.sdk;

import static com.arcsoft.coreapi.sdk.CoreCloudAPI.*;
import static org.junit.Assert.*;

import com.arcsoft.coreapi.sdk.CoreCloudDef.*;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreCloudAPITest {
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
}
