/*
 * Keeps a small byte array on disk under AES-GCM, with the key held in the Android key store under
 * alias and created on first use. read and write are synchronized on the instance and get the key
 * through key(). write puts the cipher's IV before the ciphertext, and read splits the two apart
 * again. read returns null on any failure.
 */
package I;

import android.security.keystore.KeyGenParameterSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * A small file whose bytes are kept encrypted with an AES-GCM key of the Android key store, named
 * by alias. The file holds the 12-byte IV, then the ciphertext.
 */
public final class EncryptedFile {
    public final File file;
    public final String alias;

    public EncryptedFile(File file, String alias) {
        this.file = file;
        this.alias = alias;
    }

    public final SecretKey key() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            UnrecoverableKeyException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // The store must be loaded before any entry can be looked up.
        store.load(null);
        // A null result means no entry exists under the alias yet, so a key is generated, which
        // the key store keeps under that same alias.
        SecretKey key = (SecretKey) store.getKey(alias, null);
        if (key != null) {
            return key;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 combines the encrypt and decrypt flags. GCM, no padding and 256 bits match the
        // AES/GCM/NoPadding transformation used by read and write.
        generator.init(new KeyGenParameterSpec.Builder(alias, 3)
                .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        return generator.generateKey();
    }

    /** The stored bytes, or null when the file is missing or can no longer be read. */
    public final synchronized byte[] read() {
        try {
            // A missing file reads as null rather than failing.
            if (!file.isFile()) {
                return null;
            }
            ByteBuffer data = ByteBuffer.wrap(java.nio.file.Files.readAllBytes(file.toPath()));
            byte[] iv = new byte[12];
            // A file shorter than 12 bytes throws here, and the catch turns that into null.
            data.get(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            // The ciphertext starts right after the IV. A changed file or a lost key fails the
            // 128-bit tag check, which also ends in null.
            return cipher.doFinal(data.array(), 12, data.remaining());
        } catch (Throwable e) {
            return null;
        }
    }

    /** Replaces the stored bytes; the new file is written aside and renamed over the old one. */
    public final synchronized void write(byte[] bytes) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the provider picks one, and getIV returns it for the file header.
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] sealed = cipher.doFinal(bytes);
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(cipher.getIV());
            out.write(sealed);
            // Forces the bytes to storage before the rename exposes them under the real name.
            out.getFD().sync();
        }
        // renameTo replaces the old file. If it fails, the old file is unchanged and the .part
        // file is left in place.
        if (!part.renameTo(file)) {
            throw new IOException("rename failed: " + file);
        }
    }
}
