/*
 * Keeps the text of one file and a value derived from it by the options' handler, and refreshes
 * them when the file watcher's callback schedules a background read. Every read, whether run as an
 * Eclipse job or directly by the sync methods, goes through readFileSync, which compares the
 * file's modification time with the time of the last counted check. The busy flag lets one caller
 * do the read while other callers block on the lock until it ends. The cached text and result are
 * plain fields shared between the reading job and callers of the get methods.
 */
package com.dorvovo.utils.fileautosyncer;

import com.dorvovo.utils.shims.function.BiFunction;
import com.dorvovo.utils.shims.function.Function;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FileAutoSyncer<T> {
	private File file;
	/**
	 * Time of the last check that read content; zero means the next check reads the file whenever
	 * it exists with a positive modification time.
	 */
	private long lastCheckLocalTime = 0;
	private FileAutoSyncerOptions<T, String> options;
	protected String text;
	protected T lastResult;
	protected boolean lastCheckFailed;

	private FileWatcher watcher;

	private volatile Lock lock = new ReentrantLock();
	/**
	 * Set while a read runs; a caller that cannot set it waits on the lock instead of reading
	 * again.
	 */
	private AtomicBoolean busy = new AtomicBoolean(false);

	static String InputStream2String(InputStream inputStream) throws IOException {
		StringBuilder textBuilder = new StringBuilder();
		try (Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			int c = 0;
			while ((c = reader.read()) != -1) {
				textBuilder.append((char) c);
			}
		}
		return textBuilder.toString();
	}

	public FileAutoSyncer(File file) {
		this.file = file;
		options = new FileAutoSyncerOptions<>();
		init();
	}

	public FileAutoSyncer(File file, FileAutoSyncerOptions<T, String> options) {
		this.file = file;
		this.options = options;
		init();
	}

	public FileAutoSyncer(File file, BiFunction<IOException, String, T> h) {
		this.file = file;
		options = new FileAutoSyncerOptions<>();
		options.handler = h;
		init();
	}

	private void init() {
		if (options.firstLoad == FileAutoSyncerOptions.FirstLoadType.NOW) {
			readFile(false, false);
		} else if (options.firstLoad == FileAutoSyncerOptions.FirstLoadType.NOW_SYNC) {
			readFileSync(false, false);
		}
		initWatch();
	}

	private void initWatch() {
		watcher = new FileWatcher(file, new Function() {
			@Override
			public void call() {
				readFile(false, false);
			}
		});
		watcher.start();
	}

	public void close() {
		watcher.stopThread();
	}

	@Override
	public void finalize() {
		if (!watcher.isStopped()) {
			watcher.stopThread();
		}
	}

	public void reload() {
		readFile(true, true);
	}

	public void reloadSync() {
		readFileSync(true, true);
	}

	/**
	 * When nothing is cached yet, this only schedules a reload, so the first call can still return
	 * null.
	 */
	public T getImmediate() {
		if (lastResult == null) {
			reload();
		}
		return lastResult;
	}

	public T getSync() {
		if (lastResult == null) {
			reloadSync();
		}
		return lastResult;
	}

	private void readFileSync(boolean soft, boolean needResult) {
		// A soft check is skipped if the last counted check was under 60 seconds ago.
		if (soft && System.currentTimeMillis() - lastCheckLocalTime < 60_000) {
			return;
		}
		if (busy.compareAndSet(false, true)) {
			lock.lock();
			try {
				// For a missing file lastModified returns zero, so nothing is read and the old
				// text and result stay.
				if (file.lastModified() > lastCheckLocalTime) {
					if (needResult || options.aggressive) {
						InputStream is = new FileInputStream(file);
						String text = InputStream2String(is);
						is.close();
						this.text = text;
						// With lazyHandler set, the handler is not called and the result stays
						// null.
						lastResult = options.lazyHandler ? null : options.handler.apply(null, this.text);
					} else {
						// When no caller needs the value and aggressive mode is off, the cache is
						// only dropped, and a later get reloads it.
						this.text = null;
						lastResult = null;
					}
				}
				lastCheckFailed = false;
			} catch (IOException e) {
				this.text = null;
				lastResult = null;
				// The error handler runs on every failure a caller waits for, but only on the
				// first of a run of background failures.
				if (needResult || !lastCheckFailed) {
					lastResult = options.lazyHandler ? null : options.handler.apply(e, null);
				}
				lastCheckFailed = true;
			} finally {
				// A check that read no content does not count, so that a later get reads the file.
				lastCheckLocalTime = needResult || options.aggressive ? System.currentTimeMillis() : 0;
				lock.unlock();
				busy.set(false);
			}
		} else {
			// another read is in progress: wait for it to finish
			lock.lock();
			lock.unlock();
		}
	}

	private void readFile(boolean soft, boolean needResult) {
		new Job("readFile") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				readFileSync(soft, needResult);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

}
