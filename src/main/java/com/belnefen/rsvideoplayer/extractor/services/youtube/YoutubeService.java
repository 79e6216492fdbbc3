package com.belnefen.rsvideoplayer.extractor.services.youtube;

import com.belnefen.rsvideoplayer.extractor.Downloader;
import com.belnefen.rsvideoplayer.extractor.Extractor;
import com.belnefen.rsvideoplayer.extractor.ParsingException;
import com.belnefen.rsvideoplayer.extractor.StreamingService;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The YouTube service. Its extractor turns typed search text into search suggestions.
 */
public class YoutubeService extends StreamingService {

	public YoutubeService(int id) {
		super(id);
	}

	@Override
	public ServiceInfo getServiceInfo() {
		ServiceInfo info = new ServiceInfo();
		info.name = "Youtube";
		return info;
	}

	@Override
	public Extractor createExtractor(Downloader downloader) {
		return new SuggestionExtractor(getServiceId());
	}

	/**
	 * Reads the suggestion endpoint, whose answer is a JSON array ["query", ["title 1", ...]].
	 * No session fetcher is needed: all downloads go through the Downloader given to extract.
	 */
	static class SuggestionExtractor extends Extractor {

		SuggestionExtractor(int serviceId) {
			super(null, serviceId);
		}

		/** Returns the suggestions for query in the given interface language. */
		@Override
		public ArrayList<String> extract(String query, String language, Downloader downloader)
				throws ParsingException, IOException {
			String url = ServerSettings.url("https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&hl="
					+ URLEncoder.encode(language, "UTF-8") + "&q=" + URLEncoder.encode(query, "UTF-8"));
			ArrayList<String> suggestions = new ArrayList<String>();
			try {
				JSONArray titles = new JSONArray(downloader.download(url)).getJSONArray(1);
				for (int i = 0; i < titles.length(); i++) {
					suggestions.add(titles.getString(i));
				}
			} catch (JSONException e) {
				throw new ParsingException("Could not parse suggestions", e);
			}
			return suggestions;
		}
	}
}
