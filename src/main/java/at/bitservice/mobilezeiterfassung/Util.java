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

    private static String privateKey = "MIIJJwIBAAKCAgEAyVU+PNlTZUp5DIa9prtRd+Fg20nEm0aE9i9k73GZcjxZnbtqNNkFlp+o/pRzoGnl0BiLzIjUloWFW5X/ZPnTzEoKOsaLCQR9ROR7bvmZNWUDU9HdSlP4GIgwWQ74OfCrDEgpBdrZQBRgvPaOon1oy1Dbm3a8FArgvI6+CcysymxycVDO7pxtb0m+OFhbVlmbArW7WKOzgz6hMgcxKZkB2yyhy1K5E8bVezAEmVJeAqgZzT5zWfYmIspcd76ejEK7cHJGxinHM7KVVBfDDoQppk8mwbSpE9TCqa5yrNpJzcOlITQ8XTXOJ5g5NEFRgYjSeWgGAl4M7TG1zRlhSyR6m5La+Wup4AS0qwSh7sQKdMHq8H4dQstA5UWvpKV5ImNou5ijbp6Ju7kYlG1hQdWU50LTRu1pGEdYAMrXmogH/k1lM68+Fpb03xhSdOjH4Q+P/ORfXv4/Q7C8/pToUsrY3QnTISoNwa7myPXoK0OfxORdDdonoZ/d1RTAQxtRZ9LkmVuaYMxMZui/nagk86/l7MRtzAHSNBSwNO/x4dNJ8otrvu/u8jOK01uIggslcRCSepeF+g8+B9i/NUMY/G6VF8q6EOhZkx3iole59JScfeEtCV8PTJX0UXbeVP4cPPtCI9mA1GQfw5Y5EX4CE0RvJYwD6VNhov/YhBFesJlQbFECAwEAAQKCAgADklcvb+kMdNbjJ6BFbREHzAgid8NswEJjVimnnEetOMAbvduHWrrARm6SbpqDA+HrcEYJn7tKvM1l96ofVdXBq+YUzxkgFLPutRFyAWxL/9HgaqqO8yClecQGzm7No1T7e6u7ontkaUAilgqnfAtQAQwWTNPPFLbSLYOWS6rcj/IzS6xSHBUOanvdBsc/B8mp0YTEcKoCd+nW5/0BqIjZhSgNIfdt0AMRQ4OvXyBTEn2bsCIOfGEGkLm1d5ybLyNhXiuegBb8NiyzQFUp5KMTA9gzi0ONGiMGbNV0ts4kn/YF2eYAvs+8kNUh9c8u+bkHJZbms5mt2woHPI4m7budjxbucsEQMKN/FxPtaO/lNruV5aRRc7xKcxneiStSRItFdlDqRXiFHvgD37LWd+W+3av8sxGyJJiE0MvcTMjSR77+01pxw38IwtEhtmJYAz9/xGn7KDpjPioESbyjiB8wa/URAh5u8wkb1exmvCPzcpbjhDmeJ+7uNGoif0HZq6PgSP5YXlcS1piEMcyy2EaTRvbJODUBPfW1OmhgU1ea0y5ttjrIYZgKZBvJ9KFkjBOX+RwjD/N7J6X1t5qnN4BGULit5CzfxPAHbNYb7WGhDatePYzdV4XrJ2EvtexLHXwmPmLp1RO+MLHfyJfQYrvQ6atoWtE9AYpm/WCEEXBawQKCAQEA9t3dckm7yRSbaU62HCuGG96saCuk8l6zPPZYKm3UtvljG3gD5fBdHMsS2YcWbIHZGlI0tHR/NInnb21dc0mdwIEohfmx7jyLnZ/7RuCX3pWkFbXmfLVQ5PDLtm0eQMJDmfdryuM8gyvR/8VD4JXUT1PIToKbNFEIq304OGQITesqF2r+Wu/zTTtKbPBbuVUdGE+sSVLfBNUASXj9hSTt/sA49h5nHZyBw9/fZeTKhbWe+l7ugnJcvVwuqBwKT/thX+C83y4GkFcb+yjiAZGqB2DHRW6g213KTjjSWoWzCY0yosbBxEECDyd9ge0S6/F2L65kNlgMTiuV2PSsx/DvoQKCAQEA0MgeDXcp8OJe6hExsct3lFbTw/w4WsxM+e2liiGVimgiDg4Vq3YJQucRunMALHJ6UWHOCIlRa2WACNT7kdc3jWh5EewnPR5UAesV2s+AG91OSOVm9Gnxyzewrhw+XPSZBPU7EdYzC9hHS/V0Wu7yatm99xGF5lCu8Iy+VrLtoKc1qPLx4lwN8641KR5EdhL1z9Rt8fkU8GFCxalPYVgXx9+KH+ivVZVdXgoAN5NZLfBAVYnfhRRO5qAvoSeJha3tk4DCTRiDwlpQlPuyfY+sH4F30Tdxbi3l6bwIU34W1Tdh/7obbynrg+qxB5fTxiEeCZvyxjTeHLx5kUmhn1n+sQKCAQBHqu1pCoLbw4HCtrkjwHb0jFac/16phliesB20Y6JHZGsjRFpNXNSLUWEtiYw3ABNZEth+Mvvi8s4fiS6CE7MaeeSb0HuZYDZgElvOndE5K1QxgVdiiPjtHgLl+RO5VSxu/GdsxT+CDSywBkLIZnb2eKpEMKKCM6xCrN2vcUr/4++aUNN67wJBP59BtR3L1ivWLPslZkuciYHF0rw29Ruqw39F5FmnPRJnHQ0r9Znd63Y11W2ErVLDHonlAA72XVJNlV7/o8sACGn1Jk9GiVVFQxFW1OEaDkZ3IwPeh8YMVdOHchA6u2yvnZVQLNU7biQTf5tUM4ePAhREofOvMAFBAoIBAD82yDqlgPJpZ/mQ+S3vACbO31Fw1ZNQVmI5/SxEnOWKP/1ncFI46/bwxaJhXYUXqEdpyJs3EIrm8Yw7CGyQ8EYFgtrVWNAdlav7BOP6fbxyFljl9HU+erJgC0O8U3mLqaUhpx/wbgZBFt091VwPCyElCmp7SMKCXWWCB8Nya5Z/6jRcUraJzsOgVII9otbpSLoDhMKF+zwJBtGYQOulY5Xl7glZR3UvQ1TMzGIHYDITkzcTBrVhf74+dA1kTjRGhC9sBeiX6pT3CX0CdHml/aSQa7nSAqsshHdvskmtXLZ0DV0DeXkABUoszisRYlKUBmc8a5ZtvW6P9nLyC1iXRBECggEAYsJG0PBopSHBca1oQyogwL+g8WrKsXrvsTbqn4cHnsIkRHPSRn+RX2WnONZa1C0IV4jInaTYqAA2Yh0VCbIkWVsyrZ9Nbu7pq7rK58D04BfuweyLpToT3Rx69T4dOa1UNlFGRSsK7WZS/4ppT/KeRBB0aEV8H10giQS8dBsX3V92nfq5ryZHgt/otHYYTdLcHVXj+atrZnURFl5t23PJPAg2cEewRN5GUgk3URgr+Y+hNAHAVkgqYsEeQFpmP0bT4zU+g4A6kbCiQoCpmoilnzZ2oOoDSE2EftRx+PWWk9dj8Z487TwPOWiA8U1PidJguwC2s/yr8XqE86ILBCxyIQ==";
    private static String publicKey = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAyVU+PNlTZUp5DIa9prtRd+Fg20nEm0aE9i9k73GZcjxZnbtqNNkFlp+o/pRzoGnl0BiLzIjUloWFW5X/ZPnTzEoKOsaLCQR9ROR7bvmZNWUDU9HdSlP4GIgwWQ74OfCrDEgpBdrZQBRgvPaOon1oy1Dbm3a8FArgvI6+CcysymxycVDO7pxtb0m+OFhbVlmbArW7WKOzgz6hMgcxKZkB2yyhy1K5E8bVezAEmVJeAqgZzT5zWfYmIspcd76ejEK7cHJGxinHM7KVVBfDDoQppk8mwbSpE9TCqa5yrNpJzcOlITQ8XTXOJ5g5NEFRgYjSeWgGAl4M7TG1zRlhSyR6m5La+Wup4AS0qwSh7sQKdMHq8H4dQstA5UWvpKV5ImNou5ijbp6Ju7kYlG1hQdWU50LTRu1pGEdYAMrXmogH/k1lM68+Fpb03xhSdOjH4Q+P/ORfXv4/Q7C8/pToUsrY3QnTISoNwa7myPXoK0OfxORdDdonoZ/d1RTAQxtRZ9LkmVuaYMxMZui/nagk86/l7MRtzAHSNBSwNO/x4dNJ8otrvu/u8jOK01uIggslcRCSepeF+g8+B9i/NUMY/G6VF8q6EOhZkx3iole59JScfeEtCV8PTJX0UXbeVP4cPPtCI9mA1GQfw5Y5EX4CE0RvJYwD6VNhov/YhBFesJlQbFECAwEAAQ==";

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
