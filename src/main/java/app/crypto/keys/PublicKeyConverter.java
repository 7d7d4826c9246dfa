/*
 * Turns an X.509 subject public key info into a JCA PublicKey: getKeyFactory maps the key's
 * algorithm identifier to a KeyFactory name, and toPublicKey feeds the encoded key info to that
 * factory. Any failure in either step reaches the caller as KeyConversionException.
 */
package app.crypto.keys;

import androidx.credentials.playservices.j_2;

import app.crypto.asn1.ObjectIdentifier;
import app.crypto.errors.KeyConversionException;
import app.crypto.jca.JcaHelper;
import app.crypto.pkcs.PkcsIdentifiers;
import app.crypto.x509.AlgorithmId;
import app.crypto.x509.PublicKeyInfo;
import app.crypto.x9.X9Identifiers;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

public final class PublicKeyConverter {
    /**
     * Maps ObjectIdentifier keys to JCA algorithm names; it is filled once in the static block and
     * only read afterwards.
     */
    public static final HashMap algorithmNames = new HashMap();
    public JcaHelper keyFactoryProvider;

    static {
        algorithmNames.put(X9Identifiers.ecPublicKey, "ECDSA");
        algorithmNames.put(PkcsIdentifiers.rsaEncryption, "RSA");
        algorithmNames.put(X9Identifiers.dsa, "DSA");
    }

    public final KeyFactory getKeyFactory(AlgorithmId algorithmId) throws NoSuchAlgorithmException, NoSuchProviderException {
        JcaHelper kfp = keyFactoryProvider;
        ObjectIdentifier objectId = algorithmId.algorithm;
        // An identifier missing from the table falls back to its own id string as the algorithm
        // name.
        String str = (String) algorithmNames.get(objectId);
        if (str == null) {
            str = objectId.id;
        }
        try {
            // getClass on a null keyFactoryProvider throws NullPointerException, which this catch
            // does not handle.
            kfp.getClass();
            return KeyFactory.getInstance(str);
        } catch (NoSuchAlgorithmException e) {
            // Only ECDSA gets a second try, under the name EC; any other unavailable algorithm is
            // rethrown.
            if (!str.equals("ECDSA")) {
                throw e;
            }
            kfp.getClass();
            return KeyFactory.getInstance("EC");
        }
    }

    public final PublicKey toPublicKey(PublicKeyInfo keyInfo) throws KeyConversionException {
        try {
            return getKeyFactory(keyInfo.algorithmId).generatePublic(new X509EncodedKeySpec(keyInfo.getEncoded()));
        } catch (Exception e) {
            throw new KeyConversionException(j_2.b(e, new StringBuilder("unable to convert key pair: ")), e);
        }
    }
}
