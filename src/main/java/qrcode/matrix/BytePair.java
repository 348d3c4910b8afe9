package qrcode.matrix;

/**
 * Both arrays are kept as given, not copied, so callers share them with the pair.
 */
public final class BytePair {
  public final byte[] first;
  public final byte[] second;

  public BytePair(byte[] first, byte[] second) {
    this.first = first;
    this.second = second;
  }

  /**
   * @return the first element of the pair.
   */
  public byte[] getFirst() {
    return first;
  }

  /**
   * @return the second element of the pair.
   */
  public byte[] getSecond() {
    return second;
  }
}
