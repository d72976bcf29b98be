package xyz.zalvetec.treegen.config;

/** Whether a right-click plants one tree or sprays many over an area. */
public enum PlacementMode {
    SINGLE, SPRAY;

    /** SINGLE -> "Single". */
    public String displayName() {
        return name().charAt(0) + name().substring(1).toLowerCase();
    }
}
