package com.zennotec.android.commons.encryption;

/**
 * ContentCryptor returns null for null input, and decrypt reverses encrypt.
 */
public interface ICryptor {
  /**
   * Encrypt a string
   *
   * @param text the string to be encrypt
   * @return the string after encryption
   */
  public String encrypt(final String text);

  /**
   * Decrypt a string
   *
   * @param text the string to be decrypted
   * @return the string after decryption
   */
  public String decrypt(final String text);
}
