package expr;

public enum ConversionRank {
    EXACT_MATCH(1),
    REINTERPRET(2),
    PROMOTION(3),
    EXTENSION(4),
    CONVERSION(5);
    final int rank;

    ConversionRank(int rank) {
        this.rank = rank;
    }

    public boolean isBetterThan(ConversionRank k) {
        return rank < k.rank;
    }
}
