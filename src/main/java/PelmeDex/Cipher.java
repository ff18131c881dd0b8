package PelmeDex;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher over javax.crypto that encrypts or decrypts one message in consecutive parts; the part
 * flagged last ends the message (padding). The random IV is written before the encrypted data and read
 * back from its start (option IncludeIV=true).
 */
class Cipher {
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private String mode = "CBC";
    private String padding = "PKCS7";
    private byte[] key;
    private javax.crypto.Cipher cipher; // the message in progress, null between messages

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    /** Sets an option "name=value"; IncludeIV=true is the one supported. */
    public void configure(String option) {
        if (!option.replace(" ", "").equalsIgnoreCase("IncludeIV=true")) {
            throw new ErrorCodeException(702, "Unsupported cipher option: " + option);
        }
    }

    public byte[] encrypt(byte[] data, boolean last) {
        if (cipher != null) {
            return process(data, last);
        }
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        cipher = start(javax.crypto.Cipher.ENCRYPT_MODE, iv);
        byte[] out = process(data, last);
        byte[] all = Arrays.copyOf(iv, IV_LENGTH + out.length);
        System.arraycopy(out, 0, all, IV_LENGTH, out.length);
        return all;
    }

    public byte[] decrypt(byte[] data, boolean last) {
        if (cipher == null) {
            if (data.length < IV_LENGTH) {
                throw new ErrorCodeException(1, "The encrypted data is too short to hold the IV.");
            }
            cipher = start(javax.crypto.Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH));
            data = Arrays.copyOfRange(data, IV_LENGTH, data.length);
        }
        return process(data, last);
    }

    private javax.crypto.Cipher start(int opmode, byte[] iv) {
        try {
            String pad = padding.equalsIgnoreCase("PKCS7") ? "PKCS5Padding" : padding; // the JCE name of PKCS#7
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/" + mode + "/" + pad);
            c.init(opmode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return c;
        } catch (GeneralSecurityException e) {
            throw new ErrorCodeException(e, 1, "Cannot start the cipher: " + ErrorCodeException.messageOf(e));
        }
    }

    private byte[] process(byte[] data, boolean last) {
        try {
            byte[] out = last ? cipher.doFinal(data) : cipher.update(data);
            return out == null ? new byte[0] : out;
        } catch (GeneralSecurityException e) {
            throw new ErrorCodeException(e, 1, "Cipher failed (wrong key or damaged data): " + ErrorCodeException.messageOf(e));
        } finally {
            if (last) {
                cipher = null;
            }
        }
    }
}
