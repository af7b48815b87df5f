/*
 * An SSLSocketFactory that builds its sockets through a TLSv1.2 SSLContext and restricts each SSL
 * socket it returns to TLSv1.1 and TLSv1.2. Every createSocket overload passes its arguments to
 * the delegate and then runs the result through enableTls. The cipher-suite methods return the
 * delegate's values unchanged.
 */
package com.garneria.lib.core.util.dialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory()
    throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        // Null arguments make the context use the platform's default key managers, trust managers
        // and source of randomness.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }


    /**
     * Sockets that are not SSLSockets, and null, are returned unchanged. setEnabledProtocols
     * throws IllegalArgumentException if the platform does not support one of the listed
     * protocols.
     */
    private Socket enableTls(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }


    @Override
    public Socket createSocket()
    throws IOException {
        // This overload returns an unconnected socket; its protocols are set before it connects.
        return enableTls(delegate.createSocket());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException {
        // Layers TLS over a socket that is already connected; autoClose decides whether closing
        // the TLS socket also closes that underlying socket.
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port)
    throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
    throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port)
    throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort)
    throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
