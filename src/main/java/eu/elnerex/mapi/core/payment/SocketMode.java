package eu.elnerex.mapi.core.payment;

/**
 * SINGLE asks the terminal to tunnel its device requests over the request's connection
 * (ElmeTunnelCallback="true"); DUAL leaves them to a second channel.
 */
public enum SocketMode {
    SINGLE,
    DUAL
}
