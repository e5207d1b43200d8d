/*
 * Value object carrying a token and a network passphrase together, set either through the
 * two-argument constructor or through setters after the empty constructor.
 */
package com.lorvivio.havellssmart.pojo;

public class LoginCredential {

    private String token;
    private String networkPassPhrase;

    /**
     * Leaves both fields null until the setters run.
     */
    public LoginCredential() {

    }

    public LoginCredential(String token, String networkPassPhrase) {
        this.token = token;
        this.networkPassPhrase = networkPassPhrase;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNetworkPassPhrase() {
        return networkPassPhrase;
    }

    public void setNetworkPassPhrase(String networkPassPhrase) {
        this.networkPassPhrase = networkPassPhrase;
    }
}
