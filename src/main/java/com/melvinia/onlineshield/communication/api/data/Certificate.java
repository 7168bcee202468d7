package com.melvinia.onlineshield.communication.api.data;

/**
 * The three PEM texts of a VPN connection: the client certificate, its private key and the CA
 * (server) certificate.
 */
public class Certificate {
    public final String certificate;
    public final String key;
    public final String ca;

    public Certificate(String certificate, String key, String ca) {
        this.certificate = certificate;
        this.key = key;
        this.ca = ca;
    }
}
