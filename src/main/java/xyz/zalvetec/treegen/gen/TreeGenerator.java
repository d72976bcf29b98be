package xyz.zalvetec.treegen.gen;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Axis;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.util.Vector;

import xyz.zalvetec.treegen.config.TreeConfig;
import xyz.zalvetec.treegen.history.Snapshot;

/**
 * Procedural tree generator for Minecraft. Oak and cherry crowns are grown with
 * space colonization; the other types are shaped from trunks, branches and leaf primitives.
 *
 * <p>The {@code TreeGenerator} first lays out logs and leaves in local coordinates,
 * then writes them into the world relative to the base location.</p>
 */
public final class TreeGenerator {
    /**
     * Configuration parameters used in the tree generation process.
     */
    private final TreeConfig config;

    private record Pos(int x, int y, int z) {}

    private final Random rng = new Random();
    /**
     * Positions are local to the trunk base, with y = 0 at the base block. The same position can
     * appear in both maps, because leaf() only checks logs that are already queued.
     */
    private final Map<Pos, BlockData> logs = new HashMap<>();
    private final Map<Pos, BlockData> leaves = new HashMap<>();

    private final Map<Material, BlockData> leafDataCache = new HashMap<>();
    private final Map<Axis, BlockData> logDataCache = new EnumMap<>(Axis.class);

    /** Effective (jittered) dimensions, computed once per tree. */
    private int height;
    private int width;

    private final List<Material> leafMaterials = new ArrayList<>();
    private final List<Integer> leafWeights = new ArrayList<>();
    private int totalLeafWeight;

    private TreeGenerator(TreeConfig config) {
        this.config = config;
        for (TreeConfig.LeafEntry entry : config.leaves) {
            if (entry == null || entry.percent <= 0) {
                continue;
            }
            leafMaterials.add(entry.material);
            leafWeights.add(entry.percent);
            totalLeafWeight += entry.percent;
        }
    }

    /**
     * Generate a tree and place it with {@code base} as its trunk base. Stays
     * within the snapshot's block budget.
     *
     * @return number of blocks placed
     */
    public static int generate(TreeConfig config, Location base, Snapshot snapshot) {
        TreeGenerator generator = new TreeGenerator(config);
        generator.build();
        return generator.apply(base, snapshot);
    }

    private void build() {
        // Height and width are jittered by up to ±15% and then floored at 3 and 2. For example, a
        // height of 20 gives 17 to 23.
        this.height = Math.max(3, jitter(config.height, 0.15));
        this.width = Math.max(2, jitter(config.width, 0.15));

        switch (config.type) {
            case OAK -> oak();
            case BIRCH -> birch();
            case CHERRY -> cherry();
            case SLENDER -> slender();
            case BONSAI -> bonsai();
            case WEEPING -> weeping();
            case PALM -> palm();
            // Any other type queues no blocks, so nothing is placed.
            default -> {
            }
        }
    }

    // ------------------------------------------------------------------
    // Space colonization
    // ------------------------------------------------------------------

    /** One skeleton node; {@code parent} is an index into the node list, -1 for the root. */
    private static final class Node {
        final Vector pos;
        final int parent;
        int children;
        double radius;

        Node(Vector pos, int parent) {
            this.pos = pos;
            this.parent = parent;
        }
    }

