package com.dorvovo.utils.fileautosyncer;

import com.dorvovo.utils.shims.function.BiFunction;

import java.io.IOException;

/**
 * How a FileAutoSyncer loads its file. The defaults read at once, keep the content and give the
 * text itself as the result.
 */
public class FileAutoSyncerOptions<T, S> {
	public enum FirstLoadType {
		NOW, NOW_SYNC, LAZY
	}

	public FirstLoadType firstLoad = FirstLoadType.NOW;
	public boolean aggressive = true;
	public boolean lazyHandler = false;
	public BiFunction<IOException, S, T> handler = new BiFunction<IOException, S, T>() {
		@SuppressWarnings("unchecked")
		@Override
		public T apply(IOException e, S s) {
			return (T) s;
		}
	};
}
