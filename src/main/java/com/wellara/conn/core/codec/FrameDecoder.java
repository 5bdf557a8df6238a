/*
 * Rejects with TooLongFrameException any frame whose length plus its 4-byte prefix exceeds 4 MiB.
 * The arguments read a 4-byte length at offset 0, adjust it by nothing, and strip those 4 bytes
 * from the frame.
 */
package com.wellara.conn.core.codec;

import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Cuts the stream into frames: a UInt length, then that many bytes (the length is stripped).
 */
public class FrameDecoder extends LengthFieldBasedFrameDecoder {
    public static final int MAX_FRAME = 4 * 1024 * 1024;

    public FrameDecoder() {
        super(MAX_FRAME, 0, 4, 0, 4);
    }
}
