/*
 * Reversible byte-substitution ICryptor. encrypt maps each UTF-8 byte through the 256-entry SEED
 * table and packs the results into a string with ISO-8859-1, where each byte becomes one char.
 * decrypt turns that string back into the same bytes, finds each one's position in SEED through a
 * reverse map, and decodes those positions as UTF-8. The two private helpers translate between
 * signed bytes and table positions 0 to 255 and are exact inverses of each other.
 */
package com.zennotec.android.commons.encryption;

import java.util.HashMap;

/**
 * This is a very simple way to protect content. We just map each possible byte value to
 * another byte and to decrypt, perform the reverse mapping
 * <p/>
 * The security of this cipher depends on the randomness of the seed array.
 * <p/>
 */
public class ContentCryptor
    implements ICryptor {
  /** 256项替换表，须包含每个byte值且各一次 */
  private static final byte[] SEED = new byte[] {
      -74, -119, 43, 19, -73, -87, -44, 13, 83, 44, -31, -114, 119, 35, 17, 8,
      91, 116, -81, 73, -117, -27, -125, -36, 18, -71, -63, -110, -122, -54, -61, 100,
      123, 101, 30, -56, 10, 111, 97, -92, 6, 80, 112, 5, 7, 14, -101, 52,
      -70, 15, -94, -111, 120, 58, -79, 88, -102, 42, -48, 102, -43, 2, 51, 48,
      -6, 78, -4, 121, -24, -32, 64, -39, -62, -22, -85, -41, -121, -58, -9, -105,
      -16, -50, 49, 95, 109, -127, 11, 55, -51, -69, 27, -95, 67, 39, 46, -3,
      122, -45, 28, -90, 74, 4, 76, 113, -2, -15, 105, 37, 0, -76, -83, -17,
      127, 106, -28, 47, -115, 31, -103, -112, -21, -59, -65, -8, -23, -13, 38, -49,
      -11, 69, -37, 56, 60, -104, 54, -42, -108, 12, 62, 98, 99, 84, -97, 82,
      -77, 86, -128, -124, -75, 22, 81, -35, -20, -46, 115, 57, 94, 117, -84, -12,
      71, 70, 65, 92, -19, 20, -82, 53, 50, 114, 103, 107, -40, 63, 90, 34,
      89, 9, -120, -52, -123, -33, -78, -25, -100, 108, 104, 41, 29, 66, -64, -18,
      26, 1, 61, -106, -98, 36, 32, -96, -29, 87, 16, 45, -89, -68, -72, -60,
      -113, -86, -53, 23, 24, -109, 79, 85, 68, -88, -34, 125, -57, -116, 110, -126,
      -5, -107, 75, 96, -47, 126, -38, -67, 59, 118, -66, 93, 33, 21, 3, -55,
      -10, -99, -1, -93, 124, -14, -91, -80, 40, -30, -26, 25, 72, 77, -7, -118
  };

  /**
   * Reverse of SEED, from table value to position, built once at class load and used only by
   * decrypt.
   */
  private static final HashMap<Byte, Integer> SEED_TO_INDEX = new HashMap<Byte, Integer>(256);

  static {
    for (int i = 0, seedSize = SEED.length; i < seedSize; ++i) {
      SEED_TO_INDEX.put(SEED[i], i);
    }
  }

  public static final ContentCryptor INSTANCE = new ContentCryptor();

  private ContentCryptor() {
  }

  @Override
  public String encrypt(final String text) {
    if (text == null) {
      return null;
    } else {
      byte[] bytes = Utility.getUTF8Bytes(text);
      byte[] realBytes = new byte[bytes.length];
      for (int i = 0; i < realBytes.length; ++i) {
        realBytes[i] = SEED[negativeByteToPositive(bytes[i])];
      }
      return Utility.getString(realBytes, "ISO-8859-1");
    }
  }

  /** 实现功能：将负byte对应到128~255的整数，其它非负byte不变 */
  private int negativeByteToPositive(byte oneByte) {
    int value = oneByte;
    // Negative bytes map to 128..255, for example -1 to 1 + 127 = 128 and -128 to 255.
    // Non-negative bytes keep their value.
    return value < 0 ? (-value) + Byte.MAX_VALUE : value;
  }

  /** 实现功能：将大于127的int对应到byte的负数区域，其它值不变 */
  private byte intToByte(int value) {
    // Inverse of negativeByteToPositive: 128 gives 127 - 128 = -1, and 255 gives -128.
    return (byte) (value > Byte.MAX_VALUE ? Byte.MAX_VALUE - value : value);
  }

  @Override
  public String decrypt(final String text) {
    if (text == null) {
      return null;
    } else {
      // ISO-8859-1 turns each char of encrypt's output back into exactly one byte, recovering the
      // substituted bytes.
      byte[] bytes = Utility.getBytes(text, "ISO-8859-1");
      byte[] realBytes = new byte[bytes.length];
      for (int i = 0; i < realBytes.length; ++i) {
        realBytes[i] = intToByte(SEED_TO_INDEX.get(bytes[i]));
      }
      return Utility.getUTF8String(realBytes);
    }
  }
}
