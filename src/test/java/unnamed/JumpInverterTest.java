package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.objectweb.asm.Opcodes.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;

/** JumpInverter's output is written by ASM into a real class, then run: probes record hits. */
public class JumpInverterTest {
    public static boolean[] hits = new boolean[4];
    private final List<Integer> inserted = new ArrayList<>();
    private final x34 frame = new x34(new Object[]{INTEGER}, new Object[0]);

    interface Body {
        void emit(JumpInverter inverter, a24 out, MethodVisitor mv);
    }

    /** Builds and loads public static int run(int), with probes that set hits[id]. */
    private Method build(Body body) throws Exception {
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(V1_8, ACC_PUBLIC, "unnamed/Generated", null, "java/lang/Object", null);
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC | ACC_STATIC, "run", "(I)I", null, null);
        mv.visitCode();
        JumpInverter inverter = new JumpInverter(new a24(mv), id -> {
            inserted.add(id);
            mv.visitFieldInsn(GETSTATIC, "unnamed/JumpInverterTest", "hits", "[Z");
            mv.visitIntInsn(BIPUSH, id);
            mv.visitInsn(ICONST_1);
            mv.visitInsn(BASTORE);
        });
        mv.visitVarInsn(ILOAD, 0);
        body.emit(inverter, inverter.k3, mv);
        mv.visitMaxs(0, 0);
        cw.visitEnd();
        byte[] bytes = cw.toByteArray();
        var loader = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass("unnamed.Generated", bytes, 0, bytes.length);
            }
        };
        return loader.define().getMethod("run", int.class);
    }

    /** The result and the probes hit, e.g. "2 [0, 2]". */
    private static String run(Method method, int x) throws Exception {
        Arrays.fill(hits, false);
        Object result = method.invoke(null, x);
        List<Integer> hit = new ArrayList<>();
        for (int i = 0; i < hits.length; i++) {
            if (hits[i]) hit.add(i);
        }
        return result + " " + hit;
    }

    private void place(a24 out, z14 label, int value) {
        out.a(label);
        frame.a(out);
        out.mv.visitIntInsn(BIPUSH, value);
        out.b(IRETURN);
    }

    @Test
    public void conditionalJumpsAreInvertedAroundTheProbe() throws Exception {
        Method m = build((inverter, out, mv) -> {
            z14 taken = new z14(), next = new z14();
            inverter.a(IFEQ, taken, 0, frame);
            mv.visitInsn(ICONST_1);
            inverter.e(IRETURN, 1);
            out.a(taken);
            frame.a(out);
            inverter.a(GOTO, next, 2, frame);
            out.a(next);
            frame.a(out);
            inverter.c(3);
            mv.visitInsn(ICONST_2);
            out.b(IRETURN);
        });
        assertEquals("2 [0, 2, 3]", run(m, 0));
        assertEquals("1 [1]", run(m, 5));
        try {
            new JumpInverter(new a24(null), id -> { }).a(NOP, new z14(), 0, frame);
            fail("NOP is no jump");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void switchTargetsWithProbesGoThroughIntermediatesEmittedOnce() throws Exception {
        z14 a = new z14(), b = new z14(), d = new z14();
        a.probeId = 0;
        b.probeId = 1;
        Method table = build((inverter, out, mv) -> {
            inverter.a(0, 2, d, new z14[]{a, b, a}, frame);
            place(out, a, 10);
            place(out, b, 11);
            place(out, d, 12);
        });
        assertEquals(Arrays.asList(0, 1), inserted);
        assertEquals("10 [0]", run(table, 2));
        assertEquals("11 [1]", run(table, 1));
        assertEquals("12 []", run(table, 7));

        z14 e = new z14(), f = new z14();
        f.probeId = 2;
        Method lookup = build((inverter, out, mv) -> {
            inverter.a(f, new int[]{5, 9}, new z14[]{e, e}, frame);
            place(out, e, 10);
            place(out, f, 12);
        });
        assertEquals("10 []", run(lookup, 9));
        assertEquals("12 [2]", run(lookup, 1));
    }
}
