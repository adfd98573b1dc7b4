package com.peldeno.neolife.models;

/**
 * A downloaded picture saved on the device. The id is the id of the object the picture belongs
 * to (a promotion or a trainer), and type tells which kind of object that is.
 */
public class CachedImage {

    int id;
    int type;
    String path;

    public CachedImage(int id, int type, String path) {
        this.id = id;
        this.type = type;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
