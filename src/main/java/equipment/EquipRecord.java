package equipment;

/**
 * One row of the equipment table (equ.arm with its names from equ.ars).
 */
public final class EquipRecord {

    private short id;
    private String name;
    private String description;
    private short[] stats;
    private int price;

    /**
     * stat1 to stat6 are the stat bonuses, stat7 and stat8 the slot and the level needed.
     */
    public EquipRecord(short id, String name, String description, short stat1, short stat2, short stat3,
            short stat4, short stat5, short stat6, short stat7, short stat8, int price) {
        this.id = id;
        this.name = name;
        this.description = description;
        // Indexes 0 to 5 are bonuses, 6 is the slot and 7 is the level needed.
        this.stats = new short[] { stat1, stat2, stat3, stat4, stat5, stat6, stat7, stat8 };
        this.price = price;
    }
}
