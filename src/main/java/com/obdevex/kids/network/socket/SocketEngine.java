/*
 * Contract for request/response socket engines over message type T: connect, write one message,
 * read one reply, disconnect.
 */
package com.obdevex.kids.network.socket;

import java.io.IOException;
import java.nio.charset.Charset;

public interface SocketEngine<T> {

    /**
     * Read timeout in milliseconds; RECEIVE_LIMIT caps each reply at 10 MiB.
     */
    public static final int TIME_OUT = 15 * 1000;
    int RECEIVE_LIMIT = 10 * 1024 *1024;
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    void connect() throws IOException;

    void write(T param) throws IOException;

    T read() throws IOException;

    void disconnect();
}
