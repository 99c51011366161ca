package com.garterel.exuno.common;

/**
 * Category of a metric, shown by its label. Besides the constants below a collector may name its
 * own category, so this is a class and not an enum.
 */
public class ExUnoCategory {
    /**
     * The constants are ordinary instances, so a collector's own category with the same label is
     * equal to them.
     */
    public static final ExUnoCategory UNCATEGORIZED = new ExUnoCategory("Uncategorized");
    public static final ExUnoCategory CAPACITY = new ExUnoCategory("Capacity");
    public static final ExUnoCategory CPU = new ExUnoCategory("CPU");
    public static final ExUnoCategory DETAILS = new ExUnoCategory("Details");
    public static final ExUnoCategory DISK = new ExUnoCategory("Disk");
    public static final ExUnoCategory MEMORY = new ExUnoCategory("Memory");
    public static final ExUnoCategory NETWORK = new ExUnoCategory("Network");
    public static final ExUnoCategory PERFORMANCE = new ExUnoCategory("Performance");
    public static final ExUnoCategory STATUS = new ExUnoCategory("Status");
    public static final ExUnoCategory USER_CONFIGURATION = new ExUnoCategory("User Configuration");

    private final String name;

    /**
     * The name must not be null, because equals and hashCode dereference it.
     */
    public ExUnoCategory(String name) {
        this.name = name;
    }

    public boolean isCategorized() {
        // This compares by name, so new ExUnoCategory("Uncategorized") also counts as
        // uncategorized.
        return !equals(UNCATEGORIZED);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use the name only, which keeps categories usable as map keys across
        // separately built instances.
        return other instanceof ExUnoCategory && name.equals(((ExUnoCategory) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
