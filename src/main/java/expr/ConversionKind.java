package expr;

public enum ConversionKind {
    EXACT_MATCH(1),
    REINTERPRET(2),
    PROMOTION(3),
    EXTENSION(4),
    CONVERSION(5);
    final int rank;

    ConversionKind(int rank) {
        this.rank = rank;
    }

    public boolean isBetterThan(ConversionKind k) {
        return rank < k.rank;
    }
}
