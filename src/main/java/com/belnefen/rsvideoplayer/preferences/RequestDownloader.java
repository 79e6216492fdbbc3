package com.belnefen.rsvideoplayer.preferences;

import com.belnefen.rsvideoplayer.extractor.Downloader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a page with a plain HTTP GET and returns its body as UTF-8 text. A status outside
 * 2xx is reported as IOException, like any connection failure.
 */
public class RequestDownloader implements Downloader {

	@Override
	public String download(String siteUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(siteUrl).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " for " + siteUrl);
			}
			Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
			StringBuilder body = new StringBuilder();
			char[] buffer = new char[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.append(buffer, 0, n);
			}
			in.close();
			return body.toString();
		} finally {
			connection.disconnect();
		}
	}
}
