/*
 * Enumerates media formats with a numeric id, display name, file extension and MIME type. WEBM and
 * WEBMA share name and extension and differ only in MIME type.
 */
package com.belnefen.rsvideoplayer.extractor;

public enum MediaFormat {
	MPEG_4(0, "MPEG-4", "mp4", "video/mp4"), v3GPP(1, "3GPP", "3gp", "video/3gpp"), WEBM(2, "WebM", "webm",
			"video/webm"), M4A(3, "m4a", "m4a", "audio/mp4"), WEBMA(4, "WebM", "webm", "audio/webm");

	public final int formatId;
	public final String displayName;
	public final String extension;
	public final String mimeType;

	MediaFormat(int formatId, String displayName, String extension, String mimeType) {

		this.formatId = formatId;
		this.displayName = displayName;
		this.extension = extension;
		this.mimeType = mimeType;
	}
}
