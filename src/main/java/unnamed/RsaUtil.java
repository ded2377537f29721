/*
 * Turns a PIN and a card number into RSA-encrypted Base64 text. encryptWithPublicKey drives the
 * chain: buildXorBlock packs the PIN with packLengthAndData and the card digits with
 * parseHexSuffix into two 8-byte blocks and XORs them. rsaEncryptBlocks then encrypts that block
 * with a key read from Base64 X.509 text, and processBlock Base64-encodes the ciphertext. Every
 * method is static and the class has no fields, so calls share no state.
 */
package unnamed;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil
{
  /**
   * Encrypts an 8-byte PIN block with the public key and returns Base64
   * text without CR or LF. It returns null when pin or cardNumber is null or blank, and wraps any
   * failure as "error".
   */
  public static String encryptWithPublicKey(String pin, String cardNumber, String publicKeyText)
    throws Exception
  {
    String result = null;
    if ((pin != null) && (!"".equals(pin.trim())) && 
      (cardNumber != null) && (!"".equals(cardNumber.trim())))
    {
      String encoded = null;
      int i = 0;
      try
      {
        byte[] pinBlock = buildXorBlock(pin, cardNumber);
        // The key text is Base64 of an X.509 SubjectPublicKeyInfo encoding; decode flag 0 is
        // Base64.DEFAULT.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyText, 0));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        byte[] encrypted = rsaEncryptBlocks(publicKey, pinBlock);
        byte[] encodedBytes = processBlock(encrypted);
        encoded = new String(encodedBytes);
        char[] chars = encoded.toCharArray();
        result = "";
        // drop the line breaks inserted by the encoder
        for (i = 0; i < chars.length; i++)
          if ((encoded.charAt(i) != '\r') && (encoded.charAt(i) != '\n'))
            result = result + encoded.charAt(i);
      }
      catch (Exception e)
      {
        // The original exception is kept as the cause, since the message itself carries no detail.
        throw new Exception("error", e);
      }
    }
    return result;
  }

  // two zero bytes followed by the 12 digits before the last digit of a 13+ digit number
  private static byte[] parseHexSuffix(String cardNumber)
  {
    int length = cardNumber.length();
    byte[] block = new byte[8];
    // For a 16-digit number the offset is 3, so characters 3 through 14 are read; a 13-digit
    // number starts at 0.
    int offset = length - 13;
    try
    {
      block[0] = 0;
      block[1] = 0;
      for (int k = 2; k < 8; k++)
      {
        // Each digit pair is parsed as hex, so the decimal digits "45" become the byte 0x45, one
        // digit per nibble.
        block[k] = (byte)Integer.parseInt(cardNumber.substring(offset, offset + 2), 16);
        offset += 2;
      }
      return block;
    }
    catch (Exception e)
    {
      // A parse failure or a too-short number is reported to the caller.
      throw new IllegalArgumentException("card number", e);
    }
  }

  private static byte[] buildXorBlock(String pin, String cardNumber)
  {
    byte[] pinBlock = packLengthAndData(pin);
    // Numbers of 11 or 12 digits are left-padded to 13 so that parseHexSuffix's offset is not
    // negative; shorter numbers fail there.
    if (cardNumber.length() == 11)
      cardNumber = "00" + cardNumber;
    // The break makes this loop run at most once, so it acts as an if.
    while (cardNumber.length() == 12)
    {
      cardNumber = "0" + cardNumber;
      break;
    }
    byte[] cardBlock = parseHexSuffix(cardNumber);
    byte[] result = new byte[8];
    for (int i = 0; i < 8; i++)
      result[i] = (byte)(pinBlock[i] ^ cardBlock[i]);
    return result;
  }

  private static byte[] rsaEncryptBlocks(PublicKey publicKey, byte[] data)
  {
    byte[] output = (byte[])null;
    try
    {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(1, publicKey);
      int blockSize = cipher.getBlockSize();
      int outputSize = cipher.getOutputSize(data.length);
      int blockCount;
      // blockCount is the ceiling of data.length / blockSize, giving one outputSize slot per input
      // chunk.
      if (data.length % blockSize != 0)
        blockCount = data.length / blockSize + 1;
      else
        blockCount = data.length / blockSize;
      output = new byte[blockCount * outputSize];
      // Chunk i is read from i*blockSize and written at i*outputSize; the last chunk may be
      // shorter than blockSize.
      for (int i = 0; data.length - i * blockSize > 0; i++)
      {
        if (data.length - i * blockSize > blockSize)
          cipher.doFinal(data, i * blockSize, blockSize, output, i * outputSize);
        else
          cipher.doFinal(data, i * blockSize, data.length - i * blockSize, output, i * outputSize);
      }
      return output;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return output;
  }

  private static byte[] processBlock(byte[] data)
  {
    byte[] encoded = Base64.encode(data, 0);
    return encoded;
  }

  // length byte, then the digits as hex nibbles, padded with F
  private static byte[] packLengthAndData(String pin)
  {
    int length = pin.length();
    int j = 1;
    byte[] block = new byte[8];
    try
    {
      // This stores the PIN length itself, e.g. 0x04 for four digits.
      block[0] = (byte)Integer.parseInt(new Integer(length).toString(), 10);
      if (length % 2 == 0)
      {
        // Even length: "1234" gives 04 12 34, and at the last pair bytes 3 to 7 are set to 0xFF.
        for (int n = 0; n < length; n += 2)
        {
          block[j] = (byte)Integer.parseInt(pin.substring(n, n + 2), 16);
          if ((n == length - 2) && (j < 7))
            for (int i1 = j + 1; i1 < 8; i1++)
              block[i1] = -1;
          j++;
        }
        return block;
      }
      // Odd length: "12345" packs 12, then at k == length-3 writes both 34 and 5F and fills bytes
      // 4 to 7 with 0xFF, giving 05 12 34 5F FF FF FF FF.
      for (int k = 0; k < length - 1; k += 2)
      {
        block[j] = (byte)Integer.parseInt(pin.substring(k, k + 2), 16);
        if (k == length - 3)
        {
          block[j + 1] = ((byte)Integer.parseInt(pin.substring(length - 1) + "F", 16));
          if (j + 1 < 7)
            for (int i2 = j + 2; i2 < 8; i2++)
              block[i2] = -1;
        }
        j++;
      }
    }
    catch (Exception e)
    {
    }
    return block;
  }
}
