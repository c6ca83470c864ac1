package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Replacement for the FFmpeg library's exception for a command started while another runs.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
