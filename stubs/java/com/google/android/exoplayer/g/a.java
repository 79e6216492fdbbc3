// Stand-in for the media player library's ID3 GEOB frame (com.google.android.exoplayer.g.a),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.g;

/**
 * ID3 GEOB (encapsulated object): MIME type, file name, description.
 */
public class a {
    public String a;
    public String b;
    public String c;
}
