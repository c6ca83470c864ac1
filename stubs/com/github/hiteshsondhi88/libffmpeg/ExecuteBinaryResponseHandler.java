package com.github.hiteshsondhi88.libffmpeg;

/**
 * Replacement for the FFmpeg library's handler of execute: each step's call, to override.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
