/*
 * Passes a JaCoCo method visit on to the next visitor and asks probeInserter to emit each probe.
 * Each probe sits where it runs only when its own jump, switch branch or instruction is taken. A
 * conditional jump becomes the inverted condition, then the probe, then a GOTO to the real target.
 * A switch is pointed at fresh labels; blocks placed after the switch restore the frame, run the
 * probe and jump on. LabelInfo's done flag is shared state: it is reset before the labels are made
 * and again before the blocks are emitted. As a result, each distinct probed target gets one label
 * and one block.
 */
package unnamed;

import org.jacoco.core.internal.flow.IFrame;
import org.jacoco.core.internal.flow.LabelInfo;
import org.jacoco.core.internal.flow.MethodProbesVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

/**
 * Rewrites jumps so that each emitted GOTO carries a probe. Conditions are inverted
 * to hop over the GOTO.
 */
public class JumpInverter extends MethodProbesVisitor {

    /**
     * JVM opcode values of the conditional jumps and GOTO, as ASM passes them to visitJumpInsn.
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

    /**
     * Emits the probe bytecode for every probe id that this visitor places.
     */
    public final IProbeInserter probeInserter;

    public JumpInverter(MethodVisitor next, IProbeInserter probeInserter) {
        super(next);
        this.probeInserter = probeInserter;
    }

    @Override
    public void visitJumpInsnWithProbe(int opcode, Label target, int probeId, IFrame frame) {
        // An unconditional jump needs no inversion, only its probe.
        if (opcode == GOTO) {
            probeInserter.insertProbe(probeId);
            mv.visitJumpInsn(GOTO, target);
        } else {
            Label intermediate = new Label();
            mv.visitJumpInsn(invertJump(opcode), intermediate);
            probeInserter.insertProbe(probeId);
            mv.visitJumpInsn(GOTO, target);
            mv.visitLabel(intermediate);
            frame.accept(mv);
        }
    }

    /**
     * A probe with no control transfer is emitted inline at the current position.
     */
    @Override
    public void visitProbe(int probeId) {
        probeInserter.insertProbe(probeId);
    }

    /**
     * The probe goes before the instruction, so it has run before control leaves through it.
     */
    @Override
    public void visitInsnWithProbe(int opcode, int probeId) {
        probeInserter.insertProbe(probeId);
        mv.visitInsn(opcode);
    }

    /**
     * Done flags are cleared first because createIntermediate uses them to spot repeated targets.
     * For example, with targets [A, A, B] and only A probed, both A slots get the same new label
     * and B stays as is.
     */
    @Override
    public void visitTableSwitchInsnWithProbes(int min, int max, Label defaultTarget, Label[] targets, IFrame frame) {
        LabelInfo.resetDone(defaultTarget);
        LabelInfo.resetDone(targets);

        Label newDefaultTarget = createIntermediate(defaultTarget);
        Label[] newTargets = createIntermediates(targets);

        mv.visitTableSwitchInsn(min, max, newDefaultTarget, newTargets);
        // The intermediate blocks are emitted after the switch, so the switch itself jumps
        // straight into them.
        insertIntermediateProbes(defaultTarget, targets, frame);
    }

    @Override
    public void visitLookupSwitchInsnWithProbes(Label defaultTarget, int[] values, Label[] targets, IFrame frame) {
        LabelInfo.resetDone(defaultTarget);
        LabelInfo.resetDone(targets);

        Label newDefaultTarget = createIntermediate(defaultTarget);
        Label[] newTargets = createIntermediates(targets);

        mv.visitLookupSwitchInsn(newDefaultTarget, values, newTargets);
        insertIntermediateProbes(defaultTarget, targets, frame);
    }

    /**
     * createIntermediate left done set on each probed target, so the flags are cleared again. Here
     * done means the block has been emitted. The default target is handled first, then the targets
     * in order.
     */
    private void insertIntermediateProbes(Label defaultTarget, Label[] targets, IFrame frame) {
        LabelInfo.resetDone(defaultTarget);
        LabelInfo.resetDone(targets);

        insertIntermediateProbe(defaultTarget, frame);
        for (Label target : targets) {
            insertIntermediateProbe(target, frame);
        }
    }

    /**
     * The result has the same length and order as targets, slot for slot.
     */
    private Label[] createIntermediates(Label[] targets) {
        Label[] result = new Label[targets.length];
        for (int i = 0; i < targets.length; i++) {
            result[i] = createIntermediate(targets[i]);
        }
        return result;
    }

    /**
     * A repeated target's block is already emitted, so setting done afterwards keeps the same
     * intermediate label from being bound twice.
     */
    private void insertIntermediateProbe(Label label, IFrame frame) {
        int probeId = LabelInfo.getProbeId(label);
        // Targets without a probe, or whose probe is already done, get no extra GOTO.
        if (probeId == LabelInfo.NO_PROBE || LabelInfo.isDone(label)) {
            return;
        }
        mv.visitLabel(LabelInfo.getIntermediateLabel(label));
        frame.accept(mv);
        probeInserter.insertProbe(probeId);
        mv.visitJumpInsn(GOTO, label);
        LabelInfo.setDone(label);
    }

    /**
     * A target already seen in this switch returns the label made the first time, so duplicate
     * targets share one probe block.
     */
    private Label createIntermediate(Label target) {
        // Targets without a probe are kept as they are. Otherwise the switch is pointed at a
        // substitute label.
        if (LabelInfo.getProbeId(target) == LabelInfo.NO_PROBE) {
            return target;
        } else if (LabelInfo.isDone(target)) {
            return LabelInfo.getIntermediateLabel(target);
        } else {
            Label copy = new Label();
            LabelInfo.setIntermediateLabel(target, copy);
            LabelInfo.setDone(target);
            return copy;
        }
    }

    /**
     * Each conditional maps to its complement, for example IF_ICMPLT (a < b) to IF_ICMPGE (a >=
     * b). Any other opcode, GOTO included, throws IllegalArgumentException. visitJumpInsnWithProbe
     * calls this only for non-GOTO opcodes.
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
