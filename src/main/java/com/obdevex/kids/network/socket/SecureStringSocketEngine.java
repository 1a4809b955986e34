/*
 * Like StringSocketEngine, but each UTF-8 payload passes through a Coder: encoded before it is
 * written and decoded after it is read. On every connect a new coder is taken from the factory,
 * which is handed the connected binary engine.
 */
package com.obdevex.kids.network.socket;

import com.obdevex.kids.network.codec.Coder;
import com.obdevex.kids.network.codec.CoderFactory;

import java.io.IOException;

public class SecureStringSocketEngine implements SocketEngine<String> {

    private final BinarySocketEngine binarySocketEngine;
    private final CoderFactory coderFactory;
    private Coder coder;

    public SecureStringSocketEngine(String host, int port, CoderFactory coderFactory) {
        this.binarySocketEngine = new BinarySocketEngine(host, port);
        this.coderFactory = coderFactory;
    }

    /**
     * keepAlive true turns on TCP keep-alive and leaves reads without the 15-second timeout.
     */
    public SecureStringSocketEngine(String host, int port, CoderFactory coderFactory, boolean keepAlive) {
        this.binarySocketEngine = new BinarySocketEngine(host, port,keepAlive);
        this.coderFactory = coderFactory;
    }


    @Override
    public void connect() throws IOException {
        // coder exists only after this call, so write and read need connect first.
        binarySocketEngine.connect();
        coder = coderFactory.getCoder(binarySocketEngine);
    }

    @Override
    public void write(String param) throws IOException {
        byte[] bytes = param.getBytes(UTF_8);
       // This engine passes true to the coder where the binary variant passes false; what the flag
       // changes is up to the Coder.
       bytes = coder.encode(bytes, true);
        binarySocketEngine.write(bytes);
    }

    @Override
    public String read() throws IOException {
        byte[] bytes = binarySocketEngine.read();
        bytes = coder.decode(bytes,true);
        return new String(bytes, UTF_8);
    }

    @Override
    public void disconnect() {
        binarySocketEngine.disconnect();
    }

}
