package com.belnefen.rsvideoplayer.youtube;

import com.belnefen.rsvideoplayer.extractor.Downloader;
import com.belnefen.rsvideoplayer.extractor.ExtractorException;
import com.belnefen.rsvideoplayer.extractor.MediaFormat;
import com.belnefen.rsvideoplayer.extractor.ParserUtils;
import com.belnefen.rsvideoplayer.preferences.RequestDownloader;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import java.io.IOException;
import java.util.Map;

/**
 * Finds a video's direct media URL in the site's video information. The URL is returned still
 * percent-encoded, as it stands in the stream map; the caller decodes it once.
 */
public class StreamExtractor {

	private Downloader downloader = new RequestDownloader();

	/** The MPEG-4 video stream from url_encoded_fmt_stream_map. */
	public String getVideoStreamUrl(String videoId) throws ExtractorException, IOException {
		return getStreamUrl(videoId, "url_encoded_fmt_stream_map", MediaFormat.MPEG_4);
	}

	/** The M4A audio stream from adaptive_fmts. */
	public String getAudioStreamUrl(String videoId) throws ExtractorException, IOException {
		return getStreamUrl(videoId, "adaptive_fmts", MediaFormat.M4A);
	}

	/**
	 * The info is a query string whose stream map is a comma-separated list of entries, each a
	 * query string of its own (itag, type, url). The first entry whose type is the format's mime
	 * type wins.
	 */
	private String getStreamUrl(String videoId, String mapName, MediaFormat format)
			throws ExtractorException, IOException {
		Map<String, String> info = ParserUtils.parseQueryString(downloader.download(
				ServerSettings.url("https://www.youtube.com/get_video_info?video_id=" + videoId)));
		if (!"ok".equals(info.get("status"))) {
			throw new ExtractorException("Video " + videoId + " unavailable: " + info.get("reason"));
		}
		String map = info.get(mapName);
		if (map != null) {
			for (String entry : map.split(",")) {
				String type = ParserUtils.parseQueryString(entry).get("type");
				if (type != null && type.startsWith(format.mimeType)) {
					return ParserUtils.matchFirstGroup("(?:^|&)url=([^&]*)", entry);
				}
			}
		}
		throw new ExtractorException("No " + format.mimeType + " stream for video " + videoId);
	}
}
