package com.github.hiteshsondhi88.libffmpeg;

/**
 * Replacement for the FFmpeg library's handler of loadBinary: each step's call, to override.
 */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
