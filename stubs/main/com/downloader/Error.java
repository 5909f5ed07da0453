/*
 * Stand-in for com.downloader.Error of PRDownloader (not served on the registries reached): why a
 * download failed, an answer of the server other than success or a failed connection.
 */
package com.downloader;

public class Error {
    private boolean isServerError;
    private boolean isConnectionError;
    private int responseCode;
    private Throwable connectionException;

    public boolean isServerError() {
        return isServerError;
    }

    public void setServerError(boolean serverError) {
        isServerError = serverError;
    }

    public boolean isConnectionError() {
        return isConnectionError;
    }

    public void setConnectionError(boolean connectionError) {
        isConnectionError = connectionError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }

    public void setConnectionException(Throwable connectionException) {
        this.connectionException = connectionException;
    }

    @Override
    public String toString() {
        return isServerError ? "server error " + responseCode : "connection error " + connectionException;
    }
}
