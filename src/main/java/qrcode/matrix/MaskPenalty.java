package qrcode.matrix;

/**
 * <p>Penalty rules used to evaluate mask candidates of a QR code, and the
 * mask conditions of its data bits.</p>
 * <p>The four features that the codes will be evaluated on are:</p>
 * <ul>
 *     <li>5 or more same color modules in a row (or column)</li>
 *     <li>2x2 area of same color</li>
 *     <li>1:1:3:1:1(dark:light:dark:light:dark) pattern in row/column</li>
 *     <li>ratio of dark modules in whole area</li>
 * </ul>
 */
public final class MaskPenalty {

  /**
   * The N1 penalty is to penalize consecutive modules in row or column. The points for such
   * occurrences are calculated with the formula: <br>
   * <code>N1 + i</code> where <code>N1</code> is fixed at 3 and <code>i</code>
   * is the number of consecutive modules that is over 5. The final score for
   * N1 is the sum of all such penalty scores in row/column.
   */
  private static final int PENALTY_1_CONSECUTIVE = 3;

  /**
   * The N2 penalty is for 2x2 blocks with the same color. Each such block
   * scores <code>N2</code>, which is fixed at 3.
   */
  private static final int PENALTY_2_BLOCK = 3;

  /**
   * The N3 penalty is for the dark:light:dark:dark:dark:light:dark pattern in a
   * row or column that has four light modules on at least one of its sides.
   */
  private static final int PENALTY_3_PATTERN = 40;

  /**
   * The N4 penalty is related to the ratio between the number of light and
   * dark pieces in the whole matrix. Points should be added on the ratio is
   * less optimal. The scores can be computed with the following formulae, with
   * <code>N4 = 10</code>: <br>
   * <code>P = (darkModules/totalPieces)*200 - 100</code><br>
   * <code>k = floor(abs(P)/10)</code><br>
   * <code>N4 = k * N4</code>
   */
  private static final int PENALTY_4_BALANCE = 10;


  /**
   * Score for penalty N1, in both directions.
   * @param code The code matrix.
   * @return The score for N1.
   */
  public static int calculatePenalty(final ByteMatrix code) {
    // Sums runs along rows and along columns, so one cell can score in both directions.
    return runPenalty(code, true) + runPenalty(code, false);
  }

  /**
   * Evaluation of N1 in one direction.
   * @param code The code matrix.
   * @param isHorizontal Whether to test horizontally or vertically.
   * @return The score for N1 in <tt>isHorizontal</tt> direction.
   */
  public static int runPenalty(final ByteMatrix code, final boolean isHorizontal) {
    // loopTime is the number of lines scanned and loopSize the cells per line; they swap for the
    // vertical pass.
    final int loopTime = isHorizontal ? code.getHeight() : code.getWidth();
    final int loopSize = isHorizontal ? code.getWidth() : code.getHeight();
    final byte[][] array = code.getArray();
    int ret = 0;
    for (int i = 0; i < loopTime; ++i) {
      // The count starts at 0, so the first cell always opens a run of 1, even if it holds -1.
      byte temp = -1;
      int temp1 = 0;
      for (int j = 0; j < loopSize; ++j) {
        byte temp2;
        if (isHorizontal) {
          temp2 = array[i][j];
        } else {
          temp2 = array[j][i];
        }
        if (temp2 == temp) {
          ++temp1;
        } else {
          // A run of n cells with n of at least 5 scores 3 + (n - 5); a run of 7 scores 5. It is
          // scored only when the value changes.
          if (temp1 >= 5) {
            temp1 -= 5;
            ret += PENALTY_1_CONSECUTIVE + temp1;
          }
          temp = temp2;
          temp1 = 1;
        }
      }
      // A run that reaches the end of the line never meets a change, so it is scored here.
      if (temp1 >= 5) {
        temp1 -= 5;
        ret += PENALTY_1_CONSECUTIVE + temp1;
      }
    }
    return ret;
  }

  /**
   * N2 Score
   * @param code The code matrix.
   * @return The score for N2.
   */
  public static int blockPenalty(final ByteMatrix code) {
    final byte[][] array = code.getArray();
    final int width = code.getWidth();
    final int height = code.getHeight();
    int ret = 0;
    // Windows overlap, so a same-value 3x2 area counts as two blocks and scores 6. Any equal
    // values match, not only 0 and 1.
    for (int j1 = 0; j1 < height - 1; ++j1) {
      for (int j2 = 0; j2 < width - 1; ++j2) {
        byte temp = array[j1][j2];
        if (temp == array[j1][j2 + 1] && temp == array[j1 + 1][j2] && temp == array[j1 + 1][j2 + 1]) {
          ++ret;
        }
      }
    }
    return PENALTY_2_BLOCK * ret;
  }

