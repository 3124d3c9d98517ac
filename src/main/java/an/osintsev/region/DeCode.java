/*
 * Converts strings with a repeating-key XOR over their bytes, wrapped in Base64, and passes an
 * encoded string to a native function from the library "region", which is loaded the first time
 * the class is used. decode reverses encode, because XOR with the same key byte restores each
 * byte.
 */
package an.osintsev.region;

import android.util.Base64;

public class DeCode {
    static {
        System.loadLibrary("region");
    }
    //XOR с ключом и Base64
    static public String encode(String s, String key)
    {
        return Base64.encodeToString(xor(s.getBytes(), key.getBytes()), Base64.DEFAULT);
    }
    static public String decode(String s, String key)
    {
        return new String(xor(Base64.decode(s, Base64.DEFAULT), key.getBytes()));
    }
    /**
     * Byte i is XORed with key byte i % key length; with a 3-byte key, byte 4 uses key byte 1.
     */
    private static byte[] xor(byte[] input, byte[] secret) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; ++i) {
            output[i] = (byte) (input[i] ^ secret[i % secret.length]);
        }
        return output;
    }
    //ключ вычисляется в нативной библиотеке
    public static String GetKey(String s,String key){
        String e=encode(s,key);
        return GoKey(e);
    }
    private static native String GoKey(String encoded);
}
