package memory;

/**
 * Maps node ids to register addresses; -1 stands for an id without an address.
 */
public interface SlotTable {
  /** The address of {@code id}, -1 if it has none. */
  int get(int id);

  void set(int id, int address);

  /** The addresses by id, as the table holds them; changes write through. */
  int[] values();
}