  /**
   * N3 Score
   * @param code The code matrix
   * @return The score for N3
   */
  public static int finderPenalty(ByteMatrix code) {
    final byte[][] array = code.getArray();
    final int width = code.getWidth();
    final int height = code.getHeight();
    int ret = 0;
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        final byte[] row = array[y];
        // x + 6 < width keeps all seven reads inside the row. The light run is four cells on
        // either side, and cells past the edge count as light.
        if (x + 6 < width && row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1
            && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1
            && (isWhiteRun(row, x - 4, x) || isWhiteRun(row, x + 7, x + 11))) {
          ++ret;
        }
        // The column test runs in the same loop, so one cell may start both a row match and a
        // column match.
        if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1
            && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1
            && (isWhiteColumnRun(array, x, y - 4, y) || isWhiteColumnRun(array, x, y + 7, y + 11))) {
          ++ret;
        }
      }
    }
    return PENALTY_3_PATTERN * ret;
  }

  /**
   * N4 Score
   * @param code The code matrix
   * @return The score for N4
   */
  public static int balancePenalty(ByteMatrix code) {
    final byte[][] array = code.getArray();
    final int width = code.getWidth();
    final int height = code.getHeight();
    int blackCount = 0;
    for (int i = 0; i < height; ++i) {
      final byte[] temp = array[i];
      for (int j = 0; j < width; ++j) {
        // Only the value 1 counts as dark.
        if (temp[j] == 1) {
          ++blackCount;
        }
      }
    }
    final int len = code.getHeight() * code.getWidth();
    // Integer division floors the ratio step. With 441 cells and 250 dark: |500 - 441| * 10 / 441
    // = 1, so the score is 10. An empty matrix gives len 0 and throws ArithmeticException.
    return PENALTY_4_BALANCE * (Math.abs(blackCount * 2 - len) * 10 / len);
  }

  /**
   * The mask condition conditions of data bits of QR code.
   *
   * @param maskPattern The mask pattern to use
   * @param x           The data bit's location in column
   * @param y           The data bit's location in row
   * @return Whether the mask condition holds for this data bit
   */
  public static boolean getMaskBit(final int maskPattern, final int x, final int y) {
    // Each case leaves intermediate at zero exactly when its mask condition holds.
    int temp;
    int intermediate;
    switch (maskPattern) {
        // 000
        // 位掩码000: ((x+y) mod 2) == 0
        // 从上面的公式可以看出来: 当满足x和y都是偶数或者当x和y是奇数的时候这个位就会被取反, 剩下的保持不变
        // ※通俗解释: y+x为偶数的时候, 二维码相应位的值要取反.
      case 0:
        temp = y + x;
        intermediate = temp & 1;
        break;
      // 001
      // 位掩码001: (y mod 2) == 0
      // 由公式可以看出来: 当y为偶数的时候, 这个位就会被取反, 当y为奇数的时候, 这个位保持不变
      case 1:
        intermediate = y & 1;
        break;
      // 位掩码010: (x mod 3) == 0
      // 通俗点说就是, 当x为3的倍数的时候, 这个位就会被取反
      // 010
      case 2:
        // Zero only when x is a multiple of 3.
        intermediate = x % 3;
        break;
      // 011
      // 位掩码011: ((x+y) mod 3) == 0
      // 通俗点说就是, 当x+y为3的倍数的时候, 这个位就会被取反
      case 3:
        intermediate = (y + x) % 3;
        break;
      // 100
      // 位掩码100: (((x div 3) + (y div 2)) mod 2) == 0
      // 当y除以2得到的商加上x除以3得到的商后对2取模的结果为0的时候, 这个位就会被取反, 当结果为1的时候, 这个位保持不变
      case 4:
        temp = y / 2;
        intermediate = x / 3;
        temp += intermediate;
        intermediate = temp & 1;
        break;
      // 101
      // 位掩码101: ((x*y) mod 2) + ((x*y) mod 3) == 0
      // x和y的乘积对2和对3取模结果都等于0的时候, 这个位就会被取反
      case 5:
        temp = y * x;
        intermediate = temp & 1;
        temp %= 3;
        // The sum of two non-negative parts is zero only when both are zero.
        intermediate += temp;
        break;
      // 110
      // 位掩码110: (((x*y) mod 2) + ((x*y) mod 3)) mod 2 == 0
      case 6:
        temp = y * x;
        intermediate = temp & 1;
        temp %= 3;
        intermediate += temp;
        intermediate = intermediate & 1;
        break;
      // 111
      // 位掩码111: (((x+y) mod 2) + ((x*y) mod 3)) mod 2 == 0
      case 7:
        temp = (y + x) & 1;
        intermediate = y * x % 3;
        intermediate += temp;
        intermediate = intermediate & 1;
        break;
      // Only patterns 0 to 7 are accepted.
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }
    return intermediate == 0;
  }

  /**
   * Checks indices in [start, end). Indices outside the array count as light, and so does any
   * value but 1. An empty range returns true.
   */
  public static boolean isWhiteRun(final byte[] array, int start, final int end) {
    while (start < end) {
      if (start >= 0 && start < array.length && array[start] == 1) {
        return false;
      }
      ++start;
    }
    return true;
  }

  /**
   * Same rule down one column. Only the row index is bounded, so col must be valid for every row
   * in range.
   */
  public static boolean isWhiteColumnRun(final byte[][] array, final int col, int start, final int end) {
    while (start < end) {
      if (start >= 0 && start < array.length && array[start][col] == 1) {
        return false;
      }
      ++start;
    }
    return true;
  }
}
