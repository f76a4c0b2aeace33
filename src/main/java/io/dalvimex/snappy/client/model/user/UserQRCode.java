package io.dalvimex.snappy.client.model.user;

/**
 * A rewards QR code token and the number of seconds until the backend stops accepting it.
 */
public class UserQRCode {
    public String qrCodeToken;
    public int expiredTimeInSeconds;
}
