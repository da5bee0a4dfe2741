/*
 * Exercises FileAutoSyncer and JsonAutoSyncer on files in a temporary folder: a rewrite must reach
 * getSync, a LAZY load must fill getImmediate, bad JSON must surface as an exception and later
 * recover, and a read error must go to the handler. Changes arrive in the background, so the
 * checks poll in 100 ms steps.
 */
package com.dorvovo.utils.fileautosyncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONException;
import com.dorvovo.lib.EnterpriseConfig;
import com.dorvovo.utils.shims.function.BiFunction;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AutoSyncerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileAutoSyncerFollowsRewrite() throws Exception {
		File file = folder.newFile("settings.txt");
		FileUtils.writeStringToFile(file, "one", StandardCharsets.UTF_8);
		// read at once, so that only the watcher can see the rewrite
		FileAutoSyncerOptions<String, String> options = new FileAutoSyncerOptions<>();
		options.firstLoad = FileAutoSyncerOptions.FirstLoadType.NOW_SYNC;
		FileAutoSyncer<String> syncer = new FileAutoSyncer<>(file, options);
		assertEquals("one", syncer.getSync());
		Thread.sleep(100);
		FileUtils.writeStringToFile(file, "two", StandardCharsets.UTF_8);
		// Waits up to 50 polls of 100 ms, about five seconds, room for several one-second checks
		// like those FileWatcher makes.
		for (int i = 0; i < 50 && !"two".equals(syncer.getSync()); i++) {
			Thread.sleep(100);
		}
		assertEquals("two", syncer.getSync());
		syncer.close();
	}

	@Test
	public void lazyOptionStillGivesContent() throws Exception {
		File file = folder.newFile("lazy.txt");
		FileUtils.writeStringToFile(file, "one", StandardCharsets.UTF_8);
		FileAutoSyncerOptions<String, String> options = new FileAutoSyncerOptions<>();
		// With aggressive off, the test expects the text from both an at-once and a lazy first
		// load.
		options.aggressive = false;
		options.firstLoad = FileAutoSyncerOptions.FirstLoadType.NOW_SYNC;
		assertEquals("one", new FileAutoSyncer<>(file, options).getSync());
		options.firstLoad = FileAutoSyncerOptions.FirstLoadType.LAZY;
		FileAutoSyncer<String> syncer = new FileAutoSyncer<>(file, options);
		// A LAZY syncer can give null from getImmediate until its first read is done, so the loop
		// waits for a value.
		for (int i = 0; i < 50 && syncer.getImmediate() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("one", syncer.getImmediate());
		syncer.close();
	}

	@Test
	public void jsonAutoSyncerRecoversFromBadJson() throws Exception {
		File file = folder.newFile("broken.json");
		FileUtils.writeStringToFile(file, "{bad", StandardCharsets.UTF_8);
		FileAutoSyncerOptions<EnterpriseConfig, EnterpriseConfig> options = new FileAutoSyncerOptions<>();
		options.firstLoad = FileAutoSyncerOptions.FirstLoadType.LAZY;
		// With a LAZY first load, the test expects getSync itself to throw JSONException for the
		// broken text.
		JsonAutoSyncer<EnterpriseConfig> syncer = new JsonAutoSyncer<>(file, options, EnterpriseConfig.class);
		try {
			syncer.getSync();
			fail();
		} catch (JSONException e) {
			// the handler's error reaches the caller
		}
		Thread.sleep(100);
		FileUtils.writeStringToFile(file, "{\"group\": \"dev\"}", StandardCharsets.UTF_8);
		// The loop treats null as not yet reloaded and stops once the new config arrives.
		for (int i = 0; i < 50 && syncer.getSync() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("dev", syncer.getSync().getGroup());
		syncer.close();
	}

	@Test
	public void jsonAutoSyncerParsesEnterpriseConfig() throws Exception {
		File file = folder.newFile("enterprise.json");
		FileUtils.writeStringToFile(file, "{\"endpoint\": \"http://localhost:8787/\", \"version\": \"1.2\", \"group\": \"dev\"}", StandardCharsets.UTF_8);
		// Built without options, so the defaults apply; all three JSON fields are expected on the
		// config's getters.
		JsonAutoSyncer<EnterpriseConfig> syncer = new JsonAutoSyncer<>(file, EnterpriseConfig.class);
		EnterpriseConfig config = syncer.getSync();
		assertEquals("http://localhost:8787/", config.getEndpoint());
		assertEquals("1.2", config.getVersion());
		assertEquals("dev", config.getGroup());
		syncer.close();
	}

	@Test
	public void readErrorReachesHandler() throws Exception {
		final IOException[] seen = new IOException[1];
		final EnterpriseConfig fallback = new EnterpriseConfig();
		// A folder in place of a file makes the read fail; the handler gets the IOException with a
		// null value, and what it returns becomes getSync's result.
		JsonAutoSyncer<EnterpriseConfig> syncer = new JsonAutoSyncer<>(folder.newFolder("notAFile"), new BiFunction<IOException, EnterpriseConfig, EnterpriseConfig>() {
			@Override
			public EnterpriseConfig apply(IOException e, EnterpriseConfig value) {
				assertNull(value);
				seen[0] = e;
				return fallback;
			}
		}, EnterpriseConfig.class);
		assertEquals(fallback, syncer.getSync());
		assertTrue(seen[0] != null);
		syncer.close();
	}
}
