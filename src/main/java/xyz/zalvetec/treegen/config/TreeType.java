package xyz.zalvetec.treegen.config;

/** The tree shapes that {@link xyz.zalvetec.treegen.gen.TreeGenerator} can grow. */
public enum TreeType {
    OAK, BIRCH, CHERRY, SLENDER, BONSAI, WEEPING, PALM;

    /** OAK -> "Oak". */
    public String displayName() {
        return name().charAt(0) + name().substring(1).toLowerCase();
    }
}
