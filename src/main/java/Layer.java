/**
 * Holds a named layer whose optional string slot array is sized once at construction; setSlot
 * needs a layer built with hasMultipleSlots true and an index below the slot count, and each
 * construction increments the shared instanceCount.
 */
final class Layer {
	private String name;
	public String[] slots;
	public boolean hasSlots;
	private int slotCount;
	static int instanceCount = 0;

	Layer(String layerName, int layerIndex, boolean hasMultipleSlots,
			int totalSlots) {
		this.name = layerName;
		this.hasSlots = hasMultipleSlots;
		instanceCount++;
		if (this.hasSlots) {
			this.slotCount = totalSlots;
			this.slots = new String[this.slotCount];
		}
	}

	public final void setSlot(String slotValue, int slotIndex) {
		this.slots[slotIndex] = slotValue;
	}

	public final int getSlotCount() {
		return this.slotCount;
	}

	public final String getName() {
		return this.name;
	}
}
