/*
 * Downloads a URL into a file on a new background thread and posts progress and the final outcome
 * to the JavaFX thread through Platform.runLater. Listeners added before start() get
 * onDownloadFinished after the file is closed, or onDownloadFailed if any exception occurs.
 */
package de.pelsalin.launcher.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ProgressBar;
import javafx.scene.text.Text;

public class DownloadProcess {
	
	private ProgressBar progressBar;
	private Text statusLabel;
	private URL url;
	private String target_path;
	private List<DownloadFinishedEvent> listeners = new ArrayList<DownloadFinishedEvent>();

	public DownloadProcess(ProgressBar progressBar, Text statusLabel, URL url, String target_path) {
		this.progressBar = progressBar;
		this.statusLabel = statusLabel;
		try {
			// Spaces become %20. If the URL is still malformed, the field stays null, so start()
			// fails and the listeners get onDownloadFailed.
			this.url = new URL(url.toString().replace(" ","%20"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		this.target_path = target_path;
	}
	
	public void addDownloadFinishedListener(DownloadFinishedEvent downloadFinishedEvent) {
		this.listeners.add(downloadFinishedEvent);
	}
	
	public void start() {
		
		new Thread(new Runnable() {
	
			public void run() {
				try {

					HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
					System.out.println(url);
					
					// getContentLength gives -1 when the server sends no length.
					long completeFileSize = httpConnection.getContentLength();
					
					try (BufferedInputStream in = new BufferedInputStream(httpConnection.getInputStream());
							FileOutputStream fos = new FileOutputStream(target_path);
							BufferedOutputStream bout = new BufferedOutputStream(fos,1024)) { //1 KB
						byte[] data = new byte[1024]; //1 KB
						long downloadedFileSize = 0;
						int x = 0;
						// read returns -1 only at the end of the stream, so a read of zero bytes
						// keeps the loop going.
						while((x = in.read(data,0,1024)) >= 0)
						{
							downloadedFileSize += x;
			
							// calculate progress
							final double currentProgress = (double) downloadedFileSize / completeFileSize;

							Platform.runLater(new Runnable() {

								public void run() {
									progressBar.setProgress(currentProgress);
									// Truncates to two decimals: 0.123456 becomes (int)1234.56 =
									// 1234, which shows as 12.34 %.
									statusLabel.setText((int)(currentProgress*10000)/100.0 + " %");
								}});
							
							bout.write(data, 0, x);
						}
					}
					
					// Runs after the try block has flushed and closed the file, so listeners see
					// the complete download.
					Platform.runLater(new Runnable() {
						
						@Override
						public void run() {
							for(DownloadFinishedEvent dfe : listeners) {
								
								dfe.onDownloadFinished();
							}
							
						}
					});
				} catch(Exception ex) {
					ex.printStackTrace();
					Platform.runLater(() -> listeners.forEach(DownloadFinishedEvent::onDownloadFailed));
				}
			}}).start();
	}
}
