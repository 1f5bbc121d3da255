package de.pelsalin.launcher.download;

public interface DownloadFinishedEvent {
	public void onDownloadFinished();
}
