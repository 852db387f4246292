/*
 * Turns passwords into Base64 RSA ciphertext and back, using a key pair built in as two Base64
 * strings. encryptPassword gets the PKCS8 private key from getPrivateKey and encrypts with it, and
 * decryptPassword gets the X.509 public key from getPublicKey and decrypts with it, so only text
 * produced with the matching pair decodes. Each public method catches every exception, prints the
 * stack trace and returns null instead of throwing, so callers must treat null as failure. The
 * keys are parsed again on every call and nothing is cached.
 */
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

    /**
     * Base64 text of the PKCS8-encoded private key; it must stay the partner of publicKey, or text
     * from encryptPassword will no longer decrypt.
     */
    private static String privateKey = "MIIJQQIBADANBgkqhkiG9w0BAQEFAASCCSswggknAgEAAoICAQDJVT482VNlSnkMhr2mu1F34WDbScSbRoT2L2TvcZlyPFmdu2o02QWWn6j+lHOgaeXQGIvMiNSWhYVblf9k+dPMSgo6xosJBH1E5Htu+Zk1ZQRV8g1YL/jTnGPKLuh55LsHGCyY2ykSAUI53o1aaXpLACteuhdSWvX8jj4ApAuIuPOpAQ6soA5wVl60HAdQXFzSqhsCf0NJNzQmEbXycPBhSXKCMnvKqvX9WOBDCu8OcKlMYfFV4oQckqi3ow1XAsagztgXMlsvnePWN0MVcOouDfsIoXhG5CUwvfRp7ipCb6TsIExtLd1uyYk3ANBXjNC2sNQPIdycWuVLMWNWHOgzgyb2c0qmAVUiPHDatFl0syeubw8Mz4PhZp+syRshC1n7lZCspww4tAyRgIVN7PHeUpUR8ReIO8fSewivjFk+PWAzaj5WriIoKGD58DjyF3/36S4q/s2OgQc+vZkBpoywNuJwUc6KnblJ0sjaB0/E8I8M7mjep78RUWRMC0Bh5lDPU3hnpVvg8Y+rtAQxd+ZojM7AIkX4TBV86/Lf61jyg8p+1+5rL9yYF7zBBmWpUYZ7y1Y5Cz5C9G12Iul2iiMRktlC3UgSJuRmT4a5cUl09D3CEo8RvbZQtk9A/sm9+0Ls4CXBGX/HdpnUjyZKUG4fqBLtS4Om/5tNZW7sqTKdWIHSCYSCZnGPCISIBw5i9Dg72gAxjQBnFHxPDVQ4k1cUCtISEdohL047xHn226whadPRhkEtkfQP7zuyNpqyd9k4rTR7ax6L8nTl5rYTQJZGl+25MXDLzKg/4bDmur7kIGC2oKsIge2qTFq1v5esl2KzNBJLPct9G1ZSOMUL597EpbBym7HTbonD9hMWsAJpZN6ss21Qmi5YcmdKuDSbedI29lwa/HYnvJvEEM3o374NBmDYb11fTGZPqUqwPf04BSiAkcL3rDtwK2CrD22HCgi9PKBGYAhvsyQP8FHVL98sSiRa1ZU0uxDn1nMJ0mY+i9mN3BS5op74pWedmrrjjg8dIkg5vnhqr82UUs8wkIBel94BQ+8c4+N4u9TbjLQthKklFv8DH8IHm0M3QJaPePXx+OKtebL03d2ja/qeDmSxoDSSi8oDbJXIdi3ZHbLVcmuQ9ND5OloIO0/BgafsOiK+MsCWfLGJXtFw2CLJFz3bHSmO1Bd2T/VtuvQBIK6s9y43fjO/Rpkrq+SA/eqoBrVBvOZypBAGGqPN0sd5LSR40lM8pJZVA3yEDf59YuwxtVqlI0s9uJRYH1d5FQCC90boqvH2fbt7yPQXjY8hLQ/R9Rdh2icaSlBPx290gB8OywxzZL+13HtstJI+EavEN61fon/Pi4Ntz1Bbz1pt9I4Ziyp3TNRFtQsSLaUDSZJ14k4hDdmHJQcjPkPfY9Iz8tyxF3MxJdY90akchzB1+BDuqDWd6Y8aujDPpsOejpieSkP8bE81ukhodP3sAH9RcJdN+aFgDWvwy/jS5FbjajOSgpM4sUJa2Lk1pF3CtrLH33bF9tfHM5Y/vWOrsgLUV1mQpvz7IYhauTn2WZwM3wjFat7g3/HHS8wg6Xl3VN2TZ2xNWu3C5VUHbO5GHN1+yKt6KibhhKYK967h8ZxUmX18Lh3Zdgn5YJ2mYGrC+3Rh0MdjXesSGcl4VHPOtvjUNAyKqhPwTcsKFSPdzgKAmIStkgAPPBSRS23E7JFt2ELgsjR7JPyFN3NR9BdU8W+rVpKFTNPOxK4Tsfns3l1eOXMcq5dCVyVX/HgdpHp94rBBHVQYwEIXLiGpfwuM0eR9vgGgmirNXw6IjCQxPPID4KhN6nzUvBgH9Ee7WsVR1bAuz8Xs8E0R0Eg5elKOV6UtAA5c5LhL4GhT5yBF1UhG4OHr1jXu9a83ZCUzSX2hoU1Cis5qsyTo9aJsQE2nveRuVuS3UhNW1N6g+EOpOXVCiV7xAYoO10eo5M9BqC5pFwE1w4jf1ORTqe+JRE7kdN+tY6sOsj8WeRENLDKCMyHA+0C0b6sicKzII2DnUeFrkElXdcdPQ8C/nnduFfiO9eQKd4CVWR9Dm/EGPR8crIuRNnIrQv6fNuSTWAwn1YyPaskBccX6pUUDolDEYvj/VshAIG3gGtPzlpqibrHARo6q5VkVXO3PjDfFK9yX5B5d++Rpgc+YFbJJzuh27UjCn3dgUuXBG75m4CizBAXTN6BS+K4lLiL4Q8zGNF55U7rVR3AUUMUFSzeltfO4skLwodUtmNXq0f3mSd/a40lZ12orPgX/v3I1YgiOP8Bs+iXlJ0bEzlSCtGn2P7mLe1ErPsl6DpblRQq6gv9wwmMRlWPhWxSkuaYLRcIrUv5JVx+buhINvnLnK4dHCNGIKSwI0UkJJdvkI60YozoN91wlVMp4nK+qqOKg7AhbVIE/v2Dde65IJYUe328tIFAMpfJQJmsDZiHI9hni+AT5Ai3JHa5xQFUEh1QVKmz0EBTn2Zy//RtkEuzx2lWZuvOkvFibX0bAeynVhfpzvTgHgAOsDpEP4fZR9F5Ee/fV0/q9kHALXVB8wD95roDNR1uDjSicrBReV/VlCeLT6P6FGJ9SWYTKtcdDwsCuXUJWe1Dysv/sNZrMggzJl3PTyt8u8lhVixNLkpJ5YKqM2KfV22OpqdLzVVcBzX5XOQtUUsnnHxFQJeJTmOL/al89NQZWUSwNM3iZ0FwrzTsKePC8qzS8mRFqwyHJdieSi0+vZf4eapNCHFM6uKHALprUCfBgWnBOMrbqzx96nr/9oeTSOQaJNHHKLTAoheoD8BteCnLlgZdGDgAEz4Fihshwkx+lVxhpybarqbAEc2XCq3RfYzf18htCILlRsXzlkWplZCNjLVUFioIBFkKuz46s9yoxqffsmTDaI+2Y4PujMhYaRKp1Um56wCW9IOQPJenmTeU/obaZ2b9JANDeDYbfYQEURRh9DjerQ6os+xjgQrhH4+d8ursX2dpfRgQ3e4jdcRINIu8qz7b2RKGuN4HC2pKGASkNDNw2m7C7UvKCYKsmgI3WCbH/VuXjZQ1UlXbGxZKXrSllvSMeOzyx7aFSHUT+6GJ68RcB96JycnjfFB06kTIrCV+M2tX6DBqu/FcbjcNkyodQWSLs";
    /**
     * Base64 text of the X.509-encoded public key; values already encrypted with the paired
     * private key decrypt only while this stays unchanged.
     */
    private static String publicKey = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAyVU+PNlTZUp5DIa9prtRd+Fg20nEm0aE9i9k73GZcjxZnbtqNNkFlp+o/pRzoGnl0BiLzIjUloWFW5X/ZPnTzEoKOsaLCQR9ROR7bvmZNWUDU9HdSlP4GIgwWQ74OfCrDEgpBdrZQBRgvPaOon1oy1Dbm3a8FArgvI6+CcysymxycVDO7pxtb0m+OFhbVlmbArW7WKOzgz6hMgcxKZkB2yyhy1K5E8bVezAEmVJeAqgZzT5zWfYmIspcd76ejEK7cHJGxinHM7KVVBfDDoQppk8mwbSpE9TCqa5yrNpJzcOlITQ8XTXOJ5g5NEFRgYjSeWgGAl4M7TG1zRlhSyR6m5La+Wup4AS0qwSh7sQKdMHq8H4dQstA5UWvpKV5ImNou5ijbp6Ju7kYlG1hQdWU50LTRu1pGEdYAMrXmogH/k1lM68+Fpb03xhSdOjH4Q+P/ORfXv4/Q7C8/pToUsrY3QnTISoNwa7myPXoK0OfxORdDdonoZ/d1RTAQxtRZ9LkmVuaYMxMZui/nagk86/l7MRtzAHSNBSwNO/x4dNJ8otrvu/u8jOK01uIggslcRCSepeF+g8+B9i/NUMY/G6VF8q6EOhZkx3iole59JScfeEtCV8PTJX0UXbeVP4cPPtCI9mA1GQfw5Y5EX4CE0RvJYwD6VNhov/YhBFesJlQbFECAwEAAQ==";

    /**
     * Returns the private RSA key in PKCS8 format.
     *
     * @return the private key.
     */
    private static PrivateKey getPrivateKey() {
        // Stays null if decoding or parsing fails; encryptPassword then hands null to Cipher.init,
        // and that failure ends in its catch block with a null result.
        PrivateKey privateKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The CRLF flag matters only when encoding, so it does not change how the key text
            // decodes here.
            byte[] privateKeyDecoded = Base64.decode(Util.privateKey, Base64.CRLF);
            KeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyDecoded);
            // Key bytes that are not a valid PKCS8 RSA key make this throw, and the catch leaves
            // the result null.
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
            // Invalid X.509 bytes throw here, leaving the result null for decryptPassword.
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
            // Plain "RSA" leaves mode and padding to the provider default; both methods ask for
            // the same string, so the two directions match.
            Cipher cipher = Cipher.getInstance("RSA");
            // Encrypting with the private key is what lets decryptPassword reverse the result with
            // the public key.
            cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey());
            // The bytes use the platform default charset, mirrored by new String in
            // decryptPassword. A null text throws a NullPointerException, and an input longer than
            // one RSA block makes doFinal throw; both end in the catch with a null result.
            byte[] encrypted = cipher.doFinal(text.getBytes());
            // Without NO_WRAP the output is wrapped into lines ended by CRLF pairs, so the stored
            // string can contain line breaks.
            return Base64.encodeToString(encrypted, Base64.CRLF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception has been caught.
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

            // Text that is not valid Base64 throws here and yields null.
            byte[] decoded = Base64.decode(text.getBytes(), Base64.CRLF);
            // A wrong key pair or altered or truncated ciphertext makes doFinal throw, so the
            // method returns null.
            byte[] decrypted = cipher.doFinal(decoded);
            // Decodes with the same default charset that encryptPassword used, so round trips
            // return the original text.
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
