package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Replacement for the FFmpeg library's exception for a device its binary does not support.
 */
public class FFmpegNotSupportedException extends Exception {
}
