/*
 * Tests JumpInverter by emitting a static int run(int) method through it with ASM, loading that
 * class and calling it, so probe placement is judged by which probe ids actually fire at runtime.
 * Each probe sets hits[id] to true, and the probe callback also appends each id to inserted in
 * emission order. The switch test uses that order to check that each distinct target label gets
 * one intermediate. The shared frame describes the single int argument, and it is emitted after
 * every label that code jumps to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.objectweb.asm.Opcodes.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jacoco.core.internal.flow.IFrame;
import org.jacoco.core.internal.flow.LabelInfo;
import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

/** JumpInverter's output is written by ASM into a real class, then run: probes record hits. */
public class JumpInverterTest {
    /**
     * Public and static so the generated bytecode can reach it with GETSTATIC; four slots cover
     * probe ids 0 to 3.
     */
    public static boolean[] hits = new boolean[4];
    private final List<Integer> inserted = new ArrayList<>();
    /**
     * Frames must be written by hand because the writer computes only maxima, not frames, and
     * version 1.8 classes are verified with stack map frames; at every jump target only the int
     * argument is live and the stack is empty.
     */
    private final IFrame frame = mv -> mv.visitFrame(F_NEW, 1, new Object[]{INTEGER}, 0, new Object[0]);

    interface Body {
        void emit(JumpInverter inverter, MethodVisitor mv);
    }

    /** Builds and loads public static int run(int), with probes that set hits[id]. */
    private Method build(Body body) throws Exception {
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(V1_8, ACC_PUBLIC, "unnamed/Generated", null, "java/lang/Object", null);
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC | ACC_STATIC, "run", "(I)I", null, null);
        mv.visitCode();
        // Emits hits[id] = true inline: load the array, push the id with BIPUSH, push 1, then
        // BASTORE. BIPUSH keeps ids within the byte range, and ids here run from 0 to 3.
        JumpInverter inverter = new JumpInverter(mv, id -> {
            inserted.add(id);
            mv.visitFieldInsn(GETSTATIC, "unnamed/JumpInverterTest", "hits", "[Z");
            mv.visitIntInsn(BIPUSH, id);
            mv.visitInsn(ICONST_1);
            mv.visitInsn(BASTORE);
        });
        // Loads the argument so that the first conditional jump or switch in the body finds its
        // operand on the stack.
        mv.visitVarInsn(ILOAD, 0);
        body.emit(inverter, mv);
        // The zeros are ignored because COMPUTE_MAXS recomputes stack and locals sizes.
        mv.visitMaxs(0, 0);
        cw.visitEnd();
        byte[] bytes = cw.toByteArray();
        // A fresh loader is used for each build, so both generated classes in one test can share
        // the same name.
        var loader = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass("unnamed.Generated", bytes, 0, bytes.length);
            }
        };
        return loader.define().getMethod("run", int.class);
    }

    /** The result and the probes hit, e.g. "2 [0, 2]". */
    private static String run(Method method, int x) throws Exception {
        // Cleared first because the array is static and holds values from the previous invocation.
        Arrays.fill(hits, false);
        Object result = method.invoke(null, x);
        List<Integer> hit = new ArrayList<>();
        for (int i = 0; i < hits.length; i++) {
            if (hits[i]) hit.add(i);
        }
        return result + " " + hit;
    }

    /**
     * Lays out a switch target as label, frame, then a return of value, so the returned number
     * identifies the target that ran.
     */
    private void place(MethodVisitor mv, Label label, int value) {
        mv.visitLabel(label);
        frame.accept(mv);
        mv.visitIntInsn(BIPUSH, value);
        mv.visitInsn(IRETURN);
    }

    @Test
    public void conditionalJumpsAreInvertedAroundTheProbe() throws Exception {
        Method m = build((inverter, mv) -> {
            Label taken = new Label(), next = new Label();
            // Trace with argument 0: IFEQ jumps, firing probe 0 on the way, then GOTO fires probe
            // 2 and probe 3 fires at next, giving "2 [0, 2, 3]". With 5 the jump is not taken and
            // probe 1 fires before IRETURN, giving "1 [1]".
            inverter.visitJumpInsnWithProbe(IFEQ, taken, 0, frame);
            mv.visitInsn(ICONST_1);
            inverter.visitInsnWithProbe(IRETURN, 1);
            mv.visitLabel(taken);
            frame.accept(mv);
            inverter.visitJumpInsnWithProbe(GOTO, next, 2, frame);
            mv.visitLabel(next);
            frame.accept(mv);
            inverter.visitProbe(3);
            mv.visitInsn(ICONST_2);
            mv.visitInsn(IRETURN);
        });
        assertEquals("2 [0, 2, 3]", run(m, 0));
        assertEquals("1 [1]", run(m, 5));
        try {
            // The visitor can be null because the expected IllegalArgumentException for a non-jump
            // opcode is thrown without it being used.
            new JumpInverter(null, id -> { }).visitJumpInsnWithProbe(NOP, new Label(), 0, frame);
            fail("NOP is no jump");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void switchTargetsWithProbesGoThroughIntermediatesEmittedOnce() throws Exception {
        Label a = new Label(), b = new Label(), d = new Label();
        // Only labels given a probe id through LabelInfo are routed through an intermediate that
        // fires that probe; d and e have none, so jumps to them go straight there.
        LabelInfo.setProbeId(a, 0);
        LabelInfo.setProbeId(b, 1);
        Method table = build((inverter, mv) -> {
            // Keys 0, 1 and 2 map to a, b and a. Label a appears twice, yet inserted must be [0,
            // 1], so each probe is emitted once. Key 2 reaches a and fires 0, giving "10 [0]". Key
            // 7 is out of range and goes to default d, which has no probe, giving "12 []".
            inverter.visitTableSwitchInsnWithProbes(0, 2, d, new Label[]{a, b, a}, frame);
            place(mv, a, 10);
            place(mv, b, 11);
            place(mv, d, 12);
        });
        assertEquals(Arrays.asList(0, 1), inserted);
        assertEquals("10 [0]", run(table, 2));
        assertEquals("11 [1]", run(table, 1));
        assertEquals("12 []", run(table, 7));

        Label e = new Label(), f = new Label();
        LabelInfo.setProbeId(f, 2);
        Method lookup = build((inverter, mv) -> {
            // Keys 5 and 9 both go to e, which has no probe, so 9 gives "10 []". Key 1 matches
            // neither key and falls to default f, firing probe 2.
            inverter.visitLookupSwitchInsnWithProbes(f, new int[]{5, 9}, new Label[]{e, e}, frame);
            place(mv, e, 10);
            place(mv, f, 12);
        });
        assertEquals("10 []", run(lookup, 9));
        assertEquals("12 [2]", run(lookup, 1));
    }
}
