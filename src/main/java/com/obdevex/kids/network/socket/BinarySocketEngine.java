/*
 * Sends and receives byte arrays over one TCP connection, each framed as a 4-byte big-endian
 * length followed by that many bytes. connect resolves the host through DnsUtil's cache. write and
 * read wrap the socket streams in Okio buffers the first time each is used. disconnect closes the
 * socket and drops the socket and both buffers, so the next connect starts with fresh streams.
 */
package com.obdevex.kids.network.socket;

import java.io.IOException;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class BinarySocketEngine implements SocketEngine<byte[]> {

    private final String host;
    private final int port;
    private Socket socket;
    private BufferedSource source;
    private BufferedSink sink;
    private boolean keepAlive;

    public BinarySocketEngine(String host, int port) {
        this(host, port, false);
    }

    public BinarySocketEngine(String host, int port, boolean keepAlive) {
        this.host = host;
        this.port = port;
        this.keepAlive = keepAlive;
    }


    @Override
    public void connect() throws IOException {
        socket = new Socket(DnsUtil.getAddress(host), port);
        // With keepAlive, TCP keep-alive is enabled and no read timeout is set; otherwise reads
        // time out after TIME_OUT (15,000 ms).
        if (keepAlive) {
            socket.setKeepAlive(true);
        } else {
            socket.setSoTimeout(TIME_OUT);
        }
    }


    @Override
    public void write(byte[] param) throws IOException {
        if (sink == null) {
            sink = Okio.buffer(Okio.sink(socket.getOutputStream()));
        }
        sink.writeInt(param.length);
        sink.write(param);
        // Flushing pushes the whole frame out now instead of leaving it in the buffer.
        sink.flush();
    }

    @Override
    public byte[] read() throws IOException {
        if (source == null) {
            source = Okio.buffer(Okio.source(socket.getInputStream()));
        }
        // A declared length above RECEIVE_LIMIT (10,485,760 bytes) is rejected before any buffer
        // is allocated; for example, a 20 MiB header throws here.
        int byteCount = source.readInt();
        if (byteCount > RECEIVE_LIMIT) {
            throw new IOException("error response, bytesCount:" + byteCount);
        }
        return source.readByteArray(byteCount);
    }

    @Override
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
                sink = null;
                source = null;
            }
        }
    }

}
