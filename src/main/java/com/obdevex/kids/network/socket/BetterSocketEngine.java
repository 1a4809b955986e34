/*
 * Passes each SocketEngine call straight to a wrapped engine and adds request, which runs one full
 * connect, write, read and disconnect round trip.
 */
package com.obdevex.kids.network.socket;

import java.io.IOException;

public class BetterSocketEngine<T> implements SocketEngine<T> {

    private SocketEngine<T> engine;

    public BetterSocketEngine(SocketEngine<T> engine) {
        this.engine = engine;
    }

    /**
     * Disconnect runs in finally whatever happens; an IOException at any step is printed and the
     * method returns null, so callers see null on failure.
     */
    public T request(T param) {
        T response = null;
        try {
            connect();
            write(param);
            response = read();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            disconnect();
        }
        return response;
    }

    @Override
    public void connect() throws IOException {
        engine.connect();
    }

    @Override
    public void write(T param) throws IOException {
        engine.write(param);
    }

    @Override
    public T read() throws IOException {
        return engine.read();
    }

    @Override
    public void disconnect() {
        engine.disconnect();
    }
}
