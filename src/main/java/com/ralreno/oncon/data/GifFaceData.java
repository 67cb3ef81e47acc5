package com.ralreno.oncon.data;

/**
 * One animated face (sticker): its class, its image name and where its image is.
 */
public class GifFaceData {
    public String className;
    public String imageName;
    public String url;
}
