package com.wellara.conn.core.channel;

/**
 * The connector ConnConfigBuilder.useAltChannel selects; it connects as the default one does.
 */
public class AltChannelHandler extends DefaultChannelHandler {
}
