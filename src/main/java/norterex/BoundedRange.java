/*
 * Holds two long endpoints, each marked inclusive or exclusive, plus a limit, and answers
 * membership and overlap questions. overlaps is built from contains, applied in both directions.
 * contains works whichever endpoint is the larger.
 */
package norterex;

public class BoundedRange {
  private RangeBound startBound;
  private RangeBound endBound;
  private long startValue;
  private long endValue;
  private long limit;

  /**
   * Any negative start, end or limit is stored as Long.MAX_VALUE, so an end of -1 becomes
   * 9223372036854775807.
   */
  public BoundedRange(long start, RangeBound startBound, long endValue, RangeBound endBound, long limit) {
    this.startValue = start < 0 ? Long.MAX_VALUE : start;
    this.endValue = endValue < 0 ? Long.MAX_VALUE : endValue;
    this.startBound = startBound;
    this.endBound = endBound;
    this.limit = limit < 0 ? Long.MAX_VALUE : limit;
  }

  public long getLimit() {
    return limit;
  }

  public long getEndValue() {
    return endValue;
  }

  public RangeBound getEndBound() {
    return endBound;
  }

  public long getStartValue() {
    return startValue;
  }

  public RangeBound getStartBound() {
    return startBound;
  }

  public boolean isReversed() {
    return getEndValue() < getStartValue();
  }

  /**
   * The larger endpoint becomes the upper limit and keeps its own bound, and the smaller becomes
   * the lower limit. For [3:7), end exceeds start, so 7 is the upper limit and is excluded, while
   * 3 stays included.
   */
  public boolean contains(long value) {
    boolean reversed = getEndValue() > getStartValue();
    long start = reversed ? getEndValue() : getStartValue();
    long end = reversed ? getStartValue() : getEndValue();
    RangeBound startBounds = reversed ? getEndBound() : getStartBound();
    RangeBound endBounds = reversed ? getStartBound() : getEndBound();
    if (value > start) {
      return false;
    }
    if (value == start && startBounds == RangeBound.EXCLUDING) {
      return false;
    }
    if (value < end) {
      return false;
    }
    return value != end || endBounds != RangeBound.EXCLUDING;
  }

  @Override
  public String toString() {
    return (getStartBound() == RangeBound.EXCLUDING ? "(" : "[") + getStartValue() + ":" + getEndValue() + (getEndBound() == RangeBound.EXCLUDING ? ")" : "]");
  }

  /**
   * A null range never overlaps. Otherwise it is enough for either range to hold an endpoint of
   * the other: [1:5] and [3:9] overlap because 3 lies in the first.
   */
  public boolean overlaps(BoundedRange range) {
    return range != null && (contains(range.getStartValue()) || contains(range.getEndValue()) || range.contains(getStartValue()) || range.contains(getEndValue()));
  }
}
