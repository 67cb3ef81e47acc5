package unnamed;

/**
 * Rewrites jumps so that each emitted GOTO carries a source line number. Conditions are inverted
 * to hop over the GOTO.
 */
public class JumpInverter extends d44 {

    private static final int NO_LINE_NUMBER = -1;
    /**
     * These are the JVM instruction opcodes for the conditional branches, GOTO, IFNULL and
     * IFNONNULL.
     */
    private static final int IFEQ = 153;
    private static final int IFNE = 154;
    private static final int IFLT = 155;
    private static final int IFGE = 156;
    private static final int IFGT = 157;
    private static final int IFLE = 158;
    private static final int IF_ICMPEQ = 159;
    private static final int IF_ICMPNE = 160;
    private static final int IF_ICMPLT = 161;
    private static final int IF_ICMPGE = 162;
    private static final int IF_ICMPGT = 163;
    private static final int IF_ICMPLE = 164;
    private static final int IF_ACMPEQ = 165;
    private static final int IF_ACMPNE = 166;
    private static final int GOTO = 167;
    private static final int IFNULL = 198;
    private static final int IFNONNULL = 199;

    public final j44 codeWriter;

    public JumpInverter(a24 next, j44 codeWriter) {
        super(next);
        this.codeWriter = codeWriter;
    }

    @Override
    public void a(int opcode, z14 target, int lineNumber, x34 graph) {
        // An unconditional jump needs no inversion, only its line number.
        if (opcode == GOTO) {
            codeWriter.a(lineNumber);
            k3.a(GOTO, target);
        } else {
            // Example: IFEQ L becomes IFNE skip; GOTO L; skip:. The jump is taken exactly when the
            // original would have been.
            z14 intermediate = new z14();
            k3.a(invertJump(opcode), intermediate);
            codeWriter.a(lineNumber);
            k3.a(GOTO, target);
            k3.a(intermediate);
            graph.a(k3);
        }
    }

    @Override
    public void c(int lineNumber) {
        codeWriter.a(lineNumber);
    }

    @Override
    public void e(int opcode, int lineNumber) {
        codeWriter.a(lineNumber);
        k3.b(opcode);
    }

    @Override
    public void a(int opcode, int lineNumber, z14 defaultTarget, z14[] targets, x34 graph) {
        b44.k(defaultTarget);
        b44.a(targets);

        z14 newDefaultTarget = splitBlock(defaultTarget);
        z14[] newTargets = splitBlocks(targets);

        // The switch is emitted with the substitute labels first. The GOTOs to the original
        // targets follow after it.
        k3.a(opcode, lineNumber, newDefaultTarget, newTargets);
        emitJumps(defaultTarget, targets, graph);
    }

    @Override
    public void a(z14 defaultTarget, int[] values, z14[] targets, x34 graph) {
        b44.k(defaultTarget);
        b44.a(targets);

        z14 newDefaultTarget = splitBlock(defaultTarget);
        z14[] newTargets = splitBlocks(targets);

        k3.a(newDefaultTarget, values, newTargets);
        emitJumps(defaultTarget, targets, graph);
    }

    private void emitJumps(z14 defaultTarget, z14[] targets, x34 graph) {
        b44.k(defaultTarget);
        b44.a(targets);

        emitJump(defaultTarget, graph);
        for (z14 target : targets) {
            emitJump(target, graph);
        }
    }

    private z14[] splitBlocks(z14[] targets) {
        // Same length and order as targets, so each entry still lines up with its case value.
        z14[] result = new z14[targets.length];
        for (int i = 0; i < targets.length; i++) {
            result[i] = splitBlock(targets[i]);
        }
        return result;
    }

    private void emitJump(z14 block, x34 graph) {
        int line = b44.e(block);
        // Targets without a line number, or for which b44.f is true, get no extra GOTO.
        if (line == NO_LINE_NUMBER || b44.f(block)) {
            return;
        }
        k3.a(b44.d(block));
        graph.a(k3);
        codeWriter.a(line);
        k3.a(GOTO, block);
        b44.l(block);
    }

    private z14 splitBlock(z14 target) {
        // Targets without a line number are kept as they are. Otherwise the switch is pointed at a
        // substitute label.
        if (b44.e(target) == NO_LINE_NUMBER) {
            return target;
        } else if (b44.f(target)) {
            return b44.d(target);
        } else {
            z14 copy = new z14();
            b44.a(target, copy);
            b44.l(target);
            return copy;
        }
    }

    /**
     * Each branch maps to its negation. Example: not (a < b) is a >= b, so IF_ICMPLT gives
     * IF_ICMPGE. GOTO or any other opcode throws.
     */
    private int invertJump(int opcode) {
        switch (opcode) {
            case IF_ICMPEQ: return IF_ICMPNE;
            case IF_ICMPNE: return IF_ICMPEQ;
            case IF_ICMPLT: return IF_ICMPGE;
            case IF_ICMPGE: return IF_ICMPLT;
            case IF_ICMPGT: return IF_ICMPLE;
            case IF_ICMPLE: return IF_ICMPGT;
            case IF_ACMPEQ: return IF_ACMPNE;
            case IF_ACMPNE: return IF_ACMPEQ;

            case IFEQ: return IFNE;
            case IFNE: return IFEQ;
            case IFLT: return IFGE;
            case IFGE: return IFLT;
            case IFGT: return IFLE;
            case IFLE: return IFGT;

            case IFNULL: return IFNONNULL;
            case IFNONNULL: return IFNULL;

            default:
                throw new IllegalArgumentException();
        }
    }
}
