/* Stand-in for SVGAPlayer's SVGAVideoEntity (com.opensource.svgaplayer): holds the raw bytes the
   parser downloaded; they are not decoded. */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
