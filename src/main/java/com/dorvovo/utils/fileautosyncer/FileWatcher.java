package com.dorvovo.utils.fileautosyncer;

import com.dorvovo.utils.shims.function.Function;

import java.io.File;

/**
 * Watches one file on a daemon thread and calls onChange whenever its last-modified time changes,
 * also when it appears or goes.
 */
public class FileWatcher extends Thread {
	private final File file;
	private final Function onChange;
	private volatile boolean stopped = false;

	public FileWatcher(File file, Function onChange) {
		this.file = file;
		this.onChange = onChange;
		setDaemon(true);
	}

	@Override
	public void run() {
		long last = file.lastModified();
		while (!stopped) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			long now = file.lastModified();
			if (now != last && !stopped) {
				last = now;
				onChange.call();
			}
		}
	}

	public void stopThread() {
		stopped = true;
		interrupt();
	}

	public boolean isStopped() {
		return stopped;
	}
}