    /**
     * Grows a branch skeleton from {@code base} towards a cloud of attraction points
     * filling the ellipsoid around {@code center}. Node 0 is the trunk base.
     */
    private List<Node> colonize(Vector base, Vector center, double rx, double ry, double rz, int attractors,
            double attractDist, double killDist, double trunkRadius) {
        final double step = 1.0;
        double cell = attractDist;

        // Rejection-sample attraction points inside the ellipsoid.
        List<Vector> cloud = new ArrayList<>(attractors);
        // The ellipsoid fills about 52% of its bounding box, so 25 tries per wanted point almost
        // always fill the cloud. If they don't, the cloud is just smaller.
        for (int tries = 0; cloud.size() < attractors && tries < attractors * 25; tries++) {
            double x = range(-rx, rx);
            double y = range(-ry, ry);
            double z = range(-rz, rz);
            if (x * x / (rx * rx) + y * y / (ry * ry) + z * z / (rz * rz) <= 1.0) {
                cloud.add(new Vector(center.getX() + x, center.getY() + y, center.getZ() + z));
            }
        }

        List<Node> nodes = new ArrayList<>();
        Map<Long, List<Integer>> grid = new HashMap<>();
        addNode(nodes, grid, new Node(base.clone(), -1), cell);

        // Trunk: climb towards the crown until it comes within reach of the cloud.
        Vector up = center.clone().subtract(base).normalize();
        // The trunk steps 1 block at a time towards the crown centre, for at most 512 steps, until
        // its tip is within attractDist of some attraction point.
        for (int guard = 0; guard < 512; guard++) {
            Vector tip = nodes.get(nodes.size() - 1).pos;
            if (nearCloud(tip, cloud, attractDist)) {
                break;
            }
            Vector dir = up.clone().add(new Vector(range(-0.08, 0.08), 0, range(-0.08, 0.08))).normalize();
            addNode(nodes, grid, new Node(tip.clone().add(dir.multiply(step)), nodes.size() - 1), cell);
        }

        // Crown: every attraction point pulls its nearest node; pulled nodes sprout a child.
        Map<Integer, Vector> pull = new HashMap<>();
        // The round cap and the 40000-node cap bound the work even if some points are never
        // reached.
        for (int round = 0; round < 1200 && !cloud.isEmpty() && nodes.size() < 40000; round++) {
            pull.clear();
            for (Vector point : cloud) {
                int nearest = nearestNode(point, nodes, grid, cell, attractDist);
                if (nearest >= 0) {
                    Vector dir = point.clone().subtract(nodes.get(nearest).pos).normalize();
                    // Vector.add changes the stored vector in place. The first stored value is a
                    // fresh clone per point, so no node position is changed.
                    pull.merge(nearest, dir, Vector::add);
                }
            }
            if (pull.isEmpty()) {
                break;
            }
            for (Map.Entry<Integer, Vector> entry : pull.entrySet()) {
                Vector dir = entry.getValue();
                // Pulls from points on opposite sides can cancel out. Normalizing a near-zero
                // vector would produce NaN coordinates, so that node does not grow this round.
                if (dir.lengthSquared() < 1.0E-6) {
                    continue;
                }
                dir.normalize().add(new Vector(range(-0.12, 0.12), range(-0.12, 0.12), range(-0.12, 0.12))).normalize();
                Vector next = nodes.get(entry.getKey()).pos.clone().add(dir.multiply(step));
                addNode(nodes, grid, new Node(next, entry.getKey()), cell);
            }
            // Points reached by a branch are consumed.
            cloud.removeIf(point -> nearestNode(point, nodes, grid, cell, killDist) >= 0);
        }

        computeRadii(nodes, trunkRadius);
        return nodes;
    }

    /** Append a node and register it in the spatial hash grid. */
    private static void addNode(List<Node> nodes, Map<Long, List<Integer>> grid, Node node, double cell) {
        int index = nodes.size();
        nodes.add(node);
        long key = packCell((long) Math.floor(node.pos.getX() / cell), (long) Math.floor(node.pos.getY() / cell),
            (long) Math.floor(node.pos.getZ() / cell));
        grid.computeIfAbsent(key, k -> new ArrayList<>()).add(index);
    }

    /** Index of the closest node within {@code maxDist}, searching the neighbouring grid cells, or -1. */
    private static int nearestNode(Vector point, List<Node> nodes, Map<Long, List<Integer>> grid, double cell,
            double maxDist) {
        long cx = (long) Math.floor(point.getX() / cell);
        long cy = (long) Math.floor(point.getY() / cell);
        long cz = (long) Math.floor(point.getZ() / cell);
        int best = -1;
        // Only nodes strictly closer than maxDist count. Searching the 3x3x3 neighbouring cells
        // finds every such node only while maxDist is no larger than the cell size, which is
        // attractDist. Both sensingRange (5 to 9) and killRange (2 to 3.5) stay within that.
        double bestDistSq = maxDist * maxDist;
        for (long dx = -1; dx <= 1; dx++) {
            for (long dy = -1; dy <= 1; dy++) {
                for (long dz = -1; dz <= 1; dz++) {
                    List<Integer> bucket = grid.get(packCell(cx + dx, cy + dy, cz + dz));
                    if (bucket == null) {
                        continue;
                    }
                    for (int index : bucket) {
                        double distSq = point.distanceSquared(nodes.get(index).pos);
                        if (distSq < bestDistSq) {
                            bestDistSq = distSq;
                            best = index;
                        }
                    }
                }
            }
        }
        return best;
    }

    private static long packCell(long x, long y, long z) {
        // Cell coordinates are mixed by multiplying with three large primes and XOR-ing. Different
        // cells can share a key, but callers always check the real distance, so a shared key only
        // adds extra candidates.
        return x * 73856093L ^ y * 19349663L ^ z * 83492791L;
    }

    /** Whether any attraction point lies closer than {@code dist} to {@code point}. */
    private static boolean nearCloud(Vector point, List<Vector> cloud, double dist) {
        double distSq = dist * dist;
        for (Vector other : cloud) {
            if (point.distanceSquared(other) < distSq) {
                return true;
            }
        }
        return false;
    }

