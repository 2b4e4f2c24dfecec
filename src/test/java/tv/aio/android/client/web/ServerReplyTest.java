package tv.aio.android.client.web;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

import tv.aio.android.client.AppTestBase;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.ServerConfigHelper;

/**
 * A reply as WebRequest hands it on (with its trailing newline) goes through AioModelWebTask's
 * parser and a factory into the app's model: this holds only with json-smart 1.3.1.
 */
public class ServerReplyTest extends AppTestBase {

	@Test
	public void serverConfigReplyBecomesTheModel() {
		mServer.getState().config.put("numberVideosPerPage", 7);
		mServer.getState().config.put("taxRatePercent", "12.5");
		AioConfig.init(app());
		final ServerConfig[] received = new ServerConfig[1];
		new ServerConfigHelper().getServerConfig(new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
				received[0] = (ServerConfig) params[0];
			}
		});
		waitUntil(() -> received[0] != null);
		assertEquals(Integer.valueOf(7), received[0].getNumberVideosPerPage());
		assertEquals(new BigDecimal("12.5"), received[0].getTaxRatePercent());
	}
}
