/** One screen column of the rooftops. */
public final class Segment {
	private int row;
	/** 1 roof, 0 gap. */
	private int type;
	private int y;
	private int kind;

	void init(int row, int type, int y, int kind) {
		this.row = row;
		this.type = type;
		this.y = y;
		this.kind = kind;
	}

	int getRow() {
		return row;
	}

	int getType() {
		return type;
	}

	/** Top pixel of what stands in this column. */
	int getY() {
		return y;
	}

	/** Index into GameResources.skyTiles. */
	int getKind() {
		return kind;
	}
}
