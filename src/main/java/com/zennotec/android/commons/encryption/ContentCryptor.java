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
  private static final byte[] SEED = new byte[256];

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
        realBytes[i] = SEED[negetiveByteToPositive(bytes[i])];
      }
      return Utility.getString(realBytes, "ISO-8859-1");
    }
  }

  /** 实现功能：将负byte对应到128~255的整数，其它非负byte不变 */
  private int negetiveByteToPositive(byte oneByte) {
    int value = oneByte;
    return value < 0 ? (-value) + Byte.MAX_VALUE : value;
  }

  /** 实现功能：将大于127的int对应到byte的负数区域，其它值不变 */
  private byte intToByte(int value) {
    return (byte) (value > Byte.MAX_VALUE ? Byte.MAX_VALUE - value : value);
  }

  @Override
  public String decrypt(final String text) {
    if (text == null) {
      return null;
    } else {
      byte[] bytes = Utility.getBytes(text, "ISO-8859-1");
      byte[] realBytes = new byte[bytes.length];
      for (int i = 0; i < realBytes.length; ++i) {
        realBytes[i] = intToByte(SEED_TO_INDEX.get(bytes[i]));
      }
      return Utility.getUTF8String(realBytes);
    }
  }
}
