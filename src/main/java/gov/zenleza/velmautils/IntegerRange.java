package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Representation of an int value range intended to be textually
 * output. Works best for non-negative ranges in case crossing zero.
 * 
 * Also handles joining of ranges into text with parsing support. 
 */
public class IntegerRange
  implements Comparable<IntegerRange> {

  private int min;
  private int max;

  /**
   * Constructor for the single-value range [0, 0].
   */
  public IntegerRange() {
    this(0, 0);
  }

  /**
   * Constructor for Value-Only ranges.
   * 
   * @param minAndMax Value to be set to both values of range
   */
  public IntegerRange(int minAndMax) {
    this(minAndMax, minAndMax);
  }

  /**
   * Constructor.
   * 
   * @param min Minimum value of range (inclusive). Will be re-assigned
   *        if greater than {@code max}.
   * @param max Maximum value of range (inclusive). Will be re-assigned
   *        if less than {@code min}. 
   */
  public IntegerRange(int min, int max) {
    // After the swap min <= max always holds; isInRange, compareTo and the bounded parser rely on
    // it.
    this.min = min;
    this.max = max;

    // Assure that min less-or-equal to max
    if (this.min > this.max) {
      int tem = this.min;
      this.min = this.max;
      this.max = tem;
    }
  }

  public int getMin() {
    return min;
  }

  public int getMax() {
    return max;
  }
  
  /**
   * Test if range contains the specified value.
   * 
   * @param other Value in question
   * @return {@code true} if value between {@code min} and
   *         {@code max} inclusive.
   */
  public boolean isInRange(int other) {
    if (other < min
    || other > max) {
      return false;
    }
    return true;
  }

  /**
   * Equality is defined when objects are same type and fields are equal.
   * 
   * @param otherObj Object to test for equality
   * @return True if required objects are same type and fields are equal
   */
  @Override
  public boolean equals(Object otherObj) {
    if (otherObj == null || !(otherObj instanceof IntegerRange)) {
      return false;
    }

    IntegerRange otherIr = (IntegerRange) otherObj;
    if (this.min != otherIr.min
        || this.max != otherIr.max) {
      return false;
    }

    return true;
  }

  /**
   * Gets a hashcode useful to hashing data structures.
   * 
   * @return {@code hashCode} of {@code String} representation
   */
  @Override
  public int hashCode() {
    // toString depends only on min and max, so equal ranges hash equally, consistent with equals.
    return this.toString().hashCode();
  }

  /* (non-Javadoc)
   * Comparable method. Compares on basis of min value of range,
   * then max value.
   */
  @Override
  public int compareTo(IntegerRange other) {
    // Same as specified by Comparable interfaace.
    if (other == null) {
      throw new NullPointerException();
    }

    // Compare "min" fields
    if (this.min < other.min) {
      return -1;
    } else
    if (this.min > other.min) {
      return 1;
    }

    // "min" fields are equal; compare "max" field
    if (this.max < other.max) {
      return -1;
    } else
    if (this.max > other.max) {
      return 1;
    }

    return 0;
  }

  /**
   * Returns message text useful for various display and info purposes.
   * Follows widely-known convention such as <i>[innerStart, innerEnd]</i>.
   * For usable text to provide to for parsing, see
   * {@link #toParsableString()}.
   * 
   * @return {@code String} representation of the object. Never null.
   *         Format: <i>[min, max]</i>.
   */
  @Override
  public String toString() {
    return String.format("[%1$d, %2$d]", min, max);
  }

  /**
   * Returns basic string text of the range usable as input to various
   * parsing methods in this class. Follows widely-used convention
   * such as <i>min-max</i>. For a friendly, non-parseable string 
   * representation of object, see {@link #toString()}.   
   * 
   * @return Parse-able text for the object that can be re-read by
   *         parsing methods such as {@link #parseIntegerRange(String, int, int)}
   */
  public String toParsableString() {
    // A single value prints with no hyphen: (5,5) gives "5" and (10,12) gives "10-12". Negative
    // ends give forms such as "-3--1", which parseIntegerRange accepts.
    String parseableText = (min == max)
        ? String.format("%1$d", min)
        : String.format("%1$d-%2$d", min, max);
    return parseableText;
  }

  /**
   * Joins the specified Collection of IntegerRange objects into a
   * compact {@code String}. Output will be a comma-separated list of
   * the ranges in sorted order, each as its {@link #toParsableString()}
   * text. Ranges are not merged.
   * <br/>
   * Examples:
   * <ul>
   * <li>{@code (
   *   IntegerRange(1,1),IntegerRange(2,2),IntegerRange(3,3),
   *   IntegerRange(20,20),IntegerRange(21,21)
   * )}
   *   returns {@code "1, 2, 3, 20, 21"}</li>
   * <li>{@code (
   *   IntegerRange(10,20),IntegerRange(21,25),
   *   IntegerRange(39,39)
   * )}
   *   returns {@code "10-20, 21-25, 39"}</li>
   * </ul>
   * 
   * @param irCollection {@code Collection<IntegerRange>} containing the
   *        objects to be joined  
   * @return Basic String representation of the ranges; empty if the
   *         collection is null or empty.
   * @see #parseIntegerRange(String, int, int)
   */
  public static String makeCompactString(Collection<IntegerRange> irCollection) {
    return makeCompactString(irCollection, ", ");
  }

  /**
   * Joins the specified Collection of IntegerRange objects into a
   * compact {@code String}. Output will be a list of the ranges in
   * sorted order, each as its {@link #toParsableString()} text,
   * separated by {@code nonConsecutiveSeparator}. Ranges are not merged.
   * 
   * @param irCollection {@code Collection<IntegerRange>} containing the
   *        objects to be joined  
   * @param nonConsecutiveSeparator String separator to place between
   *        ranges.
   * @return Basic String representation of the ranges; empty if the
   *         collection is null or empty.
   * @see #parseIntegerRange(String, int, int)
   */
  public static String makeCompactString(Collection<IntegerRange> irCollection, String nonConsecutiveSeparator) {
    StringBuilder sb = new StringBuilder();

    if (irCollection != null && irCollection.size() > 0) {
      // Sorting a copy leaves the caller's collection in its own order; the sort uses compareTo,
      // min then max.
      List<IntegerRange> sortedVals = new ArrayList<>(irCollection);
      Collections.sort(sortedVals);

      // Empty before the first range so the output has no leading separator.
      String prefixText = "";
      for (IntegerRange ir : sortedVals) {
        sb.append(prefixText);
        sb.append(ir.toParsableString());

        prefixText = nonConsecutiveSeparator;
      }
    }

    return sb.toString();
  }


  /**
   * Check if some value is in range set.
   * 
   * @param irCollection Collection of IntegerRange to check.
   * @param targetInt Value to check.
   * @return True if some of the ranges contain the value.
   */
  public static boolean isInRange(Collection<IntegerRange> irCollection, int targetInt) {
    boolean inRange = false;

    // A null or empty collection yields false.
    if (irCollection != null) {
      for(IntegerRange ir : irCollection) {
        if (ir.isInRange(targetInt)) {
          inRange = true;
          break;
        }
      }
    }

    return inRange;
  }

  /**
   * Parse an IntegerRange from a String in various formats. Intended
   * to parse content sources such as user entry.
   * 
   * Examples:
   * <ul>
   * <li>"10~12" returns IntegerRange(10, 12)</li>
   * <li>"  10 ~ 12   " returns IntegerRange(10, 12)</li>
   * <li>"10 - 12" returns IntegerRange(10, 12)</li>
   * <li>" 10 - 12 " returns IntegerRange(10, 12)</li>
   * <li>"5" returns IntegerRange(5, 5)</li>
   * </ul>
   * 
   * @param sourceText Text containing the IntegerRange representation
   *        in patterns such as {min~max}.
   * @return IntegerRange for the begin and end fields from the text.
   * @throws NumberFormatException if text could not be parsed to int
   *         values of some kind.
   */
  public static IntegerRange parseIntegerRange(String sourceText)
      throws NumberFormatException {
    // Whitespace-only text passes this check but fails parseInt after trimming.
    if (sourceText == null || sourceText.isEmpty()) {
      throw new NumberFormatException("Invalid sourceText=\"" + sourceText + "\"");
    }

    // Make text with possible separators into single proper separator (internal)
    // for common enforced forms.
    String textSeparator = "-";
    String uniqueSeparator = "~";
    StringBuilder sbText = new StringBuilder(sourceText.trim());
    List<Integer> iSeparators = new ArrayList<>();

    // Collect character positions of known separator, rightmost first
    int sepPos = sbText.lastIndexOf(textSeparator);
    while (sepPos >= 0) {
      iSeparators.add(sepPos);
      sepPos = sbText.lastIndexOf(textSeparator, sepPos - 1);
    }

    // Act on separator position as needed
    if (iSeparators.size() > 3) {
      throw new NumberFormatException("Cannot parse IntegerRange from sourceText=\"" + sourceText + "\" -- too many \"-\" characters.");

    } else if (iSeparators.size() > 2) {
      // Three hyphens, e.g. -1--2: both values negative,
      // middle hyphen presumed unique separator.
      int mPos = iSeparators.get(1);
      sbText.replace(mPos, mPos+1, uniqueSeparator);

    } else if (iSeparators.size() > 1) {
      // Two hyphens, e.g. -1-2 or 1--2.
      int rPos = iSeparators.get(0);
      int lPos = iSeparators.get(1);
      if (rPos - lPos == 1) {
        // Adjacent hyphens, e.g. "1--2": left one separates, right one is a sign.
        sbText.replace(lPos, lPos+1, uniqueSeparator);
      } else {
        // e.g. "-1-2": left hyphen is a sign, right one separates.
        sbText.replace(rPos, rPos+1, uniqueSeparator);
      }

    } else if (iSeparators.size() > 0) {
      // Have 1 separator. Take it as unique separator.
      // Guard against minus being the min-value itself.
      int iPos = iSeparators.get(0);
      // Position 0 is a leading minus sign, so "-5" stays a single negative value.
      if( iPos > 0) {
        sbText.replace(iPos, iPos+1, uniqueSeparator);
      }
    }

    // Without a unique separator the text is a single value;
    // otherwise it is a pair separated by the unique separator.
    String workText = sbText.toString();
    int irMin;
    int irMax;
    // A "~" already in the caller's text also acts as the separator, so "10~12" and "10 - 12"
    // parse alike.
    if (!workText.contains(uniqueSeparator)) {
      // Get [min, max] as single thing
      irMin = Integer.parseInt(workText);
      irMax = irMin;
    } else {
      // Must be a [min~max] string; parse and assure valid int pair
      String[] tokens = workText.trim().split(uniqueSeparator);
      if (tokens.length < 2) {
        throw new NumberFormatException("Cannot parse IntegerRange from sourceText=\"" + sourceText + "\"");
      }
      // Each side is trimmed because spaces may surround the separator, as in " 10 ~ 12 ".
      irMin = Integer.parseInt(tokens[0].trim()); // parse exception ok to fail
      irMax = Integer.parseInt(tokens[1].trim()); // parse exception ok to fail
    }
    // The constructor swaps reversed input, so "12-10" yields [10, 12].
    IntegerRange outIr = new IntegerRange(irMin, irMax);
    return outIr;
  }

  /**
   * Parse an IntegerRange from text as {@link #parseIntegerRange(String)}
   * does, then constrain it to the given bounds.
   * <ul>
   * <li>Will return the range as-set if in bounds of specified range.</li>
   * <li>If a range partly exceeds the bounds, it is clipped to them.</li>
   * <li>If completely out of range, or a single value out of range, will fail.</li>
   * </ul>
   * 
   * Examples:
   * <ul>
   * <li>parseIntegerRange("10~12", 0, 20) returns IntegerRange(10,12)</li>
   * <li>parseIntegerRange("  -1 ~ 12   ", 0, 5) returns IntegerRange(0,5)</li>
   * <li>parseIntegerRange("10~12", 0, 5) throws {@code NumberFormatException}</li>
   * </ul>
   * 
   * @param sourceText Textual representation of the ranged value(s)
   * @param lowerBound Lower absolute limit of acceptable content. Swapped
   *        with {@code upperBound} if greater.
   * @param upperBound Upper absolute limit
   * @return New IntegerRange as above
   * @throws NumberFormatException if text could not be parsed or lies
   *         outside the bounds
   */
  public static IntegerRange parseIntegerRange(String sourceText, int lowerBound, int upperBound) throws NumberFormatException {
    if (lowerBound > upperBound) {
      // Swap bounds given in reverse order.
      int tempLower = lowerBound;
      lowerBound = upperBound;
      upperBound = tempLower;
    }
    IntegerRange irExact = parseIntegerRange(sourceText);
    int irMin = irExact.getMin();
    int irMax = irExact.getMax();

    // Could be out of bounds
    if (irMin == irMax) {
      // Value equality
      if (irMin < lowerBound
          || irMin > upperBound) {
        String failMsg = "Invalid range min=" + irMin + " max=" + irMax
            + " outside specified bounds lowerBound=" + lowerBound + " upperBound=" + upperBound;
        throw new NumberFormatException(failMsg);
      }
    } else
    if (irMin > upperBound
        || irMax < lowerBound) {
      String failMsg = "Invalid range min=" + irMin + " max=" + irMax
          + " outside specified bounds lowerBound=" + lowerBound + " upperBound=" + upperBound;
      throw new NumberFormatException(failMsg);            
    }

    // In values somewhere; check for mins or max out of bounds
    if (irMin < lowerBound) {
      irMin = lowerBound;
    }
    if (irMax > upperBound) {
      irMax = upperBound;
    }

    // Reconstruct a bounded range
    return new IntegerRange(irMin, irMax);
  }
}
