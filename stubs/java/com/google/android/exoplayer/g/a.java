// Stand-in for the media player library's ID3 GEOB frame (com.google.android.exoplayer.g.a),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.g;

/**
 * ID3 GEOB (encapsulated object): MIME type, file name, description.
 */
public class a {
    public final String a;
    public final String b;
    public final String c;

    public a(String mimeType, String filename, String description) {
        this.a = mimeType;
        this.b = filename;
        this.c = description;
    }
}
