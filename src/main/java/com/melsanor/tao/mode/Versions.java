package com.melsanor.tao.mode;

/**
 * A newer version offered by the server: message is HTML, isForce is 1 for a forced upgrade and
 * path is the address of its file.
 */
public class Versions {
    private String name;
    private String message;
    private int isForce;
    private String path;

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getPath() {
        return path;
    }
}
