/*
 * Wraps a FileAutoSyncer so that the file's text is parsed as JSON by fastjson into the given
 * class and then optionally passed through the caller's handler. The options are copied field by
 * field into a string-typed option set, and the other public methods delegate to the inner syncer.
 */
package com.dorvovo.utils.fileautosyncer;

import com.dorvovo.utils.shims.function.BiFunction;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;

public class JsonAutoSyncer<T> {
	private FileAutoSyncer<T> autoSyncer;
	private FileAutoSyncerOptions<T, T> options;

	private void init(File file, FileAutoSyncerOptions<T, T> options, final Class<T> clz) {
		this.options = options;
		FileAutoSyncerOptions<T, String> fileOptions = new FileAutoSyncerOptions<>();
		fileOptions.aggressive = options.aggressive;
		fileOptions.firstLoad = options.firstLoad;
		// On a read error the parsed value is null; the caller's handler, if any, gets the error
		// and that value, and its return becomes the cached result.
		fileOptions.handler = new BiFunction<IOException, String, T>() {
			public T apply(IOException e, String text) {
				T r = e != null ? null : JSON.parseObject(text, clz);
				return options.handler != null ? options.handler.apply(e, r) : r;
			}
		};
		fileOptions.lazyHandler = options.lazyHandler;
		autoSyncer = new FileAutoSyncer<>(file, fileOptions);
	}

	public JsonAutoSyncer(File file, Class<T> clz) {
		FileAutoSyncerOptions<T, T> options = new FileAutoSyncerOptions<>();
		init(file, options, clz);
	}

	public JsonAutoSyncer(File file, FileAutoSyncerOptions<T, T> options, Class<T> clz) {
		init(file, options, clz);
	}

	public JsonAutoSyncer(File file, BiFunction<IOException, T, T> h, Class<T> clz) {
		FileAutoSyncerOptions<T, T> options = new FileAutoSyncerOptions<>();
		options.handler = h;
		init(file, options, clz);
	}

	public void close() {
		autoSyncer.close();
	}

	@Override
	public void finalize() {
		autoSyncer.finalize();
	}

	public void reload() {
		autoSyncer.reload();
	}

	public void reloadSync() {
		autoSyncer.reloadSync();
	}

	public T getImmediate() {
		return autoSyncer.getImmediate();
	}

	public T getSync() {
		return autoSyncer.getSync();
	}

}