    /** Branch radii by the pipe model, scaled so the root node gets {@code trunkRadius}. */
    private void computeRadii(List<Node> nodes, double trunkRadius) {
        for (Node node : nodes) {
            if (node.parent >= 0) {
                nodes.get(node.parent).children++;
            }
        }
        final double exponent = 2.2;
        double[] childSum = new double[nodes.size()];
        double[] size = new double[nodes.size()];
        // Children always come after their parent, so walking backwards visits leaves first.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Node node = nodes.get(i);
            // Pipe model: a fork's size is the 2.2-th root of the summed 2.2-th powers of its
            // children. For example, two tips of size 1 give (1 + 1)^(1/2.2), about 1.37, for
            // their parent.
            size[i] = node.children == 0 ? 1.0 : Math.pow(childSum[i], 1.0 / exponent);
            if (node.parent >= 0) {
                childSum[node.parent] += Math.pow(size[i], exponent);
            }
        }
        // Node 0 always exists and its size is at least 1. Scaling by trunkRadius / size[0] gives
        // the base exactly trunkRadius, and each tip trunkRadius / size[0].
        double scale = size[0] > 0.0 ? trunkRadius / size[0] : 1.0;
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).radius = size[i] * scale;
        }
    }

    /** Log every skeleton edge and put a leaf ball on every tip. */
    private void renderCrown(List<Node> nodes, double leafRadius) {
        for (Node node : nodes) {
            if (node.parent >= 0) {
                logLine(nodes.get(node.parent).pos, node.pos, node.radius);
            }
            if (node.children == 0) {
                ellipsoid(node.pos.getX(), node.pos.getY(), node.pos.getZ(), leafRadius, leafRadius, leafRadius);
            }
        }
    }

    private void logLine(Vector from, Vector to, double radius) {
        Vector delta = to.clone().subtract(from);
        double length = delta.length();
        if (length < 1.0E-6) {
            logBall(from, radius, new Vector(0, 1, 0));
            return;
        }
        Vector unit = delta.clone().multiply(1.0 / length);
        for (double t = 0.0; t <= length; t += 0.5) {
            logBall(from.clone().add(unit.clone().multiply(t)), radius, delta);
        }
    }

    // ------------------------------------------------------------------
    // Types
    // ------------------------------------------------------------------

    /** An open tree: trunk rising straight to a single wide-open crown. */
    private void oak() {
        double trunk = trunkRadius();
        roots(trunk, width);

        // A full crown: leaves all the way from the trunk top to the tips.
        double trunkTop = Math.max(2.5, height * 0.40);
        double semiH = Math.max(2.5, Math.min(width * 0.85, (height - trunkTop) * 0.5));
        Vector core = new Vector(range(-0.5, 0.5), trunkTop + semiH, range(-0.5, 0.5));

        List<Node> nodes = colonize(new Vector(0, 0, 0), core, Math.max(3, width), semiH, Math.max(3, width),
            attractorCount(Math.max(3, width), semiH), sensingRange(), killRange(), trunk);
        renderCrown(nodes, Math.min(6.0, Math.max(2.4, 1.9 + width * 0.10)));
    }

    /** Number of attraction points for a crown ellipsoid, proportional to its volume. */
    private int attractorCount(double rx, double ry) {
        // This treats the crown as having equal x and z radii, so rx appears twice. For example,
        // rx 10 and ry 6 give about 2513 cubic blocks, or 45 points, which is raised to the
        // minimum of 120.
        double volume = 4.0 / 3.0 * Math.PI * rx * ry * rx;
        return clamp((int) (volume / 55.0), 120, 3500);
    }

    private double sensingRange() {
        // For example, width 10 gives 4, raised to 5. Width 30 gives 12, capped at 9.
        return Math.max(5.0, Math.min(9.0, width * 0.4));
    }

    private double killRange() {
        return Math.max(2.0, Math.min(3.5, width * 0.06));
    }

    /** A pale tree: thin trunk with short stub branches and a stacked canopy. */
    private void birch() {
        int trunkHeight = (int) (height * 1.15);
        double trunk = width >= 14 && height >= 18 ? 0.95 : 0.45;
        roots(trunk, Math.min(width, 5));

        double offsetX = range(-0.03, 0.03);
        double offsetZ = range(-0.03, 0.03);
        double x = 0;
        double z = 0;
        List<Vector> trunkPath = new ArrayList<>(trunkHeight + 1);
        for (int y = 0; y <= trunkHeight; y++) {
            trunkPath.add(new Vector(x, y, z));
            logBall(new Vector(x, y, z), trunk, new Vector(0, 1, 0));
            x += offsetX * range(0.5, 1.5);
            z += offsetZ * range(0.5, 1.5);
        }

        // Short stub branches along the upper trunk.
        int forkY = (int) (trunkHeight * 0.55);
        int branches = 3 + rng.nextInt(3);
        for (int i = 0; i < branches; i++) {
            // This stays within 0..trunkHeight-1, so it is always a valid index into trunkPath,
            // which holds trunkHeight + 1 points.
            int y = forkY + rng.nextInt(Math.max(1, trunkHeight - forkY));
            Vector branchBase = trunkPath.get(y);
            double angle = range(0, Math.PI * 2);
            Vector branchDir = new Vector(Math.cos(angle), range(0.2, 0.5), Math.sin(angle)).normalize();
            double len = Math.max(1.5, width * range(0.2, 0.35));
            segment(branchBase, branchDir, len, 0);
        }

        // Stacked canopy layers along the upper trunk.
        double crownWidth = Math.max(1.3, width * 0.45);
        for (int y = forkY; y <= trunkHeight; y++) {
            double t = (double) (y - forkY) / Math.max(1, trunkHeight - forkY);
            // The layer radius follows sin(π(0.2 + 0.7t)): about 0.59 of crownWidth at the fork,
            // full width near t = 0.43, and about 0.31 at the top.
            double r = crownWidth * Math.sin(Math.PI * (0.2 + 0.7 * t)) + range(-0.5, 0.5);
            r = Math.max(1.0, r);
            Vector center = trunkPath.get(Math.min(y, trunkPath.size() - 1));
            ellipsoid(center.getX() + range(-0.9, 0.9), y, center.getZ() + range(-0.9, 0.9),
                r, 1.4, r);
        }
        Vector top = trunkPath.get(trunkPath.size() - 1);
        ellipsoid(top.getX(), trunkHeight + 1, top.getZ(), Math.max(1.2, crownWidth * 0.5), 1.2, Math.max(1.2, crownWidth * 0.5));
    }

    /** A flowering tree: wide flat crown lobes with drooping blossoms. */
    private void cherry() {
        double trunk = Math.min(1.6, trunkRadius());
        roots(trunk, width);

        double trunkTop = Math.max(2.5, height * 0.40);
        double semiH = Math.max(2.0, Math.min(width * 0.42, (height - trunkTop) * 0.5));
        Vector core = new Vector(range(-0.6, 0.6), trunkTop + semiH, range(-0.6, 0.6));

        List<Node> nodes = colonize(new Vector(0, 0, 0), core, Math.max(3.5, width * 1.1), semiH, Math.max(3.5, width * 1.1),
            attractorCount(Math.max(3.5, width * 1.1), semiH), sensingRange(), killRange(), trunk);
        renderCrown(nodes, Math.min(6.0, Math.max(2.6, 2.1 + width * 0.10)));

        // Blossom fringe hanging under the canopy.
        droopingRim(core.getX(), core.getY() - semiH * 0.5, core.getZ(), Math.max(3.5, width * 1.1) * 0.9);
    }

    /** Scattered loose blossom clusters just under the canopy rim. */
    private void droopingRim(double cx, double cy, double cz, double radius) {
        int clusters = (int) (radius * 4.0);
        for (int i = 0; i < clusters; i++) {
            if (rng.nextInt(100) < 45) {
                continue;
            }
            double a = range(0, Math.PI * 2);
            double r = radius * range(0.75, 0.95);
            int bx = round(cx + Math.cos(a) * r);
            int bz = round(cz + Math.sin(a) * r);
            int by = round(cy);
            leaf(bx, by, bz);
        }
    }

    /** A tall pole: single straight trunk with a compact leafy head. */
    private void slender() {
        int trunkHeight = (int) (height * 1.3);
        double headRadius = Math.max(1.5, width * 0.6);
        double trunk = width >= 12 ? 0.90 : 0.45;
        roots(trunk, Math.min(width, 8));

        double offsetX = range(-0.04, 0.04);
        double offsetZ = range(-0.04, 0.04);
        double x = 0;
        double z = 0;
        List<Vector> trunkPath = new ArrayList<>(trunkHeight + 1);
        for (int y = 0; y <= trunkHeight; y++) {
            trunkPath.add(new Vector(x, y, z));
            logBall(new Vector(x, y, z), trunk, new Vector(0, 1, 0));
            x += offsetX * range(0.5, 1.5);
            z += offsetZ * range(0.5, 1.5);
        }

        int headBase = (int) (trunkHeight * 0.30);
        for (int y = headBase; y <= trunkHeight + 1; y++) {
            // The denominator is always positive, because headBase is at most 30% of trunkHeight.
            double t = (double) (y - headBase) / (trunkHeight + 1 - headBase);
            // Broad mid-head, tapering at the crown and base.
            double r = t < 0.25
                ? lerp(headRadius * 0.45, headRadius, t / 0.25)
                : lerp(headRadius, 0.8, (t - 0.25) / 0.75);
            // The head loop reaches trunkHeight + 1, one step past the last trunk point, so the
            // index is clamped.
            Vector center = trunkPath.get(Math.min(y, trunkPath.size() - 1));
            disc(center.getX(), y, center.getZ(), r);
        }
    }

    /** A squat bonsai: one leaning trunk, flat even pads on outer branches. */
    private void bonsai() {
        // The clamp keeps trunkHeight at 4 or more, so the divisions by trunkHeight below are
        // never by zero.
        int trunkHeight = clamp((int) (height * 0.6), 4, 10);
        double trunk = width <= 5 ? 0.45 : Math.min(1.4, 0.40 + width * 0.05);
        roots(trunk, Math.min(width, 10));

        double lean = range(0, Math.PI * 2);
        Vector trunkEnd = new Vector(0, 0, 0);

        List<Vector> trunkPath = new ArrayList<>(trunkHeight + 1);
        for (int i = 0; i <= trunkHeight; i++) {
            trunkPath.add(trunkEnd.clone());
            double radius = trunk * lerp(1.0, 0.55, (double) i / trunkHeight);
            logBall(trunkEnd, radius, new Vector(0, 1, 0));
            double drift = range(0.25, 0.6);
            trunkEnd.add(new Vector(Math.cos(lean) * drift, 1, Math.sin(lean) * drift));
            lean += range(-0.7, 0.7);
        }

        // Foliage pads on outer branch tips of graduated size to shape the layered look.
        int pads = clamp(2 + width / 5, 2, 6);
        double angle = range(0, Math.PI * 2);
        for (int i = 0; i < pads; i++) {
            double t = pads == 1 ? 0.5 : (double) i / (pads - 1);
            double fraction = lerp(0.35, 0.95, t) + range(-0.06, 0.06);
            // Clamping to 1..trunkHeight keeps the index valid and keeps pads off the ground-level
            // trunk point.
            int y = clamp((int) (fraction * trunkHeight), 1, trunkHeight);
            Vector branchBase = trunkPath.get(y);
            // A turn of about 2.4 rad (near the golden angle) spreads successive pads around the
            // trunk instead of stacking them.
            angle += 2.4 + range(-0.5, 0.5);
            double len = width * lerp(0.95, 0.35, fraction) * range(0.8, 1.15);
            Vector dir = new Vector(Math.cos(angle), range(0.1, 0.35), Math.sin(angle)).normalize();
            Vector tip = segment(branchBase, dir, len, Math.min(0.9, trunk * 0.5));
            pad(tip.getX(), tip.getY() + 1, tip.getZ(), width * lerp(0.75, 0.4, fraction));
        }
        // Flat cap on the trunk apex.
        Vector apex = trunkPath.get(trunkPath.size() - 1);
        pad(apex.getX(), apex.getY() + 1, apex.getZ(), width * range(0.45, 0.6));
    }

    /**
     * A willow-style tree: upright trunk opening into several arching, drooping
     * branches, each ending in long hanging strands.
     */
    private void weeping() {
        double trunk = trunkRadius();
        roots(trunk, width);

        // Nearly-vertical trunk, bent slightly by the segment walk.
        Vector trunkDir = new Vector(range(-0.15, 0.15), 1, range(-0.15, 0.15)).normalize();
        double trunkLen = height * range(0.65, 0.80);
        Vector top = segment(new Vector(0, 0, 0), trunkDir, trunkLen, trunk);

        // Several arching branches sweeping out and downward.
        int branches = 4 + rng.nextInt(3) + (width >= 12 ? 2 : 0);
        double baseAngle = range(0, Math.PI * 2);
        for (int i = 0; i < branches; i++) {
            // Branches are evenly spaced around the circle from a random start, each nudged by up
            // to ±0.3 rad.
            double angle = baseAngle + (Math.PI * 2 * i / branches) + range(-0.3, 0.3);
            double branchLen = width * range(0.7, 1.1);
            double branchRadius = trunk * 0.45;
            archingBranch(top, angle, branchLen, branchRadius);
        }

        // Modest leafy crown at the very top.
        ellipsoid(top.getX(), top.getY() + 1, top.getZ(),
            Math.max(2, width * 0.4), Math.max(1.5, width * 0.25), Math.max(2, width * 0.4));
    }

    /** One branch arcing outward then drooping under its own bend, ended by hanging strands. */
    private void archingBranch(Vector from, double angle, double length, double radius) {
        Vector pos = from.clone();
        // Start heading outward and slightly up, then bend downward as it travels.
        Vector dir = new Vector(Math.cos(angle), range(0.5, 0.8), Math.sin(angle)).normalize();
        double step = 0.6;
        double traveled = 0;

        while (traveled < length) {
            pos.add(dir.clone().multiply(step));
            traveled += step;
            double taper = lerp(1.0, 0.4, traveled / length);
            logBall(pos, radius * taper, dir);

            // Droop: progressively bend the direction downward like weight of leaves.
            dir.setY(dir.getY() - 0.12);
            dir.normalize();

            // Light foliage along the outer part of the arc.
            if (traveled > length * 0.45) {
                ellipsoid(pos.getX(), pos.getY() + 1, pos.getZ(), 2.2, 1.6, 2.2);
                if (rng.nextInt(100) < 65) {
                    strand(pos.getX() + range(-2.0, 2.0), pos.getY(), pos.getZ() + range(-2.0, 2.0));
                }
            }
        }

        // Hanging strands at the branch tip.
        for (int i = 0; i < 3; i++) {
            strand(pos.getX() + range(-1.5, 1.5), pos.getY() + 1, pos.getZ() + range(-1.5, 1.5));
        }
    }

    /** One long leaf strand hanging downward from ({@code x}, {@code y}, {@code z}). */
    private void strand(double x, double y, double z) {
        // Random.nextInt needs a positive bound, and max(2, …) ensures one. A strand is 3 to 2 +
        // max(2, height/2) leaves long, minus random gaps.
        int length = 3 + rng.nextInt(Math.max(2, height / 2));
        int sx = round(x);
        int sy = round(y);
        int sz = round(z);
        for (int i = 0; i < length; i++) {
            if (rng.nextInt(100) < 12) { // slight gaps so it reads as hanging curtains
                continue;
            }
            leaf(sx, sy - i, sz);
        }
    }

    /**
     * A flat-crowned palm: straight(ish) trunk capped by radiating fronds with
     * coconut clusters beneath.
     */
    private void palm() {
        int trunkHeight = (int) (height * 1.2);
        double trunk = width >= 12 ? 0.9 : 0.55;
        roots(trunk, Math.min(width, 6));

        // Straight trunk with a gentle curve to one side.
        double lean = range(0, Math.PI * 2);
        double leanAmount = range(0.05, 0.14);
        Vector pos = new Vector(0, 0, 0);
        Vector dir = new Vector(0, 1, 0);
        for (int i = 0; i <= trunkHeight; i++) {
            // trunkHeight is at least 3 (height ≥ 3 times 1.2), so this division is safe. The
            // radius tapers to 70% at the crown.
            double taper = lerp(1.0, 0.7, (double) i / trunkHeight);
            logBall(pos, trunk * taper, dir);
            double curve = leanAmount * ((double) i / trunkHeight);
            // The sideways push grows from 0 at the base to leanAmount at the top, so the curve
            // steepens upward.
            dir.add(new Vector(Math.cos(lean) * curve, 0, Math.sin(lean) * curve)).normalize();
            pos.add(dir);
        }

        Vector crownTop = pos.clone();
        // Fronds radiating out from the crown.
        int fronds = clamp(6 + width / 3, 6, 14);
        double frondLength = Math.max(4, width * range(0.9, 1.3));
        double angle = range(0, Math.PI * 2);
        for (int i = 0; i < fronds; i++) {
            double frondAngle = angle + (Math.PI * 2 * i / fronds) + range(-0.15, 0.15);
            frond(crownTop, frondAngle, frondLength);
        }

        // Small dense crown core at the very top.
        ellipsoid(crownTop.getX(), crownTop.getY() + 1, crownTop.getZ(), 1.6, 1.4, 1.6);

        // A few coconut clusters hidden under the fronds.
        coconuts(crownTop);
    }

    /** One broad frond: a ridge that arcs outward and droops, flanked by leaflets. */
    private void frond(Vector crownTop, double angle, double length) {
        Vector pos = crownTop.clone();
        // Start heading outward and upward, then droop as it extends.
        Vector dir = new Vector(Math.cos(angle), range(0.5, 0.8), Math.sin(angle)).normalize();
        double step = 0.7;
        double traveled = 0;

        while (traveled < length) {
            pos.add(dir.clone().multiply(step));
            traveled += step;
            double t = traveled / length;
            // Blade widens then tapers toward the tip.
            double bladeWidth = t < 0.15 ? 0.6 : lerp(1.6, 0.6, (t - 0.15) / 0.85);
            frondBlade(pos, dir, bladeWidth);

            // The tip droops under its own weight.
            dir.setY(dir.getY() - 0.16);
            dir.normalize();
        }
    }

    /** Leaf blade spanning across the frond, giving a flat leafy arm. */
    private void frondBlade(Vector pos, Vector dir, double bladeWidth) {
        leaf(round(pos.getX()), round(pos.getY()), round(pos.getZ()));
        // Perpendicular (horizontal) axis to spread the blade sideways.
        Vector side = new Vector(-dir.getZ(), 0, dir.getX());
        // A vertical direction has no horizontal perpendicular, so x is used instead.
        if (side.lengthSquared() < 1.0E-6) {
            side = new Vector(1, 0, 0);
        }
        side.normalize();
        for (double w = 0.7; w <= bladeWidth; w += 0.7) {
            leaf(round(pos.getX() + side.getX() * w), round(pos.getY()), round(pos.getZ() + side.getZ() * w));
            leaf(round(pos.getX() - side.getX() * w), round(pos.getY()), round(pos.getZ() - side.getZ() * w));
        }
    }

    /** A few coconut clusters hanging just under the crown. */
    private void coconuts(Vector crownTop) {
        // 0 to 3 clusters. Radius 0 makes each one a single block of the trunk material.
        int clusters = rng.nextInt(4);
        for (int i = 0; i < clusters; i++) {
            double angle = range(0, Math.PI * 2);
            double offset = range(0.8, 1.5);
            Vector nut = new Vector(
                crownTop.getX() + Math.cos(angle) * offset,
                crownTop.getY() - range(0.5, 1.5),
                crownTop.getZ() + Math.sin(angle) * offset
            );
            logBall(nut, 0, new Vector(0, 1, 0));
        }
    }

    // ------------------------------------------------------------------
    // Geometry primitives
    // ------------------------------------------------------------------

    /** Trunk base radius scaled from the effective width, capped for short trees. */
    private double trunkRadius() {
        double base;
        if (width <= 8) {
            base = 0.45;
        } else if (width <= 14) {
            base = 0.95;
        } else if (width <= 22) {
            base = 1.35;
        } else {
            // Above width 22 the radius grows 0.04 per block. For example, width 30 gives 1.67.
            // The 4.5 cap is reached at a width of about 100.
            base = Math.min(4.5, 1.35 + (width - 22) * 0.04);
        }
        // Keep trunks slim for short trees.
        if (height < 10) {
            base = Math.min(base, 0.45);
        } else if (height < 16) {
            base = Math.min(base, 0.95);
        }
        return base;
    }

    /** Walk a branch segment; uses mostly random turning, returns the end point. */
    private Vector segment(Vector from, Vector dir, double length, double radius) {
        Vector pos = from.clone();
        Vector cur = dir.clone().normalize();
        logBall(pos, radius, cur);

        double step = 0.6;
        double traveled = 0;
        while (traveled < length) {
            pos.add(cur.clone().multiply(step));
            traveled += step;

            double taper = lerp(1.0, 0.6, traveled / length);
            logBall(pos, radius * taper, cur);

            // The y range leans upward (−0.06 to 0.10), so walked branches tend to rise slightly.
            Vector bend = new Vector(
                range(-0.14, 0.14),
                range(-0.06, 0.10),
                range(-0.14, 0.14)
            );
            cur.add(bend).normalize();
        }
        return pos;
    }

    /** Root flares radiating from the trunk base and sinking into the ground. */
    private void roots(double trunkRadius, int span) {
        int count = 2 + rng.nextInt(2) + (span >= 10 ? 2 : 0) + (span >= 20 ? 1 : 0);
        double a = range(0, Math.PI * 2);
        for (int i = 0; i < count; i++) {
            double angle = a + (Math.PI * 2 * i / count) + range(-0.35, 0.35);
            double len = 1.0 + span * 0.18 + range(0, 1.2);
            double y = range(0.6, 0.6 + trunkRadius + 0.6); // poke up above the surface
            double drop = range(0.35, 0.6);
            // Each root steps 0.5 outward and drops 0.35 to 0.6 per block. It stops at its length
            // or once it sinks below y = -1.
            for (double t = trunkRadius * 0.4; t <= len && y >= -1; y -= drop, t += 0.5) {
                Vector pos = new Vector(Math.cos(angle) * t, y, Math.sin(angle) * t);
                logBall(pos, 0, new Vector(0, 1, 0));
            }
        }
    }

    private void logBall(Vector center, double radius, Vector axis) {
        BlockData data = logData(axis);
        int cx = round(center.getX());
        int cy = round(center.getY());
        int cz = round(center.getZ());
        // Radii under 0.5 place a single block. Otherwise the 0.25 slack fills out the blocky
        // sphere so thin limbs stay connected.
        if (radius < 0.5) {
            logs.put(new Pos(cx, cy, cz), data);
            return;
        }
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (Math.sqrt(x * x + y * y + z * z) <= radius + 0.25) {
                        logs.put(new Pos(cx + x, cy + y, cz + z), data);
                    }
                }
            }
        }
    }

    /** Lumpy ellipsoid of leaves with an irregular boundary. */
    private void ellipsoid(double cx, double cy, double cz, double rx, double ry, double rz) {
        int minX = (int) Math.floor(cx - rx);
        int maxX = (int) Math.ceil(cx + rx);
        int minY = (int) Math.floor(cy - ry);
        int maxY = (int) Math.ceil(cy + ry);
        int minZ = (int) Math.floor(cz - rz);
        int maxZ = (int) Math.ceil(cz + rz);

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    double dx = (x - cx) / rx;
                    double dy = (y - cy) / ry;
                    double dz = (z - cz) / rz;
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);

                    // Slightly irregular boundary instead of a perfect sphere.
                    if (d <= 1.0 + range(-0.2, 0.1)) {
                        leaf(x, y, z);
                    }
                }
            }
        }
    }

    private void disc(double cx, double cy, double cz, double radius) {
        int y = round(cy);
        int minX = (int) Math.floor(cx - radius);
        int maxX = (int) Math.ceil(cx + radius);
        int minZ = (int) Math.floor(cz - radius);
        int maxZ = (int) Math.ceil(cz + radius);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz)) / radius;
                if (d <= 1.0 + range(-0.25, 0.1)) {
                    leaf(x, y, z);
                }
            }
        }
    }

    /** Flat foliage pad with a raised centre. */
    private void pad(double cx, double cy, double cz, double radius) {
        radius = Math.max(1.5, radius);
        disc(cx, cy, cz, radius);              // base layer
        disc(cx, cy + 1, cz, radius * 0.6);    // raised centre
        if (radius >= 5.0) {
            disc(cx, cy + 2, cz, radius * 0.35);
        }
    }

    /** Queue a leaf unless the spot already holds a log or a leaf. */
    private void leaf(int x, int y, int z) {
        Pos p = new Pos(x, y, z);
        // The first write wins. A later leaf never replaces a queued log or leaf.
        if (logs.containsKey(p) || leaves.containsKey(p)) {
            return;
        }
        Material mat = pickLeafMaterial();
        if (mat == null) {
            return; // rolled as a gap
        }
        leaves.put(p, leafDataCache.computeIfAbsent(mat, m -> {
            BlockData data = m.createBlockData();
            if (data instanceof Leaves leafData) {
                // One BlockData per material is shared by every leaf of that material.
                leafData.setPersistent(true); // never decay after editing
            }
            return data;
        }));
    }

    // ------------------------------------------------------------------
    // Random helpers & placement
    // ------------------------------------------------------------------

    /** Weighted leaf pick, or {@code null} for an open gap. */
    private Material pickLeafMaterial() {
        // Gaps are rolled before the material, so airPercent is the share of leaf spots left
        // empty.
        if (rng.nextInt(100) < config.airPercent) {
            return null;
        }
        if (totalLeafWeight <= 0) {
            return Material.OAK_LEAVES;
        }
        // For example, weights 60 and 40 give a total of 100. Rolls 0–59 pick the first material,
        // and 60–99 the second.
        int roll = rng.nextInt(totalLeafWeight);
        for (int i = 0; i < leafMaterials.size(); i++) {
            roll -= leafWeights.get(i);
            if (roll < 0) {
                return leafMaterials.get(i);
            }
        }
        return leafMaterials.get(leafMaterials.size() - 1);
    }

    private BlockData logData(Vector axis) {
        double ax = Math.abs(axis.getX());
        double ay = Math.abs(axis.getY());
        double az = Math.abs(axis.getZ());
        // The log axis follows the largest component of the direction. Ties go to Y first, then X.
        Axis logAxis = (ay >= ax && ay >= az) ? Axis.Y : (ax >= az ? Axis.X : Axis.Z);
        return logDataCache.computeIfAbsent(logAxis, a -> {
            BlockData data = config.trunk.createBlockData();
            if (data instanceof Orientable orientable) {
                orientable.setAxis(a);
            }
            return data;
        });
    }

    /** Write into the world, stopping once the snapshot is full. */
    private int apply(Location base, Snapshot snapshot) {
        World world = base.getWorld();
        int ox = base.getBlockX();
        int oy = base.getBlockY();
        int oz = base.getBlockZ();

        int placed = 0;
        // Logs first, then the trunk anchor, then leaves.
        placed += applyAll(world, logs, ox, oy, oz, snapshot);
        placed += anchorTrunk(world, ox, oy, oz, snapshot);
        placed += applyAll(world, leaves, ox, oy, oz, snapshot);
        return placed;
    }

    /**
     * Extend every trunk-base column downward through replaceable blocks, at most
     * 12 blocks deep, so the trunk never hangs over a hole. Each column starts just
     * below its lowest log and stops at the first block that cannot be replaced.
     */
    private int anchorTrunk(World world, int ox, int oy, int oz, Snapshot snapshot) {
        // Lowest placed log per (x, z) column, limited to the trunk base.
        Map<Long, Integer> footprint = new HashMap<>();
        for (Pos pos : logs.keySet()) {
            // Only logs at local y ≤ 1 count. Roots that sink to y = -1 move a column's start
            // lower.
            if (pos.y <= 1) {
                // x goes in the high 32 bits and z in the low 32 bits. The masking stops a
                // negative z from overwriting x. Both are read back by the shift and the int cast
                // below.
                long column = ((long) pos.x << 32) | (pos.z & 0xFFFFFFFFL);
                footprint.merge(column, pos.y, Math::min);
            }
        }

        BlockData log = logData(new Vector(0, 1, 0));
        int placed = 0;
        for (Map.Entry<Long, Integer> entry : footprint.entrySet()) {
            long column = entry.getKey();
            int x = ox + (int) (column >> 32);
            int z = oz + (int) column;
            int minY = oy + entry.getValue();

            // Start just below the lowest log of the column.
            int y = minY - 1;
            int depth = 0;
            // Each column grows down at most 12 blocks, stops at the world floor or a full
            // snapshot, and the first block that cannot be replaced ends it.
            while (depth < 12 && !snapshot.isFull() && y >= world.getMinHeight()) {
                Block block = world.getBlockAt(x, y, z);
                if (!canReplace(block)) {
                    break; // reached solid ground
                }
                snapshot.set(block, log);
                placed++;
                y--;
                depth++;
            }
        }
        return placed;
    }

    private int applyAll(World world, Map<Pos, BlockData> blocks, int ox, int oy, int oz, Snapshot snapshot) {
        int placed = 0;
        for (Map.Entry<Pos, BlockData> entry : blocks.entrySet()) {
            if (snapshot.isFull()) {
                break;
            }
            Pos p = entry.getKey();
            int y = oy + p.y;
            // Blocks outside the world's build height are skipped and do not count against the
            // budget.
            if (y < world.getMinHeight() || y >= world.getMaxHeight()) {
                continue;
            }
            Block block = world.getBlockAt(ox + p.x, y, oz + p.z);
            // Existing solid blocks are kept. Only air, replaceable blocks and leaves (including
            // other trees' leaves) are overwritten.
            if (!canReplace(block)) {
                continue;
            }
            snapshot.set(block, entry.getValue());
            placed++;
        }
        return placed;
    }

    private static boolean canReplace(Block block) {
        Material type = block.getType();
        return type.isAir() || block.isReplaceable() || Tag.LEAVES.isTagged(type);
    }

    private int jitter(int value, double percent) {
        return (int) Math.round(value * (1.0 + range(-percent, percent)));
    }

    private double range(double min, double max) {
        // Uniform in [min, max). The upper bound itself is never returned.
        return min + rng.nextDouble() * (max - min);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int round(double value) {
        return (int) Math.round(value);
    }
}
