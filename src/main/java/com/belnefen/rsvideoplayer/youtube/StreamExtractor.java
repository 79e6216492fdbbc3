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

	/** The settings' quality labels, by the index that AppPrefs.getDisplaySetting stores. */
	private static final String[] QUALITY_LABELS = {"720p", "360p", "240p", "144p"};

	/**
	 * The MPEG-4 video stream of the chosen quality (an AppPrefs display setting) from
	 * url_encoded_fmt_stream_map, or the first MPEG-4 one where that quality is not offered.
	 */
	public String getVideoStreamUrl(String videoId, int quality) throws ExtractorException, IOException {
		return getStreamUrl(videoId, "url_encoded_fmt_stream_map", MediaFormat.MPEG_4, QUALITY_LABELS[quality]);
	}

	/** The M4A audio stream from adaptive_fmts. */
	public String getAudioStreamUrl(String videoId) throws ExtractorException, IOException {
		return getStreamUrl(videoId, "adaptive_fmts", MediaFormat.M4A, null);
	}

	/**
	 * The info is a query string whose stream map is a comma-separated list of entries, each a
	 * query string of its own (itag, type, quality_label, url). Of the entries whose type is the
	 * format's mime type, the one with the quality label wins, else the first.
	 */
	private String getStreamUrl(String videoId, String mapName, MediaFormat format, String qualityLabel)
			throws ExtractorException, IOException {
		Map<String, String> info = ParserUtils.parseQueryString(downloader.download(
				ServerSettings.url("https://www.youtube.com/get_video_info?video_id=" + videoId)));
		if (!"ok".equals(info.get("status"))) {
			throw new ExtractorException("Video " + videoId + " unavailable: " + info.get("reason"));
		}
		String map = info.get(mapName);
		String first = null;
		if (map != null) {
			for (String entry : map.split(",")) {
				Map<String, String> fields = ParserUtils.parseQueryString(entry);
				String type = fields.get("type");
				if (type != null && type.startsWith(format.mimeType)) {
					String url = ParserUtils.matchFirstGroup("(?:^|&)url=([^&]*)", entry);
					if (qualityLabel == null || qualityLabel.equals(fields.get("quality_label"))) {
						return url;
					}
					if (first == null) {
						first = url;
					}
				}
			}
		}
		if (first != null) {
			return first;
		}
		throw new ExtractorException("No " + format.mimeType + " stream for video " + videoId);
	}
}
