package opcodes;

/**
 * The conditions of the compare unit, as written into the condition field (bits 1-4) of a word.
 */
public enum CompareOpcode {
  ALWAYS(0, "always"),
  EQ_INT64(1, "eq"),
  NEQ_INT64(2, "ne"),
  LT_INT64(3, "lt"),
  LTE_INT64(4, "le"),
  EQ_DBL(5, "eq.dbl"),
  NEQ_DBL(6, "ne.dbl"),
  LT_DBL(7, "lt.dbl"),
  LTE_DBL(8, "le.dbl");

  private final int code;
  private final String name;

  CompareOpcode(int code, String name) {
    this.code = code;
    this.name = name;
  }

  /** Returns the condition with the given code. */
  public static CompareOpcode fromCode(int code) {
    for (CompareOpcode c : values()) {
      if (c.code == code) {
        return c;
      }
    }
    throw new IllegalArgumentException("unknown condition " + code);
  }

  public int getCode() {
    return code;
  }

  /** Same as {@link #getCode()}. */
  public int getValue() {
    return code;
  }

  public String getName() {
    return name;
  }
}
