/*
 * Builds TLS pieces from the platform's default trust store. getTrustManager yields the default
 * X509 trust manager, and getSslSocketFactory wraps a given trust manager in a fresh TLS context,
 * so the first result is meant to feed the second.
 */
package ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** TLS set up by the app itself: the platform's trusted certificates in an own TLS context. */
public final class SslHelper {

    public static X509TrustManager getTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        factory.init((KeyStore) null);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    public static SSLSocketFactory getSslSocketFactory(X509TrustManager trustManager) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. Null randomness means the
        // default source is used.
        context.init(null, new TrustManager[] {trustManager}, null);
        return context.getSocketFactory();
    }
}
