package at.bitservice.mobilezeiterfassung;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Util class used to decrypt and encrypt passwords.
 */
public final class Util {

    private static String privateKey = "PRIVATE_KEY_PLACEHOLDER";
    private static String publicKey = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAjXFRW2Ot9DUa9PtIqFwZejWDjIxp1msyDWg3Obd57mHqpz9fsmfO5k73RxPo9veyCQle0mJHRcbcUmSVEv+G6z1VVlcqEY+3M+fB3pU23eHkVM5H4cPhgC+9Z9Ye8SWsFMZGUqlbJCSmv2f+lAarDsscf38DVFd4DGtK+d3E5qlYEFmBhWB8T0SZE7y6tRkmT3IAYnehsA92/3BnSrgGmT97TCscVz2nwaF9Sp7dOBJ3zfWmHXR+EOyt+otNgh7RI4gIPcXztXkYgJGxyRWNN8dF4kMicpk4H8FCiLHPmOIR9Vrt3tIFdEXCagZifTsgEs3zP7YcVg4dNnWludED00MxdMCGrDhu78apBRGyjFT47yKMTTkN5EsETE74y+xoSxQpJCWpLP4cehAH3tFy/Fm2f7MB3aMhSFr/VVPdrgGhmXuq2TAus4FCycEsUQdoX7ib1C6YAHmvJVlXZaU7s3SUplC4tMhWfPsadX+AuTGOG0qvj/ttVC6tXV1wjYCr/AcDgWfGv/BCInsgL7/0FuxxQzdsGvnuyzCEZW0dnX1wU0WWI4shl/5OlUALshgJl4o0QB1UncZOumKzBZJz+5pVE9Rore+F3KZ1vp3YOJUwxr29m+pfXs/IhM02CfedZdv1Kgq7lZCwppx9QVbiXxtoMJGx2YdDxpWY1ehVi4ECAwEAAQ==";

    /**
     * Returns the private RSA key in PKCS8 format.
     *
     * @return the private key.
     */
    private static PrivateKey getPrivateKey() {
        PrivateKey privateKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] privateKeyDecoded = Base64.decode(Util.privateKey, Base64.CRLF);
            KeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyDecoded);
            privateKey = keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privateKey;
    }

    /**
     * Returns the public RSA key in X509 format.
     *
     * @return the public key.
     */
    private static PublicKey getPublicKey() {
        PublicKey publicKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] publicKeyDecoded = Base64.decode(Util.publicKey, Base64.CRLF);
            KeySpec keySpec = new X509EncodedKeySpec(publicKeyDecoded);
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * Encrypt a String to a String.
     *
     * @param text plain text.
     * @return cipher text.
     */
    public static String encryptPassword(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey());
            byte[] encrypted = cipher.doFinal(text.getBytes());
            return Base64.encodeToString(encrypted, Base64.CRLF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypt a String to a String.
     *
     * @param text cipher text.
     * @return plain text.
     */
    public static String decryptPassword(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, getPublicKey());

            byte[] decoded = Base64.decode(text.getBytes(), Base64.CRLF);
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
