package de.pelsalin.launcher.download;

public interface DownloadFinishedEvent {
	public void onDownloadFinished();

	/** The download broke off; the target file may hold part of it. */
	public default void onDownloadFailed() {
	}
}
