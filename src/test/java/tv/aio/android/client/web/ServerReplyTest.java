package tv.aio.android.client.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;

import tv.aio.android.client.AppTestBase;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.Account;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.LiveChannel;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.VideoClip;
import tv.aio.android.client.model.VodCategory;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AccountFactory;
import tv.aio.android.client.model.factory.ChannelFactory;
import tv.aio.android.client.model.factory.GeneralVideoFactory;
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

	/** A null field in a channel or a video list leaves the rest of the reply as it is. */
	@Test
	public void repliesWithNullFieldsParse() {
		LiveChannel channel = (LiveChannel) new ChannelFactory().fromJSONObject(json(
				"{\"isLive\":true,\"IRChannelNumber\":5,\"id\":1,\"liveURLs\":{\"2\":{\"player\":null}}}"));
		assertEquals(5, channel.getIRChannelNumber());

		BaseAioVideo[] clips = new GeneralVideoFactory().listFromJSONObject(json(
				"{\"videoList\":[{\"videoUserFeedback\":\"0\",\"vidType\":null,\"id\":5}]}"));
		assertTrue(clips[0] instanceof VideoClip);
	}

	/** What the app writes for the server and reads from it keeps each value under its own key. */
	@Test
	public void modelsKeepEachFieldUnderItsKey() {
		VodVideo video = new VodVideo();
		video.setCategory(VodCategory.TV_SHOW);
		assertEquals("tv", json(video.toJsonString()).get("category"));

		Account account = new AccountFactory().fromJSONObject(json("{\"id\":5,\"provider\":2}"));
		assertEquals(5, account.getId());
		assertEquals(Integer.valueOf(2), account.getProvider());
	}

	private static JSONObject json(String text) {
		return (JSONObject) JSONValue.parse(text);
	}
}
