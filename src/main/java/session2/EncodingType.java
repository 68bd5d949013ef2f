package session2;

public enum EncodingType {

	BIN(false),
	CFG(false),
	CSV(true),
	FAST(false),
	FIX(true),
	PCIE(false),
	TWIME(false);

	private final boolean framed;

	EncodingType(boolean framed) {
		this.framed = framed;
	}

	public boolean isFramed() {
		return framed;
	}

}
